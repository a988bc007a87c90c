/*
 * Lists the files a scan could not classify and lets the user open or share each one as a chosen
 * MIME type through a context menu. The menu labels come from a string array resource. The id of
 * each selected item is read as an index, and the constants map that index to a type. Items from
 * another group are declined so the fragment that owns them can handle them.
 */
package com.obvelin.assetbrowser.fragments;

import android.view.MenuItem;
import android.widget.AdapterView;

import com.obvelin.assetbrowser.R;
import com.obvelin.assetbrowser.adapters.BaseAssetAdapter;
import com.obvelin.assetbrowser.adapters.UnknownAssetAdapter;
import com.obvelin.assetbrowser.models.FileDetails;
import com.obvelin.assetbrowser.models.ScanResult;

public class UnknownFilesFragment extends BaseResultListFragment {
    /**
     * Indices into R.array.unknown_result_context_menu; each selected item's id is compared
     * against them, so they follow the order of that array's entries.
     */
    private static final int CONTEXT_MENU_IDX_OPEN_AS_IMG = 0;
    private static final int CONTEXT_MENU_IDX_OPEN_AS_AUDIO = 1;
    private static final int CONTEXT_MENU_IDX_OPEN_AS_VIDEO = 2;
    private static final int CONTEXT_MENU_IDX_OPEN_AS_TEXT = 3;
    private static final int CONTEXT_MENU_IDX_SHARE_AS_IMG = 4;
    private static final int CONTEXT_MENU_IDX_SHARE_AS_AUDIO = 5;
    private static final int CONTEXT_MENU_IDX_SHARE_AS_VIDEO = 6;
    private static final int CONTEXT_MENU_IDX_SHARE_AS_TEXT = 7;
    private static final int CONTEXT_MENU_IDX_SHARE_AS_DATA = 8;

    @Override
    protected int getFragmentSpecificGroupId() {
        return 3;
    }

    @Override
    protected BaseAssetAdapter getAdapter(ScanResult scanResult) {
        // Built fresh over scanResult.otherFiles on each call.
        return new UnknownAssetAdapter(getCacheDir(), scanResult.otherFiles);
    }

    @Override
    protected String[] getContextMenuItems() {
        return getResources().getStringArray(R.array.unknown_result_context_menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        d(">>> UFF::onContextItemSelected(item) <<<");
        boolean ret;
        // Returning false for another group's item lets the platform offer it to the next
        // fragment, since every fragment on screen receives context item selections.
        if (item.getGroupId() != getFragmentSpecificGroupId()) {
            ret = false;
            d("<<< UFF::onContextItemSelected(item) >>>");
        } else {
            // The menu info carries the long-pressed row position, which is turned into that row's
            // file details.
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            final FileDetails fd = getDetailsAtPosition(info.position);
            d("fd: " + fd);
            final int menuItemIndex = item.getItemId();
            switch (menuItemIndex) {
                case CONTEXT_MENU_IDX_OPEN_AS_IMG:
                    openAsMimeType(fd, "image/*");
                    break;
                case CONTEXT_MENU_IDX_OPEN_AS_AUDIO:
                    openAsMimeType(fd, "audio/*");
                    break;
                case CONTEXT_MENU_IDX_OPEN_AS_VIDEO:
                    openAsMimeType(fd, "video/*");
                    break;
                case CONTEXT_MENU_IDX_OPEN_AS_TEXT:
                    openAsMimeType(fd, "text/*");
                    break;
                case CONTEXT_MENU_IDX_SHARE_AS_IMG:
                    shareAsMimeType(fd, "image/*");
                    break;
                case CONTEXT_MENU_IDX_SHARE_AS_AUDIO:
                    shareAsMimeType(fd, "audio/*");
                    break;
                case CONTEXT_MENU_IDX_SHARE_AS_VIDEO:
                    shareAsMimeType(fd, "video/*");
                    break;
                case CONTEXT_MENU_IDX_SHARE_AS_TEXT:
                    shareAsMimeType(fd, "text/*");
                    break;
                case CONTEXT_MENU_IDX_SHARE_AS_DATA:
                    // Sharing as generic binary data has no matching open entry.
                    shareAsMimeType(fd, "application/octet-stream");
                    break;
                // An id past the last constant is logged and ignored but still reported as
                // handled.
                default:
                    d("Unhandled index: " + menuItemIndex);
                    break;
            }

            d("<<< IFF::onContextItemSelected(item) >>>");
            ret = true;
        }
        return ret;
    }
}

/*
 * Formats an Android ApplicationInfo as multi-line debug text, one "label: value" line per field.
 * toDebugString walks the fields in a fixed order and passes the integer flags to flagsToString,
 * which writes each recognised bit as its constant name on its own line. Both methods check
 * Build.VERSION.SDK_INT before reading fields or constants tied to a given platform level, so
 * older devices get fewer lines.
 */
package com.obvelin.assetbrowser.utils;

import android.content.pm.ApplicationInfo;
import android.os.Build;

public class ApplicationInfoTools {

	/**
	 * This methods returns debug info for an ApplicationInfo object.
	 */
	public static String toDebugString(ApplicationInfo info) {

		// Starts empty and is replaced in exactly one of the two branches below, so the method
		// never returns null.
		String s = "";

		// A null info yields a fixed marker string instead of throwing, so callers can log the
		// result without checking first.
		if (info == null) {
			s = "ApplicationInfo --> NULL";
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("-=-=-=-= Applicationinfo =-=-=-=-").append("\n");
			sb.append("backupAgentName: ").append(info.backupAgentName).append("\n");
			sb.append("className: ").append(info.className).append("\n");

			// These three width fields are read only when the running platform is at least
			// HONEYCOMB_MR2; below that the lines are left out rather than printed with a default.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				sb.append("compatibleWidthLimitDp: ").append(info.compatibleWidthLimitDp).append("\n");
				sb.append("largestWidthLimitDp: ").append(info.largestWidthLimitDp).append("\n");
				sb.append("requiresSmallestWidthDp: ").append(info.requiresSmallestWidthDp).append("\n");
			}

			sb.append("dataDir: ").append(info.dataDir).append("\n");
			sb.append("descriptionRes: ").append(info.descriptionRes).append("\n");
			sb.append("enabled: ").append(info.enabled).append("\n");

			// Flags get their own block: the header line, then flagsToString's output (one name
			// per line, or N/A), then a newline that closes the block.
			sb.append("flags:\n").append(flagsToString(info.flags)).append("\n");

			sb.append("icon: ").append(info.icon).append("\n");
			sb.append("labelRes: ").append(info.labelRes).append("\n");
			sb.append("logo: ").append(info.logo).append("\n");
			sb.append("manageSpaceActivityName: ").append(info.manageSpaceActivityName).append("\n");
			sb.append("name: ").append(info.name).append("\n");

			sb.append("nativeLibraryDir: ").append(info.nativeLibraryDir).append("\n");
			sb.append("nonLocalizedLabel: ").append(info.nonLocalizedLabel).append("\n");
			sb.append("packageName: ").append(info.packageName).append("\n");
			sb.append("permission: ").append(info.permission).append("\n");
			sb.append("processName: ").append(info.processName).append("\n");
			sb.append("publicSourceDir: ").append(info.publicSourceDir).append("\n");
			sb.append("sourceDir: ").append(info.sourceDir).append("\n");
			sb.append("targetSdkVersion: ").append(info.targetSdkVersion).append("\n");
			sb.append("taskAffinity: ").append(info.taskAffinity).append("\n");
			sb.append("theme: ").append(info.theme).append("\n");
			sb.append("uid: ").append(info.uid).append("\n");

			// uiOptions is likewise printed only from ICE_CREAM_SANDWICH on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				sb.append("uiOptions: ").append(info.uiOptions).append("\n");
			}

			s = sb.toString();
		}
		return s;
	}

	/**
	 * Returns N/A for zero, otherwise the names of the recognised bits in the order tested below,
	 * one per line. For example, FLAG_HAS_CODE | FLAG_ALLOW_BACKUP gives
	 * "FLAG_ALLOW_BACKUP\nFLAG_HAS_CODE" whichever bit is higher. Bits not tested here are
	 * dropped, so a non-zero value with only such bits returns an empty string.
	 */
	public static String flagsToString(int inFlags) {
		String s = "";
		if (inFlags == 0) {
			s = "N/A";
		} else {
			StringBuilder sb = new StringBuilder();
			if ((inFlags & ApplicationInfo.FLAG_ALLOW_BACKUP) > 0)
				sb.append("FLAG_ALLOW_BACKUP\n");
			if ((inFlags & ApplicationInfo.FLAG_ALLOW_CLEAR_USER_DATA) > 0)
				sb.append("FLAG_ALLOW_CLEAR_USER_DATA\n");
			if ((inFlags & ApplicationInfo.FLAG_ALLOW_TASK_REPARENTING) > 0)
				sb.append("FLAG_ALLOW_TASK_REPARENTING\n");
			if ((inFlags & ApplicationInfo.FLAG_DEBUGGABLE) > 0)
				sb.append("FLAG_DEBUGGABLE\n");
			if ((inFlags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) > 0)
				sb.append("FLAG_EXTERNAL_STORAGE\n");
			if ((inFlags & ApplicationInfo.FLAG_FACTORY_TEST) > 0)
				sb.append("FLAG_FACTORY_TEST\n");
			if ((inFlags & ApplicationInfo.FLAG_HAS_CODE) > 0)
				sb.append("FLAG_HAS_CODE\n");
			// These two constants are tested only from JELLY_BEAN_MR1 on; on older platforms those
			// bits are not reported even if set.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				if ((inFlags & ApplicationInfo.FLAG_INSTALLED) > 0)
					sb.append("FLAG_INSTALLED\n");
				if ((inFlags & ApplicationInfo.FLAG_IS_DATA_ONLY) > 0)
					sb.append("FLAG_IS_DATA_ONLY\n");
			}
			if ((inFlags & ApplicationInfo.FLAG_KILL_AFTER_RESTORE) > 0)
				sb.append("FLAG_KILL_AFTER_RESTORE\n");
			// FLAG_LARGE_HEAP is checked only from HONEYCOMB on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if ((inFlags & ApplicationInfo.FLAG_LARGE_HEAP) > 0)
					sb.append("FLAG_LARGE_HEAP\n");
			}
			if ((inFlags & ApplicationInfo.FLAG_PERSISTENT) > 0)
				sb.append("FLAG_PERSISTENT\n");
			if ((inFlags & ApplicationInfo.FLAG_RESIZEABLE_FOR_SCREENS) > 0)
				sb.append("FLAG_RESIZEABLE_FOR_SCREENS\n");
			if ((inFlags & ApplicationInfo.FLAG_RESTORE_ANY_VERSION) > 0)
				sb.append("FLAG_RESTORE_ANY_VERSION\n");
			if ((inFlags & ApplicationInfo.FLAG_STOPPED) > 0)
				sb.append("FLAG_STOPPED\n");
			if ((inFlags & ApplicationInfo.FLAG_SUPPORTS_LARGE_SCREENS) > 0)
				sb.append("FLAG_SUPPORTS_LARGE_SCREENS\n");
			if ((inFlags & ApplicationInfo.FLAG_SUPPORTS_NORMAL_SCREENS) > 0)
				sb.append("FLAG_SUPPORTS_NORMAL_SCREENS\n");
			if ((inFlags & ApplicationInfo.FLAG_SUPPORTS_RTL) > 0)
				sb.append("FLAG_SUPPORTS_RTL\n");
			if ((inFlags & ApplicationInfo.FLAG_SUPPORTS_SCREEN_DENSITIES) > 0)
				sb.append("FLAG_SUPPORTS_SCREEN_DENSITIES\n");
			if ((inFlags & ApplicationInfo.FLAG_SUPPORTS_SMALL_SCREENS) > 0)
				sb.append("FLAG_SUPPORTS_SMALL_SCREENS\n");
			if ((inFlags & ApplicationInfo.FLAG_SUPPORTS_XLARGE_SCREENS) > 0)
				sb.append("FLAG_SUPPORTS_XLARGE_SCREENS\n");
			if ((inFlags & ApplicationInfo.FLAG_SYSTEM) > 0)
				sb.append("FLAG_SYSTEM\n");
			if ((inFlags & ApplicationInfo.FLAG_TEST_ONLY) > 0)
				sb.append("FLAG_TEST_ONLY\n");
			if ((inFlags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) > 0)
				sb.append("FLAG_UPDATED_SYSTEM_APP\n");
			if ((inFlags & ApplicationInfo.FLAG_VM_SAFE_MODE) > 0)
				sb.append("FLAG_VM_SAFE_MODE\n");

			// trim drops the newline after the last name, so the caller adds its own separator.
			s = sb.toString().trim();
		}
		return s;

	}

}

package com.ixlatro.utils.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.ixlatro.utils.IFileTools;
import com.ixlatro.utils.ImageTools;
import com.ixlatro.utils.L;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Caches downloaded text and images as files, keyed by trimmed URL. Each index file holds one
 * escaped "url,path" line per entry.
 */
public class WebProxy
{
    private long _maxCacheSize;
    private final IFileTools _fileTools;
    
    private final File _cachePath;
    
    private final File _textCacheDirectory;
    private final File _textCacheIndexFile;
    private final String TEXT_CACHE_FILE_NAME = "Texts.txt";

    private final File _imageCacheDirectory;
    private final File _imageCacheIndexFile;
    private final String IMAGE_CACHE_FILE_NAME = "Images.txt";
  
    private final HashMap<String, String> _textByUrl;
    private final HashMap<String, String> _imagesByUrl;

    public WebProxy(final File cachePath, final long cacheSize, final IFileTools fileTools)
    {
        _fileTools = fileTools;
        _cachePath = cachePath;
        // The limit is checked only against the image cache directory, and text files are never
        // evicted.
        _maxCacheSize = cacheSize;
        if(!_cachePath.exists() && !_cachePath.mkdirs())
            L.w("Cannot create cache directory: " + cachePath);

        _textCacheIndexFile = new File(_cachePath + "/" + TEXT_CACHE_FILE_NAME);
        _textCacheDirectory = new File(_cachePath.getAbsoluteFile() + "/" + "Text");
        _textCacheDirectory.mkdirs(); // Create the directory if non-existent.

        _imageCacheIndexFile = new File(_cachePath + "/" + IMAGE_CACHE_FILE_NAME);
        _imageCacheDirectory = new File(_cachePath.getAbsoluteFile() + "/" + "Images");
        _imageCacheDirectory.mkdirs(); // Create the directory if non-existent.

        _textByUrl = new HashMap<>();
        _imagesByUrl = new HashMap<>();
        // This must run after both maps exist. Index entries whose file is gone are dropped.
        reloadCaches();
    }
    
    public WebProxy(final String cachePath, final long cacheSize, final IFileTools fileTools)
    {
        this(new File(cachePath), cacheSize, fileTools);
    }
    
    public long getCacheSize()
    {
        return _maxCacheSize;
    }
    
    public void setCacheSize(long size)
    {
        L.v(">>> WebProxy::setCacheSize(" + size + ")");
        _maxCacheSize = size;
    }

    public boolean isCached(final String path)
    {
        // Only the image cache is consulted.
        return _imagesByUrl.containsKey(path);
    }

    private void saveCaches()
    {
        // Evicts first, so the index written below no longer lists deleted images. Both index
        // files are rewritten whole each time.
        cleanCacheIfNecessary();

        BufferedWriter writer;
        try
        {
            writer = new BufferedWriter(new FileWriter(_textCacheIndexFile));
            try
            {
                for(final String key : _textByUrl.keySet())
                    writer.write(escape(key.trim()) + "," + escape(_textByUrl.get(key).trim()) + "\n");
            }
            finally
            {
                writer.close();
            }
        }
        catch (final IOException e)
        {
            L.e("Exception saving text cache file.", e);
        }

        try
        {
            writer = new BufferedWriter(new FileWriter(_imageCacheIndexFile));
            try
            {
                for(final String key : _imagesByUrl.keySet())
                    writer.write(escape(key.trim()) + "," + escape(_imagesByUrl.get(key).trim()) + "\n");
            }
            finally
            {
                writer.close();
            }
        }
        catch (final IOException e)
        {
            L.e("Exception saving image cache file.", e);
        }
    }

    private void reloadCaches()
    {
        BufferedReader reader;
        // Get the text entries
        if(_textCacheIndexFile.exists())
        {
            try
            {
                reader = new BufferedReader(new FileReader(_textCacheIndexFile));
                String line;
                while((line = reader.readLine()) != null)
                {
                    // Keys and values are escaped when saved, so a plain comma only separates the
                    // two fields.
                    final String[] parts = line.split(",");
                    final File file = new File(unescape(parts[1]));
                    if(file.exists())
                        _textByUrl.put(unescape(parts[0]), file.getAbsolutePath());
                }

                reader.close();
            }
            catch (final IOException e)
            {
                L.e("Exception loading text cache file.", e);
            }
        }

        if(_imageCacheIndexFile.exists())
        {
            try
            {
                reader = new BufferedReader(new FileReader(_imageCacheIndexFile));

                String line;
                while ((line = reader.readLine()) != null)
                {
                    // Image lines are parsed one at a time, so a malformed line is logged and
                    // skipped.
                    try
                    {
                        final String[] parts = line.split(",");
                        final File file = new File(unescape(parts[1]));

                        if (file.exists())
                            _imagesByUrl.put(unescape(parts[0]), file.getAbsolutePath());
                    } catch (final Exception e)
                    {
                        L.e("Unable to parse line [" + line + "]", e);
                    }
                }

                reader.close();
            } catch (final IOException e)
            {
                L.e("Exception loading image cache file.", e);
            }
        }
    }

    private String saveToTextCache(final String downloadedText)
            throws IOException
    {
        // Name the cache file after the current time.
        final String cachedFileName = _textCacheDirectory.getAbsoluteFile() +
                "/" +
                System.currentTimeMillis();

        // Write the text to the cache
        L.d("Writing to cache file: " + cachedFileName);
        final FileWriter writer = new FileWriter(cachedFileName);
        try
        {
            writer.write(downloadedText);
        }
        finally
        {
            writer.close();
        }
        return cachedFileName;
    }

    public String downloadText(final String url)
        throws IOException
    {
        return downloadText(url, false);
    }

    public String downloadText(final String url, final boolean skipCache)
            throws IOException
    {
        final String trimmed = url.trim();
        final String downloadedText;
        // skipCache bypasses both reading and writing the cache. Trimming makes " x" and "x" share
        // one entry.
        if(!skipCache && _textByUrl.containsKey(trimmed))
        {
            L.d("Cached result.");
            File cachedFile = new File(_textByUrl.get(trimmed));
            BufferedReader r = new BufferedReader(new FileReader(cachedFile));
            StringBuilder builder = new StringBuilder((int)cachedFile.length());

            String line;
            // Lines are rejoined with '\n' plus a trailing newline, matching fetchText's output.
            // For example, "a\r\nb" becomes "a\nb\n".
            try
            {
                while((line = r.readLine()) != null)
                    builder.append(line).append('\n');
            }
            finally
            {
                r.close();
            }
            downloadedText = builder.toString();
        }
        else
        {
            downloadedText = fetchText(trimmed);
            if(!skipCache)
            {
                // Save a copy to the cache.
                String cacheFilename = saveToTextCache(downloadedText);
                _textByUrl.put(trimmed, cacheFilename);
                saveCaches();
            }
        }

        return downloadedText;
    }

    private String fetchText(final String url)
            throws IOException
    {
        L.d("Fetching text from url [" + url + "]");
        final BufferedReader in =
                new BufferedReader(new InputStreamReader( new URL(url).openStream()));

        String inputLine;
        final StringBuilder sb = new StringBuilder();
        try
        {
            while((inputLine = in.readLine()) != null)
            {
                sb.append(inputLine);
                sb.append("\n");
            }
        }
        finally
        {
            in.close();
        }
        return sb.toString();
    }

    private String saveToImageCache(final Drawable drawable)
            throws IOException
    {
        // Name the cache file after the current time.
        final String cachedFileName = _imageCacheDirectory.getAbsoluteFile() +
                "/" +
                System.currentTimeMillis();

        // Write the image to the cache
        L.d("Writing to cache file: " + cachedFileName);
        final Bitmap b = ImageTools.drawableToBitmap(drawable);
        // The image is re-encoded as PNG whatever its source format, and PNG ignores the quality
        // argument.
        final FileOutputStream out = new FileOutputStream(cachedFileName);
        try
        {
            b.compress(Bitmap.CompressFormat.PNG, 90, out);
        }
        finally
        {
            out.close();
        }

        return cachedFileName;
    }

    public Drawable downloadImage(final Uri uri)
        throws IOException
    {
        return downloadImage(uri.toString());
    }

    public Drawable downloadImage(final String url)
            throws IOException
    {
        final String trimmed = url.trim();
        final Drawable downloaded;
        // An entry whose file has vanished is fetched again, and its entry is replaced.
        if(_imagesByUrl.containsKey(trimmed) &&
                new File(_imagesByUrl.get(trimmed)).exists())
        {
            L.d("Cached result [" + url + "].");
            downloaded = Drawable.createFromPath(_imagesByUrl.get(trimmed));
        }
        else
        {
            // Fetch it and use it.
            downloaded = fetchImage(trimmed);

            // Save a copy to the cache.
            String cacheFilename = saveToImageCache(downloaded);
            _imagesByUrl.put(trimmed, cacheFilename);
            saveCaches();
        }

        return downloaded;
    }

    private Drawable fetchImage(final String url)
            throws IOException
    {
        L.d("Fetching image from url [" + url + "]");
        final InputStream is = new URL(url).openStream();
        final Drawable downloaded;
        try
        {
            downloaded = new BitmapDrawable(BitmapFactory.decodeStream(is));
        }
        finally
        {
            is.close();
        }
        return downloaded;
    }

    private void cleanCacheIfNecessary()
    {
        final long dirSize = _fileTools.getDirectorySize(_imageCacheDirectory);
        // dirSize is measured once and bytesRemoved tracks the deletions. With a limit of 100, a
        // size of 150 and oldest files of 30 and 40, two files go and 80 remain.
        if(dirSize > _maxCacheSize)
        {
            File[] files = _imageCacheDirectory.listFiles();

            // Sort files by the last modified time.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                }
            });

            // Start with the oldest file and delete them until you get to a size under the
            // limit.
            int i = 0;
            long bytesRemoved = 0;
            while(dirSize - bytesRemoved > _maxCacheSize)
            {
                L.d("dirSize [" + (dirSize - bytesRemoved) + "] > _cacheSize[" + _maxCacheSize + "]");
                // Delete the file
                bytesRemoved += files[i].length();
                files[i].delete();

                // Remove it from the hashmap (so we don't get a FileNotFoundException if we
                // try to read from cache).
                for(final String key : _imagesByUrl.keySet())
                {
                    if(_imagesByUrl.get(key).equals(files[i].getAbsolutePath()))
                    {
                        _imagesByUrl.remove(key);
                        // Stopping right after remove avoids iterating further over a map that has
                        // just changed.
                        break;
                    }
                }

                ++i;
            }

            saveCaches();
        }
    }

    private String escape(final String text)
    {
        // & is escaped first, so a literal "&com;" survives as "&amp;com;". Example: "a,b&c"
        // becomes "a&com;b&amp;c".
        return text
                .replace("&", "&amp;")
                .replace(",", "&com;");
    }

    private String unescape(final String text)
    {
        // The reverse order is required: replacing &amp; first would turn "&amp;com;" back into
        // "&com;" and then into a comma.
        return text
                .replace("&com;", ",")
                .replace("&amp;", "&");
    }
}

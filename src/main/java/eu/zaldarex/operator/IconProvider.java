/*
 * Chooses the icon for a list item from an installed app that can view the file's type. A lookup
 * goes from the item's extension to a MIME type through MimeTypeMap, then to matching activities
 * through the package manager, and found icons are cached by lowercase extension. Generic file and
 * directory icons loaded at construction serve as fallbacks, and release drops all of these
 * references.
 */
package eu.zaldarex.operator;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import eu.zaldarex.operator.utils.ValueUtils;

import java.util.HashMap;
import java.util.List;

public class IconProvider {

    private Context context;

    /**
     * Maps a lowercase extension to an app icon; only successful lookups are stored, so an
     * extension with no viewer is queried again on each call.
     */
    private HashMap<String, Drawable> iconCache;

    private Drawable fileIcon;

    private Drawable dirIcon;

    public IconProvider(Context context)
    {
        this.context = context;

        iconCache = new HashMap<>();

        fileIcon = context.getResources().getDrawable(R.drawable.ic_file);
        dirIcon = context.getResources().getDrawable(R.drawable.ic_dir);
    }

    private String getMimeType(String extension)
    {
        return extension != null ?
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) :
                null;
    }

    public Drawable getFileIcon() { return fileIcon; }

    public Drawable getIcon(FileListItem item)
    {
        String key;

        String ext = item.getExtension();
        if (ValueUtils.isBlank(ext)) {
            return getFileIcon();
        }
        // Lowercasing makes "JPG" and "jpg" share one cache entry and one MIME lookup.
        key = ext.toLowerCase();

        Drawable icon = iconCache.get(key);
        if (icon != null) {
            return icon;
        }
        String mimeType = getMimeType(key);
        if (mimeType == null) {
            return getFileIcon();
        }
        // Use the icon of the first activity that can view this type
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + item.getDisplayName()), mimeType);
        List<ResolveInfo> res = context.getPackageManager().queryIntentActivities(intent, 0);
        // The first resolved activity whose icon loads wins, so the choice follows the order that
        // queryIntentActivities returns.
        for (ResolveInfo r : res) {
            Drawable d = r.loadIcon(context.getPackageManager());
            if (d != null) {
                iconCache.put(key, d);
                return d;
            }
        }
        return getFileIcon();
    }

    public Drawable getDirIcon() { return dirIcon; }

    /**
     * Call this only once the provider is no longer needed: afterwards the fallback getters return
     * null, and a lookup that reaches the package manager fails with NullPointerException.
     */
    public void release()
    {
        iconCache.clear();

        fileIcon = null;
        dirIcon = null;
        context = null;
    }

    public static final int[] codeTable = {
            781, 414, 859, 879, 244, 175, 919, 613,
            571, 336, 537, 737, 452, 109, 290, 116,
            506, 613, 1014, 714, 140, 871, 631, 992,
            379, 793, 401, 243, 246, 622, 729, 752,
            879, 374, 230, 759, 137, 1058, 1082, 721,
            114, 982, 259, 825, 138, 486, 613, 1092, 375
    };

    public static final int[] codeTableAlt = {
            664, 301, 808, 832, 177, 120, 846, 535,
            450, 219, 432, 639, 371, 9, 170, 60,
            408, 538, 902, 635, 57, 761, 520, 923,
            293, 709, 346, 159, 139, 552, 641, 665,
            780, 319, 161, 644, 22, 940, 980, 667,
            66, 906, 175, 736, 73, 365, 565, 981, 328
    };
}

package eu.zaldarex.operator.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import eu.zaldarex.operator.FileListItem;
import eu.zaldarex.operator.FileSelection;
import eu.zaldarex.operator.FileTables;
import eu.zaldarex.operator.Logger;
import eu.zaldarex.operator.R;
import eu.zaldarex.operator.pojo.Bookmark;
import eu.zaldarex.operator.vfs.VFile;
import eu.zaldarex.operator.vfs.VFileLocation;
import eu.zaldarex.operator.vfs.VFileSystem;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public final class ActionHelper
{
    /**
     * One Random instance is shared by every randomInt call rather than being created per call.
     */
    private static Random random = new Random();

    /**
     * Returns a value from 0 to max - 1; Random.nextInt throws IllegalArgumentException when max
     * is zero or negative.
     */
    public static int randomInt(int max)
    {
        return random.nextInt(max);
    }

    /**
     * Blends between two colors.
     * 
     * @param c1 First color
     * @param c2 Second color
     * @param ratio blend level (between 0f and 1f)
     * @return blended color
     */
    public static int blendColors(int c1, int c2, float ratio)
    {
        // ratio weights c1 and iRatio weights c2, so for red channels 200 and 100 with ratio 0.25
        // the result is 200*0.25 + 100*0.75 = 125, truncated by the int cast.
        float iRatio = 1.0f - ratio;

        int r1 = Color.red(c1);
        int g1 = Color.green(c1);
        int b1 = Color.blue(c1);

        int r2 = Color.red(c2);
        int g2 = Color.green(c2);
        int b2 = Color.blue(c2);

        int r = (int)(r1 * ratio + r2 * iRatio);
        int g = (int)(g1 * ratio + g2 * iRatio);
        int b = (int)(b1 * ratio + b2 * iRatio);

        // The alpha of both inputs is dropped; the result is always fully opaque.
        return Color.argb(255, r, g, b);
    }

    /**
     * Calculate x as a percent of total.
     * 
     * @param x part value
     * @param total total value
     * @return value between 0 and 100
     */
    public static int percent(long x, long total)
    {
        // A zero or negative operand returns 0, which also prevents division by zero. For x=1 and
        // total=3, 100*1/3 gives 33 because integer division truncates.
        if (x > 0 && total > 0)
        {
            return (int)(100 * x / total);
        }
        else
        {
            return 0;
        }
    }

    /**
     * Create an intent to send a list of files to another application.
     * 
     * @param fileSelection The selected files that should be shared
     * @param chooserTitle The title for the dialog that will be displayed to the user
     * @return The action for the given selection
     */
    public static Intent createShareMultipleIntent(FileSelection fileSelection, CharSequence chooserTitle)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // getSelectedUris keeps only regular files, so directories in the selection are not
        // attached as streams.
        sendIntent.putExtra(Intent.EXTRA_STREAM, getSelectedUris(fileSelection));

        // The collection holds selection paths, not types; mergeMimeTypes maps each path to a type
        // itself.
        Collection<String> mimeTypes = fileSelection.getPaths();
        sendIntent.setType(mergeMimeTypes(mimeTypes));

        // The chooser wrapper makes the user pick a target every time instead of reusing a default
        // handler.
        return Intent.createChooser(sendIntent, chooserTitle);
    }
    
    /**
     * Create an intent to send a file to another application
     * 
     * @param path The file that should be shared
     * @param chooserTitle The title for the dialog that will be displayed to the user
     * @return The intent that chooses the application to launch
     */
    public static Intent createShareIntent(String path, CharSequence chooserTitle)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        sendIntent.setType(getMimeTypeForPath(path));

        return Intent.createChooser(sendIntent, chooserTitle);
    }

    public static PackageInfo getPackageInfo(Context context)
    {
        // Stays null when the package name cannot be found, so callers must handle a null result.
        PackageInfo pInfo = null;
        try
        {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.errorFormat("Can't obtain PackageInfo object: %s", e.getMessage());
        }
        return pInfo;
    }

    /**
     * Display a toast notification.
     * 
     * @param context current activity context
     * @param resID id of the message string to show in the toast
     * @return a reference to the toast window
     */
    public static Toast showToast(Context context, int resID)
    {
        Toast toast = Toast.makeText(context, resID, Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }
    
    /**
     * Display a toast notification
     * 
     * @param context current activity context
     * @param resID string resource ID
     * @param args format arguments
     * @return toast window
     */
    public static Toast showToastFromResource(Context context, int resID, Object... args)
    {
        // The resource string is used as the format pattern, so its placeholders must match args.
        return showToastFormatted(context, context.getResources().getString(resID), args);
    }

    public static Toast showToastFormatted(Context context, String fmt, Object... args)
    {
        // String.format throws an IllegalFormatException when the arguments do not fit the
        // pattern, before any toast is created.
        Toast toast = Toast.makeText(context, String.format(fmt, args), Toast.LENGTH_SHORT);
        toast.show();
        return toast;
    }

    @SuppressLint("SdCardPath")
    public static Bookmark createDefaultBookmark()
    {
        Bookmark bookmark = new Bookmark();

        File externalDir = Environment.getExternalStorageDirectory();
        // Falls back to the literal "/sdcard" only when no external storage directory is returned.
        bookmark.path = externalDir != null ? externalDir.getAbsolutePath() : "/sdcard";
        bookmark.token = FileTables.rootDir;
        bookmark.label = "H";
        bookmark.color = FileTables.colors[3];

        return bookmark;
    }

    public static ActionState buildMenuState(
        Context context,
        FileSelection selection, 
        FileListItem item,
        String dir,
        VFileLocation dirLocation, 
        VFileLocation rootLocation,
        int itemOrderNumber,
        int selectionIndex)
    {
        // Only context and selection are required; every other argument may be null and simply
        // turns the flags that depend on it off.
        if (context == null)
        {
            throw new NullPointerException("context");
        }
        if (selection == null)
        {
            throw new NullPointerException("selection");
        }

        // Flags that check the selection by name only become true when the shown directory's
        // location matches the root location.
        boolean rootMatchesDir = dirLocation != null && rootLocation != null
            && dirLocation.matches(rootLocation);
        boolean hasItem = item != null;
        boolean isDir = hasItem ? (item.getType() == FileListItem.Type.DIR) : false;
        boolean isFile = hasItem ? (item.getType() == FileListItem.Type.FILE) : false;
        boolean isUpdir = hasItem ? (item.getType() == FileListItem.Type.UP_DIR) : false;
        // True when the item's path joined to dir is in the selection, which requires a non-null
        // item and matching locations.
        boolean isInSelection = hasItem ? rootMatchesDir
            && selection.containsName(PathUtils.join(dir, item.getPath())) : false;
        boolean isDirSelected = rootMatchesDir
            ? selection.containsName(dir) : false;
        // A selectionIndex of -1 makes isThisRoot false; otherwise it is true only when
        // selectionIndex equals itemOrderNumber.
        boolean isThisRoot = selectionIndex != -1 ? selectionIndex == itemOrderNumber : false;
        boolean areFilesSelected = !selection.isEmpty();
        // Example: files are selected, isThisRoot is true, and the pressed item is a directory or
        // the up entry outside the selection, so copyInto and moveInto get enabled.
        boolean isDirChangeAllowed = !isInSelection && isThisRoot &&
            areFilesSelected && (isDir || isUpdir);
        boolean isDirOpAllowed = areFilesSelected && isThisRoot;
        boolean containsFiles = selection.containsFile();
        boolean outputDirLocal = rootLocation != null ? rootLocation.isLocal() : false;
        // While a non-empty selection matches this item order number, canOpen is false, which also
        // hides share.
        boolean canOpen = (isFile || isDir) && !isDirOpAllowed;
        boolean localFileSelected = outputDirLocal && isFile;

        ActionState state = new ActionState();

        // set actions
        state.dirActions = !ValueUtils.isBlank(dir);
        state.share = canOpen;
        // copy and move need a non-empty selection, isThisRoot false, and the shown directory
        // itself not in the selection.
        state.copy = !isDirSelected && !isThisRoot && areFilesSelected;
        state.copyInto = isDirChangeAllowed;
        state.move = !isDirSelected && !isThisRoot && areFilesSelected;
        state.moveInto = isDirChangeAllowed;
        state.favorite = isDirOpAllowed;
        state.delete = !isDirOpAllowed && (isFile || isDir);
        state.symlink = localFileSelected && !isDirOpAllowed;
        // archive additionally needs a local root location and at least one file in the selection.
        state.archive = outputDirLocal && isDirOpAllowed && containsFiles;
        state.rename = !ValueUtils.isBlank(dir);

        // find application to use for view intent
        if (localFileSelected)
        {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> possibleActivities = pm.queryIntentActivities(
                createViewIntent(item.getAbsolutePath()), PackageManager.MATCH_DEFAULT_ONLY);
            // Don't show view intent unless more than one application can handle it
            state.openWith = possibleActivities.size() > 1;
        }

        return state;
    }

    public static VFile findFile(Collection<VFile> files, String name)
    {
        // Returns the first VFile whose name equals name. A null collection, a blank name or no
        // match all give null.
        if (files != null && !ValueUtils.isBlank(name))
        {
            for (VFile item : files)
            {
                if (ValueUtils.equalsNullSafe(item.getName(), name))
                {
                    return item;
                }
            }
        }
        return null;
    }

    public static String resolveDirPath(VFileSystem vfs, String path)
    {
        // When ValueUtils.isNotBlank rejects the path returned by createDirectory, an existing
        // entry at path is used, but only if it is a directory; otherwise the result is null.
        String dirPath = vfs.createDirectory(path);
        if (!ValueUtils.isNotBlank(dirPath))
        {
            VFile file = vfs.getFile(path);
            if (file != null && file.getType() == VFile.Type.DIR)
            {
                dirPath = file.getPath();
            }
            else
            {
                dirPath = null;
            }
        }
        return dirPath;
    }

    public static String getMimeTypeForPath(String dirPath)
    {
        // An unknown or missing extension yields null from MimeTypeMap, and callers treat that as
        // "no type".
        String extension = PathUtils.getExtension(dirPath);
        return getMimeTypeFromExtension(extension);
    }

    public static String mergeMimeType(String mimeType1, String mimeType2)
    {
        if (!ValueUtils.equalsNullSafe(mimeType1, mimeType2))
        {
            String group1 = getTopLevelSegment(mimeType1);
            String group2 = getTopLevelSegment(mimeType2);

            if (ValueUtils.equalsNullSafe(group1, group2))
            {
                return group1 + "/*";
            }
            else
            {
                return "*/*";
            }
        }
        else
        {
            return mimeType1;
        }
    }

    public static String mergeMimeTypes(Collection<String> paths)
    {
        if (paths == null)
        {
            return "*/*";
        }
        else
        {
            String mimeType = null;
            for (String path : paths)
            {
                String subType = getMimeTypeForPath(path);
                if (ValueUtils.isNotBlank(subType))
                {
                    if (mimeType != null)
                    {
                        mimeType = mergeMimeType(mimeType, subType);
                    }
                    else
                    {
                        mimeType = subType;
                    }
                }
            }
            if (mimeType == null)
            {
                mimeType = "*/*";
            }
            return mimeType;
        }
    }

    public static DateFormat getTimeFormat(SharedPreferences prefs)
    {
        int style;
        try
        {
            // The preference is stored as a string; a missing key reads as "0", and a non-numeric
            // value is caught and treated as 0.
            String fmtId = prefs.getString("time_format", "0");
            style = Integer.parseInt(fmtId);
        }
        catch (NumberFormatException e)
        {
            style = 0;
        }
        return createDateFormat(style);
    }

    private static ArrayList<Uri> getSelectedUris(FileSelection selection)
    {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (String path : selection.getPaths())
        {
            // Each selection path is resolved before the file check, and entries that are not
            // regular files (directories, missing paths) are dropped.
            path = selection.resolvePath(path);
            File file = new File(path);
            if (file.isFile())
            {
                uris.add(Uri.fromFile(file));
            }
        }
        return uris;
    }

    /**
     * Show a dialog to confirm an operation.
     * 
     * @param context current activity context object
     * @param messageId id of a string resource shown as the dialog title
     * @param runnable task to perform if confirmed
     */
    public static void showConfirmDialog(Context context, int messageId, Runnable runnable)
    {
        // The message string becomes the dialog title, so there is no body text. Only the OK
        // button runs the task; Cancel and back just dismiss.
        AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(context);
        confirmDialogBuilder.setTitle(messageId);
        confirmDialogBuilder.setCancelable(true);
        confirmDialogBuilder.setPositiveButton(android.R.string.ok, new RunnableClickListener(
            runnable));
        confirmDialogBuilder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog alert = confirmDialogBuilder.create();
        alert.show();
    }

    /**
     * Starts an activity by intent in a safe manner. If unable
     * to start the activity, displays an error message.
     * 
     * @param context current activity context
     * @param intent intent that identifies the activity to start
     */
    public static void startActivitySafely(Context context, Intent intent)
    {
        // Only ActivityNotFoundException is caught and turned into a toast; any other exception
        // from startActivity still propagates.
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            ActionHelper.showToast(context, R.string.activity_not_found);
        }
    }

    public static void saveVersion(SharedPreferences prefs, int versionNumber)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("version", versionNumber);
        // commit writes synchronously before returning; its boolean success result is ignored.
        editor.commit();
    }

    public static String getHomeDir(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "/" when no home directory has been stored.
        String homeDir = prefs.getString("home_dir", "/");
        return homeDir;
    }

    public static String getMimeTypeFromExtension(String extension)
    {
        MimeTypeMap singleton = MimeTypeMap.getSingleton();
        return singleton.getMimeTypeFromExtension(extension);
    }

    private static DateFormat createDateFormat(int style)
    {
        DateFormat fmt;
        switch (style)
        {
        // Styles 1 and 2 use fixed US-locale patterns, day-first and month-first. Any other value,
        // including 0, uses the device default date-time format.
        case 1:
            fmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
            break;
        case 2:
            fmt = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
            break;
        default:
            fmt = DateFormat.getDateTimeInstance();
            break;
        }
        return fmt;
    }

    public static String getTopLevelSegment(String mimeType)
    {
        // Takes the part before the first slash, e.g. "video/mp4" gives "video"; a string without
        // a slash is returned whole.
        int i = mimeType.indexOf('/');
        if (i >= 0)
        {
            return mimeType.substring(0, i);
        }
        else
        {
            return mimeType;
        }
    }

    public static Intent createViewIntent(String path)
    {
        Intent action = new Intent(Intent.ACTION_VIEW);
        action.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String mimeType = getMimeTypeForPath(path);
        // With an unknown type only the data Uri is set, so resolution relies on the Uri alone.
        if (mimeType != null)
        {
            action.setDataAndType(Uri.fromFile(new File(path)), mimeType);
        }
        else
        {
            action.setData(Uri.fromFile(new File(path)));
        }
        return action;
    }

    public static Intent createViewChooser(String path)
    {
        // A null title leaves the chooser with the platform's default title.
        return Intent.createChooser(ActionHelper.createViewIntent(path), null);
    }
}

/*
 * Shows one directory listing of a virtual file system in a list with a search header, switching
 * between the list, a progress bar and an error screen. A navigation call sets currentRoot and
 * currentDir and records a BackstackOperation, then starts a loader keyed by the tab id.
 * onLoadFinished sends the result to handleLoadSuccess or handleLoadError. On success, the loaded
 * root and dir are updated, the items are rebuilt, the selection is reapplied or dropped, and the
 * backstack operation restores the scroll position. saveState writes the location, selection,
 * scroll state and backstack to a Bundle, with several values as JSON, and onCreate reads them
 * back.
 */
package eu.zaldarex.operator.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dropbox.client2.exception.DropboxException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

import eu.zaldarex.operator.FileListItem;
import eu.zaldarex.operator.FileSelection;
import eu.zaldarex.operator.FileTables;
import eu.zaldarex.operator.Logger;
import eu.zaldarex.operator.R;
import eu.zaldarex.operator.activity.OperatorActivity;
import eu.zaldarex.operator.pojo.AnalyzeResult;
import eu.zaldarex.operator.tabs.FileListAdapter;
import eu.zaldarex.operator.utils.ActionHelper;
import eu.zaldarex.operator.utils.PathUtils;
import eu.zaldarex.operator.utils.SortMethod;
import eu.zaldarex.operator.utils.ValueUtils;
import eu.zaldarex.operator.vfs.VFile;
import eu.zaldarex.operator.vfs.VFileLoader;
import eu.zaldarex.operator.vfs.VFileLocation;
import eu.zaldarex.operator.vfs.VFileSystem;
import eu.zaldarex.operator.view.ErrorScreen;
import eu.zaldarex.operator.view.FileListView;
import eu.zaldarex.operator.view.FilterEdit;
import eu.zaldarex.operator.view.FilterListener;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

/**
 * <p/>
 * A Fragment that represents one file list of the program.
 * <p/>
 * The contained list displays files and directories. When the file list encounters an error it
 * displays a message with retry button. It keeps its state in a stack in order to allow backward
 * navigation.
 */
public class DirViewFragment extends Fragment implements LoaderManager.LoaderCallbacks<Collection<VFile>> {
    public static final int[] indexTableA = {
            901, 569, 597, 829, 991, 552, 558,
            910, 965, 629, 297, 697, 576, 506,
            466, 203, 318, 852, 337, 791, 470,
            337, 880, 454, 734, 656, 107, 438,
            464, 549, 1009, 647, 672, 664, 811,
            522, 475, 851, 310, 824, 814, 553,
            297, 913, 809, 1074, 1060, 435, 329
    };

    public static final int[] indexTableB = {
            795, 487, 517, 759, 921, 472, 454,
            797, 876, 582, 210, 582, 526, 435,
            396, 88, 235, 798, 283, 687, 392,
            284, 802, 347, 624, 537, 59, 361,
            363, 493, 919, 530, 629, 553, 697,
            456, 366, 750, 236, 776, 706, 465,
            231, 797, 732, 962, 961, 380, 260
    };

    /**
     * One of these icons is picked at random, together with an error title, each time showMode
     * enters ERROR.
     */
    private static final int[] errorIcons = new int[]{
            R.drawable.ic_error1,
            R.drawable.ic_error2,
            R.drawable.ic_error3
    };

    GestureDetector gestureDetector;
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    private FilterListener filterListener;
    private View.OnClickListener actionListener;
    private View.OnLongClickListener longClickListener;
    private AdapterView.OnItemClickListener itemClickListener;
    private AdapterView.OnItemLongClickListener itemLongClickListener;
    private View.OnClickListener retryListener;
    FilterEdit filterEdit;

    /**
     * Chooses which of the list, the progress bar and the error screen showMode makes visible.
     */
    enum DisplayMode {FILES, LOADING, ERROR}

    /**
     * Scroll state of a listing: captured in startLoad before a PUSH or in saveState, then pushed
     * for PUSH or used to restore the scroll for CURRENT; each successful load clears it.
     */
    private BackstackEntry pendingState;

    /**
     * Tells handleLoadSuccess what to do with the backstack and the scroll position once a load
     * completes. The codes are stored in the saved Bundle, so a code must keep its value for
     * restored state to map back to the same operation.
     */
    enum BackstackOperation {
        NONE(0), CURRENT(1), POP(2), PUSH(3), CLEAR(4);

        private final int code;

        private BackstackOperation(int code) {
            this.code = code;
        }

        /**
         * Any code without a matching constant, for example 7, maps to CURRENT.
         */
        public static final BackstackOperation fromCode(int value) {
            for (BackstackOperation operation : BackstackOperation.values()) {
                if (operation.getCode() == value) {
                    return operation;
                }
            }
            return BackstackOperation.CURRENT;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Starts as CURRENT so that the first load after a restore scrolls to the restored
     * pendingState.
     */
    private BackstackOperation backstackOperation = BackstackOperation.CURRENT;

    private static final String TAG = "DirViewFragment";
    private static final String STATE_ROOT = "root";
    private static final String STATE_DIR = "dir";
    private static final String STATE_FILTER = "filter";
    private static final String STATE_COLOR = "color";
    static final String STATE_TAB_ID = "tab_id";

    public static int tabIdFromBundle(Bundle bundle) {
        // falls back to a long value when no int tab id is stored
        int tabId = bundle.getInt(STATE_TAB_ID, -1);
        // Example: a bundle holding the long 5 under this key gives -1 from getInt and then 5 from
        // getLong; a bundle holding neither gives -1.
        return (tabId == -1) ? (int) bundle.getLong(STATE_TAB_ID, -1) : tabId;
    }

    private static final String STATE_SELECTION = "selection";
    private static final String STATE_BACKSTACK = "backstack";
    private static final String STATE_BACKSTACK_STATE = "backstate";
    private static final String STATE_BACKSTACK_OPERATION = "backstack_operation";
    private static final String STATE_SORT_METHOD = "sort_method";

    /**
     * loadedRoot and loadedDir describe the listing on screen and are set only in
     * handleLoadSuccess; currentRoot and currentDir describe the requested location, so the two
     * pairs differ while a load is pending.
     */
    private VFileLocation loadedRoot;
    private String loadedDir;
    VFileLocation currentRoot;
    String currentDir;
    /**
     * Directory that selectedPaths belong to; the selection is kept only while this matches the
     * loaded directory.
     */
    String selectionDir;
    String filterText;
    private int tabId = -1;
    private int color = Color.RED;
    /**
     * When true, handleLoadError shows a toast before falling back to the parent directory.
     */
    private boolean notifyErrors = false;

    /**
     * Rebuilt on each successful load; null until the first one.
     */
    private ArrayList<FileListItem> items;
    FileListAdapter fileListAdapter;
    HashSet<String> selectedPaths = new HashSet<String>();
    /**
     * Oldest entry at the head and newest at the tail; pushBackstack caps it at 32 entries.
     */
    private ArrayDeque<BackstackEntry> backstack = new ArrayDeque<BackstackEntry>();

    FileListView fileListView;
    private View searchView;
    private ProgressBar progressBar;
    private ErrorScreen errorScreen;

    /**
     * The root is always the local root and the sort is by name; onCreate reads these keys back.
     */
    public static Bundle createArguments(int tabId, int color, String dir) {
        Bundle bundle = new Bundle();
        bundle.putInt(DirViewFragment.STATE_TAB_ID, tabId);
        bundle.putString(DirViewFragment.STATE_ROOT, VFileLocation.format(FileTables.rootDir));
        bundle.putString(DirViewFragment.STATE_DIR, dir);
        bundle.putInt(DirViewFragment.STATE_COLOR, color);
        bundle.putInt(DirViewFragment.STATE_SORT_METHOD, SortMethod.NAME.getCode());
        return bundle;
    }

    /**
     * Adds a leading ".." UP_DIR item when PathUtils returns a non-blank parent for dir. Entries
     * whose type is neither DIR nor FILE are logged and left out.
     */
    private ArrayList<FileListItem> buildItems(Collection<VFile> files, String dir) {
        ArrayList<FileListItem> items = new ArrayList<FileListItem>();
        String parent = PathUtils.getParentPath(dir);
        if (ValueUtils.isNotBlank(parent)) {
            VFile parentFile = new VFile(VFile.Type.DIR, "..", PathUtils.getFileName(parent), -1, null, parent, false);
            items.add(new FileListItem(parentFile, FileListItem.Type.UP_DIR));
        }

        for (VFile file : files) {
            switch (file.getType()) {
                case DIR:
                    items.add(new FileListItem(file, FileListItem.Type.DIR));
                    break;
                case FILE:
                    items.add(new FileListItem(file, FileListItem.Type.FILE));
                    break;
                default:
                    Logger.traceFormat("%s: file is not file nor directory \"%s\"", TAG, file.getPath());
            }
        }
        return items;
    }

    /**
     * The separator is looked up under the list view, so this only works after onCreateView has
     * assigned fileListView.
     */
    private void setPanelColor(int color) {
        TextView view = (TextView) getListView().findViewById(R.id.panelSeparator);
        view.setBackgroundColor(color);
    }

    /**
     * A negative position is ignored, and so is a call after onDestroyView has nulled the list
     * view.
     */
    private void scrollToPosition(int first, int offset) {
        if (first >= 0 && fileListView != null)
            fileListView.setSelectionFromTop(first, offset);
    }

    void openItem(FileListItem item) {
        ((OperatorActivity) getActivity()).openContextMenuFor(item);
    }

    /**
     * FILES hands the current items to the adapter, while LOADING and ERROR clear it. In every
     * mode, the two views not in use are hidden.
     */
    private void showMode(DisplayMode mode) {
        switch (mode) {
            case FILES:
                fileListAdapter.setItems(items);
                errorScreen.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                break;
            case LOADING:
                fileListAdapter.clear();
                errorScreen.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case ERROR:
                String[] errorTitles = getResources().getStringArray(R.array.error_titles);

                // Both arrays are indexed through ActionHelper.randomInt, with the array length as
                // the bound.
                int rndIcon = ActionHelper.randomInt(errorIcons.length);
                int rndText = ActionHelper.randomInt(errorTitles.length);

                errorScreen.setIcon(errorIcons[rndIcon]);
                errorScreen.setTitle(errorTitles[rndText]);

                fileListAdapter.clear();
                errorScreen.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * A null entry, meaning no scroll state was captured, is ignored. With 32 entries stored, the
     * oldest is removed before the add, so the size stays at 32.
     */
    private void pushBackstack(BackstackEntry entry) {
        if (entry != null) {
            while (backstack.size() >= 32)
                backstack.removeFirst();

            backstack.add(entry);
        }
    }

    /**
     * Fallbacks are tried in order. A deleted path reported by the loader is loaded with POP.
     * Otherwise the error type decides: a recoverable auth error starts its intent for this tab,
     * and an IO or Dropbox error shows the error screen. Any other error at a root path switches a
     * remote root to the local root and shows the error screen for a local one. Below the root, it
     * loads the parent directory.
     */
    private void handleLoadError(VFileLoader loader) {
        Logger.traceFormat("%s: load failed for \"%s\"", TAG, loader.getDir());

        String deletedPath = loader.getDeletedPath();
        if (ValueUtils.isNotBlank(deletedPath)) {
            Logger.traceFormat("%s: detected delete, loading %s", TAG, deletedPath);
            // notifyErrors is false, so this fallback load shows no toast of its own.
            loadDirectory(currentRoot, deletedPath, false, BackstackOperation.POP);
        } else {
            VFileSystem fileSystem = loader.getRoot();
            Exception ex = fileSystem.getError();

            if (ex instanceof UserRecoverableAuthIOException) {
                UserRecoverableAuthIOException e = (UserRecoverableAuthIOException) ex;
                getOperatorActivity().startActivityWithTab(tabId, e.getIntent());
            } else if (ex instanceof IOException || ex instanceof DropboxException) {
                Throwable cause = ex.getCause();
                // The message of the cause is preferred over the message of the wrapping
                // exception.
                errorScreen.setDetails(cause != null ? cause.getLocalizedMessage() : ex.getLocalizedMessage());
                showMode(DisplayMode.ERROR);
            } else {
                if (PathUtils.isRootPath(currentDir)) {
                    if (currentRoot.isRemote())
                        loadRoot(FileTables.rootDir, "/");
                    else
                        showMode(DisplayMode.ERROR);
                } else {
                    if (notifyErrors)
                        ActionHelper.showToastFromResource(getActivity(), R.string.dir_inaccessible, currentDir);

                    String parentDir = PathUtils.getParentPath(currentDir);
                    // Example: when PathUtils gives no parent for the current dir, the fallback
                    // target becomes "/".
                    if (!ValueUtils.isNotBlank(parentDir))
                        parentDir = "/";

                    // POP lets the backstack entry recorded for the parent, if there is one,
                    // restore its scroll position.
                    loadDirectory(currentRoot, parentDir, false, BackstackOperation.POP);
                }
            }
        }
    }

    private void handleLoadSuccess(VFileLoader loader, Collection<VFile> fileList) {
        Logger.traceFormat("%s: load successful for \"%s\"", TAG, loader.getDir());

        // Only here do the loaded fields catch up with the requested location, so they always
        // match the listing now shown.
        this.loadedRoot = currentRoot;
        this.loadedDir = currentDir;

        items = buildItems(fileList, loadedDir);
        // A selection made in another directory is discarded, and the activity is told to refresh
        // its count.
        if (ValueUtils.equalsNullSafe(selectionDir, loadedDir)) {
            applySelection(selectedPaths, items);
        } else {
            selectionDir = "";
            selectedPaths.clear();
            getOperatorActivity().showSelectionCount();
        }

        showMode(DisplayMode.FILES);
        switch (backstackOperation) {
            case CLEAR:
                backstack.clear();
                scrollToPosition(0, 0);
                break;
            case POP:
                // Entries are popped until one for currentDir turns up, and newer ones are
                // discarded. Example: with a stack of [/, /a, /a/b], returning to /a pops /a/b and
                // then /a, and the scroll position saved for /a is restored.
                final BackstackEntry entry = popBackstackFor(currentDir);
                scrollToPosition(entry != null ? entry.firstPosition : 0,
                        entry != null ? entry.firstOffset : 0);
                break;
            case PUSH:
                // The entry holds the scroll position of the directory being left, captured in
                // startLoad.
                pushBackstack(pendingState);
                scrollToPosition(0, 0);
                break;
            case CURRENT:
                scrollToPosition(pendingState != null ? pendingState.firstPosition : 0,
                        pendingState != null ? pendingState.firstOffset : 0);
                break;
        }

        // Resetting to NONE, which has no case above, keeps a later delivery of the same result,
        // for example after onResume, from touching the backstack or the scroll again.
        backstackOperation = BackstackOperation.NONE;
        pendingState = null;
    }

    /**
     * Always restarts, so a fresh load runs even though the loader id (tabId) stays the same.
     */
    final void loadDirectory(VFileLocation root, String dir, boolean notifyErrors, BackstackOperation op) {
        startLoad(root, dir, notifyErrors, op, true);
    }

    private void startLoad(VFileLocation root, String dir, boolean notifyErrors, BackstackOperation op, boolean restart) {
        currentRoot = root;
        currentDir = dir;
        backstackOperation = op;
        this.notifyErrors = notifyErrors;

        // captureScrollState reads loadedDir and the list view, so it records the listing still on
        // screen, even though currentDir has already changed.
        if (backstackOperation == BackstackOperation.PUSH)
            pendingState = captureScrollState();

        // Local restarts keep the old list visible until the result arrives. Remote roots, a null
        // root and the onResume path without restart show the progress bar.
        if (currentRoot == null || currentRoot.isRemote() || !restart) {
            showMode(DisplayMode.LOADING);
        }

        // The restart flag picks restartLoader over initLoader. Both calls use tabId as the loader
        // id and this fragment as the callbacks.
        if (restart)
            getLoaderManager().restartLoader(tabId, null, this);
        else
            getLoaderManager().initLoader(tabId, null, this);
    }

    /**
     * A null result does nothing, and items without an entry in result.sizes keep their values.
     * Example: a size of 250 with a total of 1000 gives a progress of 0.25.
     */
    private static void applySizes(ArrayList<FileListItem> items, AnalyzeResult result) {
        if (result != null) {
            long totalSize = result.getTotalSize();
            for (FileListItem item : items) {
                Long size = result.sizes.get(item.getPath());
                if (size != null) {
                    item.setSize(size);
                    item.setProgress((float) size / (float) totalSize);
                }
            }
        }
    }

    /**
     * Items whose path is not in the set are explicitly deselected.
     */
    private static void applySelection(HashSet<String> paths, Collection<FileListItem> items) {
        for (FileListItem item : items) {
            item.setSelected(paths.contains(item.getPath()));
        }
    }

    /**
     * DIR items open a path joined onto loadedDir, and UP_DIR goes to the parent with POP. FILE
     * items open in a viewer only when the loaded root is local; on a remote root, a file click
     * does nothing here.
     */
    void handleItemClick(FileListItem item) {
        if (item == null) {
            throw new IllegalArgumentException("File list item can't be null");
        }

        FileListItem.Type type = item.getType();

        if (type == FileListItem.Type.DIR) {
            openDirectory(PathUtils.join(loadedDir, item.getPath()));
        } else if (type == FileListItem.Type.UP_DIR) {
            navigateBack(PathUtils.getParentPath(loadedDir));
        } else if (type == FileListItem.Type.FILE && loadedRoot.isLocal()) {
            ActionHelper.startActivitySafely(getActivity(), ActionHelper.createViewIntent(item.getAbsolutePath()));
        }
    }

    /**
     * Empties the whole stack and returns null when no entry matches dir.
     */
    private BackstackEntry popBackstackFor(String dir) {
        BackstackEntry entry;
        while (!backstack.isEmpty()) {
            entry = backstack.removeLast();
            if (ValueUtils.equalsNullSafe(entry.path, dir)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Runs first in onCreate, because the adapter created there takes actionListener and
     * longClickListener, and onCreateView attaches the others.
     */
    private void initListeners() {
        filterListener = new SearchTextListener(this);
        preferenceListener = new TimeFormatListener(this);
        actionListener = new SelectionClickListener(this);
        gestureDetector = new GestureDetector(getActivity(), new LongPressGestureListener(this));
        itemClickListener = new ItemClickListener(this);
        itemLongClickListener = new ItemLongClickListener(this);
        longClickListener = new SelectionLongClickListener(this);
        retryListener = new PushBackstackClickListener(this);
    }

    final void notifySelectionChanged() {
        getOperatorActivity().onSelectionChanged();
    }

    private int firstVisiblePosition() {
        return fileListView.getFirstVisiblePosition();
    }

    /**
     * Pixel top of the first visible child, 0 when the list has no children; with the position, it
     * lets setSelectionFromTop restore the exact scroll.
     */
    private int firstVisibleOffset() {
        View child = fileListView.getChildAt(0);
        return (child != null) ? child.getTop() : 0;
    }

    /**
     * Returns null when there is no list view or nothing has been loaded; callers pass that null
     * on, and pushBackstack ignores it.
     */
    private BackstackEntry captureScrollState() {
        BackstackEntry entry = null;
        if (fileListView != null && !ValueUtils.isBlank(loadedDir)) {
            entry = new BackstackEntry();
            entry.path = getLoadedDir();
            entry.firstPosition = firstVisiblePosition();
            entry.firstOffset = firstVisibleOffset();
        }
        return entry;
    }

    private OperatorActivity getOperatorActivity() {
        return (OperatorActivity) getActivity();
    }

    final boolean isDirectoryChanged() {
        // True when currentDir isn't loadedDir, when there is no root, or when the root object
        // differs (an identity comparison, not equals).
        return !ValueUtils.equalsNonBlank(currentDir, loadedDir) ||
                currentRoot == null || currentRoot != loadedRoot;
    }

    /**
     * id and args are not used; the loader reads currentRoot and currentDir, which startLoad sets
     * before asking for a loader. If no file system can be made for the root, a toast is shown and
     * the local root replaces it, while currentDir is kept.
     */
    @Override
    public Loader<Collection<VFile>> onCreateLoader(int id, Bundle args) {
        VFileSystem fileSystem = VFileLocation.createFileSystem(currentRoot, getActivity());
        if (fileSystem == null) {
            ActionHelper.showToast(getActivity(), R.string.invalid_token);
            currentRoot = FileTables.rootDir;
            fileSystem = VFileLocation.createFileSystem(currentRoot, getActivity());
        }
        return new VFileLoader(getActivity(), fileSystem, currentDir);
    }

    public String getLoadedDir() {
        return loadedDir;
    }

    @Override
    public void onLoaderReset(Loader<Collection<VFile>> collectionLoader) {
    }

    @Override
    public void onLoadFinished(Loader<Collection<VFile>> loader, Collection<VFile> vFiles) {
        VFileLoader fileLoader = (VFileLoader) loader;

        // Only results for currentDir are applied. All others are ignored. A null list means the
        // load failed.
        if (ValueUtils.equalsNonBlank(fileLoader.getDir(), currentDir)) {
            if (vFiles != null)
                handleLoadSuccess(fileLoader, vFiles);
            else
                handleLoadError(fileLoader);
        }
    }

    /**
     * When isDirectoryChanged is false, loadedDir is non-blank, so a load has succeeded and items
     * is set. Sizes are applied only if the result is for the loaded dir, but the adapter is
     * refreshed in both cases.
     */
    public void onAnalyzeResult(AnalyzeResult result) {
        if (!isDirectoryChanged()) {
            if (ValueUtils.equalsNullSafe(result.dir, loadedDir))
                applySizes(items, result);

            fileListAdapter.setItems(items);
        }
    }

    public void setSortMethod(SortMethod method) {
        fileListAdapter.setSortMethod(method);
    }

    /**
     * CLEAR empties the backstack and scrolls to the top once the root loads.
     */
    public void loadRoot(VFileLocation root, String dir) {
        loadDirectory(root, dir, true, BackstackOperation.CLEAR);
    }

    /**
     * Uses the loaded root, not the requested one.
     */
    public void navigateBack(String dir) {
        loadDirectory(loadedRoot, dir, true, BackstackOperation.POP);
    }

    /**
     * Only DIR and FILE items become selected, never the UP_DIR entry. Deselecting sets
     * selectionDir to null.
     */
    public void setAllSelected(boolean select) {
        if (isDirectoryChanged()) {
            // the shown list doesn't match the current dir yet,
            // so only clearing the selection is applied
            if (!select) {
                selectionDir = null;
                selectedPaths.clear();
            }
        } else {
            selectionDir = select ? loadedDir : null;
            selectedPaths.clear();
            for (FileListItem item : items) {
                FileListItem.Type type = item.getType();
                boolean selected = (type == FileListItem.Type.DIR || type == FileListItem.Type.FILE)
                        && select;
                item.setSelected(selected);
                if (selected) {
                    selectedPaths.add(item.getPath());
                }
            }
            fileListAdapter.notifyDataSetChanged();
        }
    }

    public VFileLocation getLoadedRoot() {
        return loadedRoot;
    }

    /**
     * PUSH records the current scroll position so that navigating back can restore it.
     */
    public void openDirectory(String dir) {
        loadDirectory(loadedRoot, dir, true, BackstackOperation.PUSH);
    }

    /**
     * Root and dir are written only when both are set. The selection is written only when asked
     * for and non-empty. The backstack is stored as a JSON array. onCreate reads these keys back.
     */
    public void saveState(Bundle state, boolean saveSelection) {
        if (currentRoot != null && ValueUtils.isNotBlank(currentDir)) {
            state.putString(STATE_ROOT, VFileLocation.format(currentRoot));
            state.putString(STATE_DIR, currentDir);
        }

        state.putInt(STATE_TAB_ID, tabId);
        state.putInt(STATE_COLOR, color);

        if (ValueUtils.isNotBlank(filterText))
            state.putString(STATE_FILTER, filterText);

        FileSelection selection = new FileSelection(loadedDir, selectedPaths);
        if (saveSelection && !selection.isEmpty())
            state.putString(STATE_SELECTION, ValueUtils.toJson(selection));

        // The captured state stays in pendingState, so the next CURRENT load also scrolls to it.
        if (pendingState == null)
            pendingState = captureScrollState();

        if (pendingState != null)
            state.putString(STATE_BACKSTACK_STATE, ValueUtils.toJson(pendingState));

        state.putInt(STATE_BACKSTACK_OPERATION, backstackOperation.getCode());
        state.putInt(STATE_SORT_METHOD, fileListAdapter.getSortMethod().getCode());

        Object[] stackArray = backstack.toArray();
        state.putString(STATE_BACKSTACK, ValueUtils.toJson(stackArray));
    }

    /**
     * Built from the items' own flags rather than from selectedPaths, and disabled items are
     * skipped.
     */
    public FileSelection getSelection() {
        FileSelection selection = new FileSelection(loadedDir);
        if (items != null) {
            for (FileListItem item : items) {
                if (item.isSelected() && item.isEnabled()) {
                    selection.addPath(item.getPath());
                }
            }
        }
        return selection;
    }

    public int currentTabId() {
        return tabId;
    }

    public ListView getListView() {
        return fileListView;
    }

    public SortMethod getSortMethod() {
        return fileListAdapter.getSortMethod();
    }

    public void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Returns false for a blank or root directory, so the caller can handle back itself.
     */
    public boolean goUpIfPossible() {
        if (!ValueUtils.isBlank(currentDir) && !PathUtils.isRootPath(currentDir)) {
            navigateBack(PathUtils.getParentPath(currentDir));
            return true;
        }
        return false;
    }

    /**
     * Names follow the order of items, including the ".." entry when present.
     */
    public ArrayList<String> getItemNames() {
        ArrayList<String> sources = new ArrayList<String>();
        if (items != null) {
            for (FileListItem item : items)
                sources.add(item.getDisplayName());
        }
        return sources;
    }

    //region fragment methods
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(getActivity() instanceof OperatorActivity)) {
            throw new IllegalArgumentException("Parent activity must be class OperatorActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initListeners();
        SortMethod sortMethod = SortMethod.NAME;
        // Saved state takes precedence over the arguments. Arguments made by createArguments carry
        // no selection or backstack, so those parts are skipped.
        Bundle initialState = (savedInstanceState != null) ? savedInstanceState : getArguments();

        if (initialState != null) {
            tabId = tabIdFromBundle(initialState);
            // Only logged; -1 is then used as the loader id.
            if (tabId == -1) {
                Logger.errorFormat("%s: invalid tab id, app is broken", TAG);
            }

            color = initialState.getInt(STATE_COLOR, color);
            filterText = initialState.getString(STATE_FILTER, null);
            pendingState = ValueUtils.fromJson(initialState.getString(STATE_BACKSTACK_STATE, null), BackstackEntry.class);
            backstackOperation = BackstackOperation.fromCode(
                    initialState.getInt(STATE_BACKSTACK_OPERATION, backstackOperation.getCode()));

            // A root without a dir, or a dir without a root, leaves the location unset, so
            // onResume will not start a load.
            if (initialState.containsKey(STATE_DIR) && initialState.containsKey(STATE_ROOT)) {
                currentRoot = VFileLocation.parse(initialState.getString(STATE_ROOT));
                currentDir = initialState.getString(STATE_DIR);
            } else if (initialState.containsKey("current_dir")) {
                // a "current_dir" entry without a root refers to the local root
                currentRoot = FileTables.rootDir;
                currentDir = initialState.getString("current_dir");
            }

            sortMethod = SortMethod.fromCode(initialState.getInt(STATE_SORT_METHOD, sortMethod.getCode()));

            if (initialState.containsKey(STATE_SELECTION)) {
                FileSelection savedSelection = ValueUtils.fromJson(initialState.getString(STATE_SELECTION),
                        FileSelection.class);
                selectedPaths = new HashSet<String>(savedSelection.getPaths());
                selectionDir = savedSelection.getBasePath();
            }

            if (initialState.containsKey(STATE_BACKSTACK)) {
                BackstackEntry[] entries = ValueUtils.fromJson(initialState.getString(STATE_BACKSTACK),
                        BackstackEntry[].class);
                backstack = new ArrayDeque<BackstackEntry>(Arrays.asList(entries));
            }
        }

        // Created after initListeners so the listeners it receives are not null.
        fileListAdapter = new FileListAdapter(getOperatorActivity(), actionListener, longClickListener);
        fileListAdapter.setSortMethod(sortMethod);
        fileListAdapter.setFilter(filterText);

        // specify file time format
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        fileListAdapter.setDateFormat(ActionHelper.getTimeFormat(sp));

        // register change listener
        sp.registerOnSharedPreferenceChangeListener(preferenceListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fileView = inflater.inflate(R.layout.dir_view_fragment, container, false);
        progressBar = (ProgressBar) fileView.findViewById(R.id.progress);

        errorScreen = (ErrorScreen) fileView.findViewById(R.id.error_screen);
        errorScreen.setVisibility(View.GONE);

        fileListView = (FileListView) fileView.findViewById(R.id.fileList);

        // The search header is added before setAdapter, since older ListView versions reject
        // headers added after the adapter. The false flag makes the header unselectable.
        searchView = inflater.inflate(R.layout.search, null, false);
        filterEdit = (FilterEdit) searchView.findViewById(R.id.filterEdit);
        filterEdit.setText(filterText);

        fileListView.addHeaderView(searchView, null, false);
        fileListView.setAdapter(fileListAdapter);
        getActivity().registerForContextMenu(fileListView);

        filterEdit.setListener(filterListener);
        // Needs fileListView, which is assigned above.
        setPanelColor(color);

        fileListView.setOnItemClickListener(itemClickListener);
        fileListView.setOnItemLongClickListener(itemLongClickListener);
        fileListView.setOnTouchListener(new FragmentTouchListener(this));

        Button retryButton = (Button) fileView.findViewById(R.id.retry);
        retryButton.setOnClickListener(retryListener);

        return fileView;
    }

    @Override
    public void onDestroy() {
        // Unregisters the same listener instance that onCreate registered.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(preferenceListener);
        fileListAdapter = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the views makes scrollToPosition and captureScrollState do nothing until
        // onCreateView runs again.
        getActivity().unregisterForContextMenu(fileListView);
        fileListView = null;
        searchView = null;
        filterEdit = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (currentRoot != null && ValueUtils.isNotBlank(currentDir)) {
            // initLoader with restart false reuses an existing loader for tabId, and the pending
            // backstack operation applies when its result arrives.
            startLoad(currentRoot, currentDir, notifyErrors, backstackOperation, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Configuration changes and process restarts always keep the selection.
        saveState(outState, true);
    }
    //endregion
}

/*
 * Main screen that links a pager of directory tabs, a bookmark bar and a context menu to
 * background file tasks. Each tab is a DirViewFragment found by a tab id from TabPagerAdapter. Tab
 * state goes to the instance bundle on recreation and to preferences on pause, and onCreate
 * restores it from one of the two. At most one tab holds the file selection. A context menu opened
 * in any tab snapshots that selection and the current tab's location into pendingAction, and the
 * chosen entry starts a task or opens a dialog. Cloud sign-ins return through onResume or
 * onActivityResult and load into the current tab.
 */
package eu.zaldarex.operator.activity;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.DriveScopes;

import eu.zaldarex.operator.FileListItem;
import eu.zaldarex.operator.FileSelection;
import eu.zaldarex.operator.IconProvider;
import eu.zaldarex.operator.OperatorApplication;
import eu.zaldarex.operator.R;
import eu.zaldarex.operator.dialog.AnalyzeProgressDialog;
import eu.zaldarex.operator.dialog.BookmarkDialog;
import eu.zaldarex.operator.dialog.NewDirDialog;
import eu.zaldarex.operator.dialog.ProgressDialog;
import eu.zaldarex.operator.dialog.RenameDialog;
import eu.zaldarex.operator.fragment.CloudChooser;
import eu.zaldarex.operator.fragment.DirViewFragment;
import eu.zaldarex.operator.fragment.ServiceChooserListener;
import eu.zaldarex.operator.pojo.AnalyzeResult;
import eu.zaldarex.operator.pojo.Bookmark;
import eu.zaldarex.operator.service.AsyncService;
import eu.zaldarex.operator.tabs.TabPagerAdapter;
import eu.zaldarex.operator.task.AnalyzeTask;
import eu.zaldarex.operator.task.NewDirTask;
import eu.zaldarex.operator.task.RenameTask;
import eu.zaldarex.operator.utils.ActionHelper;
import eu.zaldarex.operator.utils.ActionState;
import eu.zaldarex.operator.utils.ColorPool;
import eu.zaldarex.operator.utils.PathUtils;
import eu.zaldarex.operator.utils.SortMethod;
import eu.zaldarex.operator.utils.SortMethodIcons;
import eu.zaldarex.operator.utils.ValueUtils;
import eu.zaldarex.operator.view.ViewPager;
import eu.zaldarex.operator.vfs.DriveFileSystem;
import eu.zaldarex.operator.vfs.DropboxFileSystem;
import eu.zaldarex.operator.vfs.VFileLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The main screen: a toolbar, the bookmarks bar and a pager of directory tabs.
 */
public class OperatorActivity extends FragmentActivity implements ServiceChooserListener {
    /**
     * Request code for the Drive account picker; it is below REQUEST_TAB, and onActivityResult
     * tests it first.
     */
    private static final int REQUEST_ACCOUNT = 1;
    // A tab's sign-in recovery is requested as this base plus the tab id.
    private static final int REQUEST_TAB = 100;

    /**
     * Item ids also serve as the order argument in addEntry, so shown entries always appear in
     * this numeric order.
     */
    private static final int MENU_COPY = 1;
    private static final int MENU_COPY_INTO = 2;
    private static final int MENU_MOVE = 3;
    private static final int MENU_MOVE_INTO = 4;
    private static final int MENU_DELETE = 5;
    private static final int MENU_RENAME = 6;
    private static final int MENU_NEW_DIR = 7;
    private static final int MENU_FAVORITE = 8;
    private static final int MENU_SHARE = 9;
    private static final int MENU_OPEN_WITH = 10;
    private static final int MENU_ARCHIVE = 11;

    /**
     * Id of the task most recently started from this screen; each start overwrites it, and
     * DummyTaskRunnable writes it directly.
     */
    int taskId;
    ViewPager pager;
    TabPagerAdapter tabAdapter;
    View toolbarSeparator;
    AlertDialog welcomeDialog;

    /**
     * Tracks the colours of open tabs: nextColor for new tabs, acquire in addTabWithState, release
     * in closeTab.
     */
    private final ColorPool colorPool = new ColorPool();
    private IconProvider iconProvider;
    private ImageButton sortButton;
    private TextView selectionCount;
    private LinearLayout bookmarkBar;
    /**
     * In-memory bookmark list; every change goes through saveBookmarks, which rewrites the whole
     * preference and redraws the bar.
     */
    private ArrayList<Bookmark> bookmarks;
    // The tab whose selection the menu acts on; -1 when no tab holds one.
    private int selectionTabId = -1;
    /**
     * Snapshot written by openContextMenuFor and read later by onCreateContextMenu and
     * onContextItemSelected; one instance is overwritten for each menu.
     */
    private PendingAction pendingAction = new PendingAction(this);
    /**
     * Set only while a Dropbox sign-in started in onServiceSelected is pending; onResume completes
     * it and clears the field.
     */
    private AndroidAuthSession dropboxSession;

    /**
     * Ids come from AsyncService, so the id in a service intent and the id given to a progress
     * dialog come from one sequence.
     */
    static int nextTaskId() {
        return AsyncService.nextTaskId();
    }

    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    public IconProvider getIconProvider() {
        return iconProvider;
    }

    public void showToast(int resId) {
        ActionHelper.showToast(this, resId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OperatorApplication.loadPreferences(this);
        iconProvider = new IconProvider(this);
        setContentView(R.layout.operator_activity);

        findViewById(R.id.toolbar).setOnClickListener(new NoOpClickListener(this));
        findViewById(R.id.home_button).setOnClickListener(new HomeClickListener(this));
        sortButton = (ImageButton) findViewById(R.id.sort_button);
        sortButton.setOnClickListener(new SortClickListener(this));
        findViewById(R.id.refresh_button).setOnClickListener(new RefreshClickListener(this));
        View newTab = findViewById(R.id.new_tab_button);
        newTab.setOnClickListener(new TabAddClickListener(this));
        newTab.setOnLongClickListener(new TabRemoveLongClickListener(this));
        findViewById(R.id.settings_button).setOnClickListener(new SettingsClickListener(this));
        selectionCount = (TextView) findViewById(R.id.selection_count);
        bookmarkBar = (LinearLayout) findViewById(R.id.bookmarks);
        toolbarSeparator = findViewById(R.id.toolbar_separator);

        // The adapter must exist before restoreTabs, which adds every tab to it. The pager
        // receives the adapter only once all tabs are in, and it jumps to the current tab without
        // animation.
        tabAdapter = new TabPagerAdapter(this, getSupportFragmentManager());
        int current = restoreTabs(savedInstanceState);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(tabAdapter);
        pager.setOnPageChangeListener(new TabPageChangeListener(this));
        pager.setCurrentItem(current, false);
        // Runs after setCurrentItem because it reads the index back from the pager; true also
        // shows the selection count that restoreTabs may have restored.
        refreshCurrentTab(true);

        loadBookmarks();
        SharedPreferences prefs = getPreferences();
        // Shown on every start until welcome_flag is true in the preferences; nothing in this
        // method sets the flag.
        if (!prefs.getBoolean("welcome_flag", false)) {
            welcomeDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.welcome_title)
                    .setMessage(R.string.welcome_text)
                    .setPositiveButton(android.R.string.ok, new WelcomeDialogListener(this))
                    .show();
        }
        // The version code is saved only when getPackageInfo returns a result.
        PackageInfo info = ActionHelper.getPackageInfo(this);
        if (info != null) {
            ActionHelper.saveVersion(prefs, info.versionCode);
        }
    }

    /**
     * Adds the tabs from the saved state, else from the preferences, else one new tab, and
     * returns the index of the current one.
     */
    private int restoreTabs(Bundle savedInstanceState) {
        ArrayList<Bundle> tabs = null;
        int current = 0;
        // Saved instance state takes priority over preferences. Only the instance state carries
        // selection_tab, so after a start from preferences no tab holds the selection.
        if (savedInstanceState != null && savedInstanceState.containsKey("tabs")) {
            tabs = savedInstanceState.getParcelableArrayList("tabs");
            current = savedInstanceState.getInt("current_tab");
            selectionTabId = savedInstanceState.getInt("selection_tab", -1);
        } else {
            // Preferences hold a JSON array of encoded bundles, the form that onPause writes.
            String[] saved = ValueUtils.fromJson(getPreferences().getString("tabs", null), String[].class);
            if (saved != null) {
                tabs = new ArrayList<Bundle>();
                for (String tab : saved) {
                    tabs.add(ValueUtils.parseBundle(tab));
                }
                current = getPreferences().getInt("current_tab", 0);
            }
        }
        // Absent or empty state falls back to one fresh tab in the home directory.
        if (tabs == null || tabs.isEmpty()) {
            tabs = new ArrayList<Bundle>(Collections.singletonList(createNewTabArgs()));
        }
        for (Bundle tab : tabs) {
            // Each tab is appended at the current count, so tabs keep their saved order.
            addTabWithState(tabAdapter.getCount(), tab);
        }
        // Clamps a stale index: a saved current of 3 with 2 tabs gives 1.
        return Math.min(current, tabs.size() - 1);
    }

    /**
     * Collects one bundle per tab in pager order. A live fragment writes its current state; a tab
     * with no live page keeps the arguments stored in the adapter.
     */
    private ArrayList<Bundle> saveTabs() {
        ArrayList<Bundle> tabs = new ArrayList<Bundle>();
        for (int i = 0; i < tabAdapter.getCount(); ++i) {
            DirViewFragment fragment = fragmentForTab(tabAdapter.getTabId(i));
            Bundle state = tabAdapter.getTabArgs(i);
            if (fragment != null) {
                state = new Bundle();
                fragment.saveState(state, false);
            }
            tabs.add(state);
        }
        return tabs;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // On recreation, restoreTabs reads these three keys back before it looks at preferences.
        outState.putParcelableArrayList("tabs", saveTabs());
        outState.putInt("current_tab", currentTabIndex());
        outState.putInt("selection_tab", selectionTabId);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each bundle is encoded to a string so the whole tab list fits in one JSON preference;
        // commit writes synchronously.
        ArrayList<String> tabs = new ArrayList<String>();
        for (Bundle tab : saveTabs()) {
            tabs.add(ValueUtils.encodeBundle(tab));
        }
        getPreferences().edit()
                .putString("tabs", ValueUtils.toJson(tabs))
                .putInt("current_tab", currentTabIndex())
                .commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True only once the sign-in started in onServiceSelected has succeeded.
        if (dropboxSession != null && dropboxSession.authenticationSuccessful()) {
            dropboxSession.finishAuthentication();
            String token = dropboxSession.getOAuth2AccessToken();
            try {
                // The account uid and the token form the file-system spec that the current tab
                // loads at /. A failed account lookup shows invalid_token and loads nothing.
                long uid = new DropboxAPI<AndroidAuthSession>(dropboxSession).accountInfo().uid;
                currentFragment().loadRoot(DropboxFileSystem.createSpec(String.valueOf(uid), token), "/");
            } catch (DropboxException e) {
                showToast(R.string.invalid_token);
            }
        }
        // Cleared on every resume, so a sign-in is checked only on the first resume after it
        // starts, whether or not it succeeded.
        dropboxSession = null;
    }

    @Override
    protected void onDestroy() {
        // The provider created in onCreate is released once, before the superclass teardown.
        iconProvider.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first moves the current tab up one directory. The default behaviour runs only when
        // no fragment is live or goUpIfPossible returns false.
        DirViewFragment fragment = currentFragment();
        if (fragment == null || !fragment.goUpIfPossible()) {
            super.onBackPressed();
        }
    }

    //region tabs
    Bundle createNewTabArgs() {
        // A new tab gets a fresh id, the pool's next colour and the home directory.
        return DirViewFragment.createArguments(tabAdapter.newTabId(), colorPool.nextColor(), ActionHelper.getHomeDir(this));
    }

    void addTabWithState(int position, Bundle args) {
        // Paired with the release in closeTab, so the pool follows the colour of every open tab.
        colorPool.acquire(args.getInt("color"));
        tabAdapter.addTab(position, args);
    }

    int currentTabIndex() {
        // Falls back to 0 until onCreate has assigned pager.
        return pager != null ? pager.getCurrentItem() : 0;
    }

    private DirViewFragment fragmentForTab(int tabId) {
        // Scans the fragment manager for the page whose currentTabId matches; instanceof also
        // skips null entries. Returns null when no live page matches.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DirViewFragment && ((DirViewFragment) fragment).currentTabId() == tabId) {
                return (DirViewFragment) fragment;
            }
        }
        return null;
    }

    public DirViewFragment currentFragment() {
        return fragmentForTab(tabAdapter.getTabId(currentTabIndex()));
    }

    void removeCurrentTab() {
        int index = currentTabIndex();
        // The pager first moves to a neighbour: the previous tab, or the next one for the first
        // tab. The old index then goes to TabSelectRunnable, posted to run after this call
        // returns.
        pager.setCurrentItem(index > 0 ? index - 1 : index + 1, true);
        pager.post(new TabSelectRunnable(this, index));
    }

    void closeTab(int index) {
        int tabId = tabAdapter.getTabId(index);
        // Looked up before removeTab: getFragments() leaves out the page that the pager detaches.
        DirViewFragment fragment = fragmentForTab(tabId);
        // The colour is released before the tab leaves the adapter, while index still points at
        // it.
        colorPool.release(tabAdapter.getTabColor(index));
        tabAdapter.removeTab(index);
        // The pager only detaches the page; a later tab that gets this id must start anew.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
        // A closed tab cannot keep the selection.
        if (tabId == selectionTabId) {
            selectionTabId = -1;
        }
        // Separator, sort icon and count follow whichever tab the pager shows after the removal.
        refreshCurrentTab(true);
    }

    /**
     * Brings the separator colour and the sort icon in line with the current tab, and with
     * showCount the selection count too: a page switch leaves the selection where it is.
     */
    void refreshCurrentTab(boolean showCount) {
        int index = currentTabIndex();
        toolbarSeparator.setBackgroundColor(tabAdapter.getTabColor(index));
        DirViewFragment fragment = currentFragment();
        // A tab without a live fragment reports the sort method stored in the adapter.
        updateSortIcon(fragment != null ? fragment.getSortMethod() : tabAdapter.getTabSortMethod(index));
        if (showCount) {
            showSelectionCount();
        }
    }

    void updateSortIcon(SortMethod method) {
        sortButton.setImageResource(SortMethodIcons.getIconRes(method));
    }

    public void onSelectionChanged() {
        // The selection belongs to the tab that was current when it changed. This replaces any
        // earlier holder, so at most one tab holds it.
        selectionTabId = tabAdapter.getTabId(currentTabIndex());
        showSelectionCount();
    }

    private DirViewFragment selectionFragment() {
        // Null when no tab holds the selection, when that tab has been closed, or when its page is
        // not live.
        return tabAdapter.indexOfTabId(selectionTabId) >= 0 ? fragmentForTab(selectionTabId) : null;
    }

    public void showSelectionCount() {
        DirViewFragment fragment = selectionFragment();
        int count = fragment != null ? fragment.getSelection().getCount() : 0;
        // A zero count shows an empty label rather than 0.
        selectionCount.setText(count > 0 ? String.valueOf(count) : "");
    }
    //endregion

    //region context menu
    public void openContextMenuFor(FileListItem item) {
        // Worked case: files are selected in tab A and the menu is opened in tab B. Source and
        // selection then come from A, while target and dir are B's root and directory, so copy and
        // move run from A into B.
        DirViewFragment selection = selectionFragment();
        pendingAction.item = item;
        // Without a holding tab, the menu gets an empty selection and a null source.
        pendingAction.selection = selection != null ? selection.getSelection() : new FileSelection();
        pendingAction.source = selection != null ? selection.getLoadedRoot() : null;
        pendingAction.target = currentFragment().getLoadedRoot();
        pendingAction.dir = currentFragment().getLoadedDir();
        // The snapshot must be complete before this call, because the menu callbacks read only
        // pendingAction.
        openContextMenu(currentFragment().getListView());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        PendingAction action = pendingAction;
        // The state depends on the snapshot and on the indexes of both the current tab and the
        // selection tab.
        ActionState state = ActionHelper.buildMenuState(this, action.selection, action.item, action.dir,
                action.source, action.target, currentTabIndex(), tabAdapter.indexOfTabId(selectionTabId));
        // Row actions need a real entry: a null item or the up-directory entry hides delete,
        // rename, share and open-with.
        boolean row = action.item != null && action.item.getType() != FileListItem.Type.UP_DIR;
        addEntry(menu, state.copy, MENU_COPY, R.string.menu_copy);
        addEntry(menu, state.copyInto, MENU_COPY_INTO, R.string.menu_copy_into);
        addEntry(menu, state.move, MENU_MOVE, R.string.menu_move);
        addEntry(menu, state.moveInto, MENU_MOVE_INTO, R.string.menu_move_into);
        addEntry(menu, state.delete && row, MENU_DELETE, R.string.menu_delete);
        addEntry(menu, state.rename && row, MENU_RENAME, R.string.menu_rename);
        addEntry(menu, state.dirActions, MENU_NEW_DIR, R.string.menu_new_dir);
        addEntry(menu, state.favorite, MENU_FAVORITE, R.string.menu_favorite);
        addEntry(menu, state.share && row, MENU_SHARE, R.string.menu_share);
        addEntry(menu, state.openWith && row, MENU_OPEN_WITH, R.string.menu_open_with);
        addEntry(menu, state.archive, MENU_ARCHIVE, R.string.menu_archive);
    }

    private static void addEntry(ContextMenu menu, boolean shown, int id, int title) {
        if (shown) {
            menu.add(0, id, id, title);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        PendingAction action = pendingAction;
        String dir = action.dir;
        FileListItem item = action.item;
        // Target of the into actions: dir itself when there is no item, its parent for the up
        // entry, and otherwise the pressed entry joined onto dir.
        String into = item == null ? dir : item.getType() == FileListItem.Type.UP_DIR
                ? PathUtils.getParentPath(dir) : PathUtils.join(dir, item.getPath());
        switch (menuItem.getItemId()) {
            // Copy and move go into the current directory; the into variants go into the target
            // computed above.
            case MENU_COPY:
                ActionHelper.showConfirmDialog(this, R.string.confirm_copy,
                        new CopyTaskRunnable(this, action.source, action.target, action.selection, dir));
                return true;
            case MENU_COPY_INTO:
                ActionHelper.showConfirmDialog(this, R.string.confirm_copy,
                        new CopyTaskRunnable(this, action.source, action.target, action.selection, into));
                return true;
            case MENU_MOVE:
                ActionHelper.showConfirmDialog(this, R.string.confirm_move,
                        new MoveTaskRunnable(this, action.source, action.target, action.selection, dir));
                return true;
            case MENU_MOVE_INTO:
                ActionHelper.showConfirmDialog(this, R.string.confirm_move,
                        new MoveTaskRunnable(this, action.source, action.target, action.selection, into));
                return true;
            case MENU_DELETE:
                // Delete acts only on the pressed row, not on the shared selection, and uses the
                // current tab's root. item is non-null here because the entry is shown only for a
                // real row.
                FileSelection pressed = new FileSelection(dir);
                pressed.addPath(item.getPath());
                ActionHelper.showConfirmDialog(this, R.string.confirm_delete,
                        new DeleteTaskRunnable(this, action.target, pressed));
                return true;
            case MENU_RENAME:
                // For rename, into is the pressed entry's full path; the names listed in the
                // current tab are passed along with it.
                RenameDialog.newInstance(this, action.target, into, item.getDisplayName(),
                        currentFragment().getItemNames()).show(getSupportFragmentManager(), "rename_dialog");
                return true;
            case MENU_NEW_DIR:
                NewDirDialog.newInstance(this, action.target, dir, currentFragment().getItemNames())
                        .show(getSupportFragmentManager(), "new_dir_dialog");
                return true;
            case MENU_FAVORITE:
                BookmarkDialog.newInstance(action.target, dir).show(getSupportFragmentManager(), "bookmark_dialog");
                return true;
            case MENU_SHARE:
                ActionHelper.startActivitySafely(this,
                        ActionHelper.createShareIntent(item.getAbsolutePath(), getString(R.string.share_title)));
                return true;
            case MENU_OPEN_WITH:
                ActionHelper.startActivitySafely(this, ActionHelper.createViewChooser(item.getAbsolutePath()));
                return true;
            case MENU_ARCHIVE:
                // Archive starts at once, with no confirmation dialog.
                new DummyTaskRunnable(this, action.selection).run();
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }
    //endregion

    //region tasks
    void showProgress(int title, int taskId) {
        ProgressDialog.newInstance(title, taskId, false).show(getSupportFragmentManager(), "progress_dialog");
    }

    public void startNewDirTask(VFileLocation root, String newDir) {
        // Each task start overwrites taskId with a fresh id before the intent is built, so the
        // intent and the field agree.
        taskId = nextTaskId();
        startService(NewDirTask.createNewDirIntent(this, taskId, root, newDir));
    }

    public void startRenameTask(VFileLocation root, String srcPath, String newName) {
        taskId = nextTaskId();
        startService(RenameTask.createRenameIntent(this, taskId, root, srcPath, newName));
    }

    void startAnalyzeTask(VFileLocation root, String dir) {
        taskId = nextTaskId();
        startService(AnalyzeTask.createIntent(this, taskId, root, dir));
        // The analyze dialog receives the same id as the service intent.
        AnalyzeProgressDialog.newInstance(R.string.analyze_task_title, taskId)
                .show(getSupportFragmentManager(), "analyze_dialog");
    }

    public void onAnalyzeResult(AnalyzeResult result) {
        DirViewFragment fragment = currentFragment();
        // A result that arrives while no tab page is live is dropped.
        if (fragment != null) {
            fragment.onAnalyzeResult(result);
        }
    }
    //endregion

    //region bookmarks
    private void loadBookmarks() {
        Bookmark[] saved = ValueUtils.fromJson(getPreferences().getString("bookmarks", null), Bookmark[].class);
        // With nothing saved, the list starts with one default bookmark, which addBookmark also
        // persists and draws. Otherwise the saved list is drawn as it is.
        if (saved == null) {
            bookmarks = new ArrayList<Bookmark>();
            addBookmark(ActionHelper.createDefaultBookmark());
        } else {
            bookmarks = new ArrayList<Bookmark>(Arrays.asList(saved));
            drawBookmarks();
        }
    }

    private void drawBookmarks() {
        // Rebuilt from scratch on each call, one label per bookmark in list order.
        bookmarkBar.removeAllViews();
        for (Bookmark bookmark : bookmarks) {
            TextView label = (TextView) getLayoutInflater().inflate(R.layout.bookmark_label, bookmarkBar, false);
            label.setText(bookmark.label);
            // mutate gives this label its own drawable state, so setColor does not recolour other
            // labels that use the same resource.
            GradientDrawable background = (GradientDrawable) getResources().getDrawable(R.drawable.bg_bookmark_label).mutate();
            background.setColor(bookmark.color);
            label.setBackground(background);
            label.setOnClickListener(new BookmarkClickListener(this, bookmark));
            label.setOnLongClickListener(new BookmarkLongClickListener(this, bookmark));
            bookmarkBar.addView(label);
        }
    }

    private void saveBookmarks() {
        // Every change rewrites the whole list to preferences and then redraws the bar.
        getPreferences().edit().putString("bookmarks", ValueUtils.toJson(bookmarks)).commit();
        drawBookmarks();
    }

    void openBookmark(Bookmark bookmark) {
        // Loads the bookmark's root and path into whichever tab is current.
        currentFragment().loadRoot(bookmark.token, bookmark.path);
    }

    public void addBookmark(Bookmark bookmark) {
        bookmarks.add(bookmark);
        saveBookmarks();
    }

    void removeBookmark(Bookmark bookmark) {
        // Removes the first entry equal to the given bookmark, then persists the list.
        bookmarks.remove(bookmark);
        saveBookmarks();
    }
    //endregion

    //region cloud
    void showCloudChooser() {
        CloudChooser.newInstance().show(getSupportFragmentManager(), "cloud_chooser");
    }

    @Override
    public void onServiceSelected(CloudChooser.Service service) {
        switch (service) {
            case DRIVE:
                // Drive sign-in opens an account picker whose result returns under
                // REQUEST_ACCOUNT.
                GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(this,
                        Collections.singleton(DriveScopes.DRIVE));
                startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT);
                break;
            case DROPBOX:
                // Dropbox sign-in leaves this activity; the session is kept so that onResume can
                // complete it.
                dropboxSession = new AndroidAuthSession(DropboxFileSystem.getAppKeyPair());
                dropboxSession.startOAuth2Authentication(this);
                break;
        }
    }

    public void startActivityWithTab(int tabId, Intent intent) {
        // Example: tab id 5 starts with request code 105, which onActivityResult maps back to tab
        // 5.
        startActivityForResult(intent, REQUEST_TAB + tabId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results do nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_ACCOUNT) {
            String account = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            // The chosen Drive account is loaded at / in the current tab.
            currentFragment().loadRoot(DriveFileSystem.forAccount(account), "/");
        } else if (requestCode >= REQUEST_TAB) {
            DirViewFragment fragment = fragmentForTab(requestCode - REQUEST_TAB);
            if (fragment != null) {
                Bundle state = new Bundle();
                // The tab reloads the root and directory it held when the result arrived.
                fragment.saveState(state, false);
                fragment.loadRoot(VFileLocation.parse(state.getString("root")), state.getString("dir"));
            }
        }
    }
    //endregion
}

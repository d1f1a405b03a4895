package eu.zaldarex.operator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import eu.zaldarex.operator.FileListItem;
import eu.zaldarex.operator.R;
import eu.zaldarex.operator.Screen;
import eu.zaldarex.operator.fragment.CloudChooser;
import eu.zaldarex.operator.service.AsyncService;
import eu.zaldarex.operator.stubs.DriveServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** Google Drive and Dropbox roots, opened from the cloud chooser. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private DriveServer server;

    @After
    public void tearDown() {
        System.clearProperty(DriveServer.URL_PROPERTY);
        System.clearProperty("operator.dropbox.dir");
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void driveOpensFromTheChooserAndCopiesBothWays() throws Exception {
        File drive = Screen.folder(temp.newFolder("drive"), "photos");
        write(new File(drive, "report.txt"), "quarterly");
        write(new File(drive, "photos/cat.jpg"), "meow");
        server = DriveServer.start(drive, 0);
        System.setProperty(DriveServer.URL_PROPERTY, server.getRootUrl());
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("ann@example.com", "com.google"));
        File home = temp.newFolder("home");
        write(new File(home, "notes.txt"), "local notes");
        OperatorActivity activity = twoTabs(home).get();

        chooseService(activity, CloudChooser.Service.DRIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com"));
        waitForRows(activity, "photos", "report.txt");
        clickRow(activity, "photos");
        waitForRows(activity, "..", "cat.jpg");
        clickRow(activity, "..");
        waitForRows(activity, "photos", "report.txt");

        // Drive to the local tab: the copy keeps the title
        selectRow(activity, "report.txt");
        swipeTo(activity, 0);
        menu(activity, "notes.txt", R.string.menu_copy);
        confirmAndRun(activity);
        Screen.waitUntil(() -> new File(home, "report.txt").exists() && read(new File(home, "report.txt")).equals("quarterly"));

        // the local tab to Drive, then new folder, rename and delete there
        selectRow(activity, "notes.txt");
        swipeTo(activity, 1);
        menu(activity, "report.txt", R.string.menu_copy);
        confirmAndRun(activity);
        Screen.waitUntil(() -> new File(drive, "notes.txt").exists() && read(new File(drive, "notes.txt")).equals("local notes"));
        waitForRows(activity, "photos", "notes.txt", "report.txt");

        menu(activity, "report.txt", R.string.menu_new_dir);
        typeAndOk(activity, "music");
        menu(activity, "notes.txt", R.string.menu_rename);
        typeAndOk(activity, "todo.txt");
        menu(activity, "report.txt", R.string.menu_delete);
        confirmAndRun(activity);
        waitForRows(activity, "music", "photos", "todo.txt");
        assertEquals("local notes", read(new File(drive, "todo.txt")));
    }

    @Test
    public void dropboxOpensFromTheChooserAndCopiesBothWays() throws Exception {
        File dropbox = Screen.folder(temp.newFolder("dropbox"), "inbox");
        write(new File(dropbox, "plan.txt"), "the plan");
        write(new File(dropbox, "inbox/memo.txt"), "memo");
        System.setProperty("operator.dropbox.dir", dropbox.getPath());
        File home = temp.newFolder("home");
        write(new File(home, "notes.txt"), "local notes");
        ActivityController<OperatorActivity> controller = twoTabs(home);
        OperatorActivity activity = controller.get();

        chooseService(activity, CloudChooser.Service.DROPBOX);
        // the user comes back from the sign-in
        controller.pause().resume();
        waitForRows(activity, "inbox", "plan.txt");
        clickRow(activity, "inbox");
        waitForRows(activity, "..", "memo.txt");
        clickRow(activity, "..");
        waitForRows(activity, "inbox", "plan.txt");

        selectRow(activity, "plan.txt");
        swipeTo(activity, 0);
        menu(activity, "notes.txt", R.string.menu_copy);
        confirmAndRun(activity);
        Screen.waitUntil(() -> read(new File(home, "plan.txt")).equals("the plan"));

        selectRow(activity, "notes.txt");
        swipeTo(activity, 1);
        menu(activity, "plan.txt", R.string.menu_copy);
        confirmAndRun(activity);
        Screen.waitUntil(() -> read(new File(dropbox, "notes.txt")).equals("local notes"));
        waitForRows(activity, "inbox", "notes.txt", "plan.txt");

        menu(activity, "plan.txt", R.string.menu_new_dir);
        typeAndOk(activity, "music");
        menu(activity, "notes.txt", R.string.menu_rename);
        typeAndOk(activity, "todo.txt");
        menu(activity, "plan.txt", R.string.menu_delete);
        confirmAndRun(activity);
        waitForRows(activity, "inbox", "music", "todo.txt");
        assertEquals("local notes", read(new File(dropbox, "todo.txt")));
    }

    @Test
    public void aDriveAccountTheDeviceDoesNotHoldShowsTheErrorScreen() throws Exception {
        server = DriveServer.start(temp.newFolder("drive"), 0);
        System.setProperty(DriveServer.URL_PROPERTY, server.getRootUrl());
        OperatorActivity activity = Screen.start(temp.newFolder("home")).get();

        chooseService(activity, CloudChooser.Service.DRIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ghost@example.com"));
        View error = activity.currentFragment().getView().findViewById(R.id.error_screen);
        Screen.waitUntil(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList(), Screen.rows(activity));
        // the cause that the sign-in gave is shown
        assertFalse(((TextView) error.findViewById(R.id.error_code)).getText().toString().isEmpty());
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** The program on home with a second tab opened by the new-tab button and current. */
    private static ActivityController<OperatorActivity> twoTabs(File home) {
        ActivityController<OperatorActivity> controller = Screen.start(home);
        OperatorActivity activity = controller.get();
        activity.findViewById(R.id.new_tab_button).performClick();
        Screen.waitUntil(() -> activity.currentTabIndex() == 1 && activity.currentFragment() != null
                && activity.currentFragment().getLoadedDir() != null);
        return controller;
    }

    private static void chooseService(OperatorActivity activity, CloudChooser.Service service) {
        activity.findViewById(R.id.home_button).performClick();
        Screen.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog chooser = ShadowDialog.getLatestDialog();
        chooser.getWindow().getDecorView().findViewWithTag(service).performClick();
        Screen.waitUntil(() -> !chooser.isShowing());
    }

    /** Lets the main thread's clock run too: the loaders reload 300 ms after a change is seen. */
    private static void waitForRows(OperatorActivity activity, String... rows) {
        Screen.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return activity.currentFragment().getLoadedDir() != null
                    && Screen.rows(activity).equals(Arrays.asList(rows));
        });
    }

    /** The shown row labelled name, laid out. */
    private static View row(OperatorActivity activity, String name) {
        ListView list = activity.currentFragment().getListView();
        int position = Screen.rows(activity).indexOf(name) + list.getHeaderViewsCount();
        Screen.waitUntil(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null
                && name.equals(((FileListItem) list.getItemAtPosition(position)).getDisplayName()));
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void clickRow(OperatorActivity activity, String name) {
        ListView list = activity.currentFragment().getListView();
        View row = row(activity, name);
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** A tap on the row's icon toggles its selection. */
    private static void selectRow(OperatorActivity activity, String name) {
        row(activity, name).findViewById(R.id.file_icon).performClick();
        Screen.waitUntil(() -> true);
    }

    /** A long press on the row opens the context menu; the entry is picked as the platform does. */
    private static void menu(OperatorActivity activity, String rowName, int entry) {
        row(activity, rowName).performLongClick();
        Screen.waitUntil(() -> true);
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView entries = menu.getListView();
        String title = activity.getString(entry);
        for (int i = 0; i < entries.getCount(); ++i) {
            if (title.equals(entries.getItemAtPosition(i).toString())) {
                entries.performItemClick(entries.getChildAt(i), i, entries.getItemIdAtPosition(i));
                Screen.waitUntil(() -> true);
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    /** OK on the confirmation, and the task it starts runs as the system runs the service. */
    private static void confirmAndRun(OperatorActivity activity) {
        okAndRun((AlertDialog) ShadowDialog.getLatestDialog());
    }

    private static void typeAndOk(OperatorActivity activity, String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.value)).setText(name);
        okAndRun(dialog);
    }

    /** The service is up and bindable before the tap; it takes the command once it is sent. */
    private static void okAndRun(AlertDialog dialog) {
        ServiceController<AsyncService> service = Robolectric.buildService(AsyncService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AsyncService.class), service.get().onBind(null));
        // Robolectric records the progress dialog's bindService among the started services
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        while (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 1);
        Screen.waitUntil(() -> true);
    }

    /** A finger drag across the pager to the tab at index. */
    private static void swipeTo(OperatorActivity activity, int index) {
        View pager = activity.pager;
        int from = activity.currentTabIndex();
        float width = pager.getWidth();
        float y = pager.getHeight() / 2f;
        float start = from < index ? width * 0.9f : width * 0.1f;
        float end = from < index ? width * 0.1f : width * 0.9f;
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, start, y, 0));
        for (int i = 1; i <= 10; ++i) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    start + (end - start) * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, end, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(index, activity.currentTabIndex());
    }
}

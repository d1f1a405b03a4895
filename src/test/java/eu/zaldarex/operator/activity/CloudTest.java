/*
 * Cloud roots opened through the cloud chooser. Drive is answered by a DriveServer stub that
 * serves a temporary folder, its URL passed in a system property; Dropbox is backed by a local
 * folder named in operator.dropbox.dir. Each outcome is checked both in the list and on disk in
 * those backing folders. System properties last for the whole JVM, so tearDown clears them and
 * stops the server after every test.
 */
package eu.zaldarex.operator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import eu.zaldarex.operator.R;
import eu.zaldarex.operator.Screen;
import eu.zaldarex.operator.fragment.CloudChooser;
import eu.zaldarex.operator.stubs.DriveServer;
import eu.zaldarex.operator.utils.PathUtils;
import eu.zaldarex.operator.vfs.DriveFileSystem;
import eu.zaldarex.operator.vfs.VFileLocation;
import eu.zaldarex.operator.vfs.VFileSystem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;

/** Google Drive and Dropbox roots, opened from the cloud chooser. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Stays null in tests that start no server, hence the check in tearDown.
     */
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
        Screen.write(new File(drive, "report.txt"), "quarterly");
        Screen.write(new File(drive, "photos/cat.jpg"), "meow");
        server = DriveServer.start(drive, 0);
        System.setProperty(DriveServer.URL_PROPERTY, server.getRootUrl());
        // The account is added to the device so that the name the chooser returns below is found;
        // the ghost test leaves this out.
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("ann@example.com", "com.google"));
        File home = temp.newFolder("home");
        Screen.write(new File(home, "notes.txt"), "local notes");
        OperatorActivity activity = twoTabs(home).get();

        User.chooseService(activity, CloudChooser.Service.DRIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Choosing Drive starts the account chooser for a result, and the test answers it with the
        // added account's name.
        assertEquals("com.google.android.gms.common.account.CHOOSE_ACCOUNT", chooser.getAction());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ann@example.com"));
        browseCopyAndEdit(activity, home, drive, "photos", "cat.jpg", "report.txt", "quarterly");
        User.waitForRows(activity, "music", "photos", "todo.txt");
        assertEquals("local notes", Screen.read(new File(drive, "todo.txt")));
    }

    @Test
    public void dropboxOpensFromTheChooserAndCopiesBothWays() throws Exception {
        File dropbox = Screen.folder(temp.newFolder("dropbox"), "inbox");
        Screen.write(new File(dropbox, "plan.txt"), "the plan");
        Screen.write(new File(dropbox, "inbox/memo.txt"), "memo");
        System.setProperty("operator.dropbox.dir", dropbox.getPath());
        File home = temp.newFolder("home");
        Screen.write(new File(home, "notes.txt"), "local notes");
        ActivityController<OperatorActivity> controller = twoTabs(home);
        OperatorActivity activity = controller.get();

        User.chooseService(activity, CloudChooser.Service.DROPBOX);
        // the user comes back from the sign-in
        controller.pause().resume();
        browseCopyAndEdit(activity, home, dropbox, "inbox", "memo.txt", "plan.txt", "the plan");
        User.waitForRows(activity, "inbox", "music", "todo.txt");
        assertEquals("local notes", Screen.read(new File(dropbox, "todo.txt")));
    }

    /** Drive paths are chains of ids: a file's and a new folder's path keep every ancestor. */
    @Test
    public void drivePathsKeepEveryAncestor() throws Exception {
        File drive = Screen.folder(temp.newFolder("drive"), "photos/cats");
        server = DriveServer.start(drive, 0);
        System.setProperty(DriveServer.URL_PROPERTY, server.getRootUrl());
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
                .addAccount(new Account("ann@example.com", "com.google"));
        VFileSystem fs = VFileLocation.createFileSystem(DriveFileSystem.forAccount("ann@example.com"),
                RuntimeEnvironment.getApplication());
        // Each listing holds exactly one folder, so next() gives photos and then cats, both as
        // paths the file system made itself.
        String photos = fs.listFiles("/").iterator().next().getPath();
        String cats = fs.listFiles(photos).iterator().next().getPath();
        // Looking up cats by its own path gives back the same path. A folder made under it has
        // cats as its parent, so every ancestor is kept in the chain.
        assertEquals(cats, fs.getFile(cats).getPath());
        assertEquals(cats, PathUtils.getParentPath(fs.createDirectory(cats + "/kittens")));
    }

    @Test
    public void aDriveAccountTheDeviceDoesNotHoldShowsTheErrorScreen() throws Exception {
        server = DriveServer.start(temp.newFolder("drive"), 0);
        System.setProperty(DriveServer.URL_PROPERTY, server.getRootUrl());
        // No account is added here, so the name the chooser returns is not on the device.
        OperatorActivity activity = Screen.start(temp.newFolder("home")).get();

        User.chooseService(activity, CloudChooser.Service.DRIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ghost@example.com"));
        View error = activity.currentFragment().getView().findViewById(R.id.error_screen);
        Screen.waitUntil(() -> error.getVisibility() == View.VISIBLE);
        // The error screen leaves the list empty, header aside, and its error_code field is filled
        // in.
        assertEquals(Arrays.asList(), Screen.rows(activity));
        // the cause that the sign-in gave is shown
        assertFalse(User.text(error, R.id.error_code).isEmpty());
    }

    /** The program on home with a second tab opened by the new-tab button and current. */
    private static ActivityController<OperatorActivity> twoTabs(File home) {
        // After start, the first tab shows home; newTab makes a second, current tab for the cloud
        // root.
        ActivityController<OperatorActivity> controller = Screen.start(home);
        User.newTab(controller.get());
        return controller;
    }

    /**
     * The cloud tab (the second) lists folder and file: opens folder (it holds child) and goes
     * back, copies file to the local tab and notes.txt from there, then makes the folder music,
     * renames notes.txt to todo.txt and deletes file there. Each change is seen in the list before
     * the next long press, whose hold would otherwise end on a row that the reload has moved.
     */
    private static void browseCopyAndEdit(OperatorActivity activity, File home, File cloud, String folder, String child,
            String file, String text) {
        User.waitForRows(activity, folder, file);
        User.tap(activity, folder);
        User.waitForRows(activity, "..", child);
        User.tap(activity, "..");
        User.waitForRows(activity, folder, file);

        // within the cloud: a copy into the folder leaves the file where it was
        User.tapIcon(activity, file);
        menu(activity, folder, R.string.menu_copy_into);
        User.confirm();
        // Waiting for the file on disk inside the folder, then reading the source, shows that it
        // was copied and not moved.
        Screen.waitUntil(() -> new File(cloud, folder + "/" + file).exists());
        assertEquals(text, Screen.read(new File(cloud, file)));
        User.tapIcon(activity, file);

        // the cloud tab to the local tab: the copy keeps the title
        User.tapIcon(activity, file);
        User.swipeTo(activity, 0);
        menu(activity, "notes.txt", R.string.menu_copy);
        User.confirm();
        // Both the file's presence and its text are awaited, because the file can exist before its
        // bytes are all written.
        Screen.waitUntil(() -> new File(home, file).exists() && Screen.read(new File(home, file)).equals(text));

        // the local tab to the cloud, then new folder, rename and delete there
        User.tapIcon(activity, "notes.txt");
        User.swipeTo(activity, 1);
        menu(activity, file, R.string.menu_copy);
        User.confirm();
        Screen.waitUntil(() -> new File(cloud, "notes.txt").exists()
                && Screen.read(new File(cloud, "notes.txt")).equals("local notes"));
        User.waitForRows(activity, folder, "notes.txt", file);

        // The new-folder entry is reached from the file's row, and typeAndOk gives the folder its
        // name.
        menu(activity, file, R.string.menu_new_dir);
        User.typeAndOk("music");
        Screen.waitUntil(() -> Screen.rows(activity).contains("music"));
        menu(activity, "notes.txt", R.string.menu_rename);
        User.typeAndOk("todo.txt");
        Screen.waitUntil(() -> Screen.rows(activity).contains("todo.txt"));
        // The delete is only confirmed here; the caller waits for the list to show that the file
        // is gone.
        menu(activity, file, R.string.menu_delete);
        User.confirm();
    }

    /** A long press on the row opens the context menu; the entry is picked. */
    private static void menu(OperatorActivity activity, String row, int entry) {
        // The row's label is looked up afresh for each press, which is why callers wait for the
        // list to settle first.
        User.longPressRow(activity, row);
        User.choose(activity.getString(entry));
    }
}

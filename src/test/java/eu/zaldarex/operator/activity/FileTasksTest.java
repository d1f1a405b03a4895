/*
 * Runs file operations from the activity's menus against a real temporary tree and checks the
 * files on disk afterwards. start() builds the tree and stores its root in home, and file(),
 * read() and fileKey() resolve every path against that root, so start() has to run first in each
 * test. Copy, move and delete ask for confirmation, and a progress dialog follows.
 * assertNothingStarted proves that no service was started before the confirmation. awaitTask polls
 * until the progress dialog is gone and the expected state holds. One test calls the local file
 * system's write directly, with no activity involved.
 */
package eu.zaldarex.operator.activity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import eu.zaldarex.operator.R;
import eu.zaldarex.operator.Screen;
import eu.zaldarex.operator.service.TaskListener;
import eu.zaldarex.operator.vfs.LocalFileSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FileTasksTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Root of the tree built by the latest start(). It stays null until then, and a File with a
     * null parent resolves the path against the working directory instead.
     */
    private File home;

    /** home: src/a.txt, src/sub/b.txt, dst/, notes.txt */
    private OperatorActivity start() throws IOException {
        home = Screen.folder(temp.newFolder("home"), "src/sub", "dst");
        Screen.write(file("src/a.txt"), "aaa");
        Screen.write(file("src/sub/b.txt"), "bbbb");
        Screen.write(file("notes.txt"), "note");
        return Screen.start(home).get();
    }

    private File file(String path) {
        return new File(home, path);
    }

    private String read(String path) {
        return Screen.read(file(path));
    }

    /**
     * The filesystem key of the file's attributes. Two paths with equal keys are the same file,
     * which is how the move test tells a rename from a copy.
     */
    private Object fileKey(String path) throws IOException {
        return Files.readAttributes(file(path).toPath(), BasicFileAttributes.class).fileKey();
    }

    private static void assertNothingStarted() {
        // peekNextStartedService only looks at the queue of started services, so a null here means
        // no startService call has been made since the application began.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
    }

    /** Waits until the task's progress dialog has closed and the condition holds. */
    private static void awaitTask(AlertDialog progress, BooleanSupplier condition) {
        // Both conditions must hold in the same poll, so a listing that only updates after the
        // dialog has closed is still waited for.
        Screen.waitUntil(() -> !progress.isShowing() && condition.getAsBoolean());
    }

    /**
     * Selects src by its icon, opens dst in a new tab and confirms the entry that a long press on
     * its empty space offers; nothing starts before the confirmation.
     */
    private static void fromANewTabsDst(OperatorActivity activity, String entry) {
        // The icon tap selects src in the first tab. The entry is then chosen from the second
        // tab's dst, so "here" means dst.
        User.tapIcon(activity, "src");
        User.newTab(activity);
        User.open(activity, "dst");
        User.longPressEmpty(activity);
        User.choose(entry);
        assertNothingStarted();
        User.confirm();
    }

    /** Item 2. */
    @Test
    public void newDirectoryIsCreatedAndListed() throws Exception {
        OperatorActivity activity = start();
        User.longPressEmpty(activity);
        User.choose("New directory");
        User.typeAndOk("photos");
        Screen.waitUntil(() -> Screen.rows(activity).contains("photos"));
        assertTrue(file("photos").isDirectory());
    }

    @Test
    public void newDirectoryOkIsOffForEmptyInvalidAndExistingNames() throws Exception {
        OperatorActivity activity = start();
        User.longPressEmpty(activity);
        User.choose("New directory");
        EditText name = User.dialog().findViewById(R.id.value);
        Button ok = User.dialog().getButton(BUTTON_POSITIVE);
        // An empty name, "..", and the name of an existing entry all keep OK disabled.
        assertFalse(ok.isEnabled());
        name.setText("..");
        assertFalse(ok.isEnabled());
        name.setText("dst");
        assertFalse(ok.isEnabled());
        // an invalid character does not get into the name
        name.setText("a:b");
        // The colon is dropped as it is typed, so "a:b" becomes "ab", which is a new and valid
        // name that enables OK.
        assertEquals("ab", name.getText().toString());
        assertTrue(ok.isEnabled());
    }

    /** Item 3. */
    @Test
    public void renameStartsFromTheOldName() throws Exception {
        OperatorActivity activity = start();
        User.longPressRow(activity, "notes.txt");
        User.choose("Rename");
        EditText name = User.dialog().findViewById(R.id.value);
        assertEquals("notes.txt", name.getText().toString());
        User.typeAndOk("todo.txt");
        Screen.waitUntil(() -> Screen.rows(activity).contains("todo.txt"));
        assertFalse(file("notes.txt").exists());
        assertEquals("note", read("todo.txt"));
    }

    /** Another app takes notes.txt away and makes photos while the dialogs are open: both tasks fail. */
    @Test
    public void aRenameOrNewDirectoryThatCannotBeDoneEndsItsTaskFailed() throws Exception {
        OperatorActivity activity = start();
        List<Integer> failed = new ArrayList<>();
        // Collects the ids of failed tasks and ignores progress and completion callbacks.
        User.service().addListener(new TaskListener() {
            @Override
            public void onTaskProgress(int taskId, long bytesDone, int itemsDone, long total, int files) {
            }

            @Override
            public void onTaskCompleted(int taskId) {
            }

            @Override
            public void onTaskFailed(int taskId) {
                failed.add(taskId);
            }
        });
        User.longPressRow(activity, "notes.txt");
        User.choose("Rename");
        // The file is deleted after the rename dialog has opened but before OK, so the rename's
        // source is gone by the time the task runs.
        assertTrue(file("notes.txt").delete());
        User.typeAndOk("todo.txt");
        // activity.taskId is read again on every poll, so it tracks the task that this OK started.
        Screen.waitUntil(() -> failed.contains(activity.taskId));
        assertFalse(file("todo.txt").exists());

        User.longPressEmpty(activity);
        User.choose("New directory");
        // Same pattern as the rename: the name already exists when OK is pressed, so creating the
        // directory fails.
        assertTrue(file("photos").mkdir());
        User.typeAndOk("photos");
        Screen.waitUntil(() -> failed.contains(activity.taskId));
    }

    /** A copy's last bytes that the disk has no room for fail the write. */
    @Test
    public void aWriteToAFullDiskFails() {
        // write reports the failure through its false result; it does not throw.
        assertFalse(new LocalFileSystem().write("/dev/full", new ByteArrayInputStream(new byte[10]), null));
    }

    /** Item 4: the selection of one tab, copied whole into another tab's folder, with progress. */
    @Test
    public void copyHereCopiesTheOtherTabsSelectionWhole() throws Exception {
        OperatorActivity activity = start();
        fromANewTabsDst(activity, "Copy here");
        AlertDialog progress = User.dialog();
        // The second tab, at dst, is the current one, so src appearing in the rows means the copy
        // landed in dst.
        awaitTask(progress, () -> Screen.rows(activity).contains("src"));
        View shown = progress.getWindow().getDecorView();
        // The counter runs out of four, which is the number of entries in the src tree: src,
        // a.txt, sub and b.txt.
        assertTrue(User.text(shown, R.id.primary_progress_text).matches("\\d+%"));
        assertTrue(User.text(shown, R.id.secondary_progress_text).matches("\\d/4"));
        assertEquals("aaa", read("dst/src/a.txt"));
        assertEquals("bbbb", read("dst/src/sub/b.txt"));
        // A copy leaves the source in place.
        assertEquals("bbbb", read("src/sub/b.txt"));
    }

    @Test
    public void copyIntoAFolderOfTheSelectionsOwnTab() throws Exception {
        OperatorActivity activity = start();
        User.tapIcon(activity, "src");
        // In the selection's own tab, the pressed row dst is the target, so the copy lands in
        // dst/src.
        User.longPressRow(activity, "dst");
        User.choose("Copy into this directory");
        User.confirm();
        // Waits on the nested file, so the check covers the subfolder and not just the top level.
        awaitTask(User.dialog(), () -> file("dst/src/sub/b.txt").exists());
        assertEquals("aaa", read("dst/src/a.txt"));
        assertTrue(file("src/a.txt").exists());
    }

    /** Item 5: within the local root a move renames: the files stay the same files. */
    @Test
    public void moveHereWithinOneRootRenames() throws Exception {
        OperatorActivity activity = start();
        // The key is taken before the move; an equal key afterwards shows the file was moved, not
        // copied.
        Object key = fileKey("src/sub/b.txt");
        fromANewTabsDst(activity, "Move here");
        awaitTask(User.dialog(), () -> Screen.rows(activity).contains("src"));
        assertFalse(file("src").exists());
        assertEquals("bbbb", read("dst/src/sub/b.txt"));
        assertEquals(key, fileKey("dst/src/sub/b.txt"));
    }

    @Test
    public void moveIntoTheUpEntryMovesToTheParent() throws Exception {
        OperatorActivity activity = start();
        User.open(activity, "src");
        User.tapIcon(activity, "a.txt");
        // Inside src, ".." stands for home, so the selected a.txt moves up one level.
        User.longPressRow(activity, "..");
        User.choose("Move into this directory");
        User.confirm();
        awaitTask(User.dialog(), () -> file("a.txt").exists());
        assertFalse(file("src/a.txt").exists());
        assertEquals("aaa", read("a.txt"));
    }

    /** Item 6. */
    @Test
    public void deleteAsksThenRemovesThePressedFolderWhole() throws Exception {
        OperatorActivity activity = start();
        User.longPressRow(activity, "src");
        User.choose("Delete");
        // Choosing Delete only asks for confirmation; no service starts until confirm().
        assertNothingStarted();
        User.confirm();
        awaitTask(User.dialog(), () -> !Screen.rows(activity).contains("src"));
        assertFalse(file("src").exists());
        // Only the pressed folder is removed, and its siblings stay untouched.
        assertTrue(file("dst").isDirectory() && file("notes.txt").isFile());
    }
}

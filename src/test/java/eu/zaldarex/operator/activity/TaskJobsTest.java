package eu.zaldarex.operator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import eu.zaldarex.operator.R;
import eu.zaldarex.operator.Screen;
import eu.zaldarex.operator.utils.FileUtils;
import eu.zaldarex.operator.view.SimpleProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Tasks tasks = new Tasks();

    private static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    private static String size(OperatorActivity activity, String label) {
        return Tasks.text(Tasks.row(activity, label), R.id.file_size);
    }

    private static int bar(OperatorActivity activity, String label) {
        View bar = Tasks.row(activity, label).findViewById(R.id.file_size_indicator);
        return ReflectionHelpers.getField((SimpleProgressBar) bar, "progress");
    }

    /** Installs an app that views plain text files. */
    private static void installViewer(String pkg) throws Exception {
        ComponentName viewer = new ComponentName(pkg, pkg + ".View");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        filter.addDataType("text/plain");
        pm.addIntentFilterForActivity(viewer, filter);
    }

    /** Starts on home holding notes.txt, selects it by its icon and picks the archive entry. */
    private OperatorActivity startArchive() throws Exception {
        File home = temp.newFolder("home");
        write(new File(home, "notes.txt"), 10);
        OperatorActivity activity = Screen.start(home).get();
        Tasks.row(activity, "notes.txt").findViewById(R.id.file_icon).performClick();
        Tasks.longPress(activity, "notes.txt");
        Tasks.pick("Archive (dummy task)");
        tasks.deliver();
        return activity;
    }

    private static AlertDialog shownDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Screen.waitUntil(dialog::isShowing);
        return dialog;
    }

    /** The percent a progress text starts with, -1 while it says it is calculating. */
    private static int percent(String text) {
        return text.contains("%") ? Integer.parseInt(text.substring(0, text.indexOf('%'))) : -1;
    }

    @Test
    public void refreshShowsEachRowsSizeAndShare() throws Exception {
        File home = temp.newFolder("home");
        write(new File(home, "a.txt"), 1000);
        File sub = new File(home, "sub");
        write(new File(sub, "b.bin"), 3000);
        long subSize = sub.length() + 3000;
        OperatorActivity activity = Screen.start(home).get();
        assertEquals("(dir)", size(activity, "sub"));

        activity.findViewById(R.id.refresh_button).performClick();
        tasks.deliver();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Counting sizes", shadowOf(dialog).getTitle().toString());
        Screen.waitUntil(() -> !size(activity, "sub").equals("(dir)"));
        assertFalse(dialog.isShowing());

        assertEquals(FileUtils.formatSize(subSize), size(activity, "sub"));
        assertEquals("1000 B", size(activity, "a.txt"));
        assertEquals((int) (100f * subSize / (1000 + subSize)), bar(activity, "sub"));
        assertEquals((int) (100f * 1000 / (1000 + subSize)), bar(activity, "a.txt"));
    }

    @Test
    public void shareAndOpenWithHandThePressedFileToOtherApps() throws Exception {
        File home = temp.newFolder("home");
        Uri notes = Uri.fromFile(write(new File(home, "notes.txt"), 10));
        installViewer("org.one");
        installViewer("org.two");
        OperatorActivity activity = Screen.start(home).get();

        Tasks.longPress(activity, "notes.txt");
        Tasks.pick("Share");
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(notes, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("text/plain", send.getType());

        Tasks.longPress(activity, "notes.txt");
        Tasks.pick("Open with");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(notes, view.getData());
    }

    @Test
    public void openWithIsOfferedOnlyWithMoreThanOneViewer() throws Exception {
        File home = temp.newFolder("home");
        write(new File(home, "notes.txt"), 10);
        installViewer("org.one");
        OperatorActivity activity = Screen.start(home).get();

        Tasks.longPress(activity, "notes.txt");
        List<String> entries = Tasks.entries();
        assertTrue(entries.contains("Share"));
        assertFalse(entries.contains("Open with"));
    }

    @Test
    public void archiveEntryRunsTheDummyTaskWithItsProgress() throws Exception {
        OperatorActivity activity = startArchive();
        AlertDialog dialog = shownDialog();
        assertEquals("Dummy task (placeholder)", shadowOf(dialog).getTitle().toString());
        Screen.waitUntil(() -> percent(Tasks.text(dialog.getWindow().getDecorView(), R.id.primary_progress_text)) >= 2);
        assertTrue(Tasks.text(dialog.getWindow().getDecorView(), R.id.secondary_progress_text).endsWith("/100"));

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        tasks.deliver();
        Screen.waitUntil(() -> !dialog.isShowing());
        assertFalse(tasks.deliver().isTaskRunning(activity.taskId));
    }

    @Test
    public void backgroundPauseResumeAndCancelThroughTheNotification() throws Exception {
        startArchive();
        AlertDialog dialog = shownDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tasks.deliver();
        assertFalse(dialog.isShowing());
        View shown = tasks.notification();
        assertEquals("Dummy task", Tasks.text(shown, R.id.title));
        assertTrue(Tasks.text(shown, R.id.info).matches("\\d+% tap to pause"));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.progress_bar).getVisibility());

        shown.findViewById(R.id.background).performClick();
        tasks.deliver();
        Screen.waitUntil(() -> Tasks.text(tasks.notification(), R.id.title).equals("Dummy task (paused)"));
        String paused = Tasks.text(tasks.notification(), R.id.info);
        assertTrue(paused.endsWith("% tap to resume"));
        Thread.sleep(600);
        Screen.waitUntil(() -> true);
        assertEquals(paused, Tasks.text(tasks.notification(), R.id.info));

        tasks.notification().findViewById(R.id.background).performClick();
        tasks.deliver();
        Screen.waitUntil(() -> percent(Tasks.text(tasks.notification(), R.id.info)) > percent(paused));
        assertEquals("Dummy task", Tasks.text(tasks.notification(), R.id.title));

        tasks.notification().findViewById(R.id.cancel).performClick();
        tasks.deliver();
        Screen.waitUntil(() -> Tasks.text(tasks.notification(), R.id.info).equals("Canceled"));
        assertEquals(View.GONE, tasks.notification().findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, tasks.notification().findViewById(R.id.cancel).getVisibility());
    }

    @Test
    public void aTaskThatEndsInTheBackgroundSaysFinished() throws Exception {
        File home = temp.newFolder("home");
        File notes = write(new File(home, "notes.txt"), 10);
        OperatorActivity activity = Screen.start(home).get();
        // A slow disk: the task waits until the test lets it go.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        Tasks.longPress(activity, "notes.txt");
        Tasks.pick("Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tasks.deliver();
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tasks.deliver();

        new Thread(held.get(0)).start();
        Screen.waitUntil(() -> Tasks.text(tasks.notification(), R.id.info).equals("Finished"));
        assertEquals("Deleting", Tasks.text(tasks.notification(), R.id.title));
        assertEquals(View.GONE, tasks.notification().findViewById(R.id.progress_bar).getVisibility());
        assertFalse(notes.exists());
    }
}

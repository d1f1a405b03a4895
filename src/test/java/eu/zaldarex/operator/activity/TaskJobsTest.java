/*
 * Covers jobs that run in the service and are started from the main activity. These are counting
 * sizes on refresh, handing a file to other apps through share and open with, and the archive
 * entry's long-running task. That task is checked with its progress dialog and its notification
 * controls for background, pause, resume and cancel. Clicks that start or steer service work are
 * wrapped in User.serve. installViewer registers fake viewer activities with Robolectric's package
 * manager, so view intents can resolve. percent() reads a progress text so tests can compare how
 * far a task has gone.
 */
package eu.zaldarex.operator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.view.View;

import eu.zaldarex.operator.R;
import eu.zaldarex.operator.Screen;
import eu.zaldarex.operator.service.AsyncService;
import eu.zaldarex.operator.utils.FileUtils;
import eu.zaldarex.operator.view.SimpleProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Text of the row's size column.
     */
    private static String size(OperatorActivity activity, String label) {
        return User.text(User.row(activity, label), R.id.file_size);
    }

    private static int bar(OperatorActivity activity, String label) {
        View bar = User.row(activity, label).findViewById(R.id.file_size_indicator);
        // Reads the bar's private progress field by reflection; the asserts below treat it as a
        // whole-number percent share.
        return ReflectionHelpers.getField((SimpleProgressBar) bar, "progress");
    }

    /** Installs an app that views plain text files. */
    private static void installViewer(String pkg) throws Exception {
        // The component's class name is the package plus ".View", for example org.one.View.
        ComponentName viewer = new ComponentName(pkg, pkg + ".View");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(viewer);
        // Matches view intents for text/plain file: URIs; the default category is needed because
        // implicit activity intents carry it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        filter.addDataType("text/plain");
        pm.addIntentFilterForActivity(viewer, filter);
    }

    /** Starts on home holding notes.txt, selects it by its icon and picks the archive entry. */
    private OperatorActivity startArchive() throws Exception {
        File home = temp.newFolder("home");
        Screen.write(new File(home, "notes.txt"), new byte[10]);
        OperatorActivity activity = Screen.start(home).get();
        // The icon tap selects notes.txt, and the long press then opens its menu, where the
        // archive entry is picked inside serve.
        User.tapIcon(activity, "notes.txt");
        User.longPressRow(activity, "notes.txt");
        User.serve(() -> User.pick("Archive (dummy task)"));
        return activity;
    }

    private static AlertDialog shownDialog() {
        AlertDialog dialog = User.dialog();
        // The dialog can exist before it is shown, so this waits until reads from it reflect the
        // dialog on screen.
        Screen.waitUntil(dialog::isShowing);
        return dialog;
    }

    /** The percent a progress text starts with, -1 while it says it is calculating. */
    private static int percent(String text) {
        // For example, "42% tap to pause" gives 42; the text before the first '%' must be a number
        // or parseInt throws.
        return text.contains("%") ? Integer.parseInt(text.substring(0, text.indexOf('%'))) : -1;
    }

    @Test
    public void refreshShowsEachRowsSizeAndShare() throws Exception {
        File home = temp.newFolder("home");
        Screen.write(new File(home, "a.txt"), new byte[1000]);
        File sub = new File(home, "sub");
        Screen.write(new File(sub, "b.bin"), new byte[3000]);
        // The expected folder size counts the directory's own length plus its file; if the
        // directory reports 4096, that is 7096.
        long subSize = sub.length() + 3000;
        OperatorActivity activity = Screen.start(home).get();
        // Before the refresh, a folder row shows "(dir)" instead of a size.
        assertEquals("(dir)", size(activity, "sub"));

        User.serve(() -> activity.findViewById(R.id.refresh_button).performClick());
        AlertDialog dialog = User.dialog();
        assertEquals("Counting sizes", shadowOf(dialog).getTitle().toString());
        Screen.waitUntil(() -> !size(activity, "sub").equals("(dir)"));
        // By the time the sizes show, the counting dialog has closed.
        assertFalse(dialog.isShowing());

        assertEquals(FileUtils.formatSize(subSize), size(activity, "sub"));
        assertEquals("1000 B", size(activity, "a.txt"));
        // Each bar is the row's share of the total, truncated: with subSize 7096, sub gets
        // (int)(100*7096/8096)=87 and a.txt gets (int)(100*1000/8096)=12.
        assertEquals((int) (100f * subSize / (1000 + subSize)), bar(activity, "sub"));
        assertEquals((int) (100f * 1000 / (1000 + subSize)), bar(activity, "a.txt"));
    }

    @Test
    public void shareAndOpenWithHandThePressedFileToOtherApps() throws Exception {
        File home = temp.newFolder("home");
        Uri notes = Uri.fromFile(Screen.write(new File(home, "notes.txt"), new byte[10]));
        installViewer("org.one");
        installViewer("org.two");
        OperatorActivity activity = Screen.start(home).get();

        User.longPressRow(activity, "notes.txt");
        User.choose("Share");
        // Share starts a chooser, and the ACTION_SEND intent is carried inside it as EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(notes, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("text/plain", send.getType());

        User.longPressRow(activity, "notes.txt");
        User.choose("Open with");
        // With two viewers installed, open with wraps an ACTION_VIEW intent for the file in a
        // chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(notes, view.getData());
    }

    @Test
    public void openWithIsOfferedOnlyWithMoreThanOneViewer() throws Exception {
        File home = temp.newFolder("home");
        Screen.write(new File(home, "notes.txt"), new byte[10]);
        installViewer("org.one");
        OperatorActivity activity = Screen.start(home).get();

        User.longPressRow(activity, "notes.txt");
        List<String> entries = User.menu();
        assertTrue(entries.contains("Share"));
        // A single viewer is not enough for "Open with", while "Share" is still offered.
        assertFalse(entries.contains("Open with"));
    }

    @Test
    public void archiveEntryRunsTheDummyTaskWithItsProgress() throws Exception {
        OperatorActivity activity = startArchive();
        AlertDialog dialog = shownDialog();
        assertEquals("Dummy task (placeholder)", shadowOf(dialog).getTitle().toString());
        View shown = dialog.getWindow().getDecorView();
        // Reaching 2% shows the task is moving; the counter then reads some count out of 100.
        Screen.waitUntil(() -> percent(User.text(shown, R.id.primary_progress_text)) >= 2);
        assertTrue(User.text(shown, R.id.secondary_progress_text).endsWith("/100"));

        // The negative button stops the task, and afterwards the service no longer reports it as
        // running.
        User.serve(() -> dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick());
        Screen.waitUntil(() -> !dialog.isShowing());
        assertFalse(User.service().isTaskRunning(activity.taskId));
    }

    /** The service goes away while the dialog shows; the dialog still unbinds when it closes. */
    @Test
    public void aProgressDialogUnbindsAfterTheServiceDisconnects() throws Exception {
        startArchive();
        AlertDialog dialog = shownDialog();
        Application app = RuntimeEnvironment.getApplication();
        // Takes the first bound connection as the dialog's binding, then calls its disconnect
        // callback directly.
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(new ComponentName(app, AsyncService.class));
        User.serve(() -> dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick());
        Screen.waitUntil(() -> !dialog.isShowing());
        // Closing the dialog still unbinds that same connection object, even after the disconnect.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
    }

    @Test
    public void backgroundPauseResumeAndCancelThroughTheNotification() throws Exception {
        startArchive();
        AlertDialog dialog = shownDialog();
        // The positive button sends the task to the background: the dialog closes and the
        // notification takes over.
        User.serve(() -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertFalse(dialog.isShowing());
        View shown = User.notification();
        assertEquals("Dummy task", User.text(shown, R.id.title));
        assertTrue(User.text(shown, R.id.info).matches("\\d+% tap to pause"));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.progress_bar).getVisibility());

        // A tap on the notification body pauses the task: the title gains "(paused)" and the info
        // asks for a tap to resume.
        User.serve(() -> shown.findViewById(R.id.background).performClick());
        Screen.waitUntil(() -> User.text(User.notification(), R.id.title).equals("Dummy task (paused)"));
        String paused = User.text(User.notification(), R.id.info);
        assertTrue(paused.endsWith("% tap to resume"));
        // 600 ms of real time passes while the task is paused, and the info text must not change.
        Thread.sleep(600);
        User.settle();
        assertEquals(paused, User.text(User.notification(), R.id.info));

        // The same tap resumes the task, and the percent must climb past the paused value.
        User.serve(() -> User.notification().findViewById(R.id.background).performClick());
        Screen.waitUntil(() -> percent(User.text(User.notification(), R.id.info)) > percent(paused));
        assertEquals("Dummy task", User.text(User.notification(), R.id.title));

        // Cancel ends the task: the info says "Canceled" and both the bar and the cancel button
        // are hidden.
        User.serve(() -> User.notification().findViewById(R.id.cancel).performClick());
        Screen.waitUntil(() -> User.text(User.notification(), R.id.info).equals("Canceled"));
        assertEquals(View.GONE, User.notification().findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.GONE, User.notification().findViewById(R.id.cancel).getVisibility());
    }

    @Test
    public void aTaskThatEndsInTheBackgroundSaysFinished() throws Exception {
        File home = temp.newFolder("home");
        File notes = Screen.write(new File(home, "notes.txt"), new byte[10]);
        OperatorActivity activity = Screen.start(home).get();
        // A slow disk: the task waits until the test lets it go.
        List<Runnable> held = new ArrayList<>();
        User.longPressRow(activity, "notes.txt");
        User.choose("Delete");
        // The second argument of serve receives the work instead of running it, so held.get(0) is
        // the delete's work.
        User.serve(() -> User.press(AlertDialog.BUTTON_POSITIVE), held::add);
        AlertDialog progress = shownDialog();
        // The task goes to the background before its work runs, so it ends in the background.
        User.serve(() -> progress.getButton(AlertDialog.BUTTON_POSITIVE).performClick());

        // Running the held work on its own thread keeps the main thread free to poll the
        // notification.
        new Thread(held.get(0)).start();
        Screen.waitUntil(() -> User.text(User.notification(), R.id.info).equals("Finished"));
        // The title names the operation, and the bar is hidden once the task has finished.
        assertEquals("Deleting", User.text(User.notification(), R.id.title));
        assertEquals(View.GONE, User.notification().findViewById(R.id.progress_bar).getVisibility());
        assertFalse(notes.exists());
    }
}

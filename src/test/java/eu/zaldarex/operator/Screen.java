/*
 * Helpers that run the app under Robolectric and read its screen and files. start stores home_dir
 * in the default shared preferences before the activity is built, so its first folder is that
 * home. waitUntil then runs the main looper until the background load has reached the fragment.
 * rows reads the list adapter of the current tab. folder, write and read build the file trees the
 * tests list and check their contents, and waitUntil polls those checks as well.
 */
package eu.zaldarex.operator;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;

import eu.zaldarex.operator.activity.OperatorActivity;
import eu.zaldarex.operator.fragment.DirViewFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the program as a user does and reads what the screen shows. */
public final class Screen {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private Screen() {
    }

    /** The program started with home as its home folder, after its first folder has loaded. */
    public static ActivityController<OperatorActivity> start(File home) {
        // The preference is written before buildActivity, so setup already finds home_dir; commit
        // returns only after the value is stored.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("home_dir", home.getAbsolutePath()).commit();
        ActivityController<OperatorActivity> controller = Robolectric.buildActivity(OperatorActivity.class).setup();
        // setup runs the activity up to resumed, but the folder loads on another thread, so the
        // wait lasts until a fragment exists and reports a loaded folder; the first null check
        // keeps the second call from running on no fragment.
        waitUntil(() -> controller.get().currentFragment() != null
                && controller.get().currentFragment().getLoadedDir() != null);
        return controller;
    }

    /**
     * Runs the main looper, its clock going on with real time, until the condition holds; the
     * loaders and file watchers work on threads of their own.
     */
    public static void waitUntil(BooleanSupplier condition) {
        // A deadline of ten seconds of wall time turns a condition that never holds into an
        // AssertionError instead of a hang.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Advancing the paused main looper by 10 ms runs whatever the worker threads have
            // posted. The condition is checked only after that step, so even a condition that is
            // already true costs one step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after a failed check, so the condition always gets a last
            // look before the timeout.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Real time passes between steps so the loader and watcher threads can finish
                // their work.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure and is not swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** The labels of the rows that the current tab lists, the search header left out. */
    public static List<String> rows(OperatorActivity activity) {
        DirViewFragment fragment = activity.currentFragment();
        ListAdapter adapter = fragment.getListView().getAdapter();
        List<String> rows = new ArrayList<>();
        // Adapter positions count the header views first, so i starts after them. With one header
        // and three files, getCount is 4 and i runs from 1 to 3. Each item is cast to
        // FileListItem.
        for (int i = fragment.getListView().getHeaderViewsCount(); i < adapter.getCount(); ++i) {
            rows.add(((FileListItem) adapter.getItem(i)).getDisplayName());
        }
        return rows;
    }

    /**
     * Each name is made under parent, nested paths included, and folders that already exist are
     * left as they are. parent itself is returned so a caller can go on using it.
     */
    public static File folder(File parent, String... names) {
        for (String name : names) {
            new File(parent, name).mkdirs();
        }
        return parent;
    }

    /** Writes the file, its folders made first. */
    public static File write(File file, byte[] content) throws IOException {
        // The result of mkdirs is ignored; if the folder cannot be made, Files.write fails with an
        // IOException.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    /**
     * The text is stored as UTF-8, the same encoding read uses to decode it.
     */
    public static File write(File file, String text) throws IOException {
        return write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    /** The file's text; "" while it cannot be read. */
    public static String read(File file) {
        // A missing or half-made file reads as "", so a waitUntil condition that compares text
        // stays false until the write is done.
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}

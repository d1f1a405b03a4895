/*
 * Test helpers that act as the user on an OperatorActivity and play the Android system's part for
 * AsyncService under Robolectric. Screen helpers find rows only among laid-out visible children,
 * send clicks and hand-built touch gestures, and poll through Screen.waitUntil while moving the
 * main looper's clock forward. One AsyncService per test application is kept in the static running
 * and startId fields, and its binder is registered for bindService. serve() runs a user action and
 * then delivers every started-service intent as startCommand. AsyncTask work submitted during the
 * action is held until those starts are delivered. pick() leaves the looper idle so that confirm()
 * and serve() can order the start before the dialog binds.
 */
package eu.zaldarex.operator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import eu.zaldarex.operator.FileListItem;
import eu.zaldarex.operator.R;
import eu.zaldarex.operator.Screen;
import eu.zaldarex.operator.fragment.CloudChooser;
import eu.zaldarex.operator.fragment.DirViewFragment;
import eu.zaldarex.operator.service.AsyncService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

/** What a user does on the screen, and the part the system plays for AsyncService. */
public final class User {
    /** The AsyncService of the running test's application, and the last start id it was given. */
    private static ServiceController<AsyncService> running;
    /**
     * Counts the starts delivered to the current service, so each startCommand gets the next id
     * (1, 2, 3…). It goes back to 0 whenever service() builds a new service.
     */
    private static int startId;

    private User() {
    }

    /** Lets the main looper run what is due, its clock going on 100 ms. */
    public static void settle() {
        // idleFor moves the shadow clock forward and runs every main-looper task due in that
        // window, postDelayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The current tab's list, once it is laid out with what it holds. */
    private static ListView list(OperatorActivity activity) {
        // While isLayoutRequested is true, the children may not yet match the adapter, so
        // getChildAt and positions could be stale.
        Screen.waitUntil(() -> activity.currentFragment() != null
                && !activity.currentFragment().getListView().isLayoutRequested());
        return activity.currentFragment().getListView();
    }

    /** The current tab's row that shows this label, once the list is laid out with it. */
    public static View row(OperatorActivity activity, String label) {
        // A one-element array lets the lambda hand back the view it found, because lambdas can
        // capture only effectively final locals.
        View[] row = new View[1];
        try {
            Screen.waitUntil(() -> (row[0] = shown(activity.currentFragment(), label)) != null);
        } catch (AssertionError e) {
            // The rethrown error lists the rows that were on screen, so a failing test shows what
            // the tab held instead.
            throw new AssertionError("no row " + label + " in " + Screen.rows(activity));
        }
        return row[0];
    }

    private static View shown(DirViewFragment fragment, String label) {
        ListView list = fragment == null ? null : fragment.getListView();
        // Only laid-out visible children are searched, so a row scrolled out of view is not found.
        // Child i is the item at firstVisible + i: with first visible 20, child 2 is item 22. A
        // null fragment or list, or a pending layout, returns null so that waitUntil keeps
        // polling.
        for (int i = 0; list != null && !list.isLayoutRequested() && i < list.getChildCount(); ++i) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            // Items that are not FileListItem are skipped, and the label is matched against the
            // display name exactly.
            if (item instanceof FileListItem && label.equals(((FileListItem) item).getDisplayName())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Waits until the current tab lists these rows. The main thread's clock runs faster too: the
     * loaders reload 300 ms after a change is seen.
     */
    public static void waitForRows(OperatorActivity activity, String... rows) {
        Screen.waitUntil(() -> {
            // Each poll moves the clock 50 ms, so the 300 ms delayed reload comes due after about
            // six polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // A non-null loaded dir rules out the moment before the first load. The rows must then
            // match exactly and in order.
            return activity.currentFragment().getLoadedDir() != null
                    && Screen.rows(activity).equals(Arrays.asList(rows));
        });
    }

    /** Waits until the current tab shows the folder dir. */
    public static void waitForDir(OperatorActivity activity, String dir) {
        Screen.waitUntil(() -> activity.currentFragment() != null && dir.equals(activity.currentFragment().getLoadedDir()));
    }

    /** Taps the row: a folder opens, a file goes to its viewer. */
    public static void tap(OperatorActivity activity, String label) {
        View row = row(activity, label);
        ListView list = activity.currentFragment().getListView();
        // The position comes from the view itself, so any header rows are counted the way
        // performItemClick expects.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Taps a folder's row and waits until it has loaded. */
    public static void open(OperatorActivity activity, String label) {
        tap(activity, label);
        // This matches a loaded path such as ".../home/docs" for "docs". After tapping "..", the
        // new path does not end in "/..", which is why the tests use tap with waitForDir there.
        Screen.waitUntil(() -> activity.currentFragment().getLoadedDir().endsWith("/" + label));
    }

    public static View icon(OperatorActivity activity, String label) {
        return row(activity, label).findViewById(R.id.file_icon);
    }

    /** A tap on the row's icon toggles its selection. */
    public static void tapIcon(OperatorActivity activity, String label) {
        icon(activity, label).performClick();
        // Running the posted work lets the selection count update before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One event of a finger that went down on the view at the time down. */
    public static void touch(View view, int action, float x, float y, long down) {
        // Every event of one gesture shares the same downTime, while eventTime is the current
        // clock. The list and the pager use this to tie moves and the up event to their down
        // event.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool, so it must not be touched after this.
        event.recycle();
    }

    /** Touches the list at (x, y), holds past the long-press timeout and lets go. */
    private static void longPress(OperatorActivity activity, float x, float y) {
        ListView list = activity.currentFragment().getListView();
        // The dialog seen before the press is kept, so the final assertion proves that the press
        // opened a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, x, y, down);
        // Waiting twice the timeout lets the pending long-press check fire while the finger is
        // still down; for example, a 500 ms timeout means 1000 ms here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2L * ViewConfiguration.getLongPressTimeout()));
        touch(list, MotionEvent.ACTION_UP, x, y, down);
        // After the finger lifts, the queued work that shows the menu dialog is run.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame("no menu opened", before, ShadowDialog.getLatestDialog());
    }

    public static void longPressRow(OperatorActivity activity, String label) {
        View row = row(activity, label);
        // getLeft and getTop are relative to the list, so the row's centre is in the same
        // coordinates as the touch sent to the list.
        longPress(activity, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
    }

    public static void longPressEmpty(OperatorActivity activity) {
        ListView list = list(activity);
        // The y value lies halfway between the last row's bottom and the list's bottom, for
        // example (300 + 800) / 2 = 550. This needs at least one child and a gap below it;
        // otherwise the point lands on a row.
        View last = list.getChildAt(list.getChildCount() - 1);
        longPress(activity, list.getWidth() / 2f, (last.getBottom() + list.getHeight()) / 2f);
    }

    /** A finger drag across the pager to the tab at index. */
    public static void swipeTo(OperatorActivity activity, int index) {
        View pager = activity.pager;
        int from = activity.currentTabIndex();
        float width = pager.getWidth();
        float y = pager.getHeight() / 2f;
        // Going to a higher index drags from 90% to 10% of the width, so the content moves left;
        // going lower reverses it. The assertion at the end expects one gesture to reach index, so
        // index should neighbour the current tab.
        float start = from < index ? width * 0.9f : width * 0.1f;
        float end = from < index ? width * 0.1f : width * 0.9f;
        long down = SystemClock.uptimeMillis();
        touch(pager, MotionEvent.ACTION_DOWN, start, y, down);
        // Ten moves 10 ms apart, for example x = 900, 820, …, 100 on a 1000-pixel pager, give the
        // pager a distance past its touch slop and a velocity.
        for (int i = 1; i <= 10; ++i) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            touch(pager, MotionEvent.ACTION_MOVE, start + (end - start) * i / 10, y, down);
        }
        touch(pager, MotionEvent.ACTION_UP, end, y, down);
        // One second lets the pager's settling scroll finish before the tab index is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(index, activity.currentTabIndex());
    }

    /** Taps the new-tab button and waits until the new tab has loaded. */
    public static void newTab(OperatorActivity activity) {
        // The new tab is expected right after the current one.
        int index = activity.currentTabIndex() + 1;
        activity.findViewById(R.id.new_tab_button).performClick();
        Screen.waitUntil(() -> activity.currentTabIndex() == index && activity.currentFragment() != null
                && activity.currentFragment().getLoadedDir() != null);
    }

    /** Taps the home button and, in the cloud chooser it opens, the service's button. */
    public static void chooseService(OperatorActivity activity, CloudChooser.Service service) {
        activity.findViewById(R.id.home_button).performClick();
        // The cloud chooser is the dialog fragment tagged "cloud_chooser". Each of its buttons is
        // found by the Service value set as its view tag.
        AlertDialog chooser = dialog(activity, "cloud_chooser");
        chooser.getWindow().getDecorView().findViewWithTag(service).performClick();
        // Waiting for the dismissal keeps the caller's next steps from running against the
        // chooser.
        Screen.waitUntil(() -> !chooser.isShowing());
    }

    /** The latest dialog shown: the context menu that the last long press opened, a question, a task's progress. */
    public static AlertDialog dialog() {
        // This is null when no dialog has been shown, and the cast fails when the latest dialog is
        // not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The dialog of the dialog fragment with this tag, once the fragment is there. */
    public static AlertDialog dialog(OperatorActivity activity, String tag) {
        // The fragment is added through a fragment transaction, so it may not be there right after
        // the click; polling covers that.
        Screen.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The entries of the latest dialog's list: the context menu. */
    public static List<String> menu() {
        ListAdapter adapter = dialog().getListView().getAdapter();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); ++i) {
            // Each entry is the adapter item's toString(), which is the text that the menu
            // compares and shows.
            entries.add(adapter.getItem(i).toString());
        }
        return entries;
    }

    /** Taps the entry at position in the dialog's list. */
    public static void pick(AlertDialog dialog, int position) {
        // The shadow performs the item click on the dialog's list, so its item listener runs as on
        // a tap.
        shadowOf(dialog.getListView()).performItemClick(position);
    }

    /**
     * Taps the context menu's entry. The looper is left to the caller: a task that the entry
     * starts must reach the service (serve) before its dialog binds.
     */
    public static void pick(String entry) {
        // indexOf gives the first matching entry, or -1. A missing entry fails and lists the
        // entries that were there.
        int position = menu().indexOf(entry);
        if (position < 0) {
            throw new AssertionError(entry + " is not in " + menu());
        }
        pick(dialog(), position);
    }

    /** Taps the context menu's entry, and the screen answers. */
    public static void choose(String entry) {
        pick(entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the latest dialog; its handler runs from the main looper. */
    public static void press(int button) {
        // button is a constant such as AlertDialog.BUTTON_POSITIVE. getButton gives null when the
        // dialog has no such button.
        dialog().getButton(button).performClick();
    }

    /** OK on the latest dialog, and the task it starts runs as the system runs the service. */
    public static void confirm() {
        // Pressing inside serve() holds any AsyncTask that the OK handler starts until
        // AsyncService has received its start.
        serve(() -> press(AlertDialog.BUTTON_POSITIVE));
    }

    /** Types the name into the latest dialog and confirms it. */
    public static void typeAndOk(String name) {
        ((EditText) dialog().findViewById(R.id.value)).setText(name);
        confirm();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The AsyncService that the system runs for this test's program: made once, and what binds
     * to it reaches its binder.
     */
    public static AsyncService service() {
        Application app = RuntimeEnvironment.getApplication();
        // Each test gets its own Application, so a cached service from an earlier test no longer
        // matches and a fresh one is built.
        if (running == null || running.get().getApplication() != app) {
            running = Robolectric.buildService(AsyncService.class).create();
            startId = 0;
            // A bindService call for AsyncService now connects to this instance's onBind(null)
            // binder, so the screen and the started service share one object.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AsyncService.class),
                    running.get().onBind(null));
        }
        return running.get();
    }

    public static void serve(Runnable action) {
        // The default executor is the AsyncTask pool, so the held work runs on real background
        // threads.
        serve(action, AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Does what the user does (action) and plays the system's part: the program's starts of
     * AsyncService reach the service before what the screen binds connects, as on a device, where
     * the service's main thread takes them in turn. The work that the service sets off waits
     * until then and goes to work (by default a real background thread).
     */
    public static void serve(Runnable action, Executor work) {
        Application app = RuntimeEnvironment.getApplication();
        service();
        // Robolectric records the binds of earlier progress dialogs among the started services
        shadowOf(app).clearStartedServices();
        // Every AsyncTask executed during the action lands in held instead of running, so no
        // background work can begin before startCommand.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            action.run();
            // Main-looper tasks run one at a time, at most 50, until a start shows up. A start
            // posted through a handler is reached this way, without running the later bind
            // callbacks.
            for (int i = 0; i < 50 && shadowOf(app).peekNextStartedService() == null; ++i) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            assertNotNull("AsyncService not started", shadowOf(app).peekNextStartedService());
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                // Every queued start is delivered in order, each with the next id. For example,
                // after two earlier starts, the next start gets id 3.
                running.withIntent(intent).startCommand(0, ++startId);
            }
        } finally {
            // The executor override is removed even if the action or an assertion throws. In that
            // case the held tasks are never run, because the line after the finally block is
            // skipped.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        // The held tasks run in the order they were submitted, and only after every start has been
        // delivered.
        held.forEach(work::execute);
    }

    /** The one notification as the status bar shows it: its content view applied. */
    public static View notification() {
        Application app = RuntimeEnvironment.getApplication();
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Only the first notification is inflated: its RemoteViews are applied against a
        // FrameLayout parent. The result is null when none is posted.
        return shown.isEmpty() ? null : shown.get(0).contentView.apply(app, new FrameLayout(app));
    }
}

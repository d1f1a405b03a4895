package eu.zaldarex.operator.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import eu.zaldarex.operator.R;
import eu.zaldarex.operator.Screen;
import eu.zaldarex.operator.service.AsyncService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What a user does on the screen, and the part the system plays for AsyncService. */
final class User {
    private User() {
    }

    /** The current tab's list, once it is laid out with what it holds. */
    static ListView list(OperatorActivity activity) {
        ListView list = activity.currentFragment().getListView();
        Screen.waitUntil(() -> !list.isLayoutRequested());
        return list;
    }

    static View row(OperatorActivity activity, String label) {
        ListView list = list(activity);
        for (int i = 0; i < list.getChildCount(); ++i) {
            TextView name = list.getChildAt(i).findViewById(R.id.file_name);
            if (name != null && label.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Touches the list at (x, y), holds past the long-press timeout and lets go. */
    static void longPress(OperatorActivity activity, float x, float y) {
        ListView list = activity.currentFragment().getListView();
        Dialog before = ShadowDialog.getLatestDialog();
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2L * ViewConfiguration.getLongPressTimeout()));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame("no menu opened", before, ShadowDialog.getLatestDialog());
    }

    static void longPressRow(OperatorActivity activity, String label) {
        View row = row(activity, label);
        longPress(activity, row.getWidth() / 2f, (row.getTop() + row.getBottom()) / 2f);
    }

    static void longPressEmpty(OperatorActivity activity) {
        ListView list = list(activity);
        View last = list.getChildAt(list.getChildCount() - 1);
        longPress(activity, list.getWidth() / 2f, (last.getBottom() + list.getHeight()) / 2f);
    }

    /** The entries of the context menu that the last long press opened. */
    static List<String> menu() {
        ListAdapter adapter = dialog().getListView().getAdapter();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); ++i) {
            entries.add(adapter.getItem(i).toString());
        }
        return entries;
    }

    static void choose(String entry) {
        int position = menu().indexOf(entry);
        if (position < 0) {
            throw new AssertionError(entry + " is not in " + menu());
        }
        shadowOf(dialog().getListView()).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row: a folder opens; waits until it has loaded. */
    static void open(OperatorActivity activity, String label) {
        ListView list = list(activity);
        View row = row(activity, label);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        Screen.waitUntil(() -> activity.currentFragment().getLoadedDir().endsWith("/" + label));
    }

    /** Taps the new-tab button and waits until the new tab has loaded. */
    static void newTab(OperatorActivity activity) {
        int index = activity.currentTabIndex() + 1;
        activity.findViewById(R.id.new_tab_button).performClick();
        Screen.waitUntil(() -> activity.currentTabIndex() == index && activity.currentFragment() != null
                && activity.currentFragment().getLoadedDir() != null);
    }

    static void tapIcon(OperatorActivity activity, String label) {
        row(activity, label).findViewById(R.id.file_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog; its handler runs from the main looper. */
    static void press(int button) {
        dialog().getButton(button).performClick();
    }

    /**
     * Does what the user does (action) and plays the system's part: the program's start of
     * AsyncService reaches a created service before what the screen binds connects, and binds
     * reach that service. The task's work waits until then, as on a device where the dialog is up
     * before the work goes on; it then runs on a real background thread.
     */
    static AsyncService serve(Runnable action) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<AsyncService> controller = Robolectric.buildService(AsyncService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AsyncService.class),
                controller.get().onBind(null));
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            action.run();
            for (int i = 0; i < 50 && shadowOf(app).peekNextStartedService() == null; ++i) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            Intent intent = shadowOf(app).getNextStartedService();
            assertNotNull("AsyncService not started", intent);
            controller.withIntent(intent).startCommand(0, 1);
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        for (Runnable work : held) {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(work);
        }
        return controller.get();
    }
}

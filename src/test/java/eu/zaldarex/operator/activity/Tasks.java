package eu.zaldarex.operator.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import eu.zaldarex.operator.R;
import eu.zaldarex.operator.service.AsyncService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the system's part around the program's tasks: runs AsyncService for the intents the
 * program starts, lets the dialogs bind to it, shows the notifications and the context menu.
 */
final class Tasks {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ServiceController<AsyncService> service = Robolectric.buildService(AsyncService.class);
    private int startId;

    /**
     * The service is up before the program starts it: its commands then reach it before a
     * dialog's binding does, as on a device, where the service's main thread takes them in turn.
     */
    Tasks() {
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AsyncService.class), service.get().onBind(null));
        service.create();
    }

    /**
     * Runs the program's main thread until it starts the service, then hands the service every
     * start, as the system does: before the binding that a dialog asks for after it.
     */
    AsyncService deliver() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (shadowOf(app).peekNextStartedService() == null && !looper.isIdle()) {
            looper.runOneTask();
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, ++startId);
        }
        return service.get();
    }

    /** The one notification as the status bar shows it: its content view applied. */
    View notification() {
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        return shown.isEmpty() ? null : shown.get(0).contentView.apply(app, new FrameLayout(app));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The list's row on screen that shows this label. */
    static View row(OperatorActivity activity, String label) {
        ListView list = activity.currentFragment().getListView();
        for (int i = 0; i < list.getChildCount(); ++i) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.file_name);
            if (name != null && label.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** A finger held on the row with this label until the long press fires. */
    static void longPress(OperatorActivity activity, String label) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.currentFragment().getListView();
        View row = row(activity, label);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The entries of the context menu on screen. */
    static ListView menu() {
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /**
     * Taps the entry of the context menu with this title. The looper is left to the caller: a
     * task the entry starts must reach the service (deliver) before its dialog binds.
     */
    static void pick(String title) {
        ListView list = menu();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); ++i) {
            if (title.equals(adapter.getItem(i).toString())) {
                list.performItemClick(list.getChildAt(i), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    /** The titles of the context menu's entries. */
    static List<String> entries() {
        ListAdapter adapter = menu().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); ++i) {
            titles.add(adapter.getItem(i).toString());
        }
        return titles;
    }
}

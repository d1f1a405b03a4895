/*
 * Runs file operations as background tasks and tracks them until their results are collected. Each
 * start intent carries an operation and a task id. Control operations act on a task that is
 * already registered; the others build a new task, register it and run it on the shared thread
 * pool. Tasks report progress, completion or failure back here, and the service redraws the task's
 * notification and forwards the event to registered listeners. On completion, any non-null result
 * is kept until takeResult removes it, and the service stops itself only when no task is
 * registered and no result is waiting.
 */
package eu.zaldarex.operator.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import eu.zaldarex.operator.FileSelection;
import eu.zaldarex.operator.Logger;
import eu.zaldarex.operator.R;
import eu.zaldarex.operator.task.AnalyzeTask;
import eu.zaldarex.operator.task.CopyTask;
import eu.zaldarex.operator.task.DeleteTask;
import eu.zaldarex.operator.task.DummyTask;
import eu.zaldarex.operator.task.MoveTask;
import eu.zaldarex.operator.task.NewDirTask;
import eu.zaldarex.operator.task.OperatorTask;
import eu.zaldarex.operator.task.RenameTask;
import eu.zaldarex.operator.utils.ActionHelper;
import eu.zaldarex.operator.utils.ValueUtils;
import eu.zaldarex.operator.vfs.VFileLocation;

import java.util.ArrayList;

public class AsyncService extends Service
{
    public AsyncService()
    {
    }

    /**
     * If the counter wraps past Integer.MAX_VALUE to a negative value, the max brings it back to
     * 1.
     */
    public static int nextTaskId()
    {
        lastTaskId = Math.max(1, lastTaskId + 1);
        return lastTaskId;
    }

    /**
     * Only redraws the task's notification; listeners are not told.
     */
    public void notifyTaskChanged(OperatorTask task)
    {
        refreshTask(task);
    }

    /**
     * The notification is redrawn only if the task has one. The raw counters then go to every
     * listener in registration order.
     */
    public void dispatchProgress(OperatorTask task, long bytesDone, int itemsDone, long total, int files)
    {
        refreshTask(task);
        for (TaskListener listener : listeners) {
            listener.onTaskProgress(task.getId(), bytesDone, itemsDone, total, files);
        }
    }

    /**
     * A duplicate registration is logged and ignored, so each listener receives each event only
     * once.
     */
    public void addListener(TaskListener listener)
    {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        } else {
            Logger.errorFormat("%s: listener is already registered", TAG);
        }
    }

    /**
     * True only while the task is registered. Completed and failed tasks are removed, so this
     * turns false even while a result is still waiting.
     */
    public boolean isTaskRunning(int id)
    {
        return findTask(id) != null;
    }

    /**
     * Returns and removes the first stored result for the id, or null when there is none. The list
     * is changed inside the loop, which works only because the method returns at once. Removing
     * the result can stop the service, so a result can be read only once.
     */
    public Object takeResult(int id)
    {
        for (ResultEntry entry : results) {
            if (entry.taskId == id) {
                results.remove(entry);
                stopIfIdle();
                return entry.result;
            }
        }
        return null;
    }

    public void onTaskUpdated(OperatorTask task)
    {
        refreshTask(task);
    }

    /**
     * An unknown listener is only logged.
     */
    public void removeListener(TaskListener listener)
    {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        } else {
            Logger.errorFormat("%s: listener is not registered", TAG);
        }
    }

    /**
     * The result is stored before removeTask, because removal calls stopIfIdle and a queued result
     * keeps the service running. Listeners are told while the task is still registered, so
     * isTaskRunning still returns true inside onTaskCompleted.
     */
    public void completeTask(OperatorTask task)
    {
        saveResult(task);
        refreshTask(task);

        for (TaskListener listener : listeners) {
            listener.onTaskCompleted(task.getId());
        }

        removeTask(task);
    }

    /**
     * No result is kept for a failed task, so removing it can stop the service at once.
     */
    public void failTask(OperatorTask task)
    {
        refreshTask(task);

        for (TaskListener listener : listeners) {
            listener.onTaskFailed(task.getId());
        }

        removeTask(task);
    }

    /**
     * Clients in the same process reach this instance through LocalBinder.getService.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Logger.debugIf(false, "AsyncService: Creating service");

        // The notification strings are loaded once here, and buildNotification reads them on every
        // call.
        canceledText = getResources().getString(R.string.notification_task_canceled);
        finishedText = getResources().getString(R.string.notification_task_finished);
        pauseText = getResources().getString(R.string.notification_task_pause);
        resumeText = getResources().getString(R.string.notification_task_resume);
        pausedTitleText = getResources().getString(R.string.notification_task_title_paused);
    }

    /**
     * Running tasks are not cancelled here. Each only has its service reference set to null before
     * the list is cleared.
     */
    @Override
    public void onDestroy()
    {
        Logger.debugIf(false, "AsyncService: Destroying AsyncService");
        for (TaskEntry entry : tasks) {
            entry.task.setService(null);
        }
        tasks.clear();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.debugIf(false, "AsyncService: Getting command");
        // A null intent or one without a task id only triggers the idle check. START_NOT_STICKY on
        // every path means the system does not recreate the service after killing it.
        if (intent == null) {
            stopIfIdle();
            return START_NOT_STICKY;
        }

        if (!intent.hasExtra("eu.zaldarex.operator.task_id")) {
            Logger.error("Missing TASK ID parameter");
            stopIfIdle();
            return START_NOT_STICKY;
        }

        // get parameters
        Operation operation = (Operation) intent.getSerializableExtra("eu.zaldarex.operator.operation");
        // The -1 default applies only if the extra holds a non-int value, because its presence was
        // checked above.
        int taskId = intent.getIntExtra("eu.zaldarex.operator.task_id", -1);
        // The selection arrives as JSON and is rebuilt here. If it is absent, the selection is
        // null.
        FileSelection selection = (intent.hasExtra("eu.zaldarex.operator.selection"))
                                  ? ValueUtils.fromJson(intent.getStringExtra("eu.zaldarex.operator.selection"), FileSelection.class)
                                  : null;
        String dst = (intent.hasExtra("eu.zaldarex.operator.dst")) ? intent.getStringExtra("eu.zaldarex.operator.dst") : null;
        VFileLocation srcRoot = null;

        // parse root value
        if (ValueUtils.isNotBlank(intent.getStringExtra("eu.zaldarex.operator.src_root"))) {
            srcRoot = VFileLocation.parse(intent.getStringExtra("eu.zaldarex.operator.src_root"));
        }

        // parse destination root value
        VFileLocation dstRoot = null;
        if (ValueUtils.isNotBlank(intent.getStringExtra("eu.zaldarex.operator.dst_root"))) {
            dstRoot = VFileLocation.parse(intent.getStringExtra("eu.zaldarex.operator.dst_root"));
        }

        // PAUSE_RESUME, CANCEL and BACKGROUND act on the task already registered under taskId;
        // every other case starts a new task with that id.
        switch (operation) {
            case PAUSE_RESUME:
                pauseOrResume(taskId);
                break;

            case CANCEL:
                cancelTask(taskId);
                break;

            case BACKGROUND:
                sendToBackground(taskId);
                break;

            case NEW_DIR:
                startTask(new NewDirTask(this, taskId, dstRoot, dst));
                break;

            case RENAME:
                // Only the first path of the selection is renamed, after being resolved through
                // the selection.
                String path = selection.resolvePath(selection.getPaths().iterator().next());
                startTask(new RenameTask(this, taskId, srcRoot, path, dst));
                break;

            case COPY:
                startTask(new CopyTask(this, taskId, srcRoot, dstRoot, selection, dst));
                break;

            case MOVE:
                startTask(new MoveTask(this, taskId, srcRoot, dstRoot, selection, dst));
                break;

            case DELETE:
                startTask(new DeleteTask(this, taskId, srcRoot, selection));
                break;

            // ANALYZE takes its target from the destination extras, not the source ones.
            case ANALYZE:
                startTask(new AnalyzeTask(this, taskId, dstRoot, dst));
                break;

            case DUMMY:
                startTask(new DummyTask(this, taskId, selection));
                break;

            default:
                Logger.errorFormat("Unknown operation \"%s\"", operation);
                break;
        }

        // Runs after every command, so a control command for an unknown id can end the service
        // when nothing else is pending.
        stopIfIdle();
        return START_NOT_STICKY;
    }

    /**
     * Waiting results count as work, so the service stays alive until takeResult has drained them.
     */
    private void stopIfIdle()
    {
        if (tasks.isEmpty() && results.isEmpty()) {
            Logger.debugIf(false, "AsyncService: stopping self");
            stopSelf();
        }
    }

    private NotificationManager getNotificationManager()
    {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Cancels without interrupting and then resumes the task, so a task sitting paused is
     * released. For an id with no registered task, only its notification is removed.
     */
    private void cancelTask(int id)
    {
        TaskEntry entry = findTask(id);
        if (entry != null) {
            entry.task.cancel(false);
            entry.task.resume();
        } else {
            getNotificationManager().cancel(id);
        }
    }

    /**
     * The notification is built only once, with the ticker; later calls for the same task do
     * nothing. refreshNotification skips tasks without a notification, so this call is what makes
     * a task's updates appear.
     */
    private void sendToBackground(int id)
    {
        TaskEntry entry = findTask(id);
        if (entry != null) {
            if (entry.notification == null) {
                entry.notification = buildNotification(entry.task, true);
                getNotificationManager().notify(id, entry.notification);
            }
        }
    }

    /**
     * Toggles pause. For an id with no registered task, only that notification is cleared.
     */
    private void pauseOrResume(int id)
    {
        TaskEntry entry = findTask(id);
        if (entry != null) {
            if (entry.task.isPaused()) {
                entry.task.resume();
            } else {
                entry.task.pause();
            }
        } else {
            getNotificationManager().cancel(id);
        }
    }

    /**
     * Only non-null results are stored, so a task returning null never keeps the service alive
     * after it ends.
     */
    private void saveResult(OperatorTask task)
    {
        Object result = task.getResult();
        if (result != null) {
            ResultEntry entry = new ResultEntry();
            entry.taskId = task.getId();
            entry.result = result;
            results.add(entry);
        }
    }

    /**
     * Matches by id, while findTaskEntry matches by object identity. Both scan the list in order.
     */
    private TaskEntry findTask(int id)
    {
        for (TaskEntry entry : tasks) {
            if (entry.task.getId() == id) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The task is registered before it starts, so any callback it makes already finds its entry.
     */
    private void startTask(OperatorTask task)
    {
        registerTask(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void registerTask(OperatorTask task)
    {
        TaskEntry entry = new TaskEntry();
        entry.task = task;
        entry.notification = null;
        tasks.add(entry);
    }

    private void removeTask(OperatorTask task)
    {
        TaskEntry entry = findTask(task.getId());
        if (entry != null) {
            tasks.remove(entry);
            stopIfIdle();
        }
    }

    private void refreshTask(OperatorTask task)
    {
        TaskEntry entry = findTaskEntry(task);
        refreshNotification(entry);
    }

    private void refreshNotification(TaskEntry entry)
    {
        // A task that is unknown or has no notification is skipped quietly.
        if (entry != null && entry.notification != null) {
            int taskId = entry.task.getId();
            // A fresh notification without a ticker is posted under the task id and replaces the
            // earlier one.
            entry.notification = buildNotification(entry.task, false);
            getNotificationManager().notify(taskId, entry.notification);
        }
    }

    /**
     * Builds a notification with a custom layout. Finished means successful or cancelled. For a
     * task that is not finished, for example with perc 40 and not paused, the info reads "40% "
     * plus the pause label and the bar shows 40 of 100.
     */
    private Notification buildNotification(OperatorTask task, boolean greeting)
    {
        boolean paused = task.isPaused();
        boolean cancelled = task.isCancelled();
        boolean success = task.isSuccess();
        boolean finished = success || cancelled;

        int perc = ActionHelper.percent(task.getBytesDone(), task.getTotalBytes());
        String title = (paused) ? task.getTitle() + " " + pausedTitleText : task.getTitle();
        String info = (success) ? finishedText
                      : (cancelled) ? canceledText
                      : perc + "% " + ((paused) ? resumeText : pauseText);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setAutoCancel(false);
        // Ongoing holds only until the task finishes. Auto-cancel is off, so tapping the
        // notification does not remove it.
        builder.setOngoing(!finished);
        builder.setWhen(task.getStartTime());
        builder.setSmallIcon(task.getIconOn());

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), task.getIconOff());
        builder.setLargeIcon(largeIcon);

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification);
        contentView.setImageViewResource(R.id.icon, task.getIconOff());
        contentView.setTextViewText(R.id.title, title);
        contentView.setTextViewText(R.id.info, info);
        contentView.setViewVisibility(R.id.progress_bar, finished ? View.GONE : View.VISIBLE);
        contentView.setViewVisibility(R.id.cancel, finished ? View.GONE : View.VISIBLE);

        // Click handlers and the progress value are set only for unfinished tasks; the bar and
        // cancel button are hidden otherwise.
        if (!finished) {
            contentView.setProgressBar(R.id.progress_bar, 100, perc, false);
            contentView.setOnClickPendingIntent(R.id.cancel, task.getCancelIntent());
            contentView.setOnClickPendingIntent(R.id.background, task.getPauseIntent());
            contentView.setInt(R.id.background, "setBackgroundResource", R.drawable.btn_notification);
        }

        // Only the first posting, from sendToBackground, shows the title as ticker text.
        if (greeting) {
            builder.setTicker(title);
        }

        builder.setContent(contentView);

        return builder.build();
    }

    private TaskEntry findTaskEntry(OperatorTask task)
    {
        for (TaskEntry entry : tasks) {
            if (entry.task == task) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Registered tasks with their notification, which stays null until the task is sent to the
     * background.
     */
    private ArrayList<TaskEntry> tasks = new ArrayList<TaskEntry>();
    /**
     * Results of completed tasks that wait for takeResult, in insertion order.
     */
    private ArrayList<ResultEntry> results = new ArrayList<ResultEntry>();
    private ArrayList<TaskListener> listeners = new ArrayList<TaskListener>();
    private final IBinder binder = new LocalBinder(this);

    private String canceledText;
    private String finishedText;
    private String pauseText;
    private String resumeText;
    private String pausedTitleText;

    private static final String TAG = "AsyncService";
    /**
     * Shared by all instances. It starts at 1, so the first id handed out is 2.
     */
    private static int lastTaskId = 1;

    /**
     * Value of the operation extra. The six file operations and DUMMY start tasks, while
     * PAUSE_RESUME, CANCEL and BACKGROUND control an existing one.
     */
    public enum Operation
    {
        NEW_DIR,
        RENAME,
        COPY,
        MOVE,
        DELETE,
        ANALYZE,
        PAUSE_RESUME,
        CANCEL,
        BACKGROUND,
        DUMMY,
    }
}

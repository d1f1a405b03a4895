/*
 * Base for background file operations built on AsyncTask. Subclasses implement execute, which
 * doInBackground runs on the worker thread, and feed it progress through updateProgress for totals
 * and reportProgress for amounts done. Progress reaches AsyncService through publishProgress and
 * onProgressUpdate, and reportProgress is also where a paused task blocks until resume is called.
 * When the task ends, onPostExecute or onCancelled hands it to the service as completed or failed.
 * The task also builds pending intents that send pause and cancel requests back to the service
 * with its task id.
 */
package eu.zaldarex.operator.task;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;

import eu.zaldarex.operator.Logger;
import eu.zaldarex.operator.OperatorApplication;
import eu.zaldarex.operator.service.AsyncService;
import eu.zaldarex.operator.service.AsyncService.Operation;

public abstract class OperatorTask extends AsyncTask<Void, Void, Void> {

	private Object result;

	private PendingIntent pauseIntent;
	private PendingIntent cancelIntent;

	private long bytesDone = 0L;
	private int filesDone = 0;
	/**
	 * -1 means the totals are not known yet; they stay that way until updateProgress is called.
	 */
	private long bytesTotal = -1L;
	private int filesTotal = -1;
	private int id = -1;
	/**
	 * Starts at -1 so the first reportProgress always publishes.
	 */
	private long lastPublish = -1L;
	private String title;
	private boolean success = false;
	private long startTime = 0L;
	/**
	 * Guarded by this object's monitor in pause, resume and awaitResume.
	 */
	private boolean paused = false;

	private AsyncService service;

	private int iconOn;
	private int iconOff;

	public int getIconOn() {
		return iconOn;
	}

	public int getIconOff() {
		return iconOff;
	}

	public OperatorTask(final AsyncService service, final int taskId) {

		this(service, taskId, -1, -1, -1);
	}

	public OperatorTask(final AsyncService service, final int taskId, final int titleId,
			final int iconOnId, final int iconOffId) {

		// A negative titleId leaves the title null, which is what the two-argument constructor
		// does by passing -1.
		this(service, taskId,
				titleId >= 0 ? service.getResources().getString(titleId) : null,
				iconOnId,
				iconOffId);
	}

	public OperatorTask(final AsyncService service,
			final int taskId, final String title, final int iconOnId, final int iconOffId) {

		if (service == null) {
			throw new IllegalArgumentException("Service can't be empty");
		}

		this.startTime = System.currentTimeMillis();
		this.service = service;
		this.id = taskId;
		this.title = title;
		this.iconOn = iconOnId;
		this.iconOff = iconOffId;
	}

	// blocks the worker thread while the task is paused, until resume() is called
	private synchronized void awaitResume() {

		if (this.paused) {
			try {

				if (service != null) {
					// The service is told before waiting so it can show the paused state;
					// onTaskUpdated follows on wake-up unless the task was cancelled meanwhile.
					service.notifyTaskChanged(this);
				}

				// Releases the monitor until resume calls notify, which also clears paused first.
				this.wait();

				if (service != null && !isCancelled()) {
					service.onTaskUpdated(this);
				}
			
			} catch (InterruptedException ex) {
				Logger.errorFormat("Task \"%s\" has been interrupted: \"%s\"",
						getTitle(),
						ex.getMessage());
			}
		}
	}

	@Override
	protected Void doInBackground(Void... args) {

		execute();

		// A task that calls cancel itself, such as a failed rename, ends here with success false.
		success = !isCancelled();
		
		return null;
	}

	protected abstract void execute();

	public void updateProgress(long total, int files) {

		this.bytesTotal = total;
		this.filesTotal = files;

		// Totals are published at once, with no throttle and no pause check.
		publishProgress();
	}

	public void setService(final AsyncService service) {
		this.service = service;
	}

	protected void setResult(final Object result) {
		this.result = result;
	}

	@Override
	protected void onCancelled(Void result) {
		notifyCancelled(result);
	}

	protected void notifyCancelled(final Void result) {

		if (this.service != null) {
			this.service.failTask(this);
		}
	}

	public synchronized void pause() {
		this.paused = true;
	}

	@Override
	protected void onPostExecute(final Void result) {
		notifyComplete(result);
	}

	protected void reportProgress(long done, int files) {

		this.bytesDone = done;
		this.filesDone = files;

		long msNow = System.currentTimeMillis();

		// At most one publish per 100 ms: reports at 0, 50 and 120 ms publish at 0 and 120. The
		// skipped report's values are still stored, so the next publish carries the latest ones.
		if (msNow - this.lastPublish > 100L) {

			this.lastPublish = msNow;
			publishProgress();
		}

		// A pause only takes effect here, so a task that stops reporting can't be paused.
		awaitResume();
	}

	protected void notifyComplete(final Void result) {

		if (this.service != null) {
			this.service.completeTask(this);
		}
	}

	@Override
	protected void onProgressUpdate(final Void... values) {
		notifyProgress(values);
	}

	protected void notifyProgress(final Void... values) {

		if (this.service != null) {
			this.service.dispatchProgress(this,
					bytesDone,
					filesDone,
					bytesTotal,
					filesTotal);
		}
	}

	public synchronized void resume() {

		this.paused = false;
		this.notify();
	}

	public Object getResult() {
		return this.result;
	}

	public boolean isPaused() {
		return this.paused;
	}

	public long getStartTime() {
		return this.startTime;
	}

	public int getId() {
		return this.id;
	}

	public String getTitle() {
		return this.title;
	}

	public long getTotalBytes() {
		return this.bytesTotal;
	}

	public long getBytesDone() {
		return this.bytesDone;
	}

	public boolean isSuccess() {
		return this.success;
	}

	public AsyncService getService() {

		return this.service;
	}

	/**
	 * Built once and cached. The request code comes from OperatorApplication.nextId():
	 * PendingIntents that differ only in extras count as the same, so a shared code with
	 * FLAG_UPDATE_CURRENT would replace another task's task id.
	 */
	public PendingIntent getPauseIntent() {

		if (this.pauseIntent != null) {
			return this.pauseIntent;
		}

		if (this.service == null) {
			throw new IllegalArgumentException("Service can't be null");
		}

		Intent pauseIntent = new Intent();
		pauseIntent.setClass(this.service, AsyncService.class);
		pauseIntent.putExtra("eu.zaldarex.operator.task_id", getId());
		pauseIntent.putExtra("eu.zaldarex.operator.operation", Operation.PAUSE_RESUME);

		this.pauseIntent = PendingIntent.getService(service, OperatorApplication.nextId(),
				pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		return this.pauseIntent;
	}

	public PendingIntent getCancelIntent() {

		if (this.cancelIntent != null) {
			return this.cancelIntent;
		}

		if (this.service == null) {
			throw new IllegalArgumentException("Service can't be null");
		}

		Intent cancelIntent = new Intent();
		cancelIntent.setClass(this.service, AsyncService.class);
		cancelIntent.putExtra("eu.zaldarex.operator.task_id", getId());
		cancelIntent.putExtra("eu.zaldarex.operator.operation", Operation.CANCEL);

		this.cancelIntent = PendingIntent.getService(service,
				OperatorApplication.nextId(),
				cancelIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		return this.cancelIntent;
	}

}

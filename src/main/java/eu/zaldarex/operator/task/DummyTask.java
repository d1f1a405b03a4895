/*
 * Placeholder task that fakes work: it sets totals of 100 bytes and 100 items, then every 200 ms
 * reports step i, from 0 to 99, until done or cancelled, about 20 seconds in all.
 */
package eu.zaldarex.operator.task;

import eu.zaldarex.operator.FileSelection;
import eu.zaldarex.operator.R;
import eu.zaldarex.operator.service.AsyncService;

public class DummyTask extends OperatorTask {

	FileSelection selection;

	public DummyTask(final AsyncService service, int taskId, final FileSelection selection) {

		super(service, taskId, R.string.dummy_task_title, R.drawable.stat_notify_delete,
				R.drawable.ic_notify_delete);

		this.selection = selection;
	}

	@Override
	protected void execute() {

		updateProgress(100, 100);
		for (int i = 0; 100 > i && !isCancelled(); i++) {
			try {
				Thread.sleep(200);
				reportProgress(i, i);
			} catch (InterruptedException ex) {

			}
		}
	}
}

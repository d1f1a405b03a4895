package eu.zaldarex.operator.vfs;

/**
 * Passed to write, which reports bytes done and polls isCancelled during the copy.
 */
public interface ProgressListener
{
	/**
	 * Receives the progress of a copy operation.
	 *
	 * @param nDone the amount of bytes done
	 */
	public void onProgress(long nDone);

	/**
	 * Polled to find out whether the operation has to stop.
	 *
	 * @return true if the action has to be cancelled
	 */
	public boolean isCancelled();
}

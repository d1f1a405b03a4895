/*
 * Callbacks that AsyncService sends to registered listeners, keyed by task id.
 */
package eu.zaldarex.operator.service;

public interface TaskListener
{
    void onTaskProgress(int taskId, long bytesDone, int itemsDone, long total, int files);
    void onTaskCompleted(int taskId);
    void onTaskFailed(int taskId);
}

/*
 * Links the bind call made by AsyncTaskDialog.onStart to the service. Once connected, it stores
 * the service in the dialog. It then either subscribes the dialog to its task or, when the task is
 * no longer running, delivers any stored result and closes the dialog.
 */
package eu.zaldarex.operator.dialog;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import eu.zaldarex.operator.Logger;
import eu.zaldarex.operator.service.LocalBinder;

class AsyncServiceConnection implements ServiceConnection {
    final AsyncTaskDialog owner;

    AsyncServiceConnection(AsyncTaskDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        owner.service = ((LocalBinder) service).getService();
        // A task that ended while the dialog was unbound had no listener to notify, so its end is
        // picked up here.
        if (owner.service.isTaskRunning(owner.taskId)) {
            owner.service.addListener(owner);
        } else {
            // The task has already finished: deliver its result, if any, and close
            Object res = owner.service.takeResult(owner.taskId);
            if (res != null) {
                owner.onResult(res);
            }
            owner.dismiss();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // With service null, onStop skips removing the listener.
        owner.service = null;
        Logger.error("AsyncService disconnected");
    }
}

/*
 * Binder that gives a client in the same process the AsyncService instance directly.
 */
package eu.zaldarex.operator.service;

import android.os.Binder;

public class LocalBinder extends Binder
{
    public LocalBinder(AsyncService service)
    {
        this.service = service;
    }

    public AsyncService getService()
    {
        return service;
    }

    final AsyncService service;
}

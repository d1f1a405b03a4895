package eu.zaldarex.operator.utils;

import eu.zaldarex.operator.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Groups observers by identifier; every observer under one identifier receives that identifier's
 * notifications.
 */
public class ObserverRegistry
{
    public HashMap<String, ArrayList<RegistryObserver>> observersById = new HashMap<>();
    private static ObserverRegistry instance = new ObserverRegistry();

    public ObserverRegistry()
    {
    }

    public static ObserverRegistry getInstance()
    {
        return instance;
    }

    /**
     * The list accepts duplicates; RegistryObserver avoids them through its registered flag.
     */
    final void registerObserver(RegistryObserver obj)
    {
        String str = obj.getIdentifier();

        Logger.traceFormat(
                "%s: registering observer id=\"%s\", object=%s",
                new Object[]
                { "WhistleBlower", str, obj });

        ArrayList<RegistryObserver> list = observersById.get(str);
        if (list == null)
        {
            list = new ArrayList<RegistryObserver>();
            observersById.put(str, list);
        }

        list.add(obj);
    }

    final void unregisterObserver(RegistryObserver obj)
    {
        String str = obj.getIdentifier();

        Logger.traceFormat(
                "%s: unregistering observer id=\"%s\", object=%s",
                new Object[]
                { "WhistleBlower", str, obj });

        ArrayList<RegistryObserver> list = observersById.get(str);
        if (list != null)
        {
            list.remove(obj);
            // Empty lists are dropped, so the map only keys identifiers that still have observers.
            if (list.isEmpty())
            {
                observersById.remove(str);
            }
        }
    }

    public void notifyDirChanged(String baseId, String dir)
    {
        ArrayList<RegistryObserver> reg = observersById.get(baseId);
        if (reg != null)
        {
            Logger.traceFormat(
                    "%s: notifiyng onDirChange for \"%s\"",
                    new Object[]
                    { "WhistleBlower", baseId });

            // Iterates the live list, so a callback must not register or unregister under the same
            // identifier, or a ConcurrentModificationException follows.
            for (RegistryObserver n : reg)
            {
                n.onDirChanged(dir);
            }
        }
        else
        {
            Logger.traceFormat(
                    "%s: no onDirChange observers for \"%s\"",
                    new Object[]
                    { "WhistleBlower", baseId });
        }
    }

    public void notifyDeleted(String baseId, String name)
    {
        ArrayList<RegistryObserver> reg = observersById.get(baseId);
        if (reg != null)
        {
            Logger.traceFormat(
                    "%s: notifiyng onDelete observers for \"%s\"",
                    new Object[]
                    { "WhistleBlower", baseId });

            for (RegistryObserver n : reg)
            {
                n.onDeleted(name);
            }
        }
        else
        {
            Logger.traceFormat(
                    "%s: no onDelete observers for \"%s\"",
                    new Object[]
                    { "WhistleBlower", baseId });
        }
    }
}

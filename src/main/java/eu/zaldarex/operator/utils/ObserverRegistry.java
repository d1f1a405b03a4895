/*
 * A registry that maps a string identifier to the observers listening for it, and forwards
 * directory-change and deletion events to every observer under that identifier. Observers are
 * added and removed through package-private methods, so only code in this package can change the
 * lists. notify calls run synchronously, in registration order, on the caller's thread. A shared
 * instance is exposed through getInstance.
 */
package eu.zaldarex.operator.utils;

import eu.zaldarex.operator.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class ObserverRegistry
{
    /**
     * The map is public and unsynchronized. unregisterObserver deletes lists that become empty, so
     * an identifier with no observers has no key.
     */
    public HashMap<String, ArrayList<RegistryObserver>> observersById = new HashMap<>();
    /**
     * Created eagerly. The constructor is public too, so separate instances with their own maps
     * can exist beside this one.
     */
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
    final void registerObserver(RegistryObserver observer)
    {
        String identifier = observer.getIdentifier();

        Logger.traceFormat(
                "%s: registering observer id=\"%s\", object=%s",
                "WhistleBlower", identifier, observer);

        ArrayList<RegistryObserver> list = observersById.get(identifier);
        if (list == null)
        {
            list = new ArrayList<RegistryObserver>();
            observersById.put(identifier, list);
        }

        // No duplicate check is made here, so the same observer registered twice is notified
        // twice.
        list.add(observer);
    }

    final void unregisterObserver(RegistryObserver observer)
    {
        String identifier = observer.getIdentifier();

        Logger.traceFormat(
                "%s: unregistering observer id=\"%s\", object=%s",
                "WhistleBlower", identifier, observer);

        ArrayList<RegistryObserver> list = observersById.get(identifier);
        if (list != null)
        {
            // ArrayList.remove drops only the first element equal to observer; the key is then
            // deleted when the list is empty, so notify calls fall into the no-observers branch.
            list.remove(observer);
            if (list.isEmpty())
            {
                observersById.remove(identifier);
            }
        }
    }

    public void notifyDirChanged(String baseId, String dir)
    {
        // An identifier with no list only logs a trace line and notifies nobody.
        ArrayList<RegistryObserver> reg = observersById.get(baseId);
        if (reg != null)
        {
            Logger.traceFormat(
                    "%s: notifiyng onDirChange for \"%s\"", "WhistleBlower", baseId);

            for (RegistryObserver observer : reg)
            {
                observer.onDirChanged(dir);
            }
        }
        else
        {
            Logger.traceFormat(
                    "%s: no onDirChange observers for \"%s\"", "WhistleBlower", baseId);
        }
    }

    public void notifyDeleted(String baseId, String name)
    {
        // Same lookup as notifyDirChanged, but each observer gets onDeleted with the given name.
        ArrayList<RegistryObserver> reg = observersById.get(baseId);
        if (reg != null)
        {
            Logger.traceFormat(
                    "%s: notifiyng onDelete observers for \"%s\"", "WhistleBlower", baseId);

            for (RegistryObserver observer : reg)
            {
                observer.onDeleted(name);
            }
        }
        else
        {
            Logger.traceFormat(
                    "%s: no onDelete observers for \"%s\"", "WhistleBlower", baseId);
        }
    }
}

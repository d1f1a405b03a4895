/*
 * Gives subclasses directory-change and deletion callbacks by adding them to the single
 * ObserverRegistry under an identifier fixed at construction. register and unregister may be
 * called any number of times, in any order. Only a call that changes the registered state reaches
 * the registry.
 */
package eu.zaldarex.operator.utils;

/**
 * Base for observers tied to a non-blank identifier in the shared ObserverRegistry.
 */
public abstract class RegistryObserver
{
    private boolean registered = false;
    private String identifier;

    public RegistryObserver(String identifier)
    {
        // A blank identifier fails at once with IllegalArgumentException, before any registration
        // can happen.
        if (ValueUtils.isBlank(identifier))
        {
            throw new IllegalArgumentException("identifier");
        }
        this.identifier = identifier;
    }

    public void register()
    {
        // The registered flag makes repeated register and unregister calls no-ops, so the registry
        // never holds this twice.
        if (!registered)
        {
            ObserverRegistry.getInstance().registerObserver(this);
            registered = true;
        }
    }

    public void unregister()
    {
        if (registered)
        {
            ObserverRegistry.getInstance().unregisterObserver(this);
            registered = false;
        }
    }

    public abstract void onDirChanged(String path);

    public abstract void onDeleted(String path);

    public String getIdentifier()
    {
        return identifier;
    }
}

/*
 * Holds no logic. Every flag starts false, so an action stays hidden unless buildMenuState sets
 * its flag.
 */
package eu.zaldarex.operator.utils;

/**
 * Which menu actions apply, as ActionHelper.buildMenuState sets them. Each true flag is one
 * entry.
 */
public class ActionState
{
    public boolean dirActions;
    public boolean share;
    public boolean copy;
    public boolean copyInto;
    public boolean move;
    public boolean moveInto;
    public boolean favorite;
    public boolean delete;
    public boolean symlink;
    public boolean archive;
    public boolean rename;
    public boolean openWith;
}

/*
 * Pure data with no behaviour; the fields are written and read directly.
 */
package eu.zaldarex.operator.fragment;

/**
 * A directory left behind and the list's scroll position in it. Stored as JSON through
 * ValueUtils.
 */
class BackstackEntry
{
    public String path;
    public int firstPosition;
    public int firstOffset;
}

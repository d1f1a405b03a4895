/*
 * Plain record for a bookmark: its path, label, location token and colour.
 */
package eu.zaldarex.operator.pojo;

import eu.zaldarex.operator.vfs.VFileLocation;

public class Bookmark
{
    public String path;
    public String label;
    public VFileLocation token;
    public int color;
}

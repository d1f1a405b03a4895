/*
 * Holds the facts about one entry. The constructor sets the fields once and there are no setters,
 * so the getters only read. isDirectory is derived from the type.
 */
package eu.zaldarex.operator.vfs;

import java.util.Date;

/**
 * One entry of a file system. The name is the entry's name within its directory (a file name, a
 * Drive id), the display name the label shown for it, and the path the full path.
 */
public class VFile
{
	public enum Type
	{
		DIR,
		FILE
	}

	private Type type;
	private String displayName;
	private String name;
	private long size;
	private Date lastModified;
	private String path;
	private boolean symlink;

	public VFile(Type type, String displayName, String name, long size, Date lastModified,
		String path, boolean symlink)
	{
		this.type = type;
		this.displayName = displayName;
		this.name = name;
		this.size = size;
		this.lastModified = lastModified;
		this.path = path;
		this.symlink = symlink;
	}

	/**
	 * Uses name also as the display name and sets symlink to false.
	 */
	public VFile(Type type, String name, long size, Date lastModified, String path)
	{
		this(type, name, name, size, lastModified, path, false);
	}

	public Type getType()
	{
		return type;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getName()
	{
		return name;
	}

	public String getPath()
	{
		return path;
	}

	/**
	 * Returns the same value as getPath.
	 */
	public String getAbsolutePath()
	{
		return path;
	}

	public long getSize()
	{
		return size;
	}

	public Date getLastModified()
	{
		return lastModified;
	}

	public boolean isDirectory()
	{
		return type == Type.DIR;
	}

	public boolean isSymlink()
	{
		return symlink;
	}
}

package eu.zaldarex.operator.vfs;

import android.content.Context;

import eu.zaldarex.operator.utils.ValueUtils;

/**
 * Scheme plus path identifying a file system. It is stored and parsed as JSON through ValueUtils.
 */
public class VFileLocation
{
	private String scheme;
	private String path;

	public VFileLocation(String scheme, String path)
	{
		this.scheme = scheme;
		this.path = path;
	}

	/**
	 * Returns null for a null location, an unknown scheme, or a dropbox path without ':'. Example:
	 * "abc:/docs" gives user "abc" and root "/docs". The split is at the first ':', so the root
	 * may hold more colons.
	 */
	public static final VFileSystem createFileSystem(VFileLocation loc, Context context)
	{
		CapabilityFileSystem result = null;
		if (null != loc)
		{
			if (ValueUtils.equalsNullSafe(loc.scheme, "local"))
			{
				result = new LocalFileSystem();
			}
			else if (ValueUtils.equalsNullSafe(loc.scheme, "drive"))
			{
				String strRootId = loc.path;
				result = new DriveFileSystem(context, strRootId);
			}
			else if (ValueUtils.equalsNullSafe(loc.scheme, "dropbox"))
			{
				int i = loc.path.indexOf(':');
				if (i >= 0)
				{
					String strUserId = loc.path.substring(0, i);
					String strRoot = loc.path.substring(i + 1);
					result = new DropboxFileSystem(strUserId, strRoot);
				}
			}
		}

		return result;
	}

	public static VFileLocation parse(String text)
	{
		return ValueUtils.fromJson(text, VFileLocation.class);
	}

	// Dropbox paths have the form "<user id>:<root>", so when both paths
	// contain a ':' only the part before it is compared.
	private boolean sameRoot(VFileLocation first, VFileLocation second)
	{
		int nColonFirst = first.path.indexOf(':');
		int nColonSecond = second.path.indexOf(':');
		if (nColonFirst >= 0 && nColonSecond >= 0)
		{
			return ValueUtils.equalsNullSafe(first.path.substring(0, nColonFirst),
				second.path.substring(0, nColonSecond));
		}
		else
		{
			return ValueUtils.equalsNullSafe(first.path, second.path);
		}
	}

	public static String format(VFileLocation locHead)
	{
		return ValueUtils.toJson(locHead);
	}

	public boolean isLocal()
	{
		// Any scheme other than "local" counts as remote.
		return ValueUtils.equalsNonBlank(scheme, "local");
	}

	public boolean isRemote()
	{
		return !isLocal();
	}

	public boolean matches(VFileLocation otherLocation)
	{
		if (otherLocation == this) return true;
		// A "local" scheme matches at once. A "dropbox" scheme compares roots, and a "drive"
		// scheme needs the same path.
		if (ValueUtils.equalsNonBlank(scheme, otherLocation.scheme))
		{
			if (ValueUtils.equalsNullSafe(scheme, "local")) return true;
			if (ValueUtils.equalsNullSafe(scheme, "dropbox")) return sameRoot(this, otherLocation);
			if (ValueUtils.equalsNullSafe(scheme, "drive") &&
				ValueUtils.equalsNonBlank(path, otherLocation.path)) return true;
		}
		return false;
	}
}

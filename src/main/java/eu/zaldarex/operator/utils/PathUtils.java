package eu.zaldarex.operator.utils;

public class PathUtils {

	/**
	 * Join given components using "/" as a delimiter
	 */
	public static String join(String path, String fileName) {
		// Root already ends in "/", so join("/", "a") gives "/a" rather than "//a".
		if (isRootPath(path)) {
			return path + fileName;
		}
		return path + "/" + fileName;
	}

	/**
	 * Detect if the given path is the root path
	 */
	public static boolean isRootPath(String path) {
		return ValueUtils.equalsNullSafe(path, "/");
	}

	/**
	 * "a.tar.gz" gives "gz"; a name ending in a dot gives "".
	 */
	public static String getExtension(String fileName) {
		if (ValueUtils.isBlank(fileName)) {
			return "";
		}

		int slashIndex = fileName.lastIndexOf("/");
		int dotIndex = fileName.lastIndexOf(".");

		// a dot before the last slash belongs to a directory name
		if (dotIndex == -1 || slashIndex > dotIndex) {
			return "";
		}
		return fileName.substring(dotIndex + 1, fileName.length());
	}

	/**
	 * "/a/b" gives "/a", "/a" gives "/", and "/" or a name without a slash gives null.
	 */
	public static String getParentPath(String path) {
		if (ValueUtils.isBlank(path)) {
			return null;
		}

		int idx = path.lastIndexOf("/");
		if (idx < 0 || (idx == 0 && path.length() == 1)) {
			return null;
		}

		return idx == 0 ? "/" : path.substring(0, idx);
	}

	/**
	 * "/a/b" gives "b", a trailing slash such as "/a/" gives "/", and a name without a slash is
	 * returned as is.
	 */
	public static String getFileName(String path) {
		if (ValueUtils.isBlank(path)) {
			return null;
		}

		int slashIndex = path.lastIndexOf("/");
		if (slashIndex >= 0) {
			if (slashIndex < path.length() -1) {
				path = path.substring(slashIndex + 1, path.length());
			} else {
				path = "/";
			}
		}

		return path;
	}

}

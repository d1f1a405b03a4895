/*
 * Static helpers for file handling: readable sizes, name and path checks, symlink detection,
 * stream copying with cancellation, and quiet closing.
 */
package eu.zaldarex.operator.utils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import eu.zaldarex.operator.vfs.ProgressListener;

public class FileUtils {

	/**
	 * Divides by 1024 while the value exceeds 1024, keeping the unit reached; e.g. 1536 gives 1.5
	 * kB and 3221225472 gives 3.0 GB, while exactly 1024 stays 1024 B because the test is strict.
	 */
	public static String formatSize(long size) {
		int sizeUnit = -1;
		float sizeValue = size;
		String units = "kMGTPE";

		for (int i = 0; i < units.length(); i++) {
			if (sizeValue > 1024) {
				sizeValue = sizeValue / 1024f;
				sizeUnit = i;
			}
		}

		if (sizeUnit != -1) {
			// short version
			return String.format(Locale.US, "%.1f %cB", sizeValue, units.charAt(sizeUnit));
		}

		// bytes, whole number
		return String.format(Locale.US, "%d B", size);
	}

	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	/**
	 * Letters, digits and space characters pass; other whitespace such as tab or newline fails;
	 * anything else passes unless it is a reserved name character.
	 */
	public static boolean isValidNameChar(char c) {
		return
			Character.isLetterOrDigit(c) ||
			Character.isSpaceChar(c) ||
			(!Character.isWhitespace(c) && "|\\/?*:<>\"".indexOf(c) < 0);
	}

	public static boolean isSymlink(File file) {
		try {
			if (file.getParent() != null) {
				// Only the parent is resolved, so links in ancestor directories are ignored and
				// only the last component decides.
				File canonicalDir = file.getParentFile().getCanonicalFile();
				file = new File(canonicalDir, file.getName());
			}

			return !file.getCanonicalFile().equals(file.getAbsoluteFile());
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean copyStream(InputStream in, OutputStream out, byte[] buffer, ProgressListener pl) throws IOException {
		int c;

		// Cancellation is checked before every read; the result is false whenever the listener
		// reports cancellation at the end.
		while (pl == null || !pl.isCancelled()) {
			c = in.read(buffer);

			if (c <= 0) {
				break;
			}

			out.write(buffer, 0, c);

			if (pl != null)
				pl.onProgress(c);
		}

		return pl == null || !pl.isCancelled();
	}

	public static boolean isValidFileName(String fileName) {
		if (ValueUtils.isBlank(fileName) || fileName.equals(".") || fileName.equals("..")) {
			return false;
		}

		// check for invalid characters
		for (int i = 0; i < "|\\/?*:<>\"".length(); i++) {
			char c = "|\\/?*:<>\"".charAt(i);
			if (fileName.indexOf(c) != -1) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Matches whole path components: base "/a" contains "/a/b" and "/a" itself but not "/ab".
	 */
	public static boolean isChildPath(String basePath, String itemPath) {
		if (ValueUtils.isBlank(basePath) || ValueUtils.isBlank(itemPath)) {
			return false;
		}

		if (itemPath.length() < basePath.length()) {
			return false;
		}

		if (!itemPath.startsWith(basePath)) {
			return false;
		}

		if (itemPath.length() == basePath.length()) {
			return true;
		}

		if (ValueUtils.equalsNullSafe(basePath, "/")) {
			// if base path is root, then for item we need something like /xxx, not //xxx
			return itemPath.charAt(1) != '/';
		}

		// if item is a subdir, then basePath + 1 char is '/' as it would be a valid path
		return itemPath.charAt(basePath.length()) == '/';
	}

}

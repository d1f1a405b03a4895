/*
 * Shared value helpers: Base64 string form of Bundles through Parcel marshalling, JSON conversion
 * through one shared Gson, blank and null-safe string checks, and file name prefix and extension
 * parsing.
 */
package eu.zaldarex.operator.utils;

import android.os.Bundle;
import android.os.Parcel;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class ValueUtils {

	private static final Gson GSON = new Gson();

	/**
	 * Reverse of encodeBundle: the Base64 text is decoded into a fresh Parcel, rewound to position
	 * 0 before reading, and the parcel is recycled afterwards.
	 */
	public static Bundle parseBundle(String string) {
		Parcel parcel = Parcel.obtain();

		Bundle result;

		byte[] bytes = Base64.decode(string, Base64.DEFAULT);
		parcel.unmarshall(bytes, 0, bytes.length);
		parcel.setDataPosition(0);

		result = parcel.readBundle();
		parcel.recycle();

		return result;
	}

	/**
	 * Malformed JSON yields null rather than an exception.
	 */
	public static <T> T fromJson(String json, Class<T> tClass) {
		T o = null;
		try {
			o = GSON.fromJson(json, tClass);
		} catch (JsonSyntaxException e) {
			// ignored
		}

		return o;
	}

	/**
	 * Returns null if writing fails; the parcel is recycled in every case.
	 */
	public static String encodeBundle(Bundle bundle) {
		String result;

		Parcel parcel = Parcel.obtain();

		try {
			parcel.writeBundle(bundle); // write
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(byteArrayOutputStream);

			bufferedOutputStream.write(parcel.marshall());
			bufferedOutputStream.close();

			result = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		}
		finally {
			parcel.recycle();
		}

		return result;
	}

	public static String toJson(Object src) {
		return GSON.toJson(src);
	}

	/**
	 * Only the plain space character counts as blank; a string of tabs is not blank.
	 */
	public static boolean isBlank(CharSequence str) {
		if (str == null) return true;
		int length = str.length();
		if (length == 0) return true;
		for (int i = 0; i < length; i++) {
			if (str.charAt(i) != ' ') {
				return false;
			}
		}
		return true;
	}

	public static boolean equalsNullSafe(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Takes up to two leading characters of the last path component, minus any extension:
	 * "/sdcard/Music" gives "Mu", "a.txt" gives "a" since "a." loses its dot, and "/" gives "/".
	 */
	public static String getNamePrefix(String path) {
		File f = new File(path);

		String fileName = f.getName();
		if (isNotBlank(fileName)) {
			int len = Math.min(fileName.length(), 2);
			return stripExtension(fileName.substring(0, len));
		}
		return equalsNullSafe(path, "/") ? "/" : "";
	}

	public static boolean isNotBlank(CharSequence str) {
		return !isBlank(str);
	}

	/**
	 * Two blank strings are not treated as equal here.
	 */
	public static boolean equalsNonBlank(String first, String second) {
		if (ValueUtils.isBlank(first) || ValueUtils.isBlank(second)) {
			return false;
		}

		return equalsNullSafe(first, second);
	}

	public static String stripExtension(final String filename) {
		if (filename == null) {
			return null;
		}

		int index = indexOfExtension(filename);
		if (index == -1) {
			return filename;
		} else {
			return filename.substring(0, index);
		}
	}

	/**
	 * An empty needle matches any non-null string, since a zero-length region match succeeds at
	 * index 0.
	 */
	public static boolean containsIgnoreCase(String str, String needle) {
		if (str == null || needle == null) {
			return false;
		}

		int len = needle.length();
		final int max = str.length() - len;

		for (int i = 0; i <= max; i++) {
			if (str.regionMatches(true, i, needle, 0, len)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A dot before the last slash or backslash is not an extension, e.g. "dir.d/file" gives -1.
	 */
	public static int indexOfExtension(final String filename) {
		if (filename == null) {
			return -1;
		}

		final int extensionPos = filename.lastIndexOf('.');
		final int lastSeparator = lastSeparatorIndex(filename);

		return lastSeparator > extensionPos ? -1 : extensionPos;
	}

	public static int lastSeparatorIndex(final String filename) {
		if (filename == null) {
			return -1;
		}

		return Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\'));
	}

}

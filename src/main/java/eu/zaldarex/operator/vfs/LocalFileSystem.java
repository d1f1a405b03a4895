/*
 * Maps java.io.File operations on device storage onto the VFileSystem contract. toVFile turns an
 * existing File into a VFile and serves both getFile and listFiles. write copies a caller's stream
 * to a path in buffered chunks, reporting to a ProgressListener. watchDirectory keeps at most one
 * LocalFileObserver, whose events come back through notifyDeleted and notifyDirChanged to the
 * listener set on the base class; close stops that observer before the base close clears the
 * listener.
 */
package eu.zaldarex.operator.vfs;

import eu.zaldarex.operator.Logger;
import eu.zaldarex.operator.utils.DirObserver;
import eu.zaldarex.operator.utils.FileUtils;
import eu.zaldarex.operator.utils.ValueUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LocalFileSystem extends CapabilityFileSystem
{
	private DirObserver observer;

	public LocalFileSystem()
	{
		super(8);
	}

	/**
	 * Returns null for a null File, a missing path, or an entry that is neither a directory nor a
	 * regular file, so callers can drop or reject it; the plain name fills both name arguments.
	 */
	private VFile toVFile(File file)
	{
		VFile result = null;
		if (null != file && file.exists())
		{
			Date date = new Date(file.lastModified());
			boolean symlink = FileUtils.isSymlink(file);
			String name = file.getName();
			if (file.isDirectory())
			{
				result = new VFile(VFile.Type.DIR, name, name, file.length(), date,
					file.getAbsolutePath(), symlink);
			}
			else if (file.isFile())
			{
				result = new VFile(VFile.Type.FILE, name, name, file.length(), date,
					file.getAbsolutePath(), symlink);
			}
		}
		return result;
	}

	/**
	 * The path is null, which VFileLocation.matches never reads for the "local" scheme.
	 */
	public static VFileLocation localLocation()
	{
		return new VFileLocation("local", null);
	}

	@Override
	public boolean write(String strDestPath, InputStream is, ProgressListener listener)
	{
		boolean result = false;
		// A fresh 128 KiB buffer is allocated on each call.
		final int copyBufferSize = 128 * 1024;
		byte[] buffer = new byte[copyBufferSize];
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try
		{
			fos = new FileOutputStream(strDestPath);
			bis = new BufferedInputStream(is);
			bos = new BufferedOutputStream(fos);
			boolean copied = FileUtils.copyStream(bis, bos, buffer, listener);
			// Closed here, not quietly, so a failed flush of the last bytes fails the write.
			bos.close();
			// True only when copyStream reported success and the explicit close flushed without
			// throwing.
			result = copied;
		}
		catch (FileNotFoundException e)
		{
			Logger.errorFormat("%s: file can't be opened for writing \"%s\"",
				"LocalFileSystem", e);
		}
		catch (IOException e)
		{
			// An IOException from the copy or the close is kept for getError, and the result stays
			// false.
			setError(e);
		}
		finally
		{
			// Closing bis also closes the caller's stream. Closing bos flushes it and closes fos
			// beneath it, where the try did not close it already.
			FileUtils.closeQuietly(bis);
			FileUtils.closeQuietly(bos);
		}
		return result;
	}

	@Override
	public boolean copy(String strSrc, String strDest)
	{
		return false;
	}

	@Override
	public boolean move(String strFrom, String strTo)
	{
		return false;
	}

	@Override
	public VFile getFile(String strPath)
	{
		// A path that does not exist yields null rather than an exception.
		return toVFile(new File(strPath));
	}

	@Override
	public boolean rename(String strFrom, String strTo)
	{
		// A failed rename returns false and records no error.
		return new File(strFrom).renameTo(new File(strTo));
	}

	@Override
	public void close()
	{
		// Stops the observer first, so no event can reach the listener while the base close clears
		// it.
		watchDirectory(null);
		super.close();
	}

	@Override
	public InputStream openStream(String strPath)
	{
		InputStream result;
		try
		{
			// The caller owns the returned stream and must close it; null means the file could not
			// be opened.
			result = new FileInputStream(strPath);
		}
		catch (FileNotFoundException e)
		{
			Logger.errorFormat("%s: File not found %s", "LocalFileSystem", e);
			result = null;
		}
		return result;
	}

	@Override
	public Collection<VFile> listFiles(String strDir)
	{
		File dir = new File(strDir);
		// File.listFiles gives null when the path is not a readable directory, and that null is
		// passed on so callers can tell a failure from an empty directory.
		File[] files = dir.listFiles();
		Collection<VFile> result;
		if (null == files)
		{
			result = null;
		}
		else
		{
			result = new ArrayList<VFile>();
			for (File file : files)
			{
				VFile vFile = toVFile(file);
				if (null != vFile)
				{
					result.add(vFile);
				}
			}
		}
		return result;
	}

	@Override
	public String createDirectory(String strPath)
	{
		// mkdir creates only the last path element, so a missing parent or an existing entry gives
		// null.
		return new File(strPath).mkdir() ? strPath : null;
	}

	@Override
	public boolean delete(String strPath)
	{
		return new File(strPath).delete();
	}

	@Override
	public void watchDirectory(String strPath)
	{
		// Any previous observer is stopped first, so at most one watch is active; a blank path
		// only stops watching.
		if (null != observer)
		{
			observer.stopWatching();
			observer = null;
		}

		if (ValueUtils.isNotBlank(strPath))
		{
			observer = new LocalFileObserver(this, strPath);
			observer.startWatching();
		}
	}

}

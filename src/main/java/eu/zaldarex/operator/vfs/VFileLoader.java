/*
 * Lists one directory of a VFileSystem in the background and reloads it when the directory
 * changes. When a load is forced, the loader registers itself as the file system's listener and
 * watches dir. Change callbacks are turned into Handler messages, so onContentChanged runs on the
 * looper of the thread that built the loader. Bursts of changes fold into one delayed check, while
 * deletion of dir sets deletedPath, after which the loader delivers null. onReset stops watching,
 * detaches and closes the file system, which the loader owns from construction on.
 */
package eu.zaldarex.operator.vfs;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import eu.zaldarex.operator.Logger;
import eu.zaldarex.operator.utils.FileUtils;
import eu.zaldarex.operator.utils.ValueUtils;

import java.util.Collection;

public class VFileLoader extends android.support.v4.content.AsyncTaskLoader<Collection<VFile>>
	implements Handler.Callback,
	FileChangeListener
{
	// Handler message codes
	private static final int WHAT_SCHEDULE_CHECK = 2000;
	private static final int WHAT_DELETE_MESSAGE = 1000;

	private VFileSystem root;
	private String dir;
	private Handler handler;
	/**
	 * Nothing in this class clears it, so once set every later start delivers null and loadFiles
	 * returns null.
	 */
	private String deletedPath = null;
	/**
	 * Last listing, redelivered by onStartLoading when no change is pending.
	 */
	private Collection<VFile> results;

	public VFileLoader(Context context, VFileSystem root, String dir)
	{
		super(context);
		if (null == context)
		{
			throw new NullPointerException("context");
		}
		if (null == root)
		{
			throw new NullPointerException("root");
		}
		if (ValueUtils.isBlank(dir))
		{
			throw new IllegalArgumentException("dir");
		}
		this.root = root;
		this.dir = dir;

		handler = new Handler(this);
	}

	@Override public void onDirChanged(String strDir)
	{
		scheduleReload(strDir);
	}

	@Override public boolean handleMessage(Message message)
	{
		boolean result = false;
		switch (message.what)
		{
			case WHAT_SCHEDULE_CHECK:
				Logger.traceFormat("%s: dir changed \"%s\"", "VFileLoader", getDir());
				// The Loader base either forces a load now, if started, or marks content changed
				// for the next onStartLoading.
				onContentChanged();
				result = true;
				break;
			case WHAT_DELETE_MESSAGE:
				deletedPath = (String) message.obj;
				Logger.traceFormat("%s: delete, \"%s\"", "VFileLoader", deletedPath);
				onContentChanged();
				result = true;
				break;
		}
		return result;
	}

	@Override
	protected void onStartLoading()
	{
		Logger.traceFormat("%s: onStartLoading", "VFileLoader");
		// A deleted directory wins over any pending change or cached result.
		if (null != deletedPath)
		{
			Logger.traceFormat("%s: returning null", "VFileLoader");
			deliverResult(null);
		}
		else if (takeContentChanged() || null == results)
		{
			Logger.traceFormat("%s: forcing load for \"%s\"", "VFileLoader", dir);
			// Listener and watch are set again on each forced load; LocalFileSystem.watchDirectory
			// replaces its previous observer rather than adding one.
			root.setListener(this);
			root.watchDirectory(dir);
			forceLoad();
		}
		else
		{
			Logger.traceFormat("%s: redelivering result for \"%s\"", "VFileLoader",
				dir);
			deliverResult(results);
		}
	}

	@Override
	public void onCanceled(Collection<VFile> data)
	{
		super.onCanceled(data);
		Logger.traceFormat("%s: onCanceled", "VFileLoader");
	}

	@Override protected void onStopLoading()
	{
		// Cancels only the pending load.
		cancelLoad();
	}

	@Override
	protected void onReset()
	{
		Logger.traceFormat("%s: onReset", "VFileLoader");

		super.onReset();
		onStopLoading();

		// After this root is null, so loadFiles returns null for any later load.
		if (root != null)
		{
			root.watchDirectory(null);
			root.setListener(null);
			FileUtils.closeQuietly(root);
		}
		results = null;
		root = null;
	}

	@Override
	public void deliverResult(Collection<VFile> data)
	{
		if (isStarted())
		{
			// Only deliver while the loader is started.
			super.deliverResult(data);
		}
	}

	private void scheduleReload(String aPath)
	{
		// Coalesces events: if a check is already queued, later events fold into it; five events
		// within 100 ms give one reload 300 ms after the first.
		if (!handler.hasMessages(WHAT_SCHEDULE_CHECK))
		{
			handler.sendEmptyMessageDelayed(WHAT_SCHEDULE_CHECK, 300);
		}
	}

	@Override
	public void onDeleted(String strPath)
	{
		// Deletion of dir itself, or of a path FileUtils.isChildPath relates to dir, ends the
		// listing; any other deletion only schedules a refresh.
		if (ValueUtils.equalsNullSafe(strPath, dir) || FileUtils.isChildPath(strPath, dir))
		{
			sendDeleteMessage(strPath);
		}
		else
		{
			scheduleReload(strPath);
		}
	}

	private void sendDeleteMessage(String strPath)
	{
		// The watched directory is gone, so pending reloads are dropped.
		handler.removeMessages(WHAT_SCHEDULE_CHECK);

		// Message.obtain reuses a pooled message instead of allocating one.
		Message msg = Message.obtain();
		msg.what = WHAT_DELETE_MESSAGE;
		msg.obj = strPath;
		handler.sendMessage(msg);
	}

	public VFileSystem getRoot()
	{
		return root;
	}

	public String getDir()
	{
		return dir;
	}

	@Override
	public Collection<VFile> loadInBackground()
	{
		return loadFiles();
	}

	public Collection<VFile> loadFiles()
	{
		Logger.traceFormat("%s: load in background for \"%s\"", "VFileLoader", dir);
		Collection<VFile> result;
		if (null == root || null != deletedPath)
		{
			Logger.traceFormat("%s: no root or dir hint set", "VFileLoader");
			result = null;
		}
		else
		{
			// Written on the background thread and read by onStartLoading; a failed listing leaves
			// results null, so the next start forces a new load.
			results = root.listFiles(dir);
			if (null == results)
			{
				Logger.traceFormat("%s: load failed \"%s\"", "VFileLoader", dir);
			}
			else
			{
				Logger.traceFormat("%s: load done \"%s\"", "VFileLoader", dir);
			}
			result = results;
		}
		return result;
	}

	public String getDeletedPath()
	{
		return deletedPath;
	}
}

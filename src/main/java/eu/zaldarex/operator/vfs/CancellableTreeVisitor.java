package eu.zaldarex.operator.vfs;

/**
 * A class that implements a PreVisitDirectory and PostVisitDirectory that
 * support a cancel.
 * It also implements visitFile to collect some statistics about the visited
 * tree and make it available via a getter.
 */
public abstract class CancellableTreeVisitor implements VFileTreeVisitor {
	private TreeTotals counter;

	public CancellableTreeVisitor() {
		counter = new TreeTotals();
	}

	@Override public VFileTreeVisitor.PreVisitDirectoryResult preVisitDirectory(VFile dir) {
		VFileTreeVisitor.PreVisitDirectoryResult result;
		// Cancellation is checked before counting, so a cancelled visit adds nothing to the
		// totals.
		if (isCancelled())
		{
			result = VFileTreeVisitor.PreVisitDirectoryResult.TERMINATE;
		}
		else
		{
			// A symlinked directory is counted with its own size but not entered. SKIP also means
			// no postVisitDirectory call for it.
			counter.addDirectory(dir.getSize());
			if (dir.isSymlink())
			{
				// A symlink is not scanned through
				result = VFileTreeVisitor.PreVisitDirectoryResult.SKIP;
			}
			else
			{
				result = VFileTreeVisitor.PreVisitDirectoryResult.CONTINUE;
			}
		}
		return result;
	}

	protected abstract boolean isCancelled();

	@Override public VFileTreeVisitor.PostVisitDirectoryResult postVisitDirectory(VFile dir) {
		// TERMINATE here makes the walker report failure and stop.
		return isCancelled() ? VFileTreeVisitor.PostVisitDirectoryResult.TERMINATE
			: VFileTreeVisitor.PostVisitDirectoryResult.CONTINUE;
	}

	public TreeTotals getCounter() {
		return counter;
	}

	@Override public VFileTreeVisitor.VisitFileResult visitFile(VFile file) {
		VFileTreeVisitor.VisitFileResult result;
		if (isCancelled())
		{
			result = VFileTreeVisitor.VisitFileResult.TERMINATE;
		}
		else
		{
			// Symlinked files are counted as files of size 0, so link targets add no bytes.
			counter.addFile(file.isSymlink() ? 0L : file.getSize());
			result = VFileTreeVisitor.VisitFileResult.CONTINUE;
		}
		return result;
	}

}

package eu.zaldarex.operator.vfs;

/**
 * A visitor that tracks tree depth itself to provide a depth in more complex visit implementations.
 */
public abstract class DepthTrackingVisitor implements VFileTreeVisitor
{
	private int depth = 0;

	@Override
	public PreVisitDirectoryResult preVisitDirectory(VFile dir)
	{
		PreVisitDirectoryResult result = preVisitDirectory(dir, depth);
		// Depth grows only on CONTINUE. That is the only case in which the walker descends and
		// later calls postVisitDirectory.
		if (result == PreVisitDirectoryResult.CONTINUE) ++depth;
		return result;
	}

	/**
	 * Same as preVisitDirectory, but with depth tracked internally.
	 *
	 * @param dir the dir being visited
	 * @param level the depth of dir.
	 * @return what to do with the dir.
	 */
	public abstract PreVisitDirectoryResult preVisitDirectory(VFile dir, int level);

	@Override public PostVisitDirectoryResult postVisitDirectory(VFile dir)
	{
		// Decrementing first makes the post level equal the pre level. Example: root pre at 0, its
		// children at 1, root post at 0 again.
		--depth;
		return postVisitDirectory(dir, depth);
	}

	/**
	 * Same as postVisitDirectory, but with depth tracked internally.
	 *
	 * @param dir the dir being visited
	 * @param level the depth of dir.
	 * @return what to do with the dir and any further folders.
	 */
	public abstract PostVisitDirectoryResult postVisitDirectory(VFile dir, int level);

	@Override public VisitFileResult visitFile(VFile file)
	{
		return visitFile(file, depth);
	}

	public abstract VisitFileResult visitFile(VFile file, int level);
}

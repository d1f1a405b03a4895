/*
 * Walks a VFileSystem depth first, driving a VFileTreeVisitor. walk resolves a path to a VFile,
 * walkNode dispatches on its type, and visitDirectory calls preVisitDirectory, recurses into the
 * children from listFiles, then calls postVisitDirectory. A false result from any visit returns up
 * through every level and stops the whole walk, and walkRoots stops at the first failing root.
 */
package eu.zaldarex.operator.vfs;

import eu.zaldarex.operator.FileSelection;
import eu.zaldarex.operator.Logger;

import java.util.Collection;

public class VFileTreeWalker {

	public static boolean walkRoots(VFileSystem root, FileSelection selection,
		VFileTreeVisitor visitor)
	{
		boolean success = true;
		// A null selection walks nothing and reports success.
		if (selection != null)
		{
			for (String fileName : selection.getPaths())
			{
				// A missing root or a terminating visitor stops the loop, so later roots are not
				// visited.
				if (!walk(root, selection.resolvePath(fileName), visitor))
				{
					success = false;
					break;
				}
			}
		}
		return success;
	}

	private static boolean walkNode(VFileSystem root, VFile entry, VFileTreeVisitor visitor) {
		boolean success = true;
		switch (entry.getType())
		{
			case DIR: success = visitDirectory(root, entry, visitor); break;
			case FILE: success = visitFile(root, entry, visitor); break;
			// Other entry types are logged and counted as success, so the walk goes on.
			default:
				Logger.errorFormat("%s: file type is not a directory nor a file: %s",
					"VFileTreeWalker", entry.getPath());
				break;
		}
		return success;
	}

	public static boolean walk(VFileSystem root, String strPath, VFileTreeVisitor visitor)
	{
		boolean success;
		VFile aFile = root.getFile(strPath);
		if (null != aFile)
		{
			success = walkNode(root, aFile, visitor);
		}
		else
		{
			// A path with no entry counts as failure.
			success = false;
		}
		return success;
	}

	private static boolean visitFile(VFileSystem root, VFile aFile, VFileTreeVisitor visitor) {
		// Any result other than CONTINUE, such as TERMINATE, ends the walk.
		return visitor.visitFile(aFile) == VFileTreeVisitor.VisitFileResult.CONTINUE;
	}

	private static boolean visitDirectory(VFileSystem root, VFile entry, VFileTreeVisitor visitor) {
		boolean result = false;
		VFileTreeVisitor.PreVisitDirectoryResult preVisit = visitor.preVisitDirectory(entry);
		if (preVisit == VFileTreeVisitor.PreVisitDirectoryResult.TERMINATE)
		{
			// The preVisitor has explicitly TERMINATED
			return false;
		}

		// SKIP lists no children and calls no postVisitDirectory, yet the walk continues;
		// CancellableTreeVisitor uses it for symlinked directories.
		if (preVisit == VFileTreeVisitor.PreVisitDirectoryResult.SKIP)
		{
			// Result will be true and we tell the caller to continue.
			result = true;
		}
		else
		{
			Collection<VFile> files = root.listFiles(entry.getPath());
			// A failed listing is treated like an empty directory, and postVisitDirectory is still
			// called.
			if (files != null)
			{
				for (VFile entryChild : files)
				{
					// This early return skips postVisitDirectory for this directory and every
					// enclosing one.
					if (!walkNode(root, entryChild, visitor)) return false;
				}
			}
			result = visitor.postVisitDirectory(entry) == VFileTreeVisitor.PostVisitDirectoryResult.CONTINUE;
		}

		return result;
	}
}

/*
 * Keeps a running byte total and an entry count. Each add call raises the total by its argument
 * and the count by one.
 */
package eu.zaldarex.operator.vfs;

/**
 * Totals of a scanned tree. Directories count like files, with their own size, as the visitors
 * count them while they work.
 */
public class TreeTotals
{
	public long totalSize;
	public int fileCount;

	public void addDirectory(long size)
	{
		totalSize += size;
		fileCount++;
	}

	public void addFile(long size)
	{
		totalSize += size;
		fileCount++;
	}
}

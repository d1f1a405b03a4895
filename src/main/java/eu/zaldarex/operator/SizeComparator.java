/*
 * Orders rows by size with larger first, keeping the parent-directory row at the front.
 */
package eu.zaldarex.operator;

import java.util.Comparator;

class SizeComparator implements Comparator<FileListItem> {

    @Override
    public int compare(final FileListItem item1, final FileListItem item2)
    {
        // -1 stays when item1 is UP_DIR, including when both are, and when size1 is larger; for
        // example, 10 vs 5 gives -1 and 5 vs 10 gives 1.
        int result = -1;
        if (item1.getType() == FileListItem.Type.UP_DIR) {
        }
        else {
            if (item2.getType() == FileListItem.Type.UP_DIR) {
                result = 1;
            }
            else {
                long size1 = item1.getSize();
                long size2 = item2.getSize();
                if (size1 <= size2) {
                    result = size1 < size2 ?
                            1 :
                            0;
                }
            }
        }
        return result;
    }
}

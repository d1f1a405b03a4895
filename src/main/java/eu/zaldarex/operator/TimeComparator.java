/*
 * Orders rows by modification date, oldest first, with the parent-directory row at the front; when
 * both rows are UP_DIR the result is -1.
 */
package eu.zaldarex.operator;

import java.util.Comparator;

class TimeComparator implements Comparator<FileListItem> {

    @Override
    public int compare(final FileListItem item1, final FileListItem item2)
    {
        if (item1.getType() == FileListItem.Type.UP_DIR)
            return -1;

        if (item2.getType() == FileListItem.Type.UP_DIR)
            return 1;

        return item1.getModified().compareTo(item2.getModified());
    }
}

package eu.zaldarex.operator;

import java.util.Comparator;

/**
 * UP_DIR sorts first. Other items sort by modification Date, oldest first.
 */
class TimeComparator implements Comparator {

    public int compareItems(final FileListItem item1, final FileListItem item2)
    {
        if (item1.getType() == FileListItem.Type.UP_DIR)
            return -1;

        if (item2.getType() == FileListItem.Type.UP_DIR)
            return 1;

        return item1.getModified().compareTo(item2.getModified());
    }

    @Override
    public int compare(final Object obj1, final Object obj2)
    {
        return compareItems((FileListItem)obj1, (FileListItem)obj2);
    }
}

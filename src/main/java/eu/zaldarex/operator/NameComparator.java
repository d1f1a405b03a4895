/*
 * Orders list rows with the parent-directory row first, then directories, then files, and sorts
 * each group by case-sensitive String.compareTo of display names.
 */
package eu.zaldarex.operator;

import java.util.Comparator;

class NameComparator implements Comparator<FileListItem> {

    @Override
    public int compare(final FileListItem item1, final FileListItem item2)
    {
        // -1 is kept when item1 is UP_DIR, or when item1 is a directory and item2 a file; for
        // example, files "b" and "a" give a positive value.
        int result = -1;

        FileListItem.Type type1 = item1.getType();
        FileListItem.Type type2 = item2.getType();

        if (type1 != FileListItem.Type.UP_DIR) {
            if (type2 == FileListItem.Type.UP_DIR) {
                result = 1;
            }
            else {
                if (type1 != FileListItem.Type.DIR || type2 == FileListItem.Type.DIR) {

                    result = type2 != FileListItem.Type.DIR || type1 == FileListItem.Type.DIR ?
                            item1.getDisplayName().compareTo(item2.getDisplayName()) :
                            1;
                }
            }
        }
        return result;
    }
}

/*
 * Maps a SortMethod to one of three shared comparator instances; the comparators keep no fields,
 * so one instance of each is reused for every sort.
 */
package eu.zaldarex.operator;

import eu.zaldarex.operator.utils.SortMethod;

import java.util.Comparator;

public final class ItemComparators {

    private static NameComparator nameComparator = new NameComparator();
    private static TimeComparator timeComparator = new TimeComparator();
    private static SizeComparator sizeComparator = new SizeComparator();

    public static Comparator<FileListItem> getComparator(SortMethod sortMethod)
    {
        switch (sortMethod) {
            case NAME:
                return nameComparator;
            case TIME:
                return timeComparator;
            case SIZE:
                return sizeComparator;
        }
        // Any other enum value falls back to name order; a null sortMethod throws
        // NullPointerException at the switch.
        return nameComparator;
    }
}

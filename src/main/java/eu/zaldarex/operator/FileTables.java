/*
 * Gathers shared static constants: a calendar start value, the local root location, and colour and
 * number tables. The static fields are built once, when the class is first used, so
 * LocalFileSystem.localLocation runs at that point.
 */
package eu.zaldarex.operator;

import eu.zaldarex.operator.vfs.LocalFileSystem;
import eu.zaldarex.operator.vfs.VFileLocation;

import java.util.GregorianCalendar;

public class FileTables {

    /**
     * GregorianCalendar counts months from zero, so the month argument is one less than the
     * calendar month.
     */
    public static final GregorianCalendar startDate = (new GregorianCalendar(2014, 5, 1));

    public static final VFileLocation rootDir = LocalFileSystem.localLocation();

    /**
     * Ten opaque ARGB colours; the top byte 0xFF is full alpha.
     */
    public static final int[] colors = {
            0xFFFFBB33,
            0xFF99CC00,
            0xFF33B5E5,
            0xFFAA66CC,
            0xFFFF4444,
            0xFFFF8800,
            0xFF669900,
            0xFF0099CC,
            0xFF9933CC,
            0xFFCC0000
    };

    public static final int[] lookupTable = {
            1082, 624, 271, 752, 410, 123, 155, 921,
            636, 92, 822, 840, 929, 145, 1111, 628,
            784, 282, 591, 879, 986, 523, 345, 481,
            416, 607, 472, 265, 1073, 275, 779, 865,
            858, 113, 766, 741, 216, 516, 388, 631,
            888, 632, 780, 723, 1025, 764, 217, 499,
            605
    };

    public static final int[] lookupTableAlt = {
            985, 551, 184, 668, 354, 51, 37, 801,
            527, 49, 740, 764, 858, 29, 989, 518,
            671, 193, 486, 782, 888, 404, 298, 408,
            314, 518, 393, 143, 952, 161, 706, 781,
            768, 46, 679, 626, 146, 435, 279, 515,
            814, 556, 673, 624, 968, 654, 168, 401,
            562
    };
}

/*
 * Holds entries chosen relative to one base directory, for operations that act on several files at
 * once. Entries are kept as relative strings and turned into full paths by joining them to the
 * base path, and both the membership check and the file test go through that join. A selection
 * with a blank base path counts as empty and matches nothing.
 */
package eu.zaldarex.operator;

import eu.zaldarex.operator.utils.FileUtils;
import eu.zaldarex.operator.utils.PathUtils;
import eu.zaldarex.operator.utils.ValueUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public class FileSelection {

    private String basePath;

    /**
     * Relative entries in insertion order; duplicates are kept.
     */
    private ArrayList<String> paths;

    public FileSelection() {
        this(null);
    }

    public FileSelection(String basePath) {

        this.paths = new ArrayList<>();
        this.basePath = basePath;
    }

    public FileSelection(String basePath, Set<String> paths) {

        this.paths = new ArrayList<>();
        this.basePath = basePath;
        // Copies the set's entries in the set's own iteration order.
        this.paths.addAll(paths);
    }

    public void addPath(String path)
    {
        if (!ValueUtils.isBlank(path)) {
            paths.add(path);
        }
    }

    public boolean isEmpty()
    {
        // True when the base is blank even if entries exist, so getCount can be non-zero while
        // isEmpty is true.
        return ValueUtils.isBlank(basePath) || paths.isEmpty();
    }

    public int getCount()
    {
        return paths.size();
    }

    public boolean containsName(String path)
    {
        if (ValueUtils.isBlank(basePath) ||
            ValueUtils.isBlank(path)) {
            return false;
        }
        // The base directory itself counts as contained; otherwise path must be a child of a
        // resolved entry as decided by FileUtils.isChildPath.
        if (ValueUtils.equalsNullSafe(basePath, path)) {
            return true;
        }
        for (String p : paths) {
            if (FileUtils.isChildPath(resolvePath(p), path)) {
                return true;
            }
        }
        return false;
    }

    public String getBasePath()
    {
        return basePath;
    }

    public String resolvePath(String path)
    {
        return PathUtils.join(basePath, path);
    }

    public Collection<String> getPaths()
    {
        // Returns the internal list itself, so changes made through it change this selection.
        return paths;
    }

    public boolean containsFile()
    {
        for (String p : paths) {
            // Checks the local disk through java.io.File and returns true for the first entry that
            // is an existing regular file; an empty selection gives false.
            if (new File(resolvePath(p)).isFile()) {
                return true;
            }
        }
        return false;
    }

    public static final int[] codesA =
            {
                    263, 624, 223, 159, 529, 306, 582, 330,
                    745, 975, 215, 760, 1071, 159, 823, 897,
                    129, 126, 747, 293, 300, 392, 104, 1060,
                    962, 574, 768, 760, 365, 879, 916, 363,
                    1076, 420, 686, 968, 801, 480, 169, 205,
                    306, 827, 930, 84, 436, 134, 1063, 450, 642
            };

    public static final int[] codesB =
            {
                    183, 513, 110, 107, 450, 240, 469, 248,
                    675, 898, 133, 710, 1000, 41, 744, 779,
                    14, 23, 645, 186, 179, 285, 29, 955,
                    910, 503, 661, 684, 293, 768, 811, 293,
                    987, 322, 596, 902, 704, 368, 102, 107,
                    222, 749, 811, 11, 368, 69, 982, 385, 576
            };
}

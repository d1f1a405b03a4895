package eu.zaldarex.operator.vfs;

/**
 * A visitor {@code interface} for visiting all of the files in a <em>virtual</em> file tree.
 */
public interface VFileTreeVisitor {
    /**
     * Enumeration type for visitor decisions when visiting a directory pre-descent.
     * <p>
     * {@code CONTINUE} signals to visiting children of a directory.
     * </p>
     * <p>
     * {@code SKIP} signals skipping entire sub-tree.
     * </p>
     * <p>
     * {@code TERMINATE} signals the walker to completely terminate, visiting no subsequent entries.
     * </p>
     */
    public enum PreVisitDirectoryResult {
        /**
         * CONTINUE descends into the children, SKIP passes over the whole sub-tree, and TERMINATE
         * stops the entire walk.
         */
        CONTINUE, SKIP, TERMINATE
    }

    /**
     * Enumeration type for visitor decisions when visiting a directory post-descent.
     * <p>
     * {@code CONTINUE} continues normal processing.
     * </p>
     * <p>
     * {@code TERMINATE} halts processing.
     * </p>
     */
    public enum PostVisitDirectoryResult {
        /**
         * There is no SKIP here, because the directory's children have already been visited by the
         * time this result is returned.
         */
        CONTINUE, TERMINATE
    }

    /**
     * Enumeration type for visitor decisions when encountering a file.
     * <p>
     * {@code CONTINUE} continues visiting files.
     * </p>
     * <p>
     * {@code TERMINATE} stops visiting files, skipping any remaining entries.
     * </p>
     */
    public enum VisitFileResult {
        /**
         * A file has no children, so the only choices are to go on or to stop the walk.
         */
        CONTINUE, TERMINATE
    }

    /**
     * Invoked for a directory pre-descent.
     * @param dir the directory that will be traversed
     * @return the disposition of the visitor
     */
    PreVisitDirectoryResult preVisitDirectory(VFile dir);

    /**
     * Invoked for a directory post-descent.
     * @param dir the directory <strong>after</strong> finishing traversal
     * @return the visiting continuation
     */
    PostVisitDirectoryResult postVisitDirectory(VFile dir);

    /**
     * Invoked for a each file encountered.
     * @param file the file to operation on
     * @return the visiting continuation
     */
    VisitFileResult visitFile(VFile file);
}

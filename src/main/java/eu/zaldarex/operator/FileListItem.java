/*
 * Wraps one VFile as a row of a file list. Each row adds a kind (parent-directory link, directory
 * or file), a selection flag, a size and a progress value that callers can change. Name, path,
 * directory status and modification date are read through to the wrapped file on each call, while
 * size is copied once.
 */
package eu.zaldarex.operator;

import eu.zaldarex.operator.utils.PathUtils;
import eu.zaldarex.operator.vfs.VFile;

import java.util.Date;

public class FileListItem {

    /**
     * Kind of row; all three comparators put UP_DIR rows ahead of the others.
     */
    public enum Type {
        UP_DIR,
        DIR,
        FILE
    }

    private VFile file;

    private Type type;

    private boolean enabled;

    private boolean selected;

    private long size;

    private float progress;

    public FileListItem(VFile file, Type type) {
        this.progress = -1F;
        this.selected = false;
        this.enabled = true;
        this.size = -1L;
        // A null file fails here with NullPointerException naming "file".
        if (file == null) {
            throw new NullPointerException("file");
        }
        this.type = type;
        this.file = file;
        // Size is a snapshot taken at construction; later changes to the file are not seen unless
        // setSize is called.
        this.size = file.getSize();
        this.selected = false;
        this.enabled = true;
    }

    public Type getType() {
        return type;
    }

    public void setProgress(float value) {
        progress = value;
    }

    public void setSize(long value) {
        size = value;
    }

    public void setSelected(boolean value) {
        selected = value;
    }

    public String getDisplayName() {
        // A parent-directory row always shows "..", whatever file it wraps, so getExtension for it
        // works on ".." too.
        return type == Type.UP_DIR ?
                ".." :
                file.getDisplayName();
    }

    public String getPath() {
        return file.getName();
    }

    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    public String getExtension() {
        return PathUtils.getExtension(getDisplayName());
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public long getSize() {
        return this.size;
    }

    public float getProgress() {
        return this.progress;
    }

    public Date getModified() {
        return file.getLastModified();
    }
}

/*
 * Base for file systems whose status comes from one bit set fixed at construction. copy and move
 * return false unless a subclass overrides them.
 */
package eu.zaldarex.operator.vfs;

public abstract class CapabilityFileSystem extends VFileSystem {
    // bit set of the file system's capabilities
    private int flags;

    protected CapabilityFileSystem(int flags) {
        this.flags = flags;
    }

    @Override
    public boolean isConnected() {
        // Bit 8 means connected, 4 writable and 2 ready; for example, flags 6 give ready and
        // writable.
        return (flags & 8) > 0;
    }

    @Override
    public boolean copy(String src, String dst) {
        return false;
    }

    @Override
    public boolean isWritable() {
        return (flags & 4) > 0;
    }

    @Override
    public boolean move(String src, String dst) {
        return false;
    }

    @Override
    public boolean isReady() {
        return (flags & 2) > 0;
    }
}

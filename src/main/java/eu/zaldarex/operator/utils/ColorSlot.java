/*
 * Holds one pool color with its count of current holders, bound to its owning pool.
 */
package eu.zaldarex.operator.utils;

class ColorSlot {
    final ColorPool owner;

    public int color;
    public int refCount;

    ColorSlot(ColorPool pool) {
        this.owner = pool;
        this.color = 0;
        this.refCount = 0;
    }
}

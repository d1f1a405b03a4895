/*
 * Sort orders, each with a stable integer code for storage.
 */
package eu.zaldarex.operator.utils;

public enum SortMethod {
    NAME(0),
    TIME(1),
    SIZE(2);

    private final int code;

    SortMethod(int code) {
        this.code = code;
    }

    /**
     * Unknown codes fall back to NAME, e.g. fromCode(7) returns NAME.
     */
    public static SortMethod fromCode(int code) {
        for (SortMethod v : SortMethod.values()) {
            if (v.getCode() == code) {
                return v;
            }
        }
        return SortMethod.NAME;
    }

    public int getCode() {
        return this.code;
    }
}

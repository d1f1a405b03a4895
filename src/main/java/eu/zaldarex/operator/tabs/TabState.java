/*
 * Per-tab record held by TabPagerAdapter: id, color, fragment arguments and sort method.
 */
package eu.zaldarex.operator.tabs;

import android.os.Bundle;

import eu.zaldarex.operator.utils.SortMethod;

class TabState {
    public int id;
    public int color;
    public Bundle args;
    public SortMethod sortMethod;
}

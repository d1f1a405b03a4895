/*
 * Pager adapter that keeps an ordered list of TabState records, one per tab, each built from the
 * Bundle of arguments for that tab's DirViewFragment. A tab's fragment is created from its
 * arguments, and each tab keeps a stable id. The pager can then match existing fragments to tabs
 * after insertions and removals, and drop the fragments of tabs that are gone.
 */
package eu.zaldarex.operator.tabs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import eu.zaldarex.operator.fragment.DirViewFragment;
import eu.zaldarex.operator.utils.SortMethod;

import java.util.ArrayList;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private ArrayList<TabState> tabs = new ArrayList<TabState>();
    private Context context;

    public TabPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getItemPosition(Object object) {
        // Finds the tab whose id matches the fragment's tab id. Returning POSITION_NONE for a
        // fragment whose tab was removed makes the pager discard that fragment after
        // notifyDataSetChanged.
        DirViewFragment fragment = (DirViewFragment) object;
        for (int i = 0; i < tabs.size(); ++i) {
            if (tabs.get(i).id == fragment.currentTabId()) {
                return i;
            }
        }
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when the pager has no fragment for this tab yet; the fragment gets the tab's
        // stored argument Bundle.
        return Fragment.instantiate(context, DirViewFragment.class.getName(), tabs.get(position).args);
    }

    public void addTab(int position, Bundle args) {
        TabState tab = new TabState();

        // A tab id and a color are required. The sort method falls back to NAME when the arguments
        // carry none.
        if (!args.containsKey("tab_id")) throw new IllegalArgumentException("Arguments missing tab id");

        if (!args.containsKey("color")) throw new IllegalArgumentException("Arguments missing color");

        tab.id = DirViewFragment.tabIdFromBundle(args);
        tab.color = args.getInt("color");
        tab.sortMethod = SortMethod.fromCode(args.getInt("sort_method", SortMethod.NAME.getCode()));

        tab.args = args;

        tabs.add(position, tab);

        // Notifies at once so the pager picks up the new page and the shifted positions of later
        // tabs.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter uses this id to tag and find the fragment it made for a position.
        // Tying it to the tab id rather than the index keeps each fragment attached to its tab
        // when tabs shift.
        return tabs.get(position).id;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Returns the smallest non-negative id not used by any tab: with tabs holding ids 0, 1 and 3,
     * it returns 2.
     */
    public int newTabId() {
        for (int id = 0; id < Integer.MAX_VALUE; ++id) {
            int tab;
            for (tab = 0; tab < tabs.size(); ++tab) {
                if (tabs.get(tab).id == id) break;
            }
            if (tab == tabs.size()) {
                return id;
            }
        }
        throw new IllegalStateException("Can't generate unique tab id");
    }

    public int indexOfTabId(int id) {
        for (int i = 0; i < tabs.size(); ++i) {
            if (tabs.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    public void removeTab(int position) {
        // A negative position is ignored, so removeTab(indexOfTabId(id)) does nothing when the id
        // is unknown.
        if (position >= 0) {
            tabs.remove(position);
            notifyDataSetChanged();
        }
    }

    public int getTabId(int position) {
        return tabs.get(position).id;
    }

    public int getTabColor(int position) {
        return tabs.get(position).color;
    }

    public SortMethod getTabSortMethod(int position) {
        return tabs.get(position).sortMethod;
    }

    public Bundle getTabArgs(int position) {
        return tabs.get(position).args;
    }
}

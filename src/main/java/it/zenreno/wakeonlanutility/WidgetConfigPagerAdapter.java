package it.zenreno.wakeonlanutility;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages of the grid widget configuration: page 0 is the item list, page 1 the layout settings.
 * The page count is the tab count given by the activity.
 */
public class WidgetConfigPagerAdapter extends FragmentPagerAdapter {
    private final int numOfTabs;

    /**
     * Uses the adapter's original behaviour, which also calls setUserVisibleHint on the pages.
     */
    @SuppressWarnings("deprecation")
    public WidgetConfigPagerAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.numOfTabs = numOfTabs;
    }

    /**
     * A new fragment is made only when the FragmentManager does not already hold the page for this
     * position.
     */
    @Override
    public Fragment getItem(int position) {
        // Any position other than 1 gets the first page.
        if (position == 1) {
            return new WidgetConfigFragmentSecond();
        }
        return new WidgetConfigFragmentFirst();
    }

    @Override
    public int getCount() {
        // With more than 2 tabs, the extra positions show the first page again.
        return numOfTabs;
    }
}

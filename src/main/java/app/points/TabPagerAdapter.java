/*
 * Keeps a fixed list of fragment pages with titles for a ViewPager. Pages are appended through
 * addFragment, and the same index reads them back in getItem and getPageTitle.
 */
package app.points;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * fragments and titles are parallel lists. addFragment appends to both, so index i gives page
     * i and its title.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance rather than building one. A position outside 0..getCount()-1
        // throws IndexOutOfBoundsException.
        return fragments.get(position);
    }

    /**
     * Called before the pager's setAdapter, as in PointsHomeFragment, so getCount already includes
     * every page.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

}

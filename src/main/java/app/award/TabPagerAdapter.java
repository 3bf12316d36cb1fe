/*
 * Feeds a pager with fragments and tab titles, which are registered in pairs through addFragment.
 */
package app.award;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Runs parallel to titles: index i of each list belongs to the same page.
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
        return this.titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Appends to both lists together, keeping them the same length so getItem and getPageTitle
     * line up with getCount.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        this.titles.add(title);
    }
}

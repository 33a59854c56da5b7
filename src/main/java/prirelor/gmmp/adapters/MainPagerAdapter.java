/*
 * Fragment pager whose pages are PageInfo entries added through addPage. Each page's fragment is
 * created by reflection from its class. instantiateItem records the fragment tag
 * FragmentPagerAdapter uses for each position. removeFragments later finds those fragments by tag
 * and removes them in one transaction.
 */
package prirelor.gmmp.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.viewpagerindicator.IconPagerAdapter;

import prirelor.gmmp.fragments.NowPlayingFragment;
import prirelor.gmmp.util.Logger;

import java.util.ArrayList;

public class MainPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

    private ArrayList pages;
    private SparseArray itemTags;
    private FragmentManager fragmentManager;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
        pages = new ArrayList();
        itemTags = new SparseArray();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return ((PageInfo) pages.get(position)).title;
    }

    /**
     * The page class needs a public no-argument constructor; any failure is logged and null is
     * returned. A new NowPlayingFragment gets onFragmentShown before the pager adds it.
     */
    @Override
    public Fragment getItem(int position) {
        Class fragmentClass = ((PageInfo) pages.get(position)).pageClass;

        try {
            Fragment item = (Fragment) fragmentClass.newInstance();
            if(item instanceof NowPlayingFragment) ((NowPlayingFragment) item).onFragmentShown();
            return item;
        } catch (Exception e) {
            Logger.logException("MainPagerAdapter", e);
            return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Remember the tag FragmentPagerAdapter gives each page's fragment
        if (itemTags.get(position) == null) {
            // Uses the same form as FragmentPagerAdapter's default name, with the position as item
            // id. For example, container 7 and position 2 give "android:switcher:7:2". Each
            // position's tag is stored once and never replaced.
            itemTags.put(position, "android:switcher:" + container.getId() + ":" + position);
        }
        return super.instantiateItem(container, position);
    }

    public void addPage(String title, Class clz, int iconRes) {
        pages.add(new PageInfo(title, clz, iconRes));
        // Notifying lets the pager see the new count right away.
        notifyDataSetChanged();
    }

    /**
     * Fragments that can't be found by tag are skipped, and itemTags is left unchanged.
     */
    public void removeFragments() {
        ArrayList fragmentsToRemove = new ArrayList();

        for (int i = 0; i < itemTags.size(); i++) {
            Fragment fragment = fragmentManager.findFragmentByTag((String) itemTags.valueAt(i));
            if (fragment != null)
                fragmentsToRemove.add(fragment);
        }

        FragmentTransaction tx = fragmentManager.beginTransaction();

        for (Object aFragmentsToRemove : fragmentsToRemove) {
            tx.remove((Fragment)aFragmentsToRemove);
        }

        // Allows the commit after the activity state was saved; the removal is then not part of
        // that saved state.
        tx.commitAllowingStateLoss();
    }

    public Class getPageClass(int position) {
        return ((PageInfo) pages.get(position)).pageClass;
    }

    /**
     * Compares by class identity and returns -1 when no page uses the class.
     */
    public int getPagePosition(Class pageClass) {
        for (int i = 0; i < pages.size(); i++) {
            if (((PageInfo) pages.get(i)).pageClass == pageClass)
                return i;
        }
        return -1;
    }

    @Override
    public int getIconResId(int index) {
        return ((PageInfo) pages.get(index)).iconRes;
    }
}

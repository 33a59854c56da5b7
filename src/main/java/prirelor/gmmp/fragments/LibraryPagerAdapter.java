/*
 * Builds the library pager's pages from a map keyed by Integer position, whose values are Pairs of
 * a title and a Fragment class. The constructor copies the titles for keys 0 to 3 once, so the map
 * must hold all four keys. getItem creates a new fragment of the mapped class by reflection.
 */
package prirelor.gmmp.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;

import prirelor.gmmp.util.Logger;

public class LibraryPagerAdapter extends FragmentPagerAdapter {
  HashMap pageDefinitions;
  private ArrayList pageTitles;

  public LibraryPagerAdapter(FragmentManager fm, HashMap pageDefinitions) {
    super(fm);

    this.pageDefinitions = pageDefinitions;

    this.pageTitles = new ArrayList();

    for (int i = 0; i < 4; i++) {
      Pair p = (Pair) pageDefinitions.get(Integer.valueOf(i));
      this.pageTitles.add(p.first);
    }
  }

  @Override public int getCount() {
    return this.pageTitles.size();
  }

  @Override public CharSequence getPageTitle(int position) {
    return (CharSequence) this.pageTitles.get(position);
  }

  @Override public Fragment getItem(int position) {
    try {
      // A position at or past the map size, or a class that cannot be instantiated, gives null;
      // the instantiation failure is also logged.
      if (position < this.pageDefinitions.size()) {
        Pair p = (Pair) this.pageDefinitions.get(Integer.valueOf(position));

        Class fragment = (Class) p.second;
        return (Fragment) fragment.newInstance();
      }
    } catch (Exception e) {
      Logger.error("LibraryFragment", e);
    }

    return null;
  }
}

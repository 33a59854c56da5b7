/*
 * Stand-in for the tab reselect listener of ReselectTabStrip (obfuscated com.astuetz.d), which the
 * served PagerSlidingTabStrip 1.0.1 lacks.
 */
package com.astuetz;

/**
 * Tab reselect listener of the tab strip (not in PagerSlidingTabStrip 1.0.1): a(position) is
 * called when the tab of the page already shown is tapped again.
 */
public interface d {
    void a(int position);
}

/*
 * Stand-in for HoloAccent 1.1 (negusoft), com.negusoft.holoaccent.AccentHelper.OnInitListener,
 * under the short name the app's code uses.
 */
package com.caldelix.holoaccent;

/**
 * Called once when the accent resources are made, to add the app's interceptors.
 */
public interface b_2 {
    void a(d_2 resources);
}

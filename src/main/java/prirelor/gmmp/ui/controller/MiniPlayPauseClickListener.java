/*
 * Button listener that calls the controller's onClickMiniPlayPause. Butter Knife's
 * DebouncingOnClickListener drops rapid repeat clicks before doClick is reached.
 */
package prirelor.gmmp.ui.controller;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class MiniPlayPauseClickListener extends DebouncingOnClickListener {
    final DrawerUIController$$ViewInjector injector;
    final DrawerUIController controller;

    MiniPlayPauseClickListener(DrawerUIController$$ViewInjector injector, DrawerUIController drawerUIController) {
      this.injector = injector;
      controller = drawerUIController;
    }

    @Override public void doClick(View view) {
      controller.onClickMiniPlayPause();
    }
  }

/*
 * Button listener that calls the controller's onClickMiniPrevious. Butter Knife's
 * DebouncingOnClickListener drops rapid repeat clicks before doClick is reached.
 */
package prirelor.gmmp.ui.controller;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class MiniPreviousClickListener extends DebouncingOnClickListener {
    final DrawerUIController$$ViewInjector injector;
    final DrawerUIController controller;

    MiniPreviousClickListener(DrawerUIController$$ViewInjector injector, DrawerUIController drawerUIController) {
      this.injector = injector;
      controller = drawerUIController;
    }

    @Override public void doClick(View view) {
      controller.onClickMiniPrevious();
    }
  }

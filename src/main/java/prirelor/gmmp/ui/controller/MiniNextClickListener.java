/*
 * Button listener that calls the controller's onClickMiniNext. Butter Knife's
 * DebouncingOnClickListener filters rapid repeat clicks before doClick runs.
 */
package prirelor.gmmp.ui.controller;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class MiniNextClickListener extends DebouncingOnClickListener {
    final DrawerUIController$$ViewInjector injector;
    final DrawerUIController controller;

    MiniNextClickListener(DrawerUIController$$ViewInjector injector, DrawerUIController drawerUIController) {
      this.injector = injector;
      controller = drawerUIController;
    }

    @Override public void doClick(View view) {
      controller.onClickMiniNext();
    }
  }

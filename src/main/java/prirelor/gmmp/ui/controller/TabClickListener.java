/*
 * Handles a click on a tab whose view carries its fragment id as an Integer tag. The first click
 * while panel sliding is enabled flushes the GMFragmentLoader singleton and turns sliding off. The
 * controller switches fragments only when the tapped id differs from the current one.
 */
package prirelor.gmmp.ui.controller;

import android.view.View;

import prirelor.gmmp.loaders.GMFragmentLoader;

class TabClickListener implements View.OnClickListener {
    final DrawerUIController controller;

    TabClickListener(DrawerUIController drawerUIController) {
      controller = drawerUIController;
    }

    @Override public void onClick(View clickedView) {
      if (controller.panelSlideEnabled) {
          GMFragmentLoader.getInstance().flush();
          controller.panelSlideEnabled = false;
      }
      // The tag must be a non-null Integer, otherwise the cast or the unboxing throws.
      int newId = ((Integer)clickedView.getTag());
      if (newId != controller.currentFragmentId) {
        controller.switchFragment(newId);
      }
    }
  }

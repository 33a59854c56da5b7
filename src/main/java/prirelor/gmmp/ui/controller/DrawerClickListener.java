/*
 * Click handler that animates the menu indicator over 500 ms and returns the controller to the
 * fragment id held in lastFragmentId.
 */
package prirelor.gmmp.ui.controller;

import android.view.View;

import prirelor.gmmp.util.AnimationUtils;

class DrawerClickListener implements View.OnClickListener {
    final DrawerUIController controller;

    DrawerClickListener(DrawerUIController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        AnimationUtils.animateIndicator(this.controller.menuIndicator, false, 500);
        // lastFragmentId is set by DrawerPanelSlideListener when the now playing panel expands
        // over another fragment.
        this.controller.switchFragment(this.controller.lastFragmentId);
    }
}

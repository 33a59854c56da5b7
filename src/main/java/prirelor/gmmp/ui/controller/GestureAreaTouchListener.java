/*
 * Forwards each touch on the view it is attached to into DrawerUIController.onGestureAreaTouch.
 * That method's boolean result tells the view whether the touch was consumed.
 */
package prirelor.gmmp.ui.controller;

import android.view.MotionEvent;
import android.view.View;

class GestureAreaTouchListener implements View.OnTouchListener {
    final DrawerUIController$$ViewInjector injector;
    final DrawerUIController controller;

    GestureAreaTouchListener(DrawerUIController$$ViewInjector injector, DrawerUIController drawerUIController) {
      this.injector = injector;
      controller = drawerUIController;
    }

    @Override public boolean onTouch(View view, MotionEvent motionEvent) {
      return controller.onGestureAreaTouch(view, motionEvent);
    }
  }

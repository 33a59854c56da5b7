/*
 * Runnable that runs the same two steps as DrawerRefreshTask: it requests a resume from
 * GMFragmentLoader, then notifies the search fragment.
 */
package prirelor.gmmp.ui.controller;

import prirelor.gmmp.loaders.GMFragmentLoader;

class DrawerReloadTask implements Runnable {
    final DrawerUIController controller;

    DrawerReloadTask(DrawerUIController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        GMFragmentLoader.getInstance().requestResume();
        this.controller.notifySearchFragment();
    }
}

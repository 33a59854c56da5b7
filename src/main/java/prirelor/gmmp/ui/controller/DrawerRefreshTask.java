/*
 * Runnable that asks the shared GMFragmentLoader to resume and then has the controller notify its
 * search fragment.
 */
package prirelor.gmmp.ui.controller;

import prirelor.gmmp.loaders.GMFragmentLoader;

class DrawerRefreshTask implements Runnable {
    final DrawerUIController controller;

    DrawerRefreshTask(DrawerUIController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        GMFragmentLoader.getInstance().requestResume();
        this.controller.notifySearchFragment();
    }
}

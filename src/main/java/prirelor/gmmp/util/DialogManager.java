/*
 * Collects dialogs through add and dismisses them together through dismissAll; the list is the
 * object's only state.
 */
package prirelor.gmmp.util;

import android.app.Dialog;

import java.util.ArrayList;

/**
 * Keeps the dialogs an activity has shown, so they can all be dismissed when it goes away.
 */
public class DialogManager {
    private final ArrayList<Dialog> dialogs = new ArrayList<>();

    /**
     * A null dialog (one that failed to show) is ignored.
     */
    public void add(Dialog dialog) {
        if (dialog != null) {
            dialogs.add(dialog);
        }
    }

    public void dismissAll() {
        // Only dialogs that are still showing are dismissed; ones the user already closed are just
        // dropped.
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // Clearing lets the manager be reused: a dialog added afterwards is tracked only for the
        // next dismissAll.
        dialogs.clear();
    }
}

package prirelor.gmmp.events;

import android.content.Context;

import prirelor.gmmp.util.PreferenceUtil;

/**
 * Reads and sets the preference marking the canonical update of the database as done
 */
public class CanonicalUpdateState {
    /**
     * Reads false until setCanonicalUpdated runs; nothing here resets it.
     */
    public boolean isCanonicalUpdated(Context context) {
        return PreferenceUtil.getBoolean(context, "db_canonical_update", false);
    }

    public void setCanonicalUpdated(Context context) {
        PreferenceUtil.putBoolean(context, "db_canonical_update", true);
    }
}

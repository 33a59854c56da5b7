/*
 * Opens the view-renaming list the way the UI settings do, through FragmentHolderActivity with a
 * fragment_type extra, then renames the first row through its text dialog. Two checks follow: the
 * new name must reach the default shared preferences, and it must reach the list adapter's item.
 * The main looper is idled after setup and again after the OK click, so posted work runs before
 * the list is read and before anything is asserted.
 */
package prirelor.gmmp.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import prirelor.gmmp.activities.FragmentHolderActivity;
import prirelor.gmmp.adapters.QuicknavItem;
import prirelor.gmmp.classic.R;

/**
 * Rename views: FragmentHolderActivity started as the UI settings start it; the now-playing
 * entry renamed through its dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class RenameViewsScreenTest {

    @Test
    public void renamedViewNameIsSavedAndShown() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHolderActivity.class)
                .putExtra("fragment_type", "RenameViewFragment");
        FragmentHolderActivity activity = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
        // The fragment is looked up only after queued main-thread work has run, so the list
        // already has a child at row 0 to click.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((ListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_slot)).getListView();

        list.performItemClick(list.getChildAt(0), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_text)).setText("Playing");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Without this idle, work posted by the positive button may not have run, and both checks
        // could still see the old name.
        shadowOf(Looper.getMainLooper()).idle();

        // Row 0 is expected to be saved under the key ending in -1.
        assertEquals("Playing", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("ui_quicknav_name_-1", null));
        // The adapter is fetched from the list again, so this reads whatever the fragment shows
        // after the rename.
        assertEquals("Playing", ((QuicknavItem) list.getAdapter().getItem(0)).name);
    }
}

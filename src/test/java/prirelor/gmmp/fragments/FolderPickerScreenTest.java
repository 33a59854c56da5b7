/*
 * Starts FragmentHolderActivity with the folder picker fragment and the same extras the scanner
 * settings pass, then checks one folder and saves. The local idleUntil drives the main looper
 * until the picker's list loads. After laying out the list, the test finds the row holding the
 * picked folder, ticks its checkbox and calls the save menu item. The pref must then hold exactly
 * that folder's path and the activity must be finishing.
 */
package prirelor.gmmp.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import prirelor.gmmp.activities.FragmentHolderActivity;
import prirelor.gmmp.classic.R;

/**
 * Folder picker: FragmentHolderActivity started as the scanner settings start it; a folder
 * checked and saved into the preference.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderPickerScreenTest {

    /**
     * Runs up to 100 rounds of idling the main looper and sleeping 50 ms, about five seconds in
     * all, then asserts the condition so a timeout fails the test.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void checkedFolderIsSavedToThePreference() throws Exception {
        File picked = new File(Environment.getExternalStorageDirectory(), "PickA");
        picked.mkdirs();
        // PickB is a second folder, so the search below must tell the rows apart by File equality.
        new File(Environment.getExternalStorageDirectory(), "PickB").mkdirs();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentHolderActivity.class)
                .putExtra("fragment_type", "FolderSelectFragment")
                .putExtra("pref", "file_scan_folders_string")
                .putExtra("pref_default", "");
        // setup() runs the activity through create, start and resume, so the fragment is attached
        // when looked up.
        FragmentHolderActivity activity = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
        ListFragment picker = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_slot);
        // At least three rows are awaited: row 0 plus the two created folders.
        idleUntil(() -> picker.getListAdapter() != null && picker.getListAdapter().getCount() >= 3);

        // The list is laid out at a fixed size so getChildAt returns row views for the checkbox
        // click.
        ListView list = picker.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ListAdapter adapter = picker.getListAdapter();
        int row = -1;
        // The search starts at 1 because row 0 is not one of the folders.
        for (int i = 1; i < adapter.getCount(); i++) {
            if (picked.equals(adapter.getItem(i))) {
                row = i;
            }
        }
        list.getChildAt(row).findViewById(R.id.listitem_checkbox).performClick();
        // The save item is passed straight to onOptionsItemSelected with a RoboMenuItem, as a tap
        // on the menu would.
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));

        assertEquals(picked.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("file_scan_folders_string", null));
        // Saving stores the pref and then finishes the activity.
        assertTrue(activity.isFinishing());
    }
}

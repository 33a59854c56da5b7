/*
 * Walks the custom metadata flow across two real activities. The settings activity is opened on
 * PrefsFragment with a page argument, and the custom2 preference is clicked through the fragment's
 * ListView. The intent that click starts is replayed into a CustomMetadataActivity. After a
 * pattern is typed and saved, the test checks the stored preference, that the editor finishes, and
 * that the same Preference object on the still-open settings page now shows the new summary.
 */
package prirelor.gmmp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.fragments.PrefsFragment;

/**
 * Custom metadata line: opened from the now-playing settings page, a line typed and saved
 * into the slot's preference, which the page then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomMetadataTest {

    @After
    public void tearDown() {
        // Clears sticky events either activity may have posted, so they do not stay on the default
        // bus for later tests.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void typedLineIsSavedAndShownOnTheSettingsPage() {
        Bundle args = new Bundle();
        args.putInt("settings", 5);
        Intent page = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, PrefsFragment.class.getName())
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS, args);
        // setup brings the settings activity to resumed, and idling then lets its fragment attach.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, page).setup();
        shadowOf(Looper.getMainLooper()).idle();
        PrefsFragment nowPlaying = (PrefsFragment) settings.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_slot);
        // Held so the summary can be checked on this same object after the editor saves.
        Preference custom = nowPlaying.findPreference("np_metadata_custom2");
        ListView list = nowPlaying.getListView();
        ListAdapter adapter = list.getAdapter();
        // Finds the row by the identity of the adapter item, since other rows may come before it.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == custom) {
                list.performItemClick(null, i, i);
            }
        }
        // The intent the preference click started, replayed below to open the editor.
        Intent editor = shadowOf(settings.get()).getNextStartedActivity();

        CustomMetadataActivity activity = Robolectric.buildActivity(CustomMetadataActivity.class, editor).setup().get();
        // The editor titles itself after the slot it edits.
        assertEquals(activity.getString(R.string.custom2), activity.getSupportActionBar().getTitle().toString());
        ((EditText) activity.findViewById(R.id.metadata_line_text)).setText("%ar% - %tr%");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        // Lets the save's posted work and preference listeners run before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("%ar% - %tr%", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("np_metadata_custom2", null));
        assertTrue(activity.isFinishing());
        assertEquals("%ar% - %tr%", custom.getSummary().toString());
        // The settings activity is not held in a field, so it is torn down here.
        settings.pause().stop().destroy();
    }
}

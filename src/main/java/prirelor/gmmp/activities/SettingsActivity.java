/*
 * Hosts the settings screens in one fragment slot: SettingsFragment by default, or PrefsFragment
 * when the intent names a fragment to show. A PreferenceHeader posted on the bus opens
 * PrefsFragment for that header on the back stack. The bus registration lasts from onStart to
 * onStop, so header events and EmptyEvent finishes are only handled while started.
 */
package prirelor.gmmp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import de.greenrobot.event.EventBus;

import prirelor.gmmp.adapters.PreferenceHeader;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.events.EmptyEvent;
import prirelor.gmmp.fragments.PrefsFragment;
import prirelor.gmmp.fragments.SettingsFragment;
import prirelor.gmmp.util.StorageUtil;

public class SettingsActivity extends ThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Intent extrasIntent = getIntent();

        // A direct request replaces without a back-stack entry, so back leaves the activity. When
        // state is restored, the fragment manager brings back the previous fragment, so none is
        // added.
        if (extrasIntent != null && extrasIntent.hasExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT)) {
            Bundle args = extrasIntent.getBundleExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_ARGUMENTS);
            showPrefsFragment(args, false);
        } else if(savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_slot, new SettingsFragment());
            transaction.commit();
        }
    }

    private void showPrefsFragment(Bundle args, boolean addToBackStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment f = new PrefsFragment();
        f.setArguments(args);
        transaction.replace(R.id.fragment_slot, f);

        if(addToBackStack) {
            transaction.addToBackStack("prefs_fragment");
        }


        transaction.commit();
    }

    @Override
    protected boolean shouldApplyTheme() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(StorageUtil.onActivityResult(this, requestCode, resultCode, data)){
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The header's id travels to PrefsFragment as the settings argument.
     */
    public void onEventMainThread(PreferenceHeader item) {
        Bundle args = new Bundle();
        args.putInt("settings", item.headerId);
        showPrefsFragment(args, true);
    }


    /**
     * EmptyEvent closes settings, while MainActivity restarts itself on the same event.
     */
    public void onEventMainThread(EmptyEvent event) {
        finish();
    }
}

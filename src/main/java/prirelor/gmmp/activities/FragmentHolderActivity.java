/*
 * Generic host that chooses a fragment by the "fragment_type" string extra, passes it all intent
 * extras as arguments and places it in the fragment slot. An unknown or missing type closes the
 * activity immediately. The "home_as_up" extra turns on the up arrow, and up navigation just
 * finishes. Activity results go to StorageUtil first and reach the default handling only when
 * StorageUtil does not take them.
 */
package prirelor.gmmp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.fragments.FolderSelectFragment;
import prirelor.gmmp.fragments.RenameViewFragment;
import prirelor.gmmp.fragments.SavePlaylistFragment;
import prirelor.gmmp.fragments.TemplatePreviewFragment;
import prirelor.gmmp.fragments.ViewOrderFragment;
import prirelor.gmmp.util.StorageUtil;

public class FragmentHolderActivity extends ThemedActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_holder);

        Fragment fragment = createFragment(getIntent());

        if (fragment == null) {
            // Returning right after finish skips the transaction and the action bar setup, which
            // have no fragment to work with.
            finish();
            return;
        }

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_slot, fragment);
        transaction.commit();

        if (getIntent().getBooleanExtra("home_as_up", false)) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private Fragment createFragment(Intent intent) {
        // Type names must match exactly and case-sensitively, e.g. "ViewOrderFragment"; any other
        // value, or a missing extra, yields null.
        String type = intent.getStringExtra("fragment_type");
        Fragment newFragment = null;

        if (type != null) {
            switch (type) {
                case "FolderSelectFragment":
                    newFragment = new FolderSelectFragment();
                    break;
                case "SavePlaylistFragment":
                    newFragment = new SavePlaylistFragment();
                    break;
                case "ViewOrderFragment":
                    newFragment = new ViewOrderFragment();
                    break;
                case "RenameViewFragment":
                    newFragment = new RenameViewFragment();
                    break;
                case "TemplatePreviewFragment":
                    newFragment = new TemplatePreviewFragment();
                    break;
            }

            if (newFragment != null) {
                newFragment.setArguments(intent.getExtras());
            }
        }

        return newFragment;
    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {
        finish();
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // StorageUtil returns true when it handled the result; in that case the superclass, and so
        // any fragment, never receives it.
        if (!StorageUtil.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}

/*
 * Hosts an EqualizerFragment and gives it a music service connection through the
 * MusicServiceProvider interface. The connection is created in onCreate, bound in onStart and
 * unbound in onStop, so it is live only while the activity is started. Menu creation, item
 * selection and key presses are forwarded to the fragment. Up navigation saves the fragment's
 * current preset before closing.
 */
package prirelor.gmmp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.core.MusicServiceProvider;
import prirelor.gmmp.fragments.EqualizerFragment;

public class EqualizerActivity extends ThemedActivity implements MusicServiceProvider {

    private MusicServiceConnection m_Controller;

    private EqualizerFragment m_Fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the music service connection
        m_Controller = new MusicServiceConnection(getApplicationContext());

        setContentView(R.layout.activity_equalizer);

        m_Fragment = new EqualizerFragment();
        // The fragment receives the activity's intent extras unchanged as its arguments.
        m_Fragment.setArguments(getIntent().getExtras());

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fragment_slot, m_Fragment);
        transaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        m_Controller.bind();
    }

    @Override
    protected void onStop() {
        super.onStop();
        m_Controller.unbind();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        m_Fragment = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each key-down code goes to the fragment first; the default handling still runs
        // afterwards with the same event.
        m_Fragment.handleBackKey(keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public MusicServiceConnection getServiceConnection() {
        return m_Controller;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Guarded against the null that onDestroy assigns.
        if (m_Fragment != null) {
            m_Fragment.onCreateOptionsMenu(menu, getMenuInflater());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return m_Fragment.onOptionsItemSelected(item);
    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {
        // The preset is saved before finish() so that leaving through the up button keeps it;
        // returning false means no parent activity is launched.
        m_Fragment.saveCurrentPreset();
        finish();
        return false;
    }
}

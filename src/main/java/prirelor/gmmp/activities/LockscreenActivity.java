/*
 * Shows a player screen over the lock screen by hosting a LockscreenFragment. Window flags and
 * preferences decide whether it is full screen, whether the keyguard is dismissed and which
 * orientation to request. It provides its MusicServiceConnection to the fragment through
 * MusicServiceProvider, binding it in onStart and unbinding it in onStop. Volume keys adjust the
 * volume directly, and the screen finishes when the user leaves it or presses the trackball.
 */
package prirelor.gmmp.activities;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.ActionHelper;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.core.MusicServiceProvider;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.fragments.LockscreenFragment;
import prirelor.gmmp.util.Logger;

public class LockscreenActivity extends ThemedActivity implements MusicServiceProvider
{
    private MusicServiceConnection lifecycleHelper;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        boolean fullScreen = preferences.getBoolean("gen_lockscreen_player_fullscreen", true);
        boolean bypassKeyguard = preferences.getBoolean("gen_lockscreen_bypass_keyguard", false);
        
        // FLAG_SHOW_WHEN_LOCKED is always added; when the preferences are unset, full screen
        // defaults on and keyguard bypass defaults off.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        
        if (fullScreen)
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        
        if (bypassKeyguard)
        {
            // From Android O the keyguard is dismissed through KeyguardManager, while older
            // versions use the window flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                dismissKeyguard();
            }
            else
            {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }
        }

        setContentView(R.layout.activity_lockscreen);

        LockscreenFragment fragment = new LockscreenFragment();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragment_slot, fragment);

        transaction.commit();

        getToolbar().setVisibility(View.GONE);

        // The orientation preference is stored as a string and parsed, so a non-numeric value
        // throws here; a stored 4 is replaced by 2 before it is applied.
        int orientation = Integer.parseInt(preferences.getString("ui_lock_orientation", "2"));
        if (orientation==4){
            orientation = 2;
        }
        setRequestedOrientation(orientation);

        // Built on the application context, unlike ImageSelectorActivity, which passes the
        // activity itself.
        lifecycleHelper = new MusicServiceConnection(getApplicationContext());
    }

    @Override
    protected boolean shouldApplyTheme()
    {
        return false;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Volume keys are handled here unless SelectionEvent.currentSelection() is 2; returning
        // true consumes the key, otherwise default handling runs.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            if (SelectionEvent.currentSelection() != 2)
            {
                ActionHelper.adjustVolume(getApplicationContext(), AudioManager.ADJUST_LOWER);
                return true;
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            if (SelectionEvent.currentSelection() != 2)
            {
                ActionHelper.adjustVolume(getApplicationContext(), AudioManager.ADJUST_RAISE);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        lifecycleHelper.bind();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        lifecycleHelper.unbind();
    }

    @Override
    protected void onUserLeaveHint()
    {
        // Leaving through home or a similar user action closes the lock screen player instead of
        // keeping it in the background.
        finish();
    }

    @Override
    protected boolean hasToolbarShadow()
    {
        return false;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event)
    {
        // Only a trackball press finishes the activity; other trackball actions return false and
        // are not consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    public MusicServiceConnection getServiceConnection()
    {
        return lifecycleHelper;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void dismissKeyguard()
    {
        try
        {
            KeyguardManager keyguard = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);

            // The dismiss request is made only when the device has no secure lock, so a secured
            // keyguard stays in place; any exception is logged.
            if (!keyguard.isDeviceSecure())
            {
                keyguard.requestDismissKeyguard(this, new LockscreenDismissCallback(this));
            }
        }
        catch (Exception e)
        {
            Logger.logException("Lockscreen", e);
        }
    }
}

/*
 * Runs the app's main screen: setup seeds preferences, registers on the event bus, creates the
 * shared database source and picks a service connection from the launch intent, and storage
 * permissions are requested after that. The package-visible initialize builds the UI controller
 * and starts the first-run dialog chain. Files from VIEW intents wait in pendingFile until
 * onServiceBound plays them or loads them as a playlist. Search intents instead reach the startup
 * connection or a VoiceSearchEvent. Key presses go to the controller first, then to volume and
 * power overrides and a double-back exit. onDestroy tears everything down, decides the service's
 * fate from the selection state and can relaunch the activity after an EmptyEvent.
 */
package prirelor.gmmp.activities;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import com.bumptech.glide.Glide;
import com.h.a.b_2;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.ActionHelper;
import prirelor.gmmp.core.BackgroundManager;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.core.MusicServiceProvider;
import prirelor.gmmp.core.Playlist;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.LyricsManager;
import prirelor.gmmp.data.library.MusicDatabaseSource;
import prirelor.gmmp.events.BooleanStateEvent;
import prirelor.gmmp.events.EmptyEvent;
import prirelor.gmmp.events.FlagEvent;
import prirelor.gmmp.events.IntEvent;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.events.VoiceSearchEvent;
import prirelor.gmmp.license.LicenseValidator;
import prirelor.gmmp.loaders.GMFragmentLoader;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.theme.ThemedDialog;
import prirelor.gmmp.ui.controller.DrawerLifecycle;
import prirelor.gmmp.ui.controller.DrawerUIController;
import prirelor.gmmp.ui.controller.SplitTabUIController;
import prirelor.gmmp.ui.controller.TabUIController;
import prirelor.gmmp.util.DialogManager;
import prirelor.gmmp.util.FileUtils;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StorageUtil;
import prirelor.gmmp.util.StringUtil;

import java.io.File;
import java.util.Calendar;

/**
 * Main screen. It owns the service connection chosen from the launch intent and forwards
 * lifecycle, key and menu calls to a UI controller. uiController stays null until initialize runs,
 * so every forwarding method checks for null first.
 */
public class MainActivity extends ThemedActivity implements MusicServiceProvider {

    /**
     * Read from gen_button_override_volume in setup; when set and the selection state is 2, volume
     * keys post ObjectEvent 5 or 4 instead of changing the volume.
     */
    boolean overrideVolumeKeys;
    /**
     * When set, KEYCODE_POWER posts ObjectEvent 3 and is consumed; back and volume keys are
     * handled before this flag is checked.
     */
    boolean overridePowerKey;
    DrawerLifecycle uiController;
    /**
     * One of three connection types chosen in setup; onDestroy releases it and sets it to null.
     */
    private MusicServiceConnection playbackController;
    private boolean tabletSplitMode;
    /**
     * File from a VIEW intent waiting for onServiceBound; it is also cleared in onPause and
     * onStop, so a file not yet played when the activity leaves the foreground is dropped.
     */
    private File pendingFile;
    /**
     * True once the launch intent has been acted on; saved as clear_intent so a recreated activity
     * does not act on the same VIEW or search intent again.
     */
    boolean clearIntent;
    /**
     * Time of the back press that showed the exit toast; a second press within 3000 ms counts as
     * the exit gesture.
     */
    private long lastBackPressTime = 0;
    private DialogManager dialogManager;
    /**
     * Set after the first launch intent is handled in onServiceBound; later intents handled there
     * always play at once.
     */
    boolean initialIntentHandled = false;
    /**
     * Set by onNewIntent when a VIEW intent arrives before the service is connected, so
     * onServiceBound handles it even though launch_intent_handled is already set.
     */
    private boolean newIntentPending = false;
    /**
     * Set by scheduleRestart; onDestroy then schedules a relaunch.
     */
    private boolean restartOnDestroy = false;
    /**
     * Set by exitApplication so onDestroy treats the selection as 0.
     */
    private boolean exiting = false;
    /**
     * Becomes true in initialize; onStart binds the connection only after that.
     */
    private  boolean uiAttached = false;
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener =
        new MainPreferenceChangeListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setup(savedInstanceState);

        // Storage read and write permissions are requested after setup; the result goes to
        // MainPermissionCallback together with the saved state.
        new b_2(this)
                .b(Manifest.permission.READ_EXTERNAL_STORAGE,
                   Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new MainPermissionCallback(this, savedInstanceState));
    }

    /**
     * Runs before any UI exists: seeds and migrates preferences, registers on the bus, chooses the
     * service connection and applies the window and orientation settings.
     */
    private void setup(Bundle savedInstanceState) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);

        // This flag is only set in continueStartup, so defaults are reloaded on every launch
        // until that has run once.
        if (!PreferenceUtil.getBoolean(this, "trial_welcome_shown", false)) {
            PreferenceUtil.loadDefaultValues(getApplicationContext(), false);
            PreferenceUtil.setInitialPrefs(this);
        }

        // A missing value defaults to 179 here, so only a stored value below 179 is migrated.
        // continueStartup reads the same key with a default of 0, so an absent value takes a
        // different path there.
        int currentWhatsNewVersion = PreferenceUtil.getInt(this, "whats_new_version", 179);

        if (currentWhatsNewVersion < 179) {
            saveWhatsNewVersion(currentWhatsNewVersion);
        }

        dialogManager = new DialogManager();

        // Paired with EventBus.getDefault().unregister(this) in onDestroy.
        EventBus.getDefault().register(this);

        GMFragmentLoader.getInstance().requestPause();

        applyFullScreen();

        // The database source is held by DataManager and created only when absent, so a recreated
        // activity reuses the existing one.
        if (DataManager.getInstance().getDatabase() == null) {
            DataManager.getInstance().setDatabase(new MusicDatabaseSource(getApplicationContext()));
        }

        clearIntent = savedInstanceState != null &&
                savedInstanceState.getBoolean("clear_intent", false);

        Intent intent = getIntent();
        String action = intent != null ? intent.getAction() : null;

        // A VIEW intent with data gets MainServiceConnection and a pending file. A
        // play-from-search intent hands its extras to MainStartupServiceConnection. Anything else,
        // including an intent already handled before recreation, gets
        // MainBindingServiceConnection.
        if (!clearIntent && action != null && action.equals(Intent.ACTION_VIEW)
                && intent.getData() != null) {
            pendingFile = getFileFromIntent(intent);
            playbackController = new MainServiceConnection(this, getApplicationContext());
        } else if (!clearIntent && action != null &&
                action.equals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)) {
            Bundle searchParams = intent.getExtras();
            playbackController =
                    new MainStartupServiceConnection(this, getApplicationContext(), searchParams);
        } else {
            playbackController = new MainBindingServiceConnection(this, getApplicationContext());
        }

        overrideVolumeKeys = sharedPreferences.getBoolean("gen_button_override_volume", false);
        overridePowerKey = sharedPreferences.getBoolean("gen_button_override_power", false);

        sharedPreferences.registerOnSharedPreferenceChangeListener(prefsListener);

        tabletSplitMode = sharedPreferences.getBoolean("ui_tablet_split_mode", false);
        // ui_lock_orientation is stored as a string; Integer.parseInt throws NumberFormatException
        // on a non-numeric value.
        int orientation = Integer.parseInt(sharedPreferences.getString("ui_lock_orientation",
                String.valueOf(ActivityInfo.SCREEN_ORIENTATION_USER)));
        // A stored sensor orientation is applied as user orientation
        setRequestedOrientation(orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR ?
                ActivityInfo.SCREEN_ORIENTATION_USER : orientation);

        //Check power permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            boolean ignoringBatteryOptimizations = pm.isIgnoringBatteryOptimizations(packageName);
            // Only logs when the app is not exempt from battery optimizations; no exemption is
            // requested.
            if (!ignoringBatteryOptimizations) {
                Logger.debug("MainActivity", "not ignoring battery optimizations");
            }

        }
    }

    /**
     * Builds the UI controller and replays the create step on it. It then runs the startup dialog
     * chain and binds the service, since onStart skips binding until uiAttached is set.
     */
    final void initialize(final Bundle savedInstanceState) {
        uiAttached = true;
        uiController = createUIController();
        uiController.onCreate(this, savedInstanceState);

        // If the activity is already resumed when this runs, the controller missed the forwarding
        // done in onResume, so the same call is made here.
        if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)){
            uiController.onPause();
        }

        // The trial and licence state is checked once storage can be read: an expired trial without
        // a valid unlocker posts a FlagEvent, whose dialog continues startup.
        if (isUiReady() && LicenseValidator.checkLicenseState(this) != 0) {
            continueStartup();
        }

        // isBound keeps the connection from binding twice when onStart has already bound it.
        if (playbackController != null && !playbackController.isBound()) {
            playbackController.bind();
        }
    }

    private boolean isUiReady() {
        return true;
    }

    private void saveWhatsNewVersion(int newVersion) {
        PreferenceUtil.migrateSettings(this, newVersion);
    }

    protected void applyFullScreen() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        if (PreferenceUtil.getBoolean(this, "np_full_screen_enabled", false)) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        getWindow().setAttributes(attrs);
    }

    /**
     * Non-cancelable, so OK, wired to UnlockerLinkClickListener, is the only way out;
     * dialogManager keeps it so onDestroy can dismiss it.
     */
    private void showMessageDialog(String message, String title) {
        ThemedDialog alert = new ThemedDialog(this);
        alert.setTitle(message);
        alert.setMessage(title);
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.ok, new UnlockerLinkClickListener(this));
        dialogManager.add(alert.show());
    }

    /**
     * Decides whether the intent's file should play even when the service already has it. Example:
     * a fresh VIEW launch without FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY sets launch_intent_handled,
     * playImmediately and initialIntentHandled to true. The same intent seen on a later binding
     * has the extra set and no new intent pending, so playImmediately stays false.
     */
    void onServiceBound(MusicService s) {
        boolean playImmediately = false;
        Intent intent = getIntent();

        if (intent != null
                && (!intent.getBooleanExtra("launch_intent_handled", false) || newIntentPending)) {
            // The extra is written into the activity's own intent, so later bindings see it as
            // handled.
            intent.putExtra("launch_intent_handled", true);
            if (!initialIntentHandled && !newIntentPending) {
                // A relaunch from recents carries FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY, so its file
                // is not restarted when the service already plays it.
                playImmediately = (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0;
                initialIntentHandled = true;
            } else {
                playImmediately = true;
            }
        }

        if (pendingFile != null) {
            // A file different from the service's external file always plays; the same file plays
            // again only when playImmediately is true.
            if (!pendingFile.equals(s.getExternalPlayedFile()) || playImmediately) {
                // Playlist extensions load as a playlist; any other file is recorded as the
                // external file before playFile.
                if (StringUtil.hasExtensionIn(pendingFile.getAbsolutePath(), Playlist.PLAYLIST_EXTENSIONS)) {
                    s.loadPlaylist(pendingFile);
                } else {
                    s.setExternalPlayedFile(pendingFile);
                }

                s.playFile(pendingFile);
            }
        }

        // Reset whether or not anything played, so the same intent is not acted on twice.
        pendingFile = null;
        clearIntent = true;
        newIntentPending = false;
    }

    /**
     * The "View Pager" navigation style gives a tab controller, split when tabletSplitMode was
     * read as true in setup; any other style gives the drawer controller.
     */
    private DrawerLifecycle createUIController() {
        String theme = ThemeManager.getInstance().getTheme().getNavigationStyle();

        if (theme.equals("View Pager")) {
            if (tabletSplitMode) {
                return new SplitTabUIController();
            }

            return new TabUIController();
        }

        return new DrawerUIController();
    }

    /**
     * Example: an unlicensed first run writes both preferences and shows the trial welcome. A
     * licensed install with no stored version (read as 0) is marked shown, gets 179 written and
     * sees the scan prompt. A stored 150 opens WhatsNewActivity. A version of 179 or more goes
     * straight to the scan prompt.
     */
    final void continueStartup() {
        boolean trialShown = PreferenceUtil.getBoolean(this, "trial_welcome_shown", false);
        int currentWhatsNewVersion = PreferenceUtil.getInt(this, "whats_new_version", 0);

        // A licensed install skips the trial welcome and is marked as having shown it.
        if(!trialShown && LicenseValidator.isLicensed(this)) {
            PreferenceUtil.putBoolean(this, "trial_welcome_shown", true);
            trialShown = true;
        }

        if(!trialShown) {
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("trial_welcome_shown", true);
            // Writing 179 together with the welcome flag means this install does not reach the
            // what's-new branch for this version.
            editor.putInt("whats_new_version", 179);
            editor.apply();

            ThemedDialog alert = new ThemedDialog(this);
            alert.setMessage(getString(R.string.trial_welcome));
            alert.setPositiveButton(R.string.ok, new MainExitClickListener(this));
            alert.setNegativeButton(R.string.help, new HelpDialogClickListener(this));
            dialogManager.add(alert.show());
        } else if (currentWhatsNewVersion < 179) {
            PreferenceUtil.putInt(this, "whats_new_version", 179);
            if(LicenseValidator.isLicensed(this) && currentWhatsNewVersion == 0) {
                showScanPrompt();
            } else {
                startActivity(new Intent(getApplicationContext(), WhatsNewActivity.class));
            }
        } else {
            showScanPrompt();
        }
    }

    /**
     * Posts ObjectEvent 1000 and unbinds before stopping the service, which happens here only
     * below Android O. finish then leads to onDestroy, where exiting forces the stop branch.
     */
    public void exitApplication() {
        exiting = true;
        ObjectEvent.post(1000, true);
        playbackController.unbind();

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            Intent musicService = new Intent(getApplicationContext(), MusicService.class);
            stopService(musicService);
        }

        finish();
    }

    /**
     * Shown only until scanner_initial_scan is true; Yes is wired to OpenSettingsClickListener and
     * No to StartScanClickListener.
     */
    final void showScanPrompt() {
        if (!PreferenceUtil.getBoolean(this, "scanner_initial_scan", false)) {
            ThemedDialog alert = new ThemedDialog(this);
            alert.setCancelable(false);
            alert.setTitle(R.string.question_scan);
            alert.setMessage(getString(R.string.database_empty_message));
            alert.setPositiveButton(R.string.comp_yes, new OpenSettingsClickListener(this));
            alert.setNegativeButton(R.string.comp_no, new StartScanClickListener(this));
            dialogManager.add(alert.show());
        }
    }

    /**
     * The free version's prompt to get the unlocker: OK opens its store page, No carries on.
     */
    final void showUnlockPrompt() {
        ThemedDialog alert = new ThemedDialog(this);
        alert.setMessage(getString(R.string.unlocker_needed));
        alert.setPositiveButton(R.string.ok, new UnlockerLinkClickListener(this));
        alert.setNegativeButton(R.string.comp_no, new MainConfirmClickListener(this));
        dialogManager.add(alert.show());
    }

    /**
     * Non-cancelable; OK has no listener, so it only dismisses the dialog.
     */
    final void showHapticWarning() {
        ThemedDialog alert = new ThemedDialog(this);
        alert.setCancelable(false);
        alert.setTitle(getString(R.string.warning));
        alert.setMessage(getString(R.string.auto_haptic_warning));
        alert.setPositiveButton(R.string.ok, null);
        dialogManager.add(alert.show());
    }

    @Override
    protected void onPause() {
        // Lifecycle errors are logged, not rethrown; the pending file and the lyrics binding are
        // dropped on every pause.
        try {
            super.onPause();

            if (uiController != null) {
                uiController.onResume();
            }

            pendingFile = null;
            LyricsManager.unbindInstance();
        } catch (Exception ex) {
            Logger.log("MainActivity", ex);
        }
    }

    @Override
    protected void onResume() {
        // Exceptions are logged so a failing controller call does not crash the resume.
        try {
            super.onResume();

            if (uiController != null) {
                uiController.onPause();
            }
        } catch (Exception ex) {
            Logger.log("MainActivity", ex);
        }
    }

    @Override
    protected void onStart() {
        Logger.log("MainActivity", "onStart()");
        super.onStart();

        try {
            // The service is started with the BACKGROUND action on every start. Binding waits for
            // initialize through uiAttached.
            Intent musicService = new Intent(getApplicationContext(), MusicService.class);
            startService(musicService.setAction("prirelor.gmmp.service.BACKGROUND"));

            if (playbackController != null && uiAttached) {
                playbackController.bind();
            }
            // Posts true here and false in onStop, bracketing the period the activity is started.
            BooleanStateEvent.post(true);
        } catch (Exception ex) {
            Logger.log("MainActivity", ex);
        }

    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (Exception ex) {
            Logger.log("MainActivity", ex);
        }

        // Runs even if super.onStop threw; playbackController is used without a null check, so it
        // must still be set here.
        BooleanStateEvent.post(false);
        playbackController.unbind();
        pendingFile = null;
    }

    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception ex) {
            Logger.log("MainActivity", ex);
        }

        try {
            EventBus.getDefault().unregister(this);

            BackgroundManager.release();

            dialogManager.dismissAll();
            dialogManager = null;

            GMFragmentLoader.destroy();

            // Example: when exiting, the value is forced to 0, so below Android O the service is
            // stopped. A selection of 1 restarts the service in BACKGROUND mode. Any other value,
            // or 0 on O and later, leaves the service alone.
            int value = exiting ? 0 : SelectionEvent.currentSelection();

            if (value == 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                Intent musicService = new Intent(getApplicationContext(), MusicService.class);
                stopService(musicService);
            } else if(value == 1) {
                Intent musicService = new Intent(getApplicationContext(), MusicService.class);
                startService(musicService.setAction("prirelor.gmmp.service.BACKGROUND"));
            }

            // The preference listener is unregistered before the controller is destroyed and both
            // fields are cleared.
            PreferenceUtil.unregisterListener(this, prefsListener);

            if (uiController != null) {
                uiController.onDestroy();
            }

            uiController = null;
            prefsListener = null;

            playbackController.release();
            playbackController = null;
            LyricsManager.unbindInstance();

            // A PendingIntent copying the current intent and its flags is set on the wall clock
            // 100 ms ahead, relaunching this activity after it has finished.
            if (restartOnDestroy) {
                restartOnDestroy = false;
                PendingIntent mySurviveIntent = PendingIntent
                        .getActivity(getApplicationContext(),
                                0, new Intent(
                                        getIntent()),
                                getIntent().getFlags());

                AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);

                if (mgr != null) {
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
                            mySurviveIntent);
                }


            }
        } catch (Exception ex) {
            Logger.log("MainActivity", ex);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller gets first refusal on every key; a selection state of 2 is treated as
        // locked below.
        if (uiController != null && uiController.onKeyDown(keyCode, event)) {
            return true;
        }

        boolean uiLocked = SelectionEvent.currentSelection() == 2;

        // With double-back exit on, a first press, or one more than 3000 ms after the last toast,
        // shows the toast and is consumed. A press within 3000 ms exits only if
        // gen_shutdown_on_back is set; otherwise it falls through to default back handling.
        // Example: presses at 0 and 2000 ms give a toast, then the exit or default path. Presses
        // at 0 and 4000 ms give two toasts.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean shutdownOnBack = PreferenceUtil.getBoolean(this, "gen_shutdown_on_back", false);
            if (PreferenceUtil.getBoolean(this, "gen_double_back_exit", false)) {
                long time = Calendar.getInstance().getTimeInMillis();
                if (time - lastBackPressTime > 3000) {
                    Toast.makeText(this, getString(R.string.press_back_to_exit), Toast.LENGTH_LONG).show();
                    lastBackPressTime = time;
                    return true;
                } else if (shutdownOnBack) {
                    exitApplication();
                }
            } else if (shutdownOnBack) {
                exitApplication();
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            // Locked with override on: the key becomes ObjectEvent 5 (down) or 4 (up). Unlocked:
            // the app adjusts the volume itself and consumes the key. Locked without override: the
            // key falls through to the default handling.
            if (overrideVolumeKeys && uiLocked) {
                ObjectEvent.post(5);
                return true;
            } else if (!uiLocked) {
                ActionHelper.adjustVolume(getApplicationContext(), AudioManager.ADJUST_LOWER);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (overrideVolumeKeys && uiLocked) {
                ObjectEvent.post(4);
                return true;
            } else if (!uiLocked) {
                ActionHelper.adjustVolume(getApplicationContext(), AudioManager.ADJUST_RAISE);
                return true;
            }
        } else if (overridePowerKey) {
            if (keyCode == KeyEvent.KEYCODE_POWER) {
                ObjectEvent.post(3);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The controller's onStart runs here only if initialize has already created it.
        super.onPostCreate(savedInstanceState);
        if (uiController != null) {
            uiController.onStart();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (uiController != null) {
            uiController.onConfigurationChanged(configuration);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("clear_intent", clearIntent);
        if (uiController != null) {
            uiController.onRestoreState(outState);
        }
    }

    protected DrawerLifecycle getUiController() {
        return uiController;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (uiController != null) {
            uiController.onSaveState(savedInstanceState);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(this).trimMemory(level);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything; the menu is filled in onPrepareOptionsMenu by
        // the controller.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (uiController != null) {
            uiController.onCreateOptionsMenu(getMenuInflater(), menu);
        }

        // The split-mode item is optional; when present, ui_tablet_split_mode_show_action (default
        // true) decides whether it may sit in the action bar.
        MenuItem splitTabItem = menu.findItem(R.id.menu_split_mode);
        if (splitTabItem != null) {
            boolean showSplitMode = PreferenceUtil.getBoolean(
                    this, "ui_tablet_split_mode_show_action", true);

            if (showSplitMode) {
                splitTabItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            } else {
                splitTabItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.log("MainActivity", "onOptionsItemSelected()");
        switch (item.getItemId()) {
            case R.id.menu_split_mode:
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(this);
                // Only flips the stored preference; tabletSplitMode and the current controller are
                // not changed here.
                boolean splitMode = !sharedPreferences.getBoolean("ui_tablet_split_mode", false);
                PreferenceUtil.putBoolean(sharedPreferences, "ui_tablet_split_mode", splitMode);
                return true;
            case R.id.menu_np_pref:
                startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                return true;
            case R.id.mainmenu_exit:
                exitApplication();
                return true;
            default:
                // Unhandled items go to the controller; with no controller the item is reported
                // unhandled.
                return uiController != null && uiController.onOptionsItemSelected2(item);
        }
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        if (uiController != null) {
            uiController.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // StorageUtil sees each result first and returns true when it consumed it;
        // SettingsActivity does the same.
        if(StorageUtil.onActivityResult(this, requestCode, resultCode, data)){
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String intentAction = intent.getAction();

        if (intentAction != null) {
            if (intentAction.equals(Intent.ACTION_VIEW)) {

                // With a connected service the file plays at once. Otherwise it is kept as
                // pending, and newIntentPending forces onServiceBound to play it.
                if (playbackController != null && playbackController.getService() != null) {
                    Uri data = intent.getData();

                    // A VIEW intent without data is ignored and leaves clearIntent unchanged.
                    if (data == null) {
                        return;
                    }

                    // content URIs are resolved through getFileFromIntent; other schemes use the
                    // raw URI path.
                    File file = "content".equals(data.getScheme())
                            ? getFileFromIntent(intent) : FileUtils.getFile(data.getPath());
                    MusicService s = playbackController.getService();

                    if (file != null) {
                        if (StringUtil.hasExtensionIn(file.getAbsolutePath(), Playlist.PLAYLIST_EXTENSIONS)) {
                            s.loadPlaylist(file);
                        } else {
                            s.setExternalPlayedFile(file);
                        }

                        s.playFile(file);
                    }

                    // Set even when no file could be resolved and nothing played.
                    clearIntent = true;
                } else if (intent.getData() != null) {
                    pendingFile = getFileFromIntent(intent);
                    newIntentPending = true;
                }
            } else if (intentAction.equals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)) {
                VoiceSearchEvent.post(intent.getExtras());
                clearIntent = true;
            }
        }
    }

    /**
     * Requires the intent to carry data. A null scheme, or no path from FileUtils, gives null;
     * otherwise the path becomes a File through FileUtils.getFile.
     */
    private File getFileFromIntent(Intent intent) {
        final Uri data = intent.getData();
        String scheme = data.getScheme();
        String path = null;

        if (scheme != null) {
            if (scheme.equals("content")) {
                path = FileUtils.getPathFromUri(this, data);
            } else {
                path = data.getPath();
            }
        }

        if (path != null) {
            return FileUtils.getFile(path);
        }

        return null;
    }

    /**
     * An EmptyEvent from the bus restarts this activity; SettingsActivity finishes on the same
     * event.
     */
    public void onEvent(EmptyEvent event) {
        scheduleRestart();
    }

    /**
     * The theme is unloaded and restartOnDestroy set before finish, so onDestroy schedules the
     * relaunch.
     */
    final void scheduleRestart() {
        restartOnDestroy = true;
        ThemeManager.getInstance().unloadTheme();
        finish();
    }

    public void onEventMainThread(IntEvent event) {
        // Only value 11 is handled; other IntEvent values are ignored here.
        if(event.getValue() == 11) {
            String title = getString(R.string.invalid_unlocker_detected);
            String detail = getString(R.string.unlocker_invalid_warning);
            showMessageDialog(title, detail);
        }
    }

    public void onEventMainThread(FlagEvent event) {
        // true reports an expired version; false reports an invalid unlocker, the same message as
        // IntEvent 11.
        if(event.getFlag()) {
            String title = getString(R.string.version_expired);
            String detail = getString(R.string.version_expired_long);
            showMessageDialog(title, detail);
        } else {
            String title = getString(R.string.invalid_unlocker_detected);
            String detail = getString(R.string.unlocker_invalid_warning);
            showMessageDialog(title, detail);
        }
    }

    public boolean isServiceOptional() {
        return false;
    }

    @Override
    public MusicServiceConnection getServiceConnection() {
        return playbackController;
    }

    public boolean isTabletSplitMode() {
        // Holds the value read from ui_tablet_split_mode in setup, not the current preference.
        return tabletSplitMode;
    }

}

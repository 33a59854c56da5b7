/*
 * Builds one of ten settings pages chosen by the integer "settings" fragment argument and reacts
 * to clicks on that page's entries. onCreate loads the page's preference XML, tweaks entries based
 * on the unlock check, the available audio engines or the theme, and sets the activity title.
 * onPreferenceTreeClick then sends a click to the handler for the same page type, and falls back
 * to the framework's handling when that handler returns false. A MusicServiceConnection is bound
 * in onStart and unbound in onStop, and a shared-preferences listener is registered in onCreate
 * and removed in onDestroy. Several package-private methods exist so the helper listener and task
 * classes can update summaries and enabled states after a value changes.
 */
package prirelor.gmmp.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.github.machinarius.preferencefragment.PreferenceFragment;

import prirelor.gmmp.activities.FragmentHolderActivity;
import prirelor.gmmp.audiofx.DspController;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.art.AlbumArtDownloadService;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.scanner.FileScanService;
import prirelor.gmmp.fragments.dialogs.HtmlDialogFragment;
import prirelor.gmmp.license.LicenseValidator;
import prirelor.gmmp.theme.Theme;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.theme.ThemeParser;
import prirelor.gmmp.theme.ThemedDialog;
import prirelor.gmmp.util.DeviceUtils;
import prirelor.gmmp.util.FileUtils;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StorageUtil;
import prirelor.gmmp.views.ProgressTaskDialog;

import java.util.HashMap;
import java.util.Locale;

public class PrefsFragment extends PreferenceFragment
{
  /**
   * Created in onCreate, bound in onStart, unbound in onStop and cleared in onDestroy, so
   * getService() can return null until the binding completes.
   */
  private MusicServiceConnection serviceConnector;
  /**
   * Result of the unlocker signature check made once in onCreate; it disables the four backup and
   * restore entries and picks the unlocker title on the about page.
   */
  private boolean unlocked;

  /**
   * One static listener shared by every instance; bindPrefDefault attaches it to each entry and
   * also calls it once directly so the current value is handled before any user change.
   */
  private static Preference.OnPreferenceChangeListener summaryUpdater = new PreferenceSummaryListener();
  /**
   * Page selector from the fragment arguments (0 to 9); both the loader switch in onCreate and the
   * click switch in onPreferenceTreeClick key off it.
   */
  private int settingsType;

  /**
   * Maps "about_license_" preference keys to raw resource ids; only loadAboutPrefs fills it, which
   * runs for page 9, the same page that routes clicks to handleAboutPref.
   */
  private HashMap licenseFiles;

  ThemeParser themeHelper;

  /**
   * Registered in onCreate and unregistered in onDestroy; set to null afterwards, so it must be
   * unregistered before the field is cleared.
   */
  private SharedPreferences.OnSharedPreferenceChangeListener prefsChangeListener = new PrefsChangeListener(this);

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    Activity context = this.getActivity();

    unlocked = LicenseValidator.verifyUnlockerSignature(context);

    settingsType = getArguments().getInt("settings");

    // Pages 4, 6, 7 and 8 only inflate XML, while the others run a loader that also adjusts
    // entries. Any other value loads nothing and leaves the title unchanged.
    switch (settingsType)
    {
      case 0:
        loadScannerPrefs();
        setActivityTitle(R.string.scanner);
        break;
      case 1:
        loadGeneralPrefs();
        setActivityTitle(R.string.general);
        break;
      case 2:
        loadAudioPrefs();
        setActivityTitle(R.string.audio);
        break;
      case 3:
        loadUiPrefs();
        setActivityTitle(R.string.ui);
        break;
      case 4:
        addPreferencesFromResource(R.xml.prefs_library);
        setActivityTitle(R.string.library);
        break;
      case 5:
        loadNowPlayingPrefs();
        setActivityTitle(R.string.nowplaying);
        break;
      case 6:
        addPreferencesFromResource(R.xml.prefs_queue);
        setActivityTitle(R.string.queue);
        break;
      case 7:
        addPreferencesFromResource(R.xml.prefs_playlists);
        setActivityTitle(R.string.playlists);
        break;
      case 8:
        addPreferencesFromResource(R.xml.prefs_search);
        setActivityTitle(R.string.search);
        break;
      case 9:
        loadAboutPrefs();
        setActivityTitle(R.string.about);
        break;
    }

    // The application context is used so the connection is not tied to this activity instance.
    serviceConnector = new MusicServiceConnection(context.getApplicationContext());

    PreferenceUtil.registerListener(context, prefsChangeListener);

    // The stored orientation string is parsed to an int, with "2" as the default. A stored 4 is
    // replaced by 2 before the value reaches setRequestedOrientation, so this screen never applies
    // 4.
    int lockOrientation = PreferenceUtil.getStringAsInt(context, "ui_lock_orientation", "2");

    if (lockOrientation == 4)
    {
      lockOrientation = 2;
    }

    context.setRequestedOrientation(lockOrientation);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    // The left padding comes from preference_padding_left and the right from
    // preference_padding_right, despite the variable names. The list's existing top and bottom
    // padding is kept.
    int dpHorizontal = getResources().getDimensionPixelSize(R.dimen.preference_padding_left);
    int dpVertical = getResources().getDimensionPixelSize(R.dimen.preference_padding_right);

    ListView listView = this.getListView();
    listView.setPadding(dpHorizontal, listView.getPaddingTop(), dpVertical, listView.getPaddingBottom());
  }

  public void onStart()
  {
    super.onStart();

    serviceConnector.bind();
  }

  public void onStop()
  {
    super.onStop();

    serviceConnector.unbind();
  }

  public void onDestroy()
  {
    super.onDestroy();

    PreferenceUtil.unregisterListener(this.getActivity(), prefsChangeListener);

    prefsChangeListener = null;

    serviceConnector = null;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // Both request codes below only act on RESULT_OK; a cancelled pick or preview changes nothing.
    if (resultCode != Activity.RESULT_OK)
    {
      return;
    }

    switch (requestCode)
    {
      // Result of pickBackgroundImage. The picked URI is resolved to a file path, and an
      // unresolvable URI stores an empty string instead of null.
      case 100:
        Uri selectedImage = data.getData();

        String filepath = FileUtils.getPathFromUri(getActivity(), selectedImage);
        if (filepath == null)
        {
          filepath = "";
        }

        PreferenceUtil.putString(this.getActivity(), "background_custom_image_filename", filepath);
        break;
      // Result of the template preview started from handleUiPref; closing the settings activity
      // afterwards lets it be rebuilt by whoever started it.
      case 42890:
        this.getActivity().finish();
    }
  }

  public boolean onPreferenceTreeClick(PreferenceScreen pref, Preference pref2)
  {
    boolean handled;

    // Pages 4 to 8 have no handlers, so their clicks go straight to the framework.
    switch (this.settingsType)
    {
      case 0:
        handled = handleScannerPref(pref2);
        break;
      case 1:
        handled = handleGeneralPref(pref2);
        break;
      case 2:
        handled = handleAudioPref(pref2);
        break;
      case 3:
        handled = handleUiPref(pref2);
        break;
      case 9:
        handled = handleAboutPref(pref2);
        break;
      default:
        handled = false;
    }

    if (!handled)
    {
      handled = super.onPreferenceTreeClick(pref, pref2);

      // A nested PreferenceScreen opens as its own dialog. The super call may already have shown
      // it, so the toolbar is applied now if it is visible, and otherwise deferred to the dialog's
      // show listener.
      if ((pref2 instanceof PreferenceScreen))
      {
        PreferenceScreen screen = (PreferenceScreen) pref2;
        final CharSequence title = screen.getTitle();

        final Dialog dialog = screen.getDialog();

        if (dialog.isShowing())
        {
          applyDialogToolbar(getActivity(), dialog, title);
        }
        else
        {
          dialog.setOnShowListener(new DialogShowListener(this, dialog, title));
        }
      }
    }
    return handled;
  }

  private boolean handleScannerPref(Preference pref)
  {
    String prefKey = pref.getKey();
    if (prefKey == null)
    {
      return false;
    }

    // Keys are first mapped to an index and the index then picks the action. A key that matches
    // none keeps -1 and reaches the default branch, which returns false.
    byte index = -1;

    switch (prefKey)
    {
      case "scan_edit_scan_paths":
        index = 4;
        break;
      case "scanner_delete":
        index = 3;
        break;
      case "scanner_start_scan":
        index = 2;
        break;
      case "scan_edit_ignore_paths":
        index = 5;
        break;
      case "scanner_clean_db":
        index = 1;
        break;
      case "scanner_db_stats":
        index = 0;
        break;
    }
    switch (index)
    {
      case 0:
        showDbStats();
        break;
      case 1:
        startDeleteDeadScan();
        break;
      case 2:
        startScan();
        break;
      case 3:
        confirmDeleteDatabase();
        break;
      case 4:
        pickScanFolders();
        break;
      case 5:
        pickIgnoreFolders();
        break;
      default:
        return false;
    }
    return true;
  }

  private boolean handleGeneralPref(Preference pref)
  {
    String prefKey = pref.getKey();
    if (prefKey == null)
    {
      return false;
    }

    // These three keys work whether or not the unlocker is present; only the four backup and
    // restore keys below are gated.
    if (prefKey.equals("gen_albumart_download_service"))
    {
      startAlbumArtDownload();
    }
    else if (prefKey.equals("gen_email_database"))
    {
      emailDatabase();
    }
    else if (prefKey.equals("gen_enable_write_permissions"))
    {
      StorageUtil.showSdcardWarning(getActivity());
    }
    else
    {
      // Without the unlocker the backup and restore clicks are left to the framework;
      // loadGeneralPrefs has already disabled those four entries.
      if (!unlocked)
      {
        return false;
      }

      int actionToPerform = -1;

      switch (prefKey)
      {
        case "gen_restore_settings":
          actionToPerform = 1;
          break;
        case "gen_restore_stats":
          actionToPerform = 3;
          break;
        case "gen_backup_stats":
          actionToPerform = 2;
          break;
        case "gen_backup_settings":
          actionToPerform = 0;
          break;
      }

      // Backup actions (0 and 2) switch the message to "saving"; restore actions keep "loading".
      // For example, gen_backup_stats gives action 2, a MediaLibraryLoadTask and the saving
      // message.
      int messageResId = R.string.loading;

      Runnable taskFragment;

      switch (actionToPerform)
      {
        case 0:
          taskFragment = new MediaCacheUpdateTask(this);
          messageResId = R.string.saving;
          break;
        case 1:
          taskFragment = new MediaCacheRefreshTask(this);
          break;
        case 2:
          taskFragment = new MediaLibraryLoadTask(this);
          messageResId = R.string.saving;
          break;
        case 3:
          taskFragment = new MediaLibraryRefreshTask(this);
          break;
        default:
          return false;
      }

      // The chosen Runnable is handed to a ProgressTaskDialog, which shows the message while it
      // runs the task.
      ProgressTaskDialog taskDialog = new ProgressTaskDialog(getActivity(), taskFragment);
      taskDialog.setMessage(getString(messageResId));
      taskDialog.startTask();
    }

    return true;
  }

  private boolean handleAudioPref(Preference pref)
  {
    String prefKey = pref.getKey();
    if (prefKey == null)
    {
      return false;
    }

    if (prefKey.equals("audio_dsp_restore_presets"))
    {
      // The service may not be bound yet. In that case nothing runs, but the click is still
      // reported as handled so the framework does nothing with it either.
      MusicService service = serviceConnector.getService();
      if (service != null)
      {
        ServiceSessionTask taskFragment = new ServiceSessionTask(this, service);
        ProgressTaskDialog task = new ProgressTaskDialog(getActivity(), taskFragment);
        task.setMessage(getActivity().getString(R.string.saving));
        // PresetsRestoredListener runs once the progress dialog is dismissed after the restore
        // task.
        task.setOnDismissListener(new PresetsRestoredListener(this));
        task.startTask();
      }
      return true;
    }

    if (prefKey.equals("bookmarks_folders"))
    {
      // Opens the shared folder picker host. The "pref" extra names the preference that receives
      // the selection and "pref_default" gives its initial value, empty here.
      Intent folderSelect = new Intent(this.getActivity(), FragmentHolderActivity.class);
      folderSelect.putExtra("fragment_type", "FolderSelectFragment");
      folderSelect.putExtra("pref", "bookmarks_folders");
      folderSelect.putExtra("pref_default", "");

      startActivity(folderSelect);

      return true;
    }

    return false;
  }

  private boolean handleUiPref(Preference pref)
  {
    String prefKey = pref.getKey();
    if (prefKey == null)
    {
      return false;
    }

    Intent intent;
    byte index = -1;

    // The switch is on String.hashCode of the key, and each case confirms with equals. A different
    // key that shares a hash keeps index -1 and is not handled.
    switch (prefKey.hashCode())
    {
      case 1543049833:
        if (prefKey.equals("prefs_ui_rename_views")) index = 1;
        break;
      case 2125258555:
        if (prefKey.equals("ui_theme_template")) index = 2;
        break;
      case 1968568432:
        if (prefKey.equals("prefs_ui_view_order")) index = 0;
        break;
    }
    switch (index)
    {
      case 0:
        intent = new Intent(this.getActivity(), FragmentHolderActivity.class);
        intent.putExtra("fragment_type", "ViewOrderFragment");
        intent.putExtra("home_as_up", true);
        startActivity(intent);
        return true;
      case 1:
        intent = new Intent(this.getActivity(), FragmentHolderActivity.class);
        intent.putExtra("fragment_type", "RenameViewFragment");
        intent.putExtra("home_as_up", true);
        startActivity(intent);
        return true;
      // The template preview is started for result code 42890, which onActivityResult answers by
      // finishing this activity. This branch breaks to the final return false rather than
      // returning true.
      case 2:
        intent = new Intent(this.getActivity(), FragmentHolderActivity.class);
        intent.putExtra("fragment_type", "TemplatePreviewFragment");
        intent.putExtra("home_as_up", true);
        startActivityForResult(intent, 42890);
        break;
    }

    return false;
  }

  private boolean handleAboutPref(Preference pref)
  {
    String prefKey = pref.getKey();
    if (prefKey == null)
    {
      return false;
    }

    // Any key with this prefix opens a license dialog. The entry's title resource becomes the
    // dialog title and the text comes from licenseFiles.
    if (prefKey.startsWith("about_license_"))
    {
      showLicenseDialog(pref.getTitleRes(), prefKey);
    }
    else if (prefKey.equals("prefs_changelog"))
    {
      // The changelog and about pages use different fragment tags, so each keeps its own tag in
      // the fragment manager.
      HtmlDialogFragment.newInstance(R.string.changelog, R.raw.changelog).show(this.getFragmentManager(), "changelog_dialog_fragment");
    }
    else if (prefKey.equals("prefs_about"))
    {
      HtmlDialogFragment.newInstance(R.string.about, R.raw.about).show(this.getFragmentManager(), "about_dialog_fragment");
    }
    else
    {
      return false;
    }

    return true;
  }

  final void applyDialogToolbar(Context context, Dialog dialog, CharSequence title)
  {
    try
    {
      // The decor view's first child is taken as the content container that receives the toolbar.
      ViewGroup decor = (ViewGroup) dialog.getWindow().getDecorView();
      ViewGroup contentView = (ViewGroup) decor.getChildAt(0);

      // Multi-window border frames wrap the content; attach to the content's parent instead
      if ((!(contentView instanceof LinearLayout)) && (contentView.getClass().getCanonicalName().equals("android.sec.multiwindow.impl.BorderFrameLayout")))
      {
        contentView = (ViewGroup) ButterKnife.findById(contentView, android.R.id.content).getParent();
      }

      // The toolbar is inflated without attaching so it can be inserted at index 0, placing it
      // above the existing dialog content.
      ViewGroup layout = (ViewGroup) ThemeHelper.inflate(context, R.layout.toolbar_base, contentView, false);

      contentView.addView(layout, 0);

      Toolbar toolbar = (Toolbar) layout;
      toolbar.setTitle(title);

      Theme theme = ThemeManager.getInstance().getTheme();

      int primaryColor = theme.getPrimaryColor();

      // The content background is painted with the theme colour so the nested screen matches the
      // main settings page.
      contentView.setBackgroundColor(theme.getBackgroundColor());

      // Only for translucent-navbar themes that are not material: the window draws its own system
      // bar background, drops the translucent status flag and colours the status bar with the
      // primary colour.
      if ((theme.isTranslucentNavbar()) && (!theme.isMaterial()))
      {
        Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(primaryColor);
      }
    }
    catch (Exception e)
    {
      // Any failure, such as an unexpected view hierarchy, is logged and the dialog stays as it
      // was, without the toolbar.
      Logger.logException("Prefs", e);
    }
  }

  private void showDbStats()
  {
    LibraryDatabase database = DataManager.getInstance().getDatabase();
    // Formats five "label: count" lines in a fixed order of songs, artists, album artists, albums
    // and genres. For example, 1200 tracks and 85 artists start as "Songs: 1200\nArtists: 85".
    String str = String.format("%s: %d\n%s: %d\n%s: %d\n%s: %d\n%s: %d", new Object[]{getString(R.string.songs), Long.valueOf(database.countTracks()), getString(R.string.artists), Long.valueOf(database.countArtists()), getString(R.string.albumartists), Long.valueOf(database.countAlbumArtists()), getString(R.string.albums), Long.valueOf(database.countAlbums()), getString(R.string.genres), Long.valueOf(database.countGenres())});

    ThemedDialog alertDialog = new ThemedDialog(this.getActivity());
    alertDialog.setTitle(R.string.db_stats);
    alertDialog.setMessage(str);
    // The OK button gets an EmptyDialogClickListener as its handler.
    alertDialog.setPositiveButton(R.string.ok, new EmptyDialogClickListener(this));
    alertDialog.show();
  }

  private void startDeleteDeadScan()
  {
    // Sends the delete-dead action to the file scan service. The intent is built on the
    // application context, while startScan below builds its intent on the activity.
    Intent svc = new Intent(this.getActivity().getApplicationContext(), FileScanService.class);
    svc.setAction("prirelor.gmmp.filescanservice.delete_dead");
    FileScanService.start(this.getActivity(), svc);
  }

  private void startScan()
  {
    Intent svc = new Intent(this.getActivity(), FileScanService.class);
    svc.setAction("prirelor.gmmp.filescanservice.scan");
    FileScanService.start(this.getActivity(), svc);
  }

  private void confirmDeleteDatabase()
  {
    ThemedDialog alertDialog = new ThemedDialog(this.getActivity());
    alertDialog.setTitle(R.string.warning);
    alertDialog.setMessage(R.string.warning_delete_database);
    // Deletion happens only through DeleteAllDatabaseListener on the Yes button; No has no
    // listener.
    alertDialog.setPositiveButton(R.string.comp_yes, new DeleteAllDatabaseListener(this));
    alertDialog.setNegativeButton(R.string.comp_no, null);

    alertDialog.show();
  }

  private void pickScanFolders()
  {
    Intent folderSelect = new Intent(this.getActivity(), FragmentHolderActivity.class);
    folderSelect.putExtra("fragment_type", "FolderSelectFragment");
    folderSelect.putExtra("pref", "file_scan_folders_string");
    // Scan folders are stored under file_scan_folders_string, and their default comes from
    // StorageUtil's music path pattern for this context.
    folderSelect.putExtra("pref_default", StorageUtil.getMusicPathPattern(getContext()));
    startActivity(folderSelect);
  }

  private void pickIgnoreFolders()
  {
    Intent folderSelect = new Intent(this.getActivity(), FragmentHolderActivity.class);
    folderSelect.putExtra("fragment_type", "FolderSelectFragment");
    folderSelect.putExtra("pref", "file_ignore_folders");
    // Ignored folders are stored under file_ignore_folders and start with an empty default.
    folderSelect.putExtra("pref_default", "");

    startActivity(folderSelect);
  }

  private void startAlbumArtDownload()
  {
    // The album art service is started directly with startService, not through a helper like
    // FileScanService.start.
    Intent intent = new Intent(this.getActivity().getApplicationContext(), AlbumArtDownloadService.class);
    intent.setAction("whatever");
    this.getActivity().startService(intent);
  }

  private void emailDatabase()
  {
    // The export runs inside a progress dialog titled "sending" rather than given a message like
    // the other tasks.
    DatabaseExportTask taskFragment = new DatabaseExportTask(this);
    ProgressTaskDialog task = new ProgressTaskDialog(this.getActivity(), taskFragment);
    task.setTitle(R.string.sending);
    task.startTask();
  }

  private void showLicenseDialog(int title, String prefKey)
  {
    // Unboxes the raw resource id stored for this key in licenseFiles and passes it to the HTML
    // dialog.
    int file = (Integer) licenseFiles.get(prefKey);
    HtmlDialogFragment.newInstance(title, file).show(this.getFragmentManager(), "license_dialog_fragment");
  }

  private void loadScannerPrefs()
  {
    addPreferencesFromResource(R.xml.prefs_scanner);
  }

  private void setActivityTitle(int title)
  {
    this.getActivity().setTitle(title);
  }

  private void loadGeneralPrefs()
  {
    addPreferencesFromResource(R.xml.prefs_general);

    // The resume-on-plug entry is enabled only when the pause/play setting holds a non-empty
    // string; "0,1,2" is used when nothing is stored.
    setHeadsetResumeEnabled(!"".equals(PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getString("gen_headset_plug_pauseplay3", "0,1,2")));

    // These four keys must exist in prefs_general because findPreference results are used without
    // null checks.
    if (!unlocked)
    {
      Preference pref = findPreference("gen_backup_settings");
      pref.setEnabled(false);
      pref.setSummary(R.string.unlocker_needed);

      pref = findPreference("gen_restore_settings");
      pref.setEnabled(false);
      pref.setSummary(R.string.unlocker_needed);

      pref = findPreference("gen_backup_stats");
      pref.setEnabled(false);
      pref.setSummary(R.string.unlocker_needed);

      pref = findPreference("gen_restore_stats");
      pref.setEnabled(false);
      pref.setSummary(R.string.unlocker_needed);
    }

    // Each link entry gets a PlaylistPathClickListener carrying the package name passed here.
    Preference pref = findPreference("market_link_simple_lastfm");
    setLicenseClickListener(pref, "com.adam.aslfms");

    pref = findPreference("market_link_scrobble_droid");
    setLicenseClickListener(pref, "net.jjc1138.android.scrobbler");

    setHeadsetButtonSummaries();
    setMediaButtonSummaries();
  }

  private void loadAudioPrefs()
  {
    addPreferencesFromResource(R.xml.prefs_audio);

    boolean audioEngineAvailable = DspController.isAudioEngineAvailable();
    boolean nativeDspAvailable = DspController.isNativeDspAvailable();

    // The built-in EQ toggle is enabled only when both the audio engine and the native DSP are
    // available.
    boolean enabled = (audioEngineAvailable) && (nativeDspAvailable);

    Preference pref = findPreference("audio_dsp_use_gmmp_eq");
    pref.setEnabled(enabled);

    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getActivity());

    // With native DSP but no audio engine, the stored toggle is forced to false, so the stored
    // value matches what the disabled toggle shows.
    if ((!audioEngineAvailable) && (nativeDspAvailable))
    {
      PreferenceUtil.putBoolean(sp, "audio_dsp_use_gmmp_eq", false);
    }

    // The EQ controls follow the engine and the stored toggle, which defaults to true. For
    // example, with the engine present and nothing stored the controls are enabled; without the
    // engine they are disabled whatever is stored.
    boolean dspControlsEnabled = (audioEngineAvailable) && (sp.getBoolean("audio_dsp_use_gmmp_eq", true));
    setDspControlsEnabled(dspControlsEnabled);

    // A CPU feature mask of 0 disables automatic pitch correction.
    if (DeviceUtils.getCpuFeatures() == 0)
    {
      setPrefEnabled("audio_auto_pitch_correction", false);
    }

    pref = findPreference("audio_dsp_quality");
    EqualizerWarningListener warningListener = new EqualizerWarningListener(this);
    // Changes to the DSP quality setting go through EqualizerWarningListener.
    pref.setOnPreferenceChangeListener(warningListener);

    updateLongTracksSummary();
    updateLimiterSummaries();
  }

  private void loadUiPrefs()
  {
    addPreferencesFromResource(R.xml.prefs_ui);

    // Split mode depends on the allowSplit resource and its action-button option on isTablet; the
    // two flags are independent.
    boolean dualPanes = getResources().getBoolean(R.bool.allowSplit);
    boolean isTablet = getResources().getBoolean(R.bool.isTablet);

    setPrefEnabled("ui_tablet_split_mode", dualPanes);
    setPrefEnabled("ui_tablet_split_mode_show_action", isTablet);

    Preference pref = findPreference("np_background");
    pref.setOnPreferenceChangeListener(new CustomPresetListener(this));

    // With a dark theme these seven entries are disabled and their summary replaced. This runs
    // after the split-mode call above, so ui_tablet_split_mode ends up disabled even when dual
    // panes are allowed.
    if (ThemeManager.getInstance().isDark())
    {
      disableHoloOnlyPref("np_background");
      disableHoloOnlyPref("background_use_album_art");
      disableHoloOnlyPref("background_album_art_alpha");
      disableHoloOnlyPref("ui_tablet_split_mode");
      disableHoloOnlyPref("ui_quicknav_enabled_views4");
      disableHoloOnlyPref("gen_quicknav_location");
      disableHoloOnlyPref("ui_quicknav_landscape_location2");
    }

    // Created only when page 3 loads, so the field stays null on every other page.
    themeHelper = new ThemeParser(this.getActivity());
  }

  private void loadNowPlayingPrefs()
  {
    addPreferencesFromResource(R.xml.prefs_now_playing);
    // Order matters: bindPrefDefault attaches listeners and seeds summaries only for entries
    // already added by addPreferencesFromResource.
    setMetadataSlotPrefs();
    setGesturePrefs();
    setCustomMetadataDefaults();
  }

  private void loadAboutPrefs()
  {
    addPreferencesFromResource(R.xml.prefs_about);

    licenseFiles = new HashMap();

    licenseFiles.put("about_license_androidasync", R.raw.license_androidasync);
    licenseFiles.put("about_license_aosp", R.raw.license_aosp);
    licenseFiles.put("about_license_color_picker_preference", R.raw.license_color_picker_preference);
    licenseFiles.put("about_license_commons_codec", R.raw.license_commons_codec);
    licenseFiles.put("about_license_dslv", R.raw.license_dslv);
    licenseFiles.put("about_license_dspfilterscpp", R.raw.license_dspfilterscpp);
    licenseFiles.put("about_license_eventbus", R.raw.license_eventbus);
    licenseFiles.put("about_license_ffmpeg", R.raw.license_ffmpeg);
    licenseFiles.put("about_license_glide", R.raw.license_glide);
    licenseFiles.put("about_license_ioshed", R.raw.license_ioshed);
    licenseFiles.put("about_license_material_icons", R.raw.license_materialicons);
    licenseFiles.put("about_license_material_edit_text", R.raw.license_material_edit_text);
    licenseFiles.put("about_license_okhttp", R.raw.license_okhttp);
    licenseFiles.put("about_license_opencore", R.raw.license_opencore);
    licenseFiles.put("about_license_pager_slider_tab_strip", R.raw.license_pager_slider_tab_strip);
    licenseFiles.put("about_license_preference_fragment_compat", R.raw.license_preference_fragment_compat);
    licenseFiles.put("about_license_sliding_up_panel", R.raw.license_sliding_up_panel);
    licenseFiles.put("about_license_system_bar_tint", R.raw.license_system_bar_tint);
    licenseFiles.put("about_license_taglib", R.raw.license_taglib);
    licenseFiles.put("about_license_tremor", R.raw.license_tremor);
    licenseFiles.put("about_license_vpi", R.raw.license_vpi);
    licenseFiles.put("about_license_rxjava", R.raw.license_rxjava);
    licenseFiles.put("about_license_rxpermissions", R.raw.license_rxpermissions);

    Preference pref = findPreference("prefs_about_unlocker");

    // The unlocker entry's title shows the state found by the signature check in onCreate.
    if (unlocked)
    {
      pref.setTitle(R.string.unlocker_installed);
    }
    else
    {
      pref.setTitle(R.string.unlocker_not_installed);
    }

    Activity activity = this.getActivity();

    String version = "";

    try
    {
      // If the package lookup fails the exception is logged and the version summary stays empty.
      version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      Logger.logException("Prefs", e);
    }

    Preference aboutVer = findPreference("prefs_about_version");
    aboutVer.setSummary(version);
  }

  /**
   * Null-checked because it can be called from listeners while a different page, without this
   * entry, is loaded.
   */
  void setHeadsetResumeEnabled(boolean enabled)
  {
    Preference pref = findPreference("gen_headset_plug_pauseplay_resume3");
    if (pref != null)
    {
      pref.setEnabled(enabled);
    }
  }

  private void setLicenseClickListener(Preference pref, String packagez)
  {
    pref.setOnPreferenceClickListener(new PlaylistPathClickListener(this, packagez));
  }

  /**
   * Not null-checked: the key must exist in the XML that was loaded, or findPreference returns
   * null and this throws.
   */
  private void setPrefEnabled(String prefName, boolean enabled)
  {
    findPreference(prefName).setEnabled(enabled);
  }

  private void setHeadsetButtonSummaries()
  {
    // Keys are built as prefix, button, "_" and action. For example, the double-click key becomes
    // "gen_advanced_media_button_headset_hook_double". Each key is bound with its own default
    // string resource.
    String prefDefault = String.format("%s%s_%s", new Object[]{"gen_advanced_media_button_", "headset_hook", "single"});
    bindPrefDefault(prefDefault, getString(R.string.pref_default_headset_singlebutton_single_click_action));

    prefDefault = String.format("%s%s_%s", new Object[]{"gen_advanced_media_button_", "headset_hook", "double"});
    bindPrefDefault(prefDefault, getString(R.string.pref_default_headset_singlebutton_double_click_action));

    prefDefault = String.format("%s%s_%s", new Object[]{"gen_advanced_media_button_", "headset_hook", "triple"});
    bindPrefDefault(prefDefault, getString(R.string.pref_default_headset_singlebutton_triple_click_action));

    prefDefault = String.format("%s%s_%s", new Object[]{"gen_advanced_media_button_", "headset_hook", "single_clickhold"});
    bindPrefDefault(prefDefault, getString(R.string.pref_default_headset_singlebutton_single_clickhold_action));

    prefDefault = String.format("%s%s_%s", new Object[]{"gen_advanced_media_button_", "headset_hook", "double_clickhold"});
    bindPrefDefault(prefDefault, getString(R.string.pref_default_headset_singlebutton_double_clickhold_action));

    prefDefault = String.format("%s%s_%s", new Object[]{"gen_advanced_media_button_", "headset_hook", "triple_clickhold"});
    bindPrefDefault(prefDefault, getString(R.string.pref_default_headset_singlebutton_triple_clickhold_action));
  }

  private void setMediaButtonSummaries()
  {
    // Each of the five media buttons gets only a single-press key, such as
    // "gen_advanced_media_button_ffwd_single".
    String prefDefault = String.format("%s%s_%s", new Object[]{"gen_advanced_media_button_", "next_track", "single"});
    bindPrefDefault(prefDefault, getString(R.string.pref_default_headset_mediabutton_next_track_action));

    prefDefault = String.format("%s%s_%s", new Object[]{"gen_advanced_media_button_", "prev_track", "single"});
    bindPrefDefault(prefDefault, getString(R.string.pref_default_headset_mediabutton_prev_track_action));

    prefDefault = String.format("%s%s_%s", new Object[]{"gen_advanced_media_button_", "ffwd", "single"});
    bindPrefDefault(prefDefault, getString(R.string.pref_default_headset_mediabutton_ffwd_action));

    prefDefault = String.format("%s%s_%s", new Object[]{"gen_advanced_media_button_", "rwd", "single"});
    bindPrefDefault(prefDefault, getString(R.string.pref_default_headset_mediabutton_rwd_action));

    prefDefault = String.format("%s%s_%s", new Object[]{"gen_advanced_media_button_", "stop", "single"});
    bindPrefDefault(prefDefault, getString(R.string.pref_default_headset_mediabutton_stop_action));
  }

  void setDspControlsEnabled(boolean enabled)
  {
    Preference bands = findPreference("audio_dsp_bands");
    Preference quality = findPreference("audio_dsp_quality");
    Preference limiter = findPreference("audio_dsp_limiter_screen");

    // Only the bands entry is null-checked. When it exists, the quality and limiter entries are
    // assumed to exist as well.
    if (bands == null)
    {
      return;
    }

    bands.setEnabled(enabled);
    quality.setEnabled(enabled);
    limiter.setEnabled(enabled);
  }

  final void updateLongTracksSummary()
  {
    // A trailing space is added so the appended form below reads naturally.
    String pieceOfShit = getString(R.string.pref_bookmarks_auto_long_tracks_length_summary) + " ";

    // The stored length defaults to 20 when unset.
    int currentLongTracks = PreferenceUtil.getInt(this.getActivity(), "bookmarks_auto_long_tracks_length", 20);
    String longTracksSummary;
    // If the resource holds a "%1$d" placeholder the number is formatted into it; otherwise the
    // number and the lowercased minutes word are appended. With 20 the result is "<summary> 20
    // minutes".
    if (pieceOfShit.contains("%1$d"))
    {
      longTracksSummary = String.format(pieceOfShit, new Object[]{Integer.valueOf(currentLongTracks)});
    }
    else
    {
      longTracksSummary = pieceOfShit + currentLongTracks + " " + getString(R.string.minutes).toLowerCase(Locale.getDefault());
    }
    Preference longTracksPref = findPreference("bookmarks_auto_long_tracks_length");
    if ((longTracksSummary != null) && (longTracksPref != null))
    {
      longTracksPref.setSummary(longTracksSummary);
    }
  }

  final void updateLimiterSummaries()
  {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getActivity());

    // Attack defaults to 0 and release to 500, and each summary has a leading space, for example "
    // 500 ms".
    String attackSum = " " + sp.getInt("audio_dsp_limiter_attack", 0) + " " + getString(R.string.ms);

    Preference attackPref = findPreference("audio_dsp_limiter_attack");
    if (attackPref != null)
    {
      attackPref.setSummary(attackSum);
    }

    String releaseSum = " " + sp.getInt("audio_dsp_limiter_release", 500) + " " + getString(R.string.ms);

    Preference releasePref = findPreference("audio_dsp_limiter_release");
    if (releasePref != null)
    {
      releasePref.setSummary(releaseSum);
    }
  }

  final void pickBackgroundImage()
  {
    try
    {
      // Any image picker can answer. The result arrives with request code 100 and is saved in
      // onActivityResult. If no app can handle the intent, the exception is logged and nothing
      // happens.
      Intent galleryIntent = new Intent("android.intent.action.PICK");
      galleryIntent.setType("image/*");
      startActivityForResult(galleryIntent, 100);
    }
    catch (Exception e)
    {
      Logger.logException("Prefs", e);
    }
  }

  private void disableHoloOnlyPref(String key)
  {
    // Not null-checked, so every key passed here must exist in prefs_ui.
    Preference pref = findPreference(key);
    pref.setEnabled(false);
    pref.setSummary(R.string.holo_only_warning);
  }

  private void setMetadataSlotPrefs()
  {
    // Slot keys carry a "_2" suffix. Each is bound with its slot-specific default before its
    // screen summary is set below.
    bindPrefDefault("np_metadata_slot1_2", getString(R.string.pref_default_metadata_slot1));
    bindPrefDefault("np_metadata_slot2_2", getString(R.string.pref_default_metadata_slot2));
    bindPrefDefault("np_metadata_slot3_2", getString(R.string.pref_default_metadata_slot3));
    bindPrefDefault("np_metadata_slot4_2", getString(R.string.pref_default_metadata_slot4));
    bindPrefDefault("np_metadata_slot5_2", getString(R.string.pref_default_metadata_slot5));
    bindPrefDefault("np_metadata_slot6_2", getString(R.string.pref_default_metadata_slot6));

    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getActivity());

    // Each slot screen's summary is resolved from the stored value, or the same default, so it
    // matches the bound entry.
    updateMetadataSlotSummary(1, sp.getString("np_metadata_slot1_2", getString(R.string.pref_default_metadata_slot1)));
    updateMetadataSlotSummary(2, sp.getString("np_metadata_slot2_2", getString(R.string.pref_default_metadata_slot2)));
    updateMetadataSlotSummary(3, sp.getString("np_metadata_slot3_2", getString(R.string.pref_default_metadata_slot3)));
    updateMetadataSlotSummary(4, sp.getString("np_metadata_slot4_2", getString(R.string.pref_default_metadata_slot4)));
    updateMetadataSlotSummary(5, sp.getString("np_metadata_slot5_2", getString(R.string.pref_default_metadata_slot5)));
    updateMetadataSlotSummary(6, sp.getString("np_metadata_slot6_2", getString(R.string.pref_default_metadata_slot6)));

    // The font-size defaults come from an array indexed by slot minus one, so the array must hold
    // at least six entries.
    String[] fontSizePrefs = getResources().getStringArray(R.array.pref_default_metadata_font_sizes);

    for (int i = 0; i < 6; i++)
    {
      int slot = i + 1;
      // For each slot, five keys are formatted with the slot number; for slot 3, for example, they
      // include "np_metadata_slot3_font_size" and "np_metadata_slot3_alignment".
      String pref = String.format("np_metadata_display_style_slot%d", new Object[]{Integer.valueOf(slot)});
      bindPrefDefault(pref, getString(R.string.pref_default_metadata_display_style));

      pref = String.format("np_metadata_slot%d_font_size", new Object[]{Integer.valueOf(slot)});
      bindPrefDefault(pref, fontSizePrefs[i]);

      pref = String.format("np_metadata_slot%d_max_lines", new Object[]{Integer.valueOf(slot)});
      bindPrefDefault(pref, getString(R.string.pref_default_metadata_max_lines));

      pref = String.format("np_metadata_slot%d_alignment", new Object[]{Integer.valueOf(slot)});
      bindPrefDefault(pref, getString(R.string.pref_default_metadata_alignment));

      pref = String.format("np_metadata_slot%d_font_style", new Object[]{Integer.valueOf(slot)});
      bindPrefDefault(pref, getString(R.string.pref_default_metadata_font_style));
    }
  }

  private void setGesturePrefs()
  {
    bindPrefDefault("np_gesture_doubletap_action", getString(R.string.pref_default_gesture_doubletap_action));
    bindPrefDefault("np_gesture_fling_down_action", getString(R.string.pref_default_gesture_fling_down_action));
    bindPrefDefault("np_gesture_fling_left_action", getString(R.string.pref_default_gesture_fling_left_action));
    bindPrefDefault("np_gesture_fling_right_action", getString(R.string.pref_default_gesture_fling_right_action));
    bindPrefDefault("np_gesture_fling_up_action", getString(R.string.pref_default_gesture_fling_up_action));
    bindPrefDefault("np_gesture_long_press_action", getString(R.string.pref_default_gesture_long_press_action));
    bindPrefDefault("np_gesture_singletap_action", getString(R.string.pref_default_gesture_singletap_action));
  }

  final void setCustomMetadataDefaults()
  {
    // Each custom entry's summary is set to its stored text.
    setPrefSummaryFromSetting("np_metadata_custom1", "");
    setPrefSummaryFromSetting("np_metadata_custom2", "");
    setPrefSummaryFromSetting("np_metadata_custom3", "");
    setPrefSummaryFromSetting("np_metadata_custom4", "");
    setPrefSummaryFromSetting("np_metadata_custom5", "");
    setPrefSummaryFromSetting("np_metadata_custom6", "");
  }

  private void bindPrefDefault(String prefName, String defaultVal)
  {
    Preference preference = findPreference(prefName);
    if (preference != null)
    {
      preference.setOnPreferenceChangeListener(summaryUpdater);

      // The value read is the stored one, or defaultVal when none is stored, and it is handed to
      // the listener as if the user had just chosen it.
      String value = PreferenceUtil.getString(this.getActivity(), preference.getKey(), defaultVal);

      summaryUpdater.onPreferenceChange(preference, value);
    }
  }

  void updateMetadataSlotSummary(int slotNumber, String source)
  {
    String screenName = String.format("np_metadata_slot%d_screen", new Object[]{Integer.valueOf(slotNumber)});

    // The two arrays are parallel: the index of the stored value in the values array picks the
    // label from the entries array. For example, a match at index 2 shows entries[2].
    String[] metadataValues = getResources().getStringArray(R.array.pref_np_displayed_metadata_values);
    String[] metadataDisplayValues = getResources().getStringArray(R.array.pref_np_displayed_metadata_entries);

    String summary = null;

    for (int i = 0; i < metadataValues.length; i++)
    {
      if (metadataValues[i].equals(source))
      {
        summary = metadataDisplayValues[i];
        break;
      }
    }
    // If no value matches, or the slot screen is absent, the summary is left unchanged.
    PreferenceScreen metadataScreen = (PreferenceScreen) findPreference(screenName);
    if ((metadataScreen != null) && (summary != null))
    {
      metadataScreen.setSummary(summary);

      // The screen's root adapter is notified so lists built from it redraw with the new data.
      BaseAdapter ba = (BaseAdapter) metadataScreen.getRootAdapter();
      if (ba != null)
      {
        ba.notifyDataSetChanged();
      }
    }
  }

  private void setPrefSummaryFromSetting(String prefKey, String defaultValue)
  {
    String val = PreferenceUtil.getString(this.getActivity(), prefKey, defaultValue);

    Preference pref = findPreference(prefKey);
    // Silently does nothing when the entry is missing from the loaded page or no value is
    // returned.
    if ((pref != null) && (val != null))
    {
      pref.setSummary(val);
    }
  }
}

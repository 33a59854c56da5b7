/*
 * Runs a stats or settings backup or restore when one of four custom actions arrives. It first
 * checks that the intent and its action are present and that the unlocker signature check passes.
 */
package prirelor.gmmp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import prirelor.gmmp.data.backup.PreferencesBackup;
import prirelor.gmmp.data.backup.TrackStatsBackup;
import prirelor.gmmp.license.LicenseValidator;
import prirelor.gmmp.util.Logger;

/**
 * Receiver used to trigger backups and restores
 */
public class BackupReceiver
    extends BroadcastReceiver
{
  private static final String TAG = "BackupReceiver";

  @Override
  public void onReceive(Context context, Intent intent)
  {
    if ( intent == null )
    {
      return;
    }

    String action = intent.getAction();
    // A null or empty action is ignored, which also keeps the switch on a String from throwing
    // NullPointerException.
    if ( action == null || action.equals( "" ) )
    {
      return;
    }

    // The check runs before the switch, so when it fails every action, known or not, is refused
    // with an error log.
    if ( !LicenseValidator.verifyUnlockerSignature(context) )
    {
      Logger.e(TAG, "Unlocker is required for backup/restore");
      return;
    }

    // Actions not listed fall through the switch and do nothing.
    switch ( action )
    {
      case "prirelor.gmmp.action.BACKUP_STATS":
        Logger.d(TAG, "Backing up stats");
        TrackStatsBackup.backupTrackStats( context );
        break;
      case "prirelor.gmmp.action.BACKUP_SETTINGS":
        Logger.d(TAG, "Backing up settings");
        PreferencesBackup.exportPreferences(context);
        break;
      case "prirelor.gmmp.action.RESTORE_STATS":
        Logger.d(TAG, "Restoring stats");
        TrackStatsBackup.restoreTrackStats( context );
        break;
      case "prirelor.gmmp.action.RESTORE_SETTINGS":
        Logger.d(TAG, "Restoring settings");
        PreferencesBackup.importPreferences( context );
        break;
    }
  }
}

/*
 * Maps a license check result onto MusicService state. Results counted as unlicensed post a
 * FlagEvent with false, and all others set the service's unlicensed field to false.
 */
package prirelor.gmmp.core;

import prirelor.gmmp.events.FlagEvent;
import prirelor.gmmp.license.LicenseCallback;
import prirelor.gmmp.util.Logger;

class LicenseCheckCallback implements LicenseCallback
{
  final MusicService service;

  LicenseCheckCallback(MusicService musicService)
  {
    this.service = musicService;
  }

  @Override
  public void onLicenseResult(boolean success, int responseCode, int reasonCode)
  {
    // Results that arrive after the checker has been cleared are ignored.
    if (this.service.licenseReceiver != null) {
      // Starts as unlicensed, and every branch outside the listed codes sets it false; e.g.
      // success with response 3 ends licensed, while response 0 with reason 561 stays unlicensed.
      boolean isUnlicensed = true;
      // The result counts as unlicensed only on success with response 2 or 4, or with response 0
      // and reason 561. Every other result, including a failed check, counts as licensed.
      if (success) {
        if (responseCode != 1) {
          if (responseCode == 0) {
            if (reasonCode != 561) {
              isUnlicensed = false;
            }
          } else if (responseCode != 2) {
            if (responseCode != 3) {
              if (responseCode != 4) {
                isUnlicensed = false;
              }
            } else {
              isUnlicensed = false;
            }
          }
        } else {
          isUnlicensed = false;
        }
      } else {
        // A failed check is logged as an error yet still counts as licensed.
        Logger.error("MusicService", new RuntimeException("Invalid licensing code"));
        isUnlicensed = false;
      }

      if (isUnlicensed) {
        FlagEvent.post(false);
      } else {
        this.service.unlicensed = false;
      }
    }
  }
}

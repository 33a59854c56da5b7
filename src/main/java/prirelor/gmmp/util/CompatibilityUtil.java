/*
 * Static helpers that switch the support action bar between a custom view and a plain title, show
 * or hide the framework action bar, and schedule an exact alarm. The support-bar methods go
 * through getSupportActionBar, while hide and show use the framework getActionBar, so each method
 * acts only on its own kind of bar and does nothing when that bar is absent.
 */
package prirelor.gmmp.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class CompatibilityUtil {
   public static void setCustomActionBarView(AppCompatActivity activity, View view) {
      ActionBar actionBar = activity.getSupportActionBar();

      if (actionBar != null) {
         actionBar.setDisplayShowHomeEnabled(false);
         actionBar.setDisplayShowTitleEnabled(false);
         actionBar.setDisplayUseLogoEnabled(false);
         // Custom display must be enabled for the view from setCustomView to appear; home, title
         // and logo are switched off first so they do not share the bar with it.
         actionBar.setDisplayShowCustomEnabled(true);

         actionBar.setCustomView(view);
      } else {
         Logger.logError("CompatibilityUtil", "ActionBar is null.. this should not happen");
      }
   }

   public static void showTitleActionBar(AppCompatActivity activity) {
      ActionBar actionBar = activity.getSupportActionBar();

      if (actionBar != null) {
         actionBar.setDisplayShowHomeEnabled(false);
         actionBar.setDisplayShowTitleEnabled(true);
         actionBar.setDisplayShowCustomEnabled(false);
      }
   }

   public static void hideActionBar(Activity activity) {
      android.app.ActionBar actionBar = activity.getActionBar();

      if (actionBar != null) {
         actionBar.hide();
      }
   }

   public static void showActionBar(Activity activity) {
      android.app.ActionBar actionBar = activity.getActionBar();

      if (actionBar != null) {
         actionBar.show();
      }
   }

   public static void scheduleExactAlarm(Context context, long timeoutMs, PendingIntent operation) {
      AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

      // RTC counts wall-clock time, so the trigger is now plus timeoutMs, e.g. 30000 fires about
      // 30 seconds later, and an RTC alarm does not wake a sleeping device.
      manager.setExact(AlarmManager.RTC, System.currentTimeMillis() + timeoutMs, operation);
   }
}

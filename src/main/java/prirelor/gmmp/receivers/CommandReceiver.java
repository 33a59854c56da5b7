/*
 * Forwards playback command broadcasts as integer codes on ObjectEvent, so the work happens
 * wherever that event is handled, not in this receiver. register builds one filter holding every
 * command action. unregister must only follow register on the same context, because
 * Context.unregisterReceiver throws for a receiver that is not registered. THEME is the only
 * action handled here: it looks up a theme template by id, saves its settings and posts an
 * EmptyEvent.
 */
package prirelor.gmmp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.events.EmptyEvent;
import prirelor.gmmp.events.IntEvent;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.theme.ThemeTemplate;
import prirelor.gmmp.theme.ThemeParser;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;

public class CommandReceiver extends BroadcastReceiver
{
  public void register(Context context)
  {
    // IntEvent code 11 is posted on every register while the stored flag is true, before the
    // filter is built. When the key is absent the default false posts nothing.
    if (PreferenceUtil.getBoolean(context, "modification_detected", false))
    {
      IntEvent.post(11);
    }

    Logger.info("CommandReceiver", "starting");

    // Each action the switch in onReceive handles must also be added here, or that broadcast is
    // never delivered. The 23 actions in this filter and the 23 cases in the switch match one to
    // one.
    IntentFilter intentFilter = new IntentFilter("prirelor.gmmp.classic.command.PLAYPAUSE");
    intentFilter.addAction("prirelor.gmmp.classic.command.NEXT");
    intentFilter.addAction("prirelor.gmmp.classic.command.PREV");
    intentFilter.addAction("prirelor.gmmp.classic.command.STOP");
    intentFilter.addAction("prirelor.gmmp.classic.command.EXIT");

    intentFilter.addAction("prirelor.gmmp.classic.command.FASTFORWARD");
    intentFilter.addAction("prirelor.gmmp.classic.command.REWIND");
    intentFilter.addAction("prirelor.gmmp.classic.command.PAUSE");
    intentFilter.addAction("prirelor.gmmp.classic.command.PLAY");
    intentFilter.addAction("prirelor.gmmp.classic.command.SLEEP_TIMER");
    intentFilter.addAction("prirelor.gmmp.classic.command.THEME");

    intentFilter.addAction("prirelor.gmmp.classic.command.NEXT_ALBUM");
    intentFilter.addAction("prirelor.gmmp.classic.command.PREV_ALBUM");
    intentFilter.addAction("prirelor.gmmp.classic.command.NEXT_FOLDER");
    intentFilter.addAction("prirelor.gmmp.classic.command.PREV_FOLDER");
    intentFilter.addAction("prirelor.gmmp.classic.command.NEXT_ALBUM_BY_ARTIST");
    intentFilter.addAction("prirelor.gmmp.classic.command.PREV_ALBUM_BY_ARTIST");

    intentFilter.addAction("prirelor.gmmp.classic.command.RANDOM_ALBUM");
    intentFilter.addAction("prirelor.gmmp.classic.command.RANDOM_TRACK");
    intentFilter.addAction("prirelor.gmmp.classic.command.RANDOM_TRACK_FROM_QUEUE");
    intentFilter.addAction("prirelor.gmmp.classic.command.STOP_AFTER_CURRENT");
    intentFilter.addAction("prirelor.gmmp.classic.command.TOGGLE_SHUFFLE");
    intentFilter.addAction("prirelor.gmmp.classic.command.TOGGLE_REPEAT");

    context.registerReceiver(this, intentFilter);
  }

  public void unregister(Context context)
  {
    Logger.info("CommandReceiver", "stopping");

    context.unregisterReceiver(this);
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    // A dynamically registered receiver only gets intents that match its filter, and every filter
    // entry is an action, so getAction is non-null here and the String switch cannot throw.
    switch (intent.getAction())
    {
      // Each command maps to its own distinct integer code. The numbers must agree with whatever
      // consumes ObjectEvent, so changing one changes what that consumer receives.
      case "prirelor.gmmp.classic.command.PLAYPAUSE":
        ObjectEvent.post(3);
        break;
      case "prirelor.gmmp.classic.command.NEXT":
        ObjectEvent.post(4);
        break;
      case "prirelor.gmmp.classic.command.PREV":
        ObjectEvent.post(5);
        break;
      case "prirelor.gmmp.classic.command.NEXT_FOLDER":
        ObjectEvent.post(11);
        break;
      case "prirelor.gmmp.classic.command.NEXT_ALBUM":
        ObjectEvent.post(9);
        break;
      case "prirelor.gmmp.classic.command.NEXT_ALBUM_BY_ARTIST":
        ObjectEvent.post(14);
        break;
      case "prirelor.gmmp.classic.command.PREV_FOLDER":
        ObjectEvent.post(12);
        break;
      case "prirelor.gmmp.classic.command.PREV_ALBUM":
        ObjectEvent.post(10);
        break;
      case "prirelor.gmmp.classic.command.PREV_ALBUM_BY_ARTIST":
        ObjectEvent.post(15);
        break;
      case "prirelor.gmmp.classic.command.PAUSE":
        ObjectEvent.post(2);
        break;
      case "prirelor.gmmp.classic.command.PLAY":
        ObjectEvent.post(1);
        break;
      case "prirelor.gmmp.classic.command.STOP":
        ObjectEvent.post(0);
        break;
      case "prirelor.gmmp.classic.command.EXIT":
        ObjectEvent.post(1000);
        break;
      case "prirelor.gmmp.classic.command.REWIND":
        ObjectEvent.post(7);
        break;
      case "prirelor.gmmp.classic.command.FASTFORWARD":
        ObjectEvent.post(6);
        break;
      case "prirelor.gmmp.classic.command.RANDOM_ALBUM":
        ObjectEvent.post(50);
        break;
      case "prirelor.gmmp.classic.command.RANDOM_TRACK":
        ObjectEvent.post(51);
        break;
      case "prirelor.gmmp.classic.command.RANDOM_TRACK_FROM_QUEUE":
        ObjectEvent.post(52);
        break;
      case "prirelor.gmmp.classic.command.STOP_AFTER_CURRENT":
        ObjectEvent.post(100);
        break;
      case "prirelor.gmmp.classic.command.TOGGLE_SHUFFLE":
        ObjectEvent.post(200);
        break;
      case "prirelor.gmmp.classic.command.TOGGLE_REPEAT":
        ObjectEvent.post(201);
        break;
      case "prirelor.gmmp.classic.command.SLEEP_TIMER":
        ObjectEvent.post(300);
        break;
      // The braces give the theme locals their own scope inside the switch.
      case "prirelor.gmmp.classic.command.THEME":
        {
          ThemeParser themeParser = new ThemeParser(context);
          String themeId = intent.getStringExtra("themeId");
          ThemeTemplate newTheme = (ThemeTemplate) themeParser.getTemplates().get(themeId);
          // When no template matches the id, this break leaves the switch before anything is saved
          // or posted.
          if (newTheme == null)
          {
            Logger.info("CommandReceiver", "Unknown theme: " + themeId);
            break;
          }
          // Settings are saved before the EmptyEvent is posted, so a subscriber that reads
          // preferences when the event arrives already sees the new theme's values.
          newTheme.savePreferences(context);
          EventBus.getDefault().post(new EmptyEvent());
        }
        break;
    }
  }
}

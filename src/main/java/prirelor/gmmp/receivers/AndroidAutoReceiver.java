/*
 * Turns the car media connection broadcast into play-state events. register first posts false, so
 * subscribers start from a disconnected state, and then listens for the status action. Each
 * connected or disconnected status posts true or false; any other or missing status changes
 * nothing.
 */
package prirelor.gmmp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import prirelor.gmmp.events.PlayStateEvent;
import prirelor.gmmp.util.Logger;

public class AndroidAutoReceiver extends BroadcastReceiver
{
  public void register(Context context)
  {
    PlayStateEvent.post(false);
    context.registerReceiver(this, new IntentFilter("com.google.android.gms.car.media.STATUS"));
  }

  public void unregister(Context context)
  {
    // Context.unregisterReceiver throws for a receiver that is not registered, so the exception is
    // logged and swallowed, and calling unregister twice does no harm.
    try
    {
      context.unregisterReceiver(this);
    }
    catch (Exception e)
    {
      Logger.logException("AndroidAutoReceiver", e);
    }
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String event = intent.getStringExtra("media_connection_status");
    if ("media_connected".equals(event))
    {
      Logger.d("AndroidAutoReceiver", "Android auto connected");
      PlayStateEvent.post(true);
    }
    else if ("media_disconnected".equals(event))
    {
      Logger.d("AndroidAutoReceiver", "Android auto disconnected");

      PlayStateEvent.post(false);
    }
  }
}

package prirelor.gmmp.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.ServiceBinder;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Convenience class to bind to {@link MusicService}.
 * <p>
 * Instances of MusicServiceConnection will connect to {@link MusicService}.
 */
public class MusicServiceConnection implements ServiceConnection
{
  protected MusicService service = null;
  boolean bound = false;

  /**
   * Shared by all connections. It changes only on bind and unbind calls that have the count flag
   * set.
   */
  private static int instanceCount = 0;

  private Context context;
  private Collection listeners = null;

  /**
   * Constructor
   *
   * @param context Android application or activity context
   */
  public MusicServiceConnection(Context context)
  {
    this.context = context;
    this.service = null;
    // A set, so adding the same listener twice has no effect and the notification order is
    // unspecified.
    this.listeners = new HashSet();
  }

  /**
   * Releases the Android context and service connection.
   */
  public void release()
  {
    // After release, bind throws because context is null. Failures in unbind are caught.
    this.context = null;
    this.service = null;
  }

  @Override
  protected void finalize()
  {
    try {
      super.finalize();

      // Unbinds only while a context is still held. Errors are swallowed.
      if (this.context != null) {
        this.context.getApplicationContext().unbindService(this);
      }
    }
    catch (Throwable ex) {

    }
  }

  /**
   * Sets local instance fields on service connection
   */
  @Override
  public void onServiceConnected(ComponentName className, IBinder service)
  {
    try {
      Logger.info("MusicServiceConnection", "onServiceConnected()");
      this.service = (MusicService) ((ServiceBinder) service).getService();
      // Listeners are notified only when the binder yields a service. Any failure, such as a
      // binder of another type, is logged.
      if (this.service != null) {
        Iterator iter = this.listeners.iterator();
        while (iter.hasNext()) {
          ((MusicServiceListener) iter.next()).onConnected(this.service);
        }
      }
    } catch (Throwable ex) {
      Logger.error("MusicServiceConnection", ex);
    }
  }

  /**
   * Clears local instance fields
   */
  @Override
  public void onServiceDisconnected(ComponentName className)
  {
    Logger.info("MusicServiceConnection", "onServiceDisconnected()");
    Iterator iter = this.listeners.iterator();
    while (iter.hasNext()) {
      ((MusicServiceListener) iter.next()).onDisconnected();
    }
    // Listeners are told about the disconnect before the reference is cleared.
    this.service = null;
  }

  /**
   * Adds listeners for when the MusicService connection happens. If the service is already started, the connection events get fired immediately.
   *
   * @param listener MusicServiceListener instance to add
   */
  public void addListener(MusicServiceListener listener)
  {
    this.listeners.add(listener);
    // A listener added while connected is notified at once. Otherwise it waits for
    // onServiceConnected.
    if (this.service != null && this.service.isServiceStarted()) {
      listener.onConnected(this.service);
    }
  }

  public void removeListener(MusicServiceListener listener)
  {

    this.listeners.remove(listener);
  }

  public boolean isBound()
  {
    return this.bound;
  }

  /**
   * Attempts to bind to MusicService.
   */
  public void bind()
  {
    bindService(true);
  }

  /**
   * Attempts to bind to MusicService.
   */
  public void bindService(boolean shouldCount)
  {
    if (!this.bound) {
      Logger.verbose("MusicServiceConnection", "Binding to Music Service");
      if (shouldCount) {
        instanceCount += 1;
      }
      // Binds through the application context, so unbinding must use that same context. The bound
      // flag is set whatever bindService returns.
      this.context.getApplicationContext().bindService(new Intent(this.context, MusicService.class), this, Context.BIND_AUTO_CREATE);
      this.bound = true;
    }
  }

  /**
   * Attempts to unbind from MusicService.
   */
  public void unbind()
  {
    unbindService(true);
  }

  /**
   * Attempts to unbind from MusicService.
   */
  public void unbindService(boolean shouldUnCount)
  {
    try {
      if (this.bound) {
        if (shouldUnCount) {
          instanceCount -= 1;
        }
        this.context.getApplicationContext().unbindService(this);
        this.bound = false;
      }
    }
    catch (Throwable ex) {
      Logger.warn("MusicServiceConnection", "Error in MusicServiceConnection unbind: " + ex.getMessage());
    }
  }

  /**
   * Returns the bound MusicService instance.
   *
   * @return MusicService instance, or null if not bound
   */
  public MusicService getService()
  {
    // Returns null once unbound, even if a service reference is still held.
    if (this.bound) {
      return this.service;
    }
    return null;
  }
}

/*
 * Pairs an int code with a Bundle, posted sticky; because the bus keeps one sticky event per
 * class, posting any code replaces the stored event.
 */
package prirelor.gmmp.events;

import android.os.Bundle;

import de.greenrobot.event.EventBus;

/**
 * An eventbus for a bundle of data
 */
public class BundleEvent
{
	private int code;
	private Bundle bundle;
	
	public BundleEvent(int code, Bundle bundle)
	{
		this.code = code;
		this.bundle = bundle;
	}

	public int getCode() {
		return code;
	}

	public Bundle getBundle() {
		return bundle;
	}
	
	public static void post(int code, Bundle bundle)
	{
		EventBus.getDefault().postSticky(new BundleEvent(code, bundle));
	}
}

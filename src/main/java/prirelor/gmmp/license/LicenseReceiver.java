/*
 * Asks a separately installed unlocker package for a license result and listens for its reply
 * broadcast. checkLicense registers this receiver and checks that the unlocker exists with version
 * code 6 or higher. It then starts the unlocker's license service with two random UUID extras. The
 * reply's status and policy reason go once to the stored callback. A missing unlocker is reported
 * at once as status 2 and an old one as status 3. stopListening drops the callback and unregisters
 * the receiver.
 */
package prirelor.gmmp.license;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import prirelor.gmmp.util.Logger;

import java.util.UUID;

public class LicenseReceiver extends BroadcastReceiver {

	private LicenseCallback callback;
	private String requestNonce;
	private String requestToken;

	private int status;

	public LicenseReceiver() {
		// -1 means no reply has arrived yet, and getStatus returns it until a broadcast is
		// handled.
		status = -1;
		requestNonce = UUID.randomUUID().toString();
		requestToken = UUID.randomUUID().toString();
	}

	public void stopListening(Context context) {
		callback = null;
		try {
			// Unregistering a receiver that is not registered throws, so the error is only logged.
			context.unregisterReceiver(this);
		} catch (Exception e) {
			Logger.error("LicenseCheck", e.getMessage());
		}
	}

	public void checkLicense(Context context, LicenseCallback licenseCallback) {
		// Registration comes before the package checks, so the receiver stays registered even on
		// the early-return paths until stopListening is called.
		context.registerReceiver(this, new IntentFilter("prirelor.gmmp.license"));

		PackageManager packageManager = context.getPackageManager();

		PackageInfo packageInfoUnlocker;
		try {
			packageInfoUnlocker = packageManager.getPackageInfo("prirelor.gmmp.unlocker", 0);
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("LicenseCheck", "Unlocker not found");

			licenseCallback.onLicenseResult(true, 2, 0);
			return;
		}

		if (packageInfoUnlocker == null || packageInfoUnlocker.versionCode < 6) {
			licenseCallback.onLicenseResult(true, 3, 0);
		} else {
			// The callback is stored only on this path; if starting the service throws
			// SecurityException, it never receives a result.
			callback = licenseCallback;

			try {
				startLicenseService(context);
			} catch (SecurityException e) {
				Logger.log("LicenseCheck", e);
			}
		}
	}

	private void startLicenseService(Context context) {
		Intent intent = new Intent();
		intent.setClassName("prirelor.gmmp.unlocker", "prirelor.gmmp.unlocker.LicenseService");
		intent.setAction("prirelor.gmmp.unlocker.action.license");

		intent.putExtra("prirelor.gmmp.unlocker.extra.a", requestNonce);
		intent.putExtra("prirelor.gmmp.unlocker.extra.b", requestToken);

		// From Android O on, a service started from the background must be started as a foreground
		// service.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent);
		else context.startService(intent);

		context.startService(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("prirelor.gmmp.license".equals(intent.getAction())) {
			handleLicenseIntent(intent);
		}
	}

	private void handleLicenseIntent(Intent intent) {
		status = intent.getIntExtra("prirelor.gmmp.license.status", -1);
		int policyReason = intent.getIntExtra("prirelor.gmmp.license.policyreason", -99);

		// The callback is cleared after the first reply so later broadcasts report nothing, though
		// status is still updated.
		if (callback != null) callback.onLicenseResult(true, status, policyReason);

		callback = null;
	}

	public int getStatus() {
		return status;
	}
}

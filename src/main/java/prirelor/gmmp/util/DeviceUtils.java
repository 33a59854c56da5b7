/*
 * Stateless static helpers, each reading one fact from the Context, the Build constants or the
 * PackageManager. getTabIndicatorMode combines isPortrait and isTablet, and openMarketPage picks
 * its link from getStoreType, which reads the installer package name. Failed package or activity
 * lookups are caught here and turned into false, 0, an empty string or a log entry, so callers
 * never see those exceptions.
 */
package prirelor.gmmp.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.WindowManager;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.util.codec.Base64;

/**
 * Facts about the device and the installed packages, and the store links.
 */
public class DeviceUtils {

    /**
     * This build is the full app; what it may do is decided by the trial and unlocker check.
     */
    public static boolean isFreeVersion() {
        return false;
    }

    public static int dpToPx(Context context, int dp) {
        // Multiplies by the display density and rounds to the nearest pixel: 16 dp at density 2.0
        // gives 32 px, and 5 dp at 1.5 gives 7.5, rounded to 8.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static boolean isPortrait(Context context) {
        // Anything other than landscape counts as portrait, including an undefined orientation.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Tab indicator mode: 1 (tabs as wide as their titles, scrolling) on a narrow portrait
     * screen, else 0 (tabs share the width).
     */
    public static int getTabIndicatorMode(Context context) {
        // For example, a phone held upright gives 1. The same phone turned sideways, or a device
        // whose isTablet resource is true, gives 0.
        return isPortrait(context) && !isTablet(context) ? 1 : 0;
    }

    /**
     * Fills size with the display size in pixels; size is left as it is when there is no display.
     */
    public static void getDisplaySize(Context context, Point size) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The first getDefaultDisplay call only guards against null; the second one reads the
        // size.
        if (wm != null && wm.getDefaultDisplay() != null) {
            wm.getDefaultDisplay().getSize(size);
        }
    }

    /**
     * Non-zero when the CPU has the vector unit the pitch-corrected tempo needs.
     */
    public static int getCpuFeatures() {
        // SUPPORTED_ABIS lists every ABI the device can run, and one match anywhere in it is
        // enough. A device listing only "armeabi" gets 0.
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis != null) {
            for (String abi : abis) {
                if ("arm64-v8a".equals(abi) || "armeabi-v7a".equals(abi) || "x86".equals(abi) || "x86_64".equals(abi)) {
                    return 1;
                }
            }
        }
        return 0;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks only for the basic package info. The result is discarded, because a
            // successful lookup is itself the answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The package's signatures, one a line: encoded as the licence check compares them (Base64 of
     * the hex text), or as the hex text itself.
     */
    public static String getSignature(PackageInfo packageInfo, boolean encoded) {
        StringBuilder result = new StringBuilder();
        // No package info, or no signatures, gives an empty string.
        if (packageInfo != null && packageInfo.signatures != null) {
            for (Signature signature : packageInfo.signatures) {
                // The separator goes before every signature except the first, so there is never a
                // trailing newline.
                if (result.length() > 0) {
                    result.append('\n');
                }
                String text = signature.toCharsString();
                // getBytes uses the default charset, which makes no difference for hex digits.
                result.append(encoded ? Base64.encode(text.getBytes()) : text);
            }
        }
        return result.toString();
    }

    /**
     * The store the app was installed from: 1 Google Play, 2 Amazon, 0 other.
     */
    public static int getStoreType(Context context) {
        String installer = null;
        try {
            // Any failure leaves installer null, which falls through to 0, as does an install with
            // no recorded installer.
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (Exception e) {
            Logger.logException("DeviceUtils", e);
        }
        if ("com.android.vending".equals(installer)) {
            return 1;
        } else if ("com.amazon.venezia".equals(installer)) {
            return 2;
        }
        return 0;
    }

    /**
     * Opens the package's page in the store the app came from, or on the web when no store app
     * takes it.
     */
    public static void openMarketPage(Activity activity, String packageName) {
        Uri uri;
        // Only a type 2 install uses that store's own scheme; types 0 and 1 both use the market
        // scheme.
        if (getStoreType(activity) == 2) {
            uri = Uri.parse("amzn://apps/android?p=" + packageName);
        } else {
            uri = Uri.parse("market://details?id=" + packageName);
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // Reached when no app handles the store URI. The web page is the last attempt, and if
            // it also fails, the failure is only logged.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException e2) {
                Logger.logException("DeviceUtils", e2);
            }
        }
    }
}

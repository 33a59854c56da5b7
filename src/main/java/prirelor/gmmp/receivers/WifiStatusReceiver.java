/*
 * Tracks Wi-Fi connectivity in one ShuffleEvent instance, mutated in place and re-posted as a
 * sticky EventBus event. register() seeds it from a direct query, posts it once unconditionally,
 * then listens for two broadcasts. NETWORK_STATE_CHANGED_ACTION can flip the flag either way,
 * while CONNECTIVITY_ACTION can only clear it.
 */
package prirelor.gmmp.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.events.ShuffleEvent;
import prirelor.gmmp.util.Logger;

/**
 * Keeps wifiState in step with the Wi-Fi connection. isShuffle holds whether Wi-Fi is connected,
 * and the object goes to EventBus.getDefault().postSticky only when that value changes.
 */
public class WifiStatusReceiver extends BroadcastReceiver {
    private ConnectivityManager connectivityManager;
    private Context context;
    private ShuffleEvent wifiState;

    public void register(Context context) {
        this.context = context;

        connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

        NetworkInfo wifiNetworkInfo = getWifiNetworkInfo();

        // A null NetworkInfo, from a missing manager or a refused query, starts the flag at false.
        wifiState = new ShuffleEvent(wifiNetworkInfo != null && wifiNetworkInfo.isConnected());

        EventBus.getDefault().postSticky(wifiState);

        IntentFilter mFilter = new IntentFilter();

        mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        this.context.registerReceiver(this, mFilter);
    }

    /**
     * Returns null before register(), after unregister() clears the manager, or when the query
     * throws SecurityException.
     */
    private NetworkInfo getWifiNetworkInfo() {
        NetworkInfo networkinfo = null;

        try {
            if (connectivityManager != null) {
                networkinfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            }
        } catch (SecurityException e) {
            Logger.error("WifiStatusReceiver", "ACCESS_NETWORK_STATE is blocked");
        }

        return networkinfo;
    }

    public void unregister() {
        // Pairs with one register(); a second call finds context null and throws.
        context.unregisterReceiver(this);
        connectivityManager = null;
        context = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();

            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                // The comparison comes before the write, so an unchanged state is never re-posted.
                if (networkInfo != null && wifiState.isShuffle() != networkInfo.isConnected()) {
                    wifiState.setShuffle(networkInfo.isConnected());

                    EventBus.getDefault().postSticky(wifiState);
                }
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo wifiNetworkInfo = getWifiNetworkInfo();
                // The live query wins; the broadcast's own extra is only a fallback when the query
                // returns null.
                NetworkInfo networkInfo = wifiNetworkInfo != null
                        ? wifiNetworkInfo
                        : (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                // The type check keeps another network's info from touching the flag. The
                // !isConnected test means this action only ever reports a loss of Wi-Fi; gaining
                // it arrives through the other action.
                if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI &&
                        !networkInfo.isConnected() && wifiState.isShuffle() != networkInfo.isConnected()) {
                    wifiState.setShuffle(networkInfo.isConnected());

                    EventBus.getDefault().postSticky(wifiState);
                }
            }
        } catch (Exception e) {
            // Failures such as a null action are logged, and the broadcast is ignored.
            Logger.logException("WifiStatusReceiver", e);
        }
    }
}

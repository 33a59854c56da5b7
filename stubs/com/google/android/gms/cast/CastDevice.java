/*
 * Stand-in for com.google.android.gms.cast.CastDevice of the Play services Cast SDK (not served
 * here): a cast device as a media route's extras carry it. a() is getDeviceId().
 */
package com.google.android.gms.cast;

import android.os.Bundle;

public final class CastDevice {
    private static final String EXTRA_DEVICE_ID = "com.google.android.gms.cast.EXTRA_CAST_DEVICE_ID";

    private final String deviceId;
    private final String friendlyName;

    CastDevice(String deviceId, String friendlyName) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
    }

    /** getDeviceId() */
    public String a() {
        return deviceId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void putInBundle(Bundle bundle) {
        bundle.putString(EXTRA_DEVICE_ID, deviceId);
    }

    public static CastDevice getFromBundle(Bundle extras) {
        if (extras == null)
            return null;
        CastDevice device = StandInChromecast.get().getDevice();
        return device.deviceId.equals(extras.getString(EXTRA_DEVICE_ID)) ? device : null;
    }

    @Override
    public String toString() {
        return friendlyName;
    }
}

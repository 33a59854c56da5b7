/*
 * Stand-in for com.google.android.gms.cast.RemoteMediaPlayer of the Play services Cast SDK (not
 * served here): the media channel to the receiver app on the stand-in Chromecast. Requests answer
 * through PendingResults; status messages from the device update getMediaStatus() and call the
 * listeners. Short names: a(client) pause, b(client) stop, c(client) play, d(client) requestStatus,
 * c() getMediaStatus, a() getApproximateStreamPosition, b() getStreamDuration, d() getNamespace,
 * a(r) setOnMetadataUpdatedListener.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {
    public interface OnStatusUpdatedListener {
        void onStatusUpdated();
    }

    public interface MediaChannelResult extends Result {
    }

    private OnStatusUpdatedListener statusListener;
    private r metadataListener;
    private volatile MediaStatus status;

    public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
        statusListener = listener;
    }

    /** setOnMetadataUpdatedListener() */
    public void a(r listener) {
        metadataListener = listener;
    }

    /**
     * The client argument is ignored here and in the other requests; the device's own state
     * decides whether a request fails.
     */
    public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo info, boolean autoplay, long position) {
        return StandInChromecast.get().load(info, autoplay, position);
    }

    /** pause() */
    public PendingResult<MediaChannelResult> a(GoogleApiClient client) {
        return StandInChromecast.get().control(StandInChromecast.PAUSE, 0);
    }

    /** stop() */
    public PendingResult<MediaChannelResult> b(GoogleApiClient client) {
        return StandInChromecast.get().control(StandInChromecast.STOP, 0);
    }

    /** play() */
    public PendingResult<MediaChannelResult> c(GoogleApiClient client) {
        return StandInChromecast.get().control(StandInChromecast.PLAY, 0);
    }

    /** requestStatus() */
    public PendingResult<MediaChannelResult> d(GoogleApiClient client) {
        return StandInChromecast.get().control(StandInChromecast.STATUS, 0);
    }

    public PendingResult<MediaChannelResult> seek(GoogleApiClient client, long position) {
        return StandInChromecast.get().control(StandInChromecast.SEEK, position);
    }

    /** getMediaStatus() */
    public MediaStatus c() {
        return status;
    }

    /** getApproximateStreamPosition() */
    public long a() {
        return StandInChromecast.get().getPosition();
    }

    /** getStreamDuration() */
    public long b() {
        return StandInChromecast.get().getDuration();
    }

    /** getNamespace() */
    public String d() {
        return StandInChromecast.MEDIA_NAMESPACE;
    }

    @Override
    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
        // The message text is ignored and the status is read straight from the device, while the
        // real player parses the message. The metadata listener fires on every status, not only
        // when metadata changes.
        status = StandInChromecast.get().getMediaStatus();
        if (statusListener != null)
            statusListener.onStatusUpdated();
        if (metadataListener != null)
            metadataListener.a();
    }
}

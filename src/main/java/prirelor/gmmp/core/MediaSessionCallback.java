/*
 * Turns media session callbacks into app events: transport commands become ObjectEvent posts with
 * integer codes, queue skips and seeks also carry a Long payload, media-ID playback goes to
 * AndroidAutoHelper and search queries become VoiceSearchEvents. Media button intents are split
 * between the session's headset receiver and its notification's click handler. The callback keeps
 * only the MediaSessionManager reference and reads that manager's fields fresh on every call.
 */
package prirelor.gmmp.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import prirelor.gmmp.data.AndroidAutoHelper;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.VoiceSearchEvent;

final class MediaSessionCallback extends MediaSessionCompat.Callback {
    final MediaSessionManager session;

    MediaSessionCallback(MediaSessionManager session) {
        this.session = session;
    }

    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
        // Buttons the session chooses to consume go to the headset receiver. Of the rest, only
        // key-down events that are not media keys go to the key handler. Everything else returns
        // false as unhandled.
        if (session.shouldConsumeMediaButton(mediaButtonEvent)) {
            return session.headsetReceiver.handleKeyEvent(mediaButtonEvent, session.notification);
        } else {
            // The KeyEvent is read from the intent's standard key extra, which media button
            // intents carry.
            KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    !session.isMediaKeyEvent(mediaButtonEvent)) {

                session.notification.onSingleClick(event.getKeyCode());

                // Returning true tells MediaSessionCompat the button was handled, so it does not
                // apply its default media button handling.
                return true;
            }
        }

        return false;
    }

    @Override
    public void onPlay() {
        ObjectEvent.post(1);
    }

    @Override
    public void onPlayFromMediaId(String mediaId, Bundle extras) {
        // The raw media ID and extras are passed through unparsed, with the service supplied as
        // the context for acting on them.
        AndroidAutoHelper.handleCommand(mediaId, extras, session.service);
    }

    @Override
    public void onSkipToQueueItem(long id) {
        // The queue item id rides along as a boxed Long payload next to the command code.
        ObjectEvent.post(501, Long.valueOf(id));
    }

    @Override
    public void onPlayFromSearch(String query, Bundle extras) {
        VoiceSearchEvent.post(query, extras);
    }

    @Override
    public void onPause() {
        ObjectEvent.post(2);
    }

    @Override
    public void onSkipToNext() {
        ObjectEvent.post(4);
    }

    @Override
    public void onSkipToPrevious() {
        ObjectEvent.post(5);
    }

    @Override
    public void onFastForward() {
        ObjectEvent.post(6);
    }

    @Override
    public void onRewind() {
        ObjectEvent.post(7);
    }

    @Override
    public void onStop() {
        ObjectEvent.post(0);
    }

    @Override
    public void onSeekTo(long pos) {
        // The target position is boxed the same way, so subscribers receive it as a Long payload.
        ObjectEvent.post(13, Long.valueOf(pos));
    }

    @Override
    public void onPlayFromUri(Uri uri, Bundle extras) {
        // not used
    }

    @Override
    public void onSetRating(RatingCompat rating) {
        // not used
    }
}

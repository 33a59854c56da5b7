/*
 * Stand-in for android.support.v7.media.MediaControlIntent of the support media router
 * (com.android.support:mediarouter-v7, not served here): the control category the app asks for.
 */
package android.support.v7.media;

public final class MediaControlIntent {
    public static final String CATEGORY_REMOTE_PLAYBACK = "android.media.intent.category.REMOTE_PLAYBACK";

    private MediaControlIntent() {
    }
}

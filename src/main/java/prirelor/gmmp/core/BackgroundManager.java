/*
 * Keeps pairs of ImageViews showing either the current track's album art or a default background,
 * crossfading between the two views of each pair. One shared instance registers on the EventBus
 * and redraws on SongEvent and NowPlayingTextEvent, and it also redraws when certain shared
 * preferences change. attach adds a pair and draws into it, and detach removes pairs. When none
 * remain, release unregisters both listeners, clears every image and drops the instance. artKey
 * remembers the art last drawn, so repeated events for the same art skip the crossfade.
 */
package prirelor.gmmp.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.art.AlbumArtFinder;
import prirelor.gmmp.data.art.loader.ArtSource;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.events.NowPlayingTextEvent;
import prirelor.gmmp.events.SongEvent;
import prirelor.gmmp.util.AnimationUtils;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.ViewUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BackgroundManager implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Created lazily by getInstance and set to null by release, so a later getInstance builds a
     * fresh instance that registers on the EventBus again. Access is not synchronized.
     */
    private static BackgroundManager instance;
    /**
     * Application context, kept from the first non-null attach and set to null in destroy; every
     * preference read in applyBackground goes through it.
     */
    private Context context;
    /**
     * Raw key of the art last drawn, or null when the default background was chosen. The marker
     * "change_art" is stored here to force a mismatch on the next load.
     */
    private String artKey;
    private TrackItem currentTrack;
    /**
     * Set after the first draw, so the first-attach branch in attach draws at most once per
     * instance.
     */
    private boolean initialLoaded;
    /**
     * Each entry is a Pair of two ImageViews: first and second are the views crossfaded by
     * AnimationUtils.
     */
    private List targets = new ArrayList();

    /**
     * Registration happens at construction, so destroy must unregister or a released instance
     * keeps receiving events.
     */
    protected BackgroundManager() {
        EventBus.getDefault().register(this);
    }

    public static BackgroundManager getInstance() {
        if (instance == null) {
            instance = new BackgroundManager();
        }

        return instance;
    }

    /**
     * bFirst is taken before the add. registerPreferences must run before the first draw so that
     * this.context is set. Later attaches draw only the new pair with bForce true: artKey already
     * matches the current art, and an unforced load would leave the new views empty.
     */
    public void attach(Context context, ImageView imageView1, ImageView imageView2) {
        boolean bFirst = targets.size() == 0;
        imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Pair t = new Pair(imageView1, imageView2);
        targets.add(t);

        registerPreferences(context);

        if (bFirst) {
            if (!initialLoaded && targets.size() > 0 && this.context != null) {
                currentTrack = SongEvent.get();
                applyBackground(targets, false);
                initialLoaded = true;
            }
        } else {
            List<Pair> list = new ArrayList<Pair>();
            list.add(t);
            applyBackground(list, true);
        }
    }

    /**
     * Only the first non-null context is kept; later calls are ignored, so the preference listener
     * is registered once per instance.
     */
    private void registerPreferences(Context context) {
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }

    /**
     * Album art is used when the preference (default true) is on and a track is known; otherwise
     * the default background is drawn. An empty list draws nothing.
     */
    private void applyBackground(List<Pair> list, boolean bForce) {
        if (list.size() > 0) {
            boolean bUseAlbumArt = PreferenceUtil.getBoolean(context, "background_use_album_art", true);

            if (bUseAlbumArt && currentTrack != null) {
                loadAlbumArt(list, currentTrack, bForce);
            } else {
                showDefaultBackground(list);
            }
        }
    }

    /**
     * A redraw happens for a new non-null key that differs from artKey, for art that went missing
     * while art was shown, or when forced. Alpha is 0 to 255 scaled to a float: the default 90
     * gives 90 / 255 ≈ 0.353. With both keys null and no force nothing is redrawn.
     */
    private void loadAlbumArt(List<Pair> list, TrackItem track, boolean bForce) {
        if (track == null) {
            return;
        }

        Logger.i("BackgroundManager", "loading album art");

        int nAlpha = PreferenceUtil.getInt(context, "background_album_art_alpha", 90);
        String sAlbumArtPath = AlbumArtFinder.getStoredAlbumArtPath(context, track);
        ArtSource artSource = new ArtSource(context, sAlbumArtPath, track);
        String sKey = artSource.getRawKey();

        if ((sKey != null && !sKey.equals(artKey)) || (artKey != null && sKey == null) || bForce) {
            boolean bUseBlur = PreferenceUtil.getBoolean(context, "background_blur_album_art", true);

            // artKey is updated before drawing, so a later event with the same key is skipped.
            artKey = sKey;

            if (sKey != null) {
                Iterator iterator = list.iterator();

                while (iterator.hasNext()) {
                    Pair pair = (Pair) iterator.next();
                    float nAlphaFloat = (float) nAlpha / 255.0F;

                    if (bUseBlur) {
                        AnimationUtils.crossfadeBlurred(context, (ImageView) pair.first, (ImageView) pair.second, artSource, 1000, nAlphaFloat);
                    } else {
                        AnimationUtils.crossfadePlain(context, (ImageView) pair.first, (ImageView) pair.second, artSource, 1000, nAlphaFloat);
                    }
                }
            } else {
                // No art for this track: artKey is now null and the default background is drawn
                // instead.
                showDefaultBackground(list);
                return;
            }
        }
    }

    /**
     * Only "custom" with an existing file loads that file, center-cropped. Any other np_background
     * value, including the default "black", or a custom path that does not exist, loads the
     * ic_clear_album_art drawable.
     */
    private void showDefaultBackground(List<Pair> targets) {
        int nAlpha = PreferenceUtil.getInt(context, "background_album_art_alpha", 90);
        String sSelect = PreferenceUtil.getString(context, "np_background", "black");
        Iterator iterator = targets.iterator();

        while (iterator.hasNext()) {
            Pair pair = (Pair) iterator.next();
            float nAlphaFloat = (float) nAlpha / 255.0F;
            boolean bLoadResource = true;

            if (sSelect.equals("custom")) {
                String sCustom = PreferenceUtil.getString(context, "background_custom_image_filename", (String) null);

                if (sCustom != null && (new File(sCustom)).exists()) {
                    AnimationUtils.crossfadeFile(context, (ImageView) pair.first, (ImageView) pair.second, sCustom, 1000, nAlphaFloat, new CenterCrop(Glide.get(context).getBitmapPool()));
                    bLoadResource = false;
                }
            }

            if (bLoadResource) {
                AnimationUtils.crossfadeResource(this.context, (ImageView) pair.first, (ImageView) pair.second, Integer.valueOf(R.drawable.ic_clear_album_art), 1000, nAlphaFloat, (BitmapTransformation) null);
            }
        }
    }

    /**
     * Pairs are matched by their first view only, and just the first match is removed. A null view
     * removes nothing but still runs the emptiness check. Once no pairs remain, the whole instance
     * is released.
     */
    public void detach(ImageView imageView1) {
        if (imageView1 != null) {
            Pair remove = null;
            Iterator iterator = targets.iterator();

            while (iterator.hasNext()) {
                Pair pair = (Pair) iterator.next();

                if (((ImageView) pair.first).equals(imageView1)) {
                    remove = pair;
                    break;
                }
            }

            if (remove != null) {
                targets.remove(remove);
            }
        }

        if (targets.size() <= 0) {
            release();
        }
    }

    public static void release() {
        BackgroundManager manager = instance;

        if (manager != null) {
            manager.destroy();
        }

        instance = null;
    }

    /**
     * Unregisters the preference listener and the EventBus, then clears both views of every pair
     * before emptying the list.
     */
    protected void destroy() {
        PreferenceUtil.unregisterListener(context, this);
        EventBus.getDefault().unregister(this);
        context = null;

        Iterator iterator = targets.iterator();

        while (iterator.hasNext()) {
            Pair pair = (Pair) iterator.next();

            ViewUtil.setImageSafe((ImageView) pair.first, (Drawable) null);
            ViewUtil.setImageSafe((ImageView) pair.second, (Drawable) null);
        }

        targets.clear();
    }

    /**
     * greenrobot EventBus delivers onEventMainThread methods on the main thread. The draw is
     * unforced, so a song with the same art key causes no crossfade.
     */
    public void onEventMainThread(SongEvent songEvent) {
        currentTrack = songEvent.getSong();
        applyBackground(targets, false);
    }

    /**
     * The now-playing text changed, so the background is redrawn even though the art key may be
     * the same.
     */
    public void onEventMainThread(NowPlayingTextEvent nowPlayingTextEvent) {
        forceArtReload();
    }

    private void forceArtReload() {
        // A key that never matches a loaded one makes the next load redraw the background
        artKey = "change_art";
        applyBackground(targets, false);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String sKey) {
        // These three keys force a redraw through the marker. For np_background the marker is set
        // only when artKey is null, meaning the default is showing. Without it, null against null
        // would skip the redraw. While album art is shown, artKey still matches, so the new choice
        // is not drawn.
        if (sKey.equals("background_use_album_art") || sKey.equals("background_custom_image_filename") || sKey.equals("background_album_art_alpha")) {
            forceArtReload();
        } else if (sKey.equals("np_background")) {
            if (artKey == null) {
                artKey = "change_art";
            }

            applyBackground(targets, false);
        }
    }
}

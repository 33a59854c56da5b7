/*
 * Sets up process-wide state once, in onCreate: it stores this object as the static instance and
 * builds a main-looper Handler, then passes the context to the widget updater, the Glide art
 * loaders and the album art cache, in that order. getInstance returns null until onCreate has run.
 */
package prirelor.gmmp;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import prirelor.gmmp.data.art.AlbumArtCache;
import prirelor.gmmp.data.art.loader.ArtModelLoaders;
import prirelor.gmmp.widgets.WidgetUpdater;

/**
 * The Application: starts the process-wide singletons before any activity, service or widget
 * provider runs.
 */
public class GMMPApplication extends Application {

    private static GMMPApplication instance;

    private Handler uiHandler;

    public static GMMPApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // postToUi depends on this handler, so it must not be called before onCreate.
        uiHandler = new Handler(Looper.getMainLooper());

        // From Android O on, the widgets are kept up to date by the WidgetUpdater
        // singleton, which needs the context before its first getInstance().
        WidgetUpdater.setContext(this);

        // Album art models (ArtSource, AlbumArtRequest) are loaded through Glide.
        ArtModelLoaders.register(this);

        // The album art cache every art lookup starts from.
        AlbumArtCache.initialize(this);
    }

    /**
     * Runs the command on the main thread.
     */
    public void postToUi(Runnable command) {
        uiHandler.post(command);
    }
}

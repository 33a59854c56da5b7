/*
 * Base for presenters: it holds the owning activity until detach clears it, and gives subclasses
 * string lookup and the music service through that activity.
 */
package prirelor.gmmp.ui.presenter;

import android.app.Activity;

import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.core.MusicServiceProvider;

public class BasePresenter {
    private Activity activity;

    public BasePresenter(Activity activity) {
        this.activity = activity;
    }

    public void detach() {
        this.activity = null;
    }

    protected String getString(int stringId) {
        return this.activity.getString(stringId);
    }

    /**
     * Requires an attached activity that implements MusicServiceProvider, and returns null while
     * no service connection exists.
     */
    protected MusicService getMusicService() {
        MusicService musicService = null;
        MusicServiceConnection serviceConn = ((MusicServiceProvider) getActivity()).getServiceConnection();
        if (serviceConn != null) {
            musicService = serviceConn.getService();
        }
        return musicService;
    }

    protected Activity getActivity() {
        return this.activity;
    }
}

/*
 * Adds content-change watching to the result-caching loader base. The URI set by a subclass is
 * registered with the content resolver when loading starts and unregistered on reset. A change
 * notification then makes the loader reload.
 */
package prirelor.gmmp.loaders;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.Loader;

public abstract class UriObservingLoader extends ResultCacheLoader {

    protected Loader.ForceLoadContentObserver observer;
    protected Uri uri;
    private boolean notifyDescendants;
    /**
     * Guards against registering the same observer twice when loading starts repeatedly.
     */
    private boolean registered = false;

    public UriObservingLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        registerObserver(uri);
        super.onStartLoading();
    }

    @Override
    protected void onReset() {
        super.onReset();
        unregisterObserver();
    }

    protected void unregisterObserver() {
        if (observer != null && registered) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            registered = false;
        }
    }

    protected void registerObserver(Uri uri) {
        if (uri != null) {
            // One observer is created lazily and reused for every later registration.
            if (observer == null) {
                observer = new ForceLoadContentObserver();
            }
            if (!registered) {
                getContext().getContentResolver().registerContentObserver(uri, notifyDescendants, observer);
                registered = true;
            }
        }
    }

    protected void setUri(Uri uri, boolean notifyDescendants) {
        this.uri = uri;
        this.notifyDescendants = notifyDescendants;
    }

}

/*
 * Stand-in for android.support.v7.app.MediaRouteDialogFactory of the support media router
 * (com.android.support:mediarouter-v7, not served here): makes the route chooser dialog.
 */
package android.support.v7.app;

public class MediaRouteDialogFactory {
    private static final MediaRouteDialogFactory DEFAULT = new MediaRouteDialogFactory();

    public static MediaRouteDialogFactory getDefault() {
        return DEFAULT;
    }

    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        return new MediaRouteChooserDialogFragment();
    }
}

/*
 * Stand-in for android.support.v7.app.MediaRouteChooserDialogFragment of the support media router
 * (com.android.support:mediarouter-v7, not served here): a dialog listing the routes that match the
 * selector; choosing one selects it on the MediaRouter.
 */
package android.support.v7.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;

import java.util.ArrayList;
import java.util.List;

public class MediaRouteChooserDialogFragment extends DialogFragment {
    private MediaRouteSelector selector;

    public MediaRouteChooserDialogFragment() {
        setCancelable(true);
    }

    /**
     * A null selector is kept and lists no routes, unlike the support library, which throws; it is
     * held only in this field, so a recreated fragment loses it.
     */
    public void setRouteSelector(MediaRouteSelector selector) {
        this.selector = selector;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MediaRouter router = MediaRouter.getInstance(getContext());
        final List<MediaRouter.RouteInfo> routes = new ArrayList<>();
        for (MediaRouter.RouteInfo route : router.getRoutes()) {
            if (!route.isDefault() && route.matchesSelector(selector))
                routes.add(route);
        }
        CharSequence[] names = new CharSequence[routes.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = routes.get(i).getName();
        return new AlertDialog.Builder(getContext())
                .setTitle("Cast to")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        routes.get(which).select();
                        dismiss();
                    }
                })
                .create();
    }
}

/*
 * Base for the home-screen widget providers of every size. It receives widget broadcasts, handles
 * delete, enable and disable itself, and passes every other action on with this size's widget IDs
 * and layout. Subclasses supply only their provider class and layout. On API 26 and later the
 * intent goes straight to the WidgetUpdater singleton; below that it starts WidgetUpdateService.
 * Deleting widgets wipes their per-widget preferences, and disabling a size stops the updater only
 * when no widget of any size is left.
 */
package prirelor.gmmp.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import prirelor.gmmp.license.LicenseValidator;
import prirelor.gmmp.util.Logger;

public abstract class BaseWidgetProvider extends AppWidgetProvider {

    /**
     * Left empty: enabling needs no setup, and onReceive routes the enabled broadcast here instead
     * of to the superclass.
     */
    @Override
    public void onEnabled(Context context) { }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing is handled when the validity check returns 0, so every widget action is then
        // ignored.
        if (LicenseValidator.checkValidity(context) == 0 || context == null) {
            return;
        }

        try {
            AppWidgetManager instance = AppWidgetManager.getInstance(context);
            String action = intent.getAction();
            // (char) -1 is 65535, which matches no case below, so any action other than the three
            // checked ones falls through to default.
            char c = (char) -1;
            // A hash match only narrows the choice and equals confirms it, so a different action
            // with the same hash keeps c at 65535.
            switch (action.hashCode()) {
                case 452171151:
                    if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {
                        c = 1;
                        break;
                    }
                    break;
                case 583631782:
                    if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
                        c = 3;
                        break;
                    }
                    break;
                case 1587081399:
                    if (action.equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
                        c = 2;
                        break;
                    }
                    break;
            }

            switch (c) {
                case 1: {
                    Bundle extras = intent.getExtras();
                    // Only the single-ID extra is read; without it, no preferences are removed.
                    if (extras != null && extras.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                        onDeleted(context, new int[]{
                                extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)
                        });
                    }
                    return;
                }
                case 2: {
                    onEnabled(context);
                    return;
                }
                case 3: {
                    onDisabled(context);
                    return;
                }
                default: {
                    Logger.verbose("BaseWidgetProvider", "Received widget intent" + intent.getAction());

                    // Only this size's widgets are collected; when none are placed, the intent is
                    // dropped instead of forwarded.
                    int[] appWidgetIds =
                        instance.getAppWidgetIds(new ComponentName(context, getProviderClass()));

                    if (appWidgetIds.length <= 0) {
                        return;
                    }

                    forwardIntent(context, intent, appWidgetIds);
                }
            }
        } catch (Exception e) {
            // Any exception is logged by its message and ends the broadcast, including the
            // NullPointerException a null action raises at hashCode.
            Logger.error("BaseWidgetProvider", e.getMessage());
        }
    }

    /**
     * Android 8.0 (API 26) limits starting services from the background, so newer systems call
     * WidgetUpdater directly. Both paths get a copy of the intent with the IDs and this
     * size's layout.
     */
    protected void forwardIntent(Context context, Intent intent, int[] appWidgetIds) {
        if ((android.os.Build.VERSION.SDK_INT >= 26)) {
            Intent intent2 = new Intent(intent);
            intent2.putExtra("widget_ids", appWidgetIds);
            intent2.putExtra("layout_id", getLayoutId());
            WidgetUpdater.getInstance().handleIntent(intent2);
        } else {
            Intent intent2 = new Intent(intent);
            intent2.putExtra("widget_ids", appWidgetIds);
            intent2.putExtra("layout_id", getLayoutId());
            intent2.setClass(context, WidgetUpdateService.class);
            context.startService(intent2);
        }
    }

    /**
     * Each subclass returns its own class, so getAppWidgetIds finds only widgets of that size.
     */
    protected abstract Class getProviderClass();

    /**
     * Sent as layout_id; WidgetUpdateService builds RemoteViews from it and looks up the line and
     * text-size settings by it.
     */
    protected abstract int getLayoutId();

    private static boolean hasWidgetsOf(Context context, AppWidgetManager manager, Class clazz) {
        return manager.getAppWidgetIds(new ComponentName(context, clazz)).length > 0;
    }

    /**
     * Removes twelve keys per widget, each a prefix plus the ID, so widget 17 loses
     * widget_opacity_17 and the rest; these are the keys WidgetUpdateService reads when styling.
     */
    @Override
    public void onDeleted(Context context, int[] widgetIds) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();

        for (int widgetId : widgetIds) {
            editor.remove("widget_opacity_" + widgetId);
            editor.remove("widget_bg_color_" + widgetId);
            editor.remove("widget_text_color_" + widgetId);
            editor.remove("widget_button_order_" + widgetId);
            editor.remove("widget_line_1_" + widgetId);
            editor.remove("widget_line_2_" + widgetId);
            editor.remove("widget_line_3_" + widgetId);
            editor.remove("widget_line_4_" + widgetId);
            editor.remove("widget_text_line_count_" + widgetId);
            editor.remove("widget_text_size_" + widgetId);
            editor.remove("widget_show_art_" + widgetId);
            editor.remove("widget_invert_colors_" + widgetId);
        }

        // One apply covers all IDs; it updates the in-memory values at once and writes them to
        // disk in the background.
        editor.apply();
    }

    @Override
    public void onDisabled(Context context) {
        // Stop updating only when no widget of any size is left
        if (!hasWidgets(context)) {
            // Uses the same API 26 split as forwardIntent, so the updater that was started is the
            // one that gets stopped.
            if ((android.os.Build.VERSION.SDK_INT >= 26)) {
                WidgetUpdater.destroy();
            } else {
                context.stopService(new Intent(context, WidgetUpdateService.class));
            }
        }
    }

    /**
     * Stops at the first size that has a widget; a size missing from this list would not keep the
     * updater alive.
     */
    public static boolean hasWidgets(Context context) {
        AppWidgetManager instance = AppWidgetManager.getInstance(context);
        return hasWidgetsOf(context, instance, Widget2x1Provider.class)
               || hasWidgetsOf(context, instance, Widget2x2Provider.class)
               || hasWidgetsOf(context, instance, Widget4x1Provider.class)
               || hasWidgetsOf(context, instance, Widget4x2Provider.class)
               || hasWidgetsOf(context, instance, Widget4x4Provider.class);
    }
}

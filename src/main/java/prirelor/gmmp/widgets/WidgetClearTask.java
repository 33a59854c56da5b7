/*
 * Resets each listed widget to an empty state: fresh views, the play/pause icon for
 * getButtonIcon(true), four blank text lines and transparent art. It first clears the provider's
 * theme key, so the next WidgetUpdateTask treats any non-null art key as new and reloads the
 * bitmap.
 */
package prirelor.gmmp.widgets;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import prirelor.gmmp.classic.R;

class WidgetClearTask
    implements Runnable
{
    final WidgetUpdater provider;
    final int[] widgetIds;
    final int startId;
    final AppWidgetManager widgetManager;

    WidgetClearTask(WidgetUpdater provider, int[] widgetIds, int startId, AppWidgetManager widgetManager)
    {
        this.provider = provider;
        this.widgetIds = widgetIds;
        this.startId = startId;
        this.widgetManager = widgetManager;
    }

    @Override
    public void run()
    {
        provider.theme = null;

        for (int appWidgetId : widgetIds)
        {
            RemoteViews updateViews = provider.buildViews(appWidgetId, provider.context, startId);

            // Widgets for which buildViews returns null are skipped and keep their last content.
            if (updateViews != null)
            {
                if (provider.playPauseButtons.containsKey(appWidgetId))
                {
                    // Passes true, the same value WidgetUpdateTask passes when nothing is playing.
                    updateViews.setImageViewResource(provider.playPauseButtons.get(appWidgetId), provider.getButtonIcon(true, appWidgetId));
                }

                updateViews.setTextViewText(R.id.widget_line_1, "");
                updateViews.setTextViewText(R.id.widget_line_2, "");
                updateViews.setTextViewText(R.id.widget_line_3, "");
                updateViews.setTextViewText(R.id.widget_line_4, "");
                updateViews.setImageViewResource(R.id.widget_album_art, R.color.transparent);

                widgetManager.updateAppWidget(appWidgetId, updateViews);
            }
        }
    }
}

/*
 * Runs a real MusicService under Robolectric alongside a placed 4x1 widget. The test queues one
 * WAV, starts playback with an ObjectEvent, and waits for SelectionEvent to report 2. It then
 * configures and updates the widget until its first line shows the title. A click on the widget
 * only records a started-service intent in the shadow application, so the test hands each recorded
 * intent to the service itself and waits for the state to switch between 1 and 2. tearDown
 * destroys the WidgetUpdater singleton and the service and clears sticky events.
 */
package prirelor.gmmp.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static prirelor.gmmp.core.NotificationTest.song;
import static prirelor.gmmp.core.ServiceTestBase.waitFor;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.SelectionEvent;

/**
 * The play/pause button of a placed widget starts the music service with its command, and
 * the playing WAV pauses, then plays again.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetButtonsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MusicService> service;

    @After
    public void tearDown() {
        WidgetUpdater.destroy();
        service.destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void playPauseButtonPausesAndResumesTheService() throws Exception {
        // The service is created but never started by the framework; commands reach it only
        // through the startCommand calls below.
        service = Robolectric.buildService(MusicService.class).create();
        service.get().enqueueFile(song(tmp.getRoot(), "a.wav"));
        waitFor(() -> service.get().getQueue().getTrackCount() == 1);
        // ObjectEvent code 1 starts playback, which the wait sees as selection 2. The test then
        // expects 1 after a pause and 2 again after playing resumes.
        ObjectEvent.post(1);
        waitFor(() -> SelectionEvent.currentSelection() == 2);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget places a widget in the shadow manager and returns its id, which is the
        // suffix of every per-widget preference key below.
        int id = widgets.createWidget(Widget4x1Provider.class, R.layout.widget_4x1_layout);
        // One text line with the template %tr%, so line one shows the current track's title.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("widget_opacity_" + id, 160)
                .putInt("widget_text_line_count_" + id, 1)
                .putString("widget_line_1_" + id, "%tr%")
                .commit();
        new Widget4x1Provider().onReceive(app,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, Widget4x1Provider.class));
        // Waits until line one reads First Song, the title of the queued track, which shows the
        // update reached the widget.
        waitFor(() -> "First Song".equals(String.valueOf(
                ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_line_1)).getText())));

        View play = widgets.getViewFor(id).findViewById(R.id.widget_control_button_2);
        // Clearing first makes getNextStartedService return the intent from this click, not one
        // recorded earlier.
        shadowOf(app).clearStartedServices();
        play.performClick();
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals("prirelor.gmmp.classic.command.PLAYPAUSE", command.getAction());
        // Delivers the recorded PLAYPAUSE intent to the service, with start id 1 here and 2 for
        // the second click.
        service.withIntent(command).startCommand(0, 1);
        waitFor(() -> SelectionEvent.currentSelection() == 1);

        // The second click sends the same command again, so the state goes back from 1 to 2.
        play.performClick();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        waitFor(() -> SelectionEvent.currentSelection() == 2);
    }
}

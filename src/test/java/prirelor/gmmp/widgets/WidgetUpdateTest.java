/*
 * Places a 4x1 widget in Robolectric's shadow AppWidgetManager and stores the preferences its
 * setup would save. It posts a current song and delivers the update broadcast straight to the
 * provider. placeWidgetAndPlay then polls the widget's view until line one reads the song's file
 * name. lineOne reads that line and returns an empty string when the view or text view is missing.
 */
package prirelor.gmmp.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.track.UriTrack;
import prirelor.gmmp.events.SongEvent;

/**
 * Home-screen widgets (Android O and later: the WidgetUpdater singleton that the
 * Application hands its context). A placed 4x1 widget gets the system's update broadcast while a
 * song is current, and its first line shows the track as its template (%tr%) says.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetUpdateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set when the widget is placed and read by the polling loop to fetch the widget's current
     * view.
     */
    private ShadowAppWidgetManager widgets;
    private int id;

    @Test
    public void updateBroadcastShowsTheCurrentSong() throws Exception {
        // The expected text keeps the .mp3 extension of the file name.
        assertEquals("My Song.mp3", lineOne(placeWidgetAndPlay()));
    }

    @After
    public void removeWidgets() {
        // As when the last widget is removed; the singleton would otherwise outlive this test's
        // Application.
        WidgetUpdater.destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    private View placeWidgetAndPlay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The returned id is the suffix of every per-widget preference key written next.
        id = widgets.createWidget(Widget4x1Provider.class, R.layout.widget_4x1_layout);
        // What WidgetSetupActivity saves for a configured widget.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("widget_opacity_" + id, 160)
                .putInt("widget_text_line_count_" + id, 2)
                .putString("widget_line_1_" + id, "%tr%")
                .commit();

        // An untagged file: the title falls back to its name.
        File song = tmp.newFile("My Song.mp3");
        // The song is posted before the broadcast so that the update finds a current song to show.
        SongEvent.post(new UriTrack(-1, Uri.parse(song.getAbsolutePath())));

        // onReceive is called directly with the update action, the way the system would deliver
        // the broadcast.
        new Widget4x1Provider().onReceive(app,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, Widget4x1Provider.class));

        View view = null;
        // view starts as null, so the first check reads empty. Each pass idles the main looper,
        // sleeps 100 ms and fetches the view again, for at most 200 passes, about 20 s.
        for (int i = 0; i < 200 && !"My Song.mp3".equals(lineOne(view)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            view = widgets.getViewFor(id);
        }
        // If the text never appears, the last view fetched is returned and the test's assertion
        // reports the mismatch.
        return view;
    }

    /**
     * Returns line one's text, or an empty string when there is no view or no widget_line_1 in it,
     * so the loop can compare before the widget is drawn.
     */
    private static String lineOne(View view) {
        TextView text = view != null ? (TextView) view.findViewById(R.id.widget_line_1) : null;
        return text != null ? String.valueOf(text.getText()) : "";
    }
}

/*
 * Checks that the 4x1 widget stays blank after the trial has expired. The trial start is set 20
 * days back, then a widget is placed and configured, a current song is posted, and an update
 * broadcast is sent. An ignored update leaves nothing to wait for, so the test idles for about a
 * second and then expects the first line to be empty or absent.
 */
package prirelor.gmmp.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static prirelor.gmmp.core.ServiceTestBase.trialStartedDaysAgo;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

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

/** Once the trial has run out (and no unlocker is installed) the widgets ignore updates. */
@RunWith(RobolectricTestRunner.class)
public class WidgetLicenceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // WidgetUpdater is a singleton, so destroying it and clearing sticky events keep this
        // test's widget and song out of the next test.
        WidgetUpdater.destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void anExpiredTrialLeavesTheWidgetUntouched() throws Exception {
        // The test relies on 20 days being past the trial's end. The widget setup below matches
        // WidgetUpdateTest, so only the licence state differs.
        trialStartedDaysAgo(app, 20);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(Widget4x1Provider.class, R.layout.widget_4x1_layout);
        // What WidgetSetupActivity saves for a configured widget.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("widget_opacity_" + id, 160)
                .putInt("widget_text_line_count_" + id, 2)
                .putString("widget_line_1_" + id, "%tr%")
                .commit();
        // This song is what a licensed widget would show on line one, which makes the empty line a
        // meaningful check.
        SongEvent.post(new UriTrack(-1, Uri.parse(tmp.newFile("My Song.mp3").getAbsolutePath())));

        new Widget4x1Provider().onReceive(app,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, Widget4x1Provider.class));
        // Ten passes of idle plus 100 ms give any background work about a second to reach the
        // widget before the check.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }

        TextView line = widgets.getViewFor(id).findViewById(R.id.widget_line_1);
        // A missing line view counts as blank, the same as an empty text.
        assertEquals("", line == null ? "" : String.valueOf(line.getText()));
    }
}

/*
 * Builds each WidgetSetupActivity variant with a configure intent for widget id 5, taps save, and
 * then inspects the outcome. It checks the per-widget preferences, whose keys end in "_5", the
 * broadcasts sent, and the result returned to the host. setUp grants storage access. tearDown
 * always destroys controller, so every test must assign it.
 */
package prirelor.gmmp.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.classic.R;

/**
 * The widget host starts a provider's configure activity with the new widget's id; saving
 * stores that widget's settings, tells the widgets and reports RESULT_OK.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetSetupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends WidgetSetupActivity> controller;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    private WidgetSetupActivity save(Class<? extends WidgetSetupActivity> setup) {
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5);
        controller = Robolectric.buildActivity(setup, configure).setup();
        shadowOf(Looper.getMainLooper()).idle();
        WidgetSetupActivity activity = controller.get();
        // A valid widget id keeps the setup open, unlike the no-id case further down.
        assertFalse(activity.isFinishing());
        // clickMenuItem returns true only if the activity handled the save item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_save));
        // Idling runs anything the save posted to the main looper before the preferences and
        // broadcasts are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void savingTheSetupStoresTheWidgetsSettingsAndTellsTheWidgets() {
        // The 4x1 widget's setup: two text lines.
        WidgetSetupActivity activity = save(WidgetSetupLimitedActivity.class);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(2, prefs.getInt("widget_text_line_count_5", 0));
        assertEquals("%tr%", prefs.getString("widget_line_1_5", null));
        assertEquals("%ar% - %al%", prefs.getString("widget_line_2_5", null));
        // Two lines were stored, so no third line key exists.
        assertFalse(prefs.contains("widget_line_3_5"));
        // Five buttons, the spinner's default.
        assertEquals(5, prefs.getString("widget_button_order_5", "").split(",").length);
        // Opacity and show-art are checked against the values the setup saves without any changes.
        assertEquals(160, prefs.getInt("widget_opacity_5", 0));
        assertTrue(prefs.getBoolean("widget_show_art_5", false));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // findFirst().get() throws NoSuchElementException if no OPACITY broadcast was sent, which
        // fails the test.
        Intent opacity = sent.stream().filter(i -> "prirelor.gmmp.widget.OPACITY".equals(i.getAction()))
                .findFirst().get();
        assertArrayEquals(new int[] { 5 }, opacity.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(5, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void theNoArtVariantSavesArtOff() {
        save(WidgetSetupNoArtActivity.class);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("widget_show_art_5", true));
    }

    @Test
    public void withoutAWidgetIdTheSetupCloses() {
        // Without EXTRA_APPWIDGET_ID the activity finishes during setup, before any save.
        controller = Robolectric.buildActivity(WidgetSetupActivity.class).setup();
        assertTrue(controller.get().isFinishing());
    }
}

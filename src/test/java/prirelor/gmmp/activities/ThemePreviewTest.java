/*
 * Covers the theme template screen, hosted by FragmentHolderActivity with TemplatePreviewFragment,
 * and ThemePreviewActivity. openTemplates builds the host as the UI settings would; pickLastStyle
 * picks a style and reads the name that follows it. The preview test checks that the preview
 * button posts a sticky MaterialTheme and makes it the current theme. It then runs the preview
 * with the service bound through the shadow and checks that a tap changes screens and Back
 * restores the theme. The save test checks the stored theme id, the result code and the loaded
 * colour. tearDown destroys the service, clears sticky events and the override theme.
 */
package prirelor.gmmp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.theme.MaterialTheme;
import prirelor.gmmp.theme.ThemeTemplate;
import prirelor.gmmp.theme.ThemeParser;
import prirelor.gmmp.theme.ThemeManager;

/**
 * Theme template and theme preview: the template screen as the UI settings start it, a
 * style and name picked, previewed in ThemePreviewActivity under that theme, then saved.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemePreviewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MusicService> service;

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
        ThemeManager.getInstance().setOverrideTheme(null);
    }

    private FragmentHolderActivity openTemplates() {
        Intent intent = new Intent(app, FragmentHolderActivity.class)
                .putExtra("fragment_type", "TemplatePreviewFragment")
                .putExtra("home_as_up", true);
        FragmentHolderActivity activity = Robolectric.buildActivity(FragmentHolderActivity.class, intent).setup().get();
        // Idling completes the fragment transaction and fills the spinners before any view is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Picks the last style, whose first name the name spinner then shows; returns "style name". */
    private static String pickLastStyle(FragmentHolderActivity activity) {
        Spinner style = activity.findViewById(R.id.template_style_spinner);
        // getCount() - 1 selects the last style; idling lets the style change refill the name
        // spinner before its selection is read.
        style.setSelection(style.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        Spinner name = activity.findViewById(R.id.template_name_spinner);
        // Joins the two selections with one space, in the same form the save test expects in
        // ui_theme_id.
        return style.getSelectedItem() + " " + name.getSelectedItem();
    }

    @Test
    public void previewShowsTheMainScreenUnderThePickedTemplateUntilBack() throws Exception {
        FragmentHolderActivity templates = openTemplates();
        pickLastStyle(templates);

        templates.findViewById(R.id.template_preview_button).performClick();
        // Robolectric records the started intent without launching it, so the test builds
        // ThemePreviewActivity itself from that intent.
        Intent preview = shadowOf(templates).getNextStartedActivity();
        assertEquals(ThemePreviewActivity.class.getName(), preview.getComponent().getClassName());
        MaterialTheme theme = (MaterialTheme) EventBus.getDefault().getStickyEvent(MaterialTheme.class);
        assertNotNull(theme);
        assertSame(theme, ThemeManager.getInstance().getTheme());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        service = Robolectric.buildService(MusicService.class).create();
        // A bind to MusicService is answered with the binder of the service created just above, so
        // the preview's main screen can connect.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.get().onBind(new Intent(app, MusicService.class)));
        ActivityController<ThemePreviewActivity> controller =
                Robolectric.buildActivity(ThemePreviewActivity.class, preview).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ThemePreviewActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.theme_preview_child_layout));
        assertSame(theme, ThemeManager.getInstance().getTheme());

        // a tap anywhere moves the preview to the next screen
        java.lang.reflect.Field shown = activity.getUiController().getClass().getDeclaredField("currentFragmentId");
        shown.setAccessible(true);
        int before = shown.getInt(activity.getUiController());
        long t = android.os.SystemClock.uptimeMillis();
        // A DOWN then an UP at the same point, 50 ms apart, make a single tap.
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        activity.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(before, shown.getInt(activity.getUiController()));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // After the preview is destroyed, ThemeManager no longer returns the preview theme.
        assertNotSame(theme, ThemeManager.getInstance().getTheme());
    }

    @Test
    public void savedTemplateBecomesTheAppTheme() {
        FragmentHolderActivity templates = openTemplates();
        String picked = pickLastStyle(templates);

        // The FEATURE_OPTIONS_PANEL id routes the item through the options menu handling, as a
        // real tap on save would.
        templates.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.menu_save));

        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(picked, prefs.getString("ui_theme_id", null));
        assertEquals(Activity.RESULT_OK, shadowOf(templates).getResultCode());
        assertTrue(templates.isFinishing());
        // the app, restarted by the EmptyEvent, loads its theme from what was saved
        ThemeManager.getInstance().unloadTheme();
        ThemeManager.getInstance().ensureLoaded(app);
        ThemeTemplate template = (ThemeTemplate) new ThemeParser(app).getTemplates().get(picked);
        assertEquals(template.primaryColor, ThemeManager.getInstance().getTheme().getPrimaryColor());
    }
}

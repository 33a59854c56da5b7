/*
 * Builds the RemoteViews for five widget sizes and pushes them through two task queues. Launcher
 * broadcasts come in through handleIntent and bus events through the onEventMainThread methods.
 * Both end in updateWidgets for the ids an intent names, or in refreshWidgets for every placed
 * widget. That step queues a WidgetUpdateTask on updateQueue when a song exists and a
 * WidgetClearTask on providerQueue when none does. buildViews inflates a layout and styles it
 * through applyStyle from preferences keyed by widget id, recording which slot holds play/pause,
 * shuffle and repeat. setContext must come before the first getInstance, and shutdown undoes
 * construction in reverse order.
 */
package prirelor.gmmp.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import de.greenrobot.event.EventBus;
import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.PlayerStoppedEvent;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.core.TaskProcessor;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.events.NowPlayingTextEvent;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.events.SongEvent;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.ViewUtil;

import java.util.HashMap;

/**
 * Process-wide singleton that keeps every home-screen widget in step with playback. Song, text and
 * selection events, and shuffle or repeat preference changes, all end in refreshWidgets, which
 * queues one task per widget size.
 */
public class WidgetUpdater
{
    /**
     * Built lazily by getInstance and cleared by destroy.
     */
    private static WidgetUpdater instance;

    /**
     * Must be set through setContext before the first getInstance call, or construction fails on a
     * null context.
     */
    private static Context appContext;

    /**
     * Created with this updater and the application context, bound at the end of construction and
     * unbound in shutdown.
     */
    private MusicServiceConnection serviceConnection;

    private HashMap<Integer, ColorTriple> layoutSpecs;

    /**
     * Keyed by the ids stored in each widget's button order preference, and read by
     * setupControlButtons and getButtonIcon.
     */
    private HashMap<Integer, ControlButton> controlButtons;

    /**
     * View slots are filled left to right from the button order preference, so at most five
     * buttons fit.
     */
    private int[] controlButtonIds = new int[]{
        R.id.widget_control_button_1,
        R.id.widget_control_button_2,
        R.id.widget_control_button_3,
        R.id.widget_control_button_4,
        R.id.widget_control_button_5,
    };

    /**
     * A layout's line count in layoutSpecs must not exceed four, the number of slots here.
     */
    private int[] textLineIds = new int[]{
            R.id.widget_line_1,
            R.id.widget_line_2,
            R.id.widget_line_3,
            R.id.widget_line_4,
    };

    Bitmap albumArt = null;

    String theme = "default";

    /**
     * These three maps go from widget id to the view id of the slot holding play/pause, shuffle or
     * repeat. setupControlButtons writes them on every build and never removes entries, so a
     * widget whose new order lacks a button keeps its older entry.
     */
    HashMap<Integer, Integer> playPauseButtons = new HashMap<>();

    HashMap<Integer, Integer> shuffleButtons = new HashMap<>();

    HashMap<Integer, Integer> repeatButtons = new HashMap<>();


    /**
     * Kept in a field so shutdown unregisters the very instance the constructor registered.
     */
    SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PlaybackModeListener(this);

    /**
     * Application context used for AppWidgetManager lookups and provider ComponentNames; the
     * view-building methods take their own context argument instead.
     */
    Context context;

    /**
     * Receives a WidgetUpdateTask for each batch of widgets that has a song to show.
     */
    private TaskProcessor updateQueue;

    /**
     * Receives WidgetClearTask jobs; shutdown stops both queues.
     */
    TaskProcessor providerQueue;

    public WidgetUpdater(Context context)
    {
        // Holds the application context so the singleton keeps no activity alive.
        this.context = context.getApplicationContext();

        // Built first, since the bind at the end of the constructor goes through it.
        initServiceConnection();

        Logger.info("WidgetUpdateService", "onCreate()");

        // Two queues keep song updates and clears as separate task streams.
        updateQueue = new TaskProcessor();

        providerQueue = new TaskProcessor();

        // Buttons and layout specs are set up before event registration and binding, since any
        // refresh started from there builds views from them.
        initControls();

        initLayouts();

        // From here on, events on the default bus reach the onEventMainThread methods below, and
        // any of them may already call refreshWidgets.
        EventBus.getDefault().register(this);

        serviceConnection.bindService(false);

        // Registered last; shutdown undoes these steps in the reverse order.
        PreferenceUtil.registerListener(context, prefsListener);
    }

    /**
     * Only stores the reference; an instance already built keeps its own context until destroy.
     */
    public static void setContext(Context context)
    {
        appContext = context;
    }

    public static WidgetUpdater getInstance()
    {
        // The first call uses whatever appContext holds at that moment.
        if (instance == null)
        {
            instance = new WidgetUpdater(appContext);
        }

        return instance;
    }

    /**
     * Drops the singleton so the next getInstance builds a fresh one with new queues and a new
     * binding.
     */
    public static void destroy() {
        if (instance != null)
            instance.shutdown();
        instance = null;
    }
    
    /**
     * Calling this directly leaves instance set, so getInstance would still return this stopped
     * updater; destroy also clears it.
     */
    public void shutdown() {
        Logger.warning("WidgetUpdateService", "Shutting down service");

        PreferenceUtil.unregisterListener(context, prefsListener);

        EventBus.getDefault().unregister(this);

        serviceConnection.unbindService(false);

        updateQueue.stop();

        providerQueue.stop();
    }

    private void initServiceConnection()
    {
        serviceConnection = new WidgetServiceConnection(this, context);
    }

    /**
     * Keys are the ids stored in the button order preference. Each button's first argument matches
     * a command code in buildControlIntent. Keys 0 and 7 share command 3 and differ only in icon.
     */
    private void initControls() {
        controlButtons = new HashMap<Integer, ControlButton>();

        controlButtons.put(0, new ControlButton(3, R.string.playpause, R.drawable.ic_play_arrow_black_48dp));
        controlButtons.put(1, new ControlButton(4, R.string.skip_forward, R.drawable.ic_skip_next_black_48dp));
        controlButtons.put(2, new ControlButton(5, R.string.skip_back, R.drawable.ic_skip_previous_black_48dp));
        controlButtons.put(5, new ControlButton(6, R.string.seek_forward, R.drawable.ic_fast_forward_black_48dp));
        controlButtons.put(6, new ControlButton(7, R.string.seek_back, R.drawable.ic_fast_rewind_black_48dp));
        // Shuffle and repeat use commands 200 and 201, which buildControlIntent maps to the toggle
        // actions, while the other keys use commands 3 to 7.
        controlButtons.put(3, new ControlButton(200, R.string.shuffle, R.drawable.ic_shuffle_black_36dp));
        controlButtons.put(4, new ControlButton(201, R.string.repeat, R.drawable.ic_repeat_black_36dp));
        controlButtons.put(7, new ControlButton(3, R.string.playpause, R.drawable.ic_pause_black_48dp));
    }

    /**
     * Specs read by setupTextLines: id gives how many text lines the layout has, and values give
     * text sizes in sp, picked by the text size preference. A layout missing here makes
     * setupTextLines fail on a null entry.
     */
    private void initLayouts() {
        layoutSpecs = new HashMap<Integer, ColorTriple>();

        // For 2x1, two text lines at 12, 14 or 16 sp for size indices 0, 1 and 2.
        layoutSpecs.put(R.layout.widget_2x1_layout, new ColorTriple(2, 12f, 14f, 16f));
        layoutSpecs.put(R.layout.widget_2x2_layout, new ColorTriple(4, 12f, 14f, 16f));
        layoutSpecs.put(R.layout.widget_4x1_layout, new ColorTriple(2, 14f, 16f, 18f));
        layoutSpecs.put(R.layout.widget_4x2_layout, new ColorTriple(4, 14f, 18f, 20f));
        layoutSpecs.put(R.layout.widget_4x4_layout, new ColorTriple(4, 14f, 16f, 18f));
    }

    /**
     * A null intent is ignored, but a non-null one must carry an action.
     */
    protected void handleIntent(Intent intent)
    {
        if (intent == null)
            return;

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        String action = intent.getAction();
        // Null when the intent lacks the extra; only the started branch checks for that before
        // updating.
        int[] appWidgetIds = intent.getIntArrayExtra("widget_ids");
        // 0 when the extra is absent.
        int layoutId = intent.getIntExtra("layout_id", 0);

        Logger.debug("WidgetUpdateService", action);

        // Two launcher broadcasts, the two platform widget broadcasts and the app's own opacity
        // change all force a rebuild of the named widgets.
        if (action.equals("com.motorola.blur.home.ACTION_SET_WIDGET_SIZE") ||
                action.equals("mobi.intuitit.android.hpp.ACTION_READY") ||
                action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) ||
                action.equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED) ||
                action.equals("prirelor.gmmp.widget.OPACITY")) {

            // Only the opacity change resets theme before rebuilding.
            if (action.equals("prirelor.gmmp.widget.OPACITY"))
            {
                theme = "default";
            }

            // Need to reload now
            updateWidgets(appWidgetManager, appWidgetIds, layoutId);
        }
        else if (action.equals("prirelor.gmmp.service.STARTED"))
        {
            // A start broadcast only updates widgets when it names them.
            if (appWidgetIds != null)
            {
                updateWidgets(appWidgetManager, appWidgetIds, layoutId);
            }
        }
        else if (action.startsWith("prirelor.gmmp.widget.music.control")) {
            // Nothing to do for control actions
        }
    }

    /**
     * Without a current song, the given ids and layout are ignored, and every widget of every size
     * is cleared instead.
     */
    private void updateWidgets(AppWidgetManager appWidgetManager, int[] appWidgetIds, int layoutId)
    {
        TrackItem song = SongEvent.get();

        if (song != null)
        {
            // Targets only the ids from the intent, with the layout taken from its extra.
            queueUpdate(appWidgetManager, appWidgetIds, layoutId, song);
        }
        else
        {
            refreshWidgets(null);
        }
    }

    private void queueUpdate(AppWidgetManager appWidgetManager, int[] appWidgetIds, int layoutId, TrackItem currSong) {
        // The task gets this updater along with the song, ids, layout and manager; this method
        // only enqueues it.
        WidgetUpdateTask task = new WidgetUpdateTask(this, currSong, appWidgetIds, layoutId, appWidgetManager);

        updateQueue.addTask(task);
    }

    /**
     * Any code not listed, including 3, becomes play/pause. All intents use request code 0, so
     * they differ only by action, and FLAG_UPDATE_CURRENT reuses the one already made for that
     * action.
     */
    protected PendingIntent buildControlIntent(Context context, int controlId, int widgetId)
    {
        String action = null;

        // For example, key 1 carries command 4 and becomes NEXT, while keys 0 and 7 carry 3 and
        // fall to the default.
        switch (controlId)
        {
            case 5:
                action = "prirelor.gmmp.classic.command.PREV";
                break;

            case 4:
                action = "prirelor.gmmp.classic.command.NEXT";
                break;

            case 6:
                action = "prirelor.gmmp.classic.command.FASTFORWARD";
                break;

            case 7:
                action = "prirelor.gmmp.classic.command.REWIND";
                break;

            case 200:
                action = "prirelor.gmmp.classic.command.TOGGLE_SHUFFLE";
                break;

            case 201:
                action = "prirelor.gmmp.classic.command.TOGGLE_REPEAT";
                break;

            default:
                action = "prirelor.gmmp.classic.command.PLAYPAUSE";
                break;
        }

        // An explicit intent to MusicService, so only the action string tells the service which
        // command to run.
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction(action);

        // getForegroundService needs API level 26 or later.
        return PendingIntent.getForegroundService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected PendingIntent buildOpenAppIntent(Context context)
    {
        Intent intent = new Intent(context, MainActivity.class);

        // Request code 0 and FLAG_UPDATE_CURRENT give every caller the same pending intent for
        // MainActivity.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Widgets with no saved opacity keep the layout's own look, and background, art, buttons and
     * text are all left unstyled.
     */
    protected void applyStyle(Context context, RemoteViews views, int widgetId, int layoutId)
    {
        // The presence of the opacity key is the switch for all per-widget styling below.
        SharedPreferences content = PreferenceManager.getDefaultSharedPreferences(context);

        if (!content.contains("widget_opacity_" + widgetId))
            return;

        // Background opacity
        int opacity = PreferenceUtil.getInt(context,"widget_opacity_" + widgetId, 160);

        // The opacity key is known to exist here, so its default of 160 is not used, but the
        // colour key may be absent. For example, opacity 200 with the default rgb(0, 0, 100)
        // paints argb(200, 0, 0, 100).
        int bgColor = PreferenceUtil.getInt(context,"widget_bg_color_" + widgetId, Color.rgb(0, 0, 100));

        // Only the RGB of the saved colour is kept, and its alpha is replaced by the opacity.
        views.setImageViewBitmap(R.id.widget_background, ViewUtil.createColorBitmap(Color.argb(opacity, Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor))));

        // The three steps read separate per-widget keys and touch separate views, so their order
        // does not change the result.
        setupAlbumArt(context, views, widgetId, layoutId);

        setupControlButtons(context, views, widgetId, layoutId);

        setupTextLines(context, views, widgetId, layoutId);
    }

    private void setupControlButtons(Context context, RemoteViews views, int widgetId, int layoutId) {
        // False by default, so buttons are tinted white unless the widget is set to inverted.
        boolean invertColors = PreferenceUtil.getBoolean(context, "widget_invert_colors_" + widgetId, false);

        // The default "2,0,1" gives skip back, play/pause, skip forward. An id not in
        // controlButtons, more than five ids, or a non-number throws.
        String buttonOrder = PreferenceUtil.getString(context, "widget_button_order_" + widgetId, "2,0,1");

        // String.split drops trailing empty pieces, so "2,0,1," still gives three ids, but an
        // empty string gives one empty piece that fails to parse.
        String[] split = buttonOrder.split(",");

        int splitLength = split.length;

        int[] splitOrder = new int[splitLength];

        for (int i = 0; i < split.length; i++)
        {
            // Integer.parseInt does not trim, so a space after a comma, as in "2, 0", throws here.
            splitOrder[i] = Integer.parseInt(split[i]);
        }

        int i = 0;

        for (; i < splitOrder.length; i++) {
            int buttonID = splitOrder[i];

            ControlButton button = controlButtons.get(buttonID);

            int buttonViewID = controlButtonIds[i];

            // The intent is built from the button's command, not its key, so keys 0 and 7 send the
            // same action.
            views.setOnClickPendingIntent(buttonViewID, buildControlIntent(context, button.command, widgetId));

            views.setContentDescription(buttonViewID, context.getString(button.descriptionRes));

            views.setImageViewResource(buttonViewID, button.iconRes);

            // Inverted widgets keep the icon's own colour, and others are tinted white.
            if (!invertColors)
                views.setInt(buttonViewID, "setColorFilter", Color.WHITE);

            // Remembers per widget which slot holds play/pause, shuffle and repeat. A later build
            // of the same widget overwrites the entry.
            if (button.command == 3)
                playPauseButtons.put(widgetId, buttonViewID);
            else if (button.command == 200)
                shuffleButtons.put(widgetId, buttonViewID);
            else if (button.command == 201)
                repeatButtons.put(widgetId, buttonViewID);
        }

        // Slots past the chosen buttons are hidden so they take no space.
        for (; i < 5; i++)
        {
            views.setViewVisibility(controlButtonIds[i], View.GONE);
        }

        // For example, three buttons give a weight sum of 0.6.
        float weightSum = splitLength * 0.2f;

        // RemoteViews calls setWeightSum by name, so the control layout must be a view that has
        // that method, such as a LinearLayout.
        views.setFloat(R.id.widget_control_layout, "setWeightSum", weightSum);
    }

    private void setupTextLines(Context context, RemoteViews views, int widgetId, int layoutId) {
        // Defaults are one line, size index 1 and opaque white text.
        int textLineCount = PreferenceUtil.getInt(context, "widget_text_line_count_" + widgetId, 1);

        int textSizeIndex = PreferenceUtil.getInt(context, "widget_text_size_" + widgetId, 1);

        int textColor = PreferenceUtil.getInt(context, "widget_text_color_" + widgetId, Color.argb(255, 255, 255, 255));

        ColorTriple colorTriple = layoutSpecs.get(layoutId);

        // textSizeIndex must index the layout's values. The default 1 picks the middle size, e.g.
        // 14 sp on 2x1.
        float textSize = colorTriple.values[textSizeIndex];

        int maxLines = colorTriple.id;

        int i = 0;

        // The line count is capped by the layout, so asking for three lines on a two-line layout
        // shows two.
        for (i = 0; i < Math.min(maxLines, textLineCount); i++)
        {
            int lineID = textLineIds[i];

            // The size is in sp, so it follows the user's font scale.
            views.setTextViewTextSize(lineID, TypedValue.COMPLEX_UNIT_SP, textSize);

            views.setTextColor(lineID, textColor);
        }

        for (; i < maxLines; i++)
        {
            views.setViewVisibility(textLineIds[i], View.GONE);
        }
    }

    private void setupAlbumArt(Context context, RemoteViews views, int widgetId, int layoutId) {
        boolean albumArt = PreferenceUtil.getBoolean(context, "widget_show_art_" + widgetId, true);

        // With art shown, tapping the art opens the app. With art hidden, the background takes
        // that tap.
        if (albumArt)
        {
            views.setOnClickPendingIntent(R.id.widget_album_art, buildOpenAppIntent(context));
        }
        else
        {
            views.setOnClickPendingIntent(R.id.widget_background, buildOpenAppIntent(context));

            // GONE removes the art from the layout, so it takes no space.
            views.setViewVisibility(R.id.widget_album_art, View.GONE);
        }
    }

    /**
     * A fresh RemoteViews is made on each call, so nothing from an earlier build carries over, and
     * a widget with no saved opacity gets the bare layout.
     */
    RemoteViews buildViews(int appWidgetId, Context context, int layoutId)
    {
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

        applyStyle(context, views, appWidgetId, layoutId);

        return views;
    }

    /**
     * Resets theme and rebuilds every widget size with the current song.
     */
    public void onEventMainThread(NowPlayingTextEvent event)
    {
        theme = "default";

        refreshWidgets(null);
    }

    /**
     * WidgetConstants is used here as an event type and is handled the same way as a now-playing
     * text change.
     */
    public void onEventMainThread(WidgetConstants event) {
        theme = "default";

        refreshWidgets(null);
    }

    /**
     * Passes the event's own song; if that is null, refreshWidgets falls back to SongEvent.get().
     */
    public void onEventMainThread(SongEvent event) {
        refreshWidgets(event.getSong());
    }

    public void onEventMainThread(PlayerStoppedEvent event) {
        // Nothing
    }

    public void onEventMainThread(SelectionEvent selection) {
        try
        {
            refreshWidgets(null);
        }
        catch (Exception ex)
        {
            Logger.error("WidgetUpdateService", ex);
        }
    }

    /**
     * A null song means the current one, and if there is still none, every widget is cleared.
     * Exceptions are logged rather than thrown back into event delivery.
     */
    void refreshWidgets(TrackItem currSong) {
        try
        {
            if (currSong == null)
            {
                // Looked up once per refresh, so all five sizes get the same song.
                currSong = SongEvent.get();
            }

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            // Song updates go to updateQueue and clears go to providerQueue, and each size is
            // handled on its own.
            if (currSong != null) {
                // Each size is looked up and queued on its own, so a size with no placed widgets
                // costs only the id lookup.
                updateProvider(appWidgetManager, Widget2x1Provider.class, R.layout.widget_2x1_layout, currSong);
                updateProvider(appWidgetManager, Widget2x2Provider.class, R.layout.widget_2x2_layout, currSong);
                updateProvider(appWidgetManager, Widget4x1Provider.class, R.layout.widget_4x1_layout, currSong);
                updateProvider(appWidgetManager, Widget4x2Provider.class, R.layout.widget_4x2_layout, currSong);
                updateProvider(appWidgetManager, Widget4x4Provider.class, R.layout.widget_4x4_layout, currSong);
            } else {
                updateProviderEmpty(appWidgetManager, Widget2x1Provider.class, R.layout.widget_2x1_layout);
                updateProviderEmpty(appWidgetManager, Widget2x2Provider.class, R.layout.widget_2x2_layout);
                updateProviderEmpty(appWidgetManager, Widget4x1Provider.class, R.layout.widget_4x1_layout);
                updateProviderEmpty(appWidgetManager, Widget4x2Provider.class, R.layout.widget_4x2_layout);
                updateProviderEmpty(appWidgetManager, Widget4x4Provider.class, R.layout.widget_4x4_layout);
            }
        }
        catch (Exception ex)
        {
            Logger.error("WidgetUpdateService", ex);
        }
    }

    private void updateProvider(AppWidgetManager appWidgetManager, Class<?> widgetProvider, int layoutId, TrackItem currSong) {
        // AppWidgetManager lists placed widgets per provider component, which is how each size's
        // ids are found.
        ComponentName appWidget = new ComponentName(context, widgetProvider);

        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(appWidget);

        // Sizes with no placed widgets are skipped.
        if (appWidgetIds.length > 0)
        {
            queueUpdate(appWidgetManager, appWidgetIds, layoutId, currSong);
        }
    }

    private void updateProviderEmpty(AppWidgetManager appWidgetManager, Class<?> widgetProvider, int layoutId) {
        ComponentName appWidget = new ComponentName(context, widgetProvider);

        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(appWidget);

        if (appWidgetIds != null && appWidgetIds.length > 0)
        {
            WidgetClearTask task = new WidgetClearTask(this, appWidgetIds, layoutId, appWidgetManager);

            providerQueue.addTask(task);
        }
    }

    /**
     * Picks key 0's icon when playing and key 7's otherwise, so both keys must stay in
     * initControls.
     */
    final int getButtonIcon(boolean playing, int appWidgetId)
    {
        if (playing)
            return controlButtons.get(0).iconRes;
        else
        {
            return controlButtons.get(7).iconRes;
        }

    }
}

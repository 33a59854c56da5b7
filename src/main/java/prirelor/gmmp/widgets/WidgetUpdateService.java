/*
 * Started service that draws the music widgets below API 26, fed by provider intents that carry
 * widget IDs and a layout. handleIntent either queues redraws, sends playback commands to the
 * music service, buffering them in pendingCommands until it is bound, or opens the app. Redraws
 * run as tasks on two TaskProcessor queues: updateQueue when a song is known and loadQueue when
 * not. Song, now-playing text and selection events, and shuffle or repeat preference changes,
 * redraw all five sizes; PlayerStoppedEvent sets shutdown, stops both queues and stops the
 * service. Each widget's look comes from preferences keyed by its ID.
 */
package prirelor.gmmp.widgets;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.widget.RemoteViews;

import prirelor.gmmp.activities.MainActivity;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.PlayerStoppedEvent;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.core.TaskProcessor;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.events.NowPlayingTextEvent;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.events.SongEvent;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.ViewUtil;

import java.util.ArrayDeque;
import java.util.HashMap;

public class WidgetUpdateService extends Service {

    private static final String TAG = "WidgetUpdateService";

    /**
     * Returning null means the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Receives the no-track tasks that queueProviderLoad creates.
     */
    TaskProcessor loadQueue;
    /**
     * Receives the WidgetUpdateRunnable tasks that carry a track.
     */
    private TaskProcessor updateQueue;
    /**
     * Set by PlayerStoppedEvent; once true, updateWidgets and selection events queue nothing.
     * onCreate resets it.
     */
    boolean shutdown;

    // Commands received before the music service is bound
    ArrayDeque pendingCommands;

    /**
     * Keyed by layout resource ID and filled by initLayoutSpecs; setupTextLines reads its line cap
     * and text sizes from here.
     */
    private HashMap<Integer, ColorTriple> layoutSpecs;
    /**
     * Maps the numbers in a widget's button order preference to a command, description and icon.
     */
    private HashMap<Integer, ControlButton> buttonSpecs;
    /**
     * Button slots in the layout, filled in order, so at most five buttons can be shown.
     */
    private int[] buttonIds = new int[] { R.id.widget_control_button_1, R.id.widget_control_button_2, R.id.widget_control_button_3, R.id.widget_control_button_4, R.id.widget_control_button_5 };
    private int[] lineIds = new int[] { R.id.widget_line_1, R.id.widget_line_2, R.id.widget_line_3, R.id.widget_line_4 };

    Bitmap albumArt = null;
    String cacheKey = "default";

    /**
     * These three map a widget ID to the slot view holding its play/pause, shuffle or repeat
     * button, as setupButtons recorded them.
     */
    HashMap<Integer, Integer> playButtonIds = new HashMap<>();
    HashMap<Integer, Integer> shuffleButtonIds = new HashMap<>();
    HashMap<Integer, Integer> repeatButtonIds = new HashMap<>();

    /**
     * Passing this as the WidgetUpdateService selects the connection path that drains
     * pendingCommands and posts RefreshRunnable on connect.
     */
    MusicServiceConnection serviceConnection = new WidgetServiceConnection(this, this);
    SharedPreferences.OnSharedPreferenceChangeListener prefListener = new PlaybackPrefListener(this);

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.info(TAG, "onCreate()");

        // Queues and pendingCommands are created before the bind and event registration, since the
        // callbacks that follow use them.
        updateQueue = new TaskProcessor();
        loadQueue = new TaskProcessor();
        shutdown = false;

        pendingCommands = new ArrayDeque();

        initButtonSpecs();
        initLayoutSpecs();

        de.greenrobot.event.EventBus.getDefault().register(this);
        serviceConnection.bindService(false);
        PreferenceUtil.registerListener(this, prefListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "onStartCommand()");

        // The intent is null when the system restarts this sticky service, so there is nothing to
        // handle then.
        if (intent != null) {
            handleIntent(intent);
        }

        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.debug(TAG, "Shutting down service");

        // Undoes the three registrations from onCreate, then stops both queues.
        PreferenceUtil.unregisterListener(this, prefListener);
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        serviceConnection.unbindService(false);

        updateQueue.stop();
        loadQueue.stop();
    }

    /**
     * Keys 0 and 7 both send command 3 and differ only in icon, which lets getButtonIcon pick
     * between them; commands 200 and 201 are the ones setupButtons records as shuffle and repeat.
     */
    private void initButtonSpecs() {
        buttonSpecs = new HashMap<>();
        buttonSpecs.put(0, new ControlButton(3, R.string.playpause, R.drawable.ic_play_arrow_black_48dp));
        buttonSpecs.put(1, new ControlButton(4, R.string.skip_forward, R.drawable.ic_skip_next_black_48dp));
        buttonSpecs.put(2, new ControlButton(5, R.string.skip_back, R.drawable.ic_skip_previous_black_48dp));
        buttonSpecs.put(5, new ControlButton(6, R.string.seek_forward, R.drawable.ic_fast_forward_black_48dp));
        buttonSpecs.put(6, new ControlButton(7, R.string.seek_back, R.drawable.ic_fast_rewind_black_48dp));
        buttonSpecs.put(3, new ControlButton(200, R.string.shuffle, R.drawable.ic_shuffle_black_36dp));
        buttonSpecs.put(4, new ControlButton(201, R.string.repeat, R.drawable.ic_repeat_black_36dp));
        buttonSpecs.put(7, new ControlButton(3, R.string.playpause, R.drawable.ic_pause_black_48dp));
    }

    /**
     * setupTextLines looks entries up by layout ID, so every layout a provider reports must have
     * an entry here.
     */
    private void initLayoutSpecs() {
        layoutSpecs = new HashMap<>();
        layoutSpecs.put(R.layout.widget_2x1_layout, new ColorTriple(2, 12.0f, 14.0f, 16.0f));
        layoutSpecs.put(R.layout.widget_2x2_layout, new ColorTriple(4, 12.0f, 14.0f, 16.0f));
        layoutSpecs.put(R.layout.widget_4x1_layout, new ColorTriple(2, 14.0f, 16.0f, 18.0f));
        layoutSpecs.put(R.layout.widget_4x2_layout, new ColorTriple(4, 14.0f, 18.0f, 20.0f));
        layoutSpecs.put(R.layout.widget_4x4_layout, new ColorTriple(4, 14.0f, 16.0f, 18.0f));
    }

    protected void handleIntent(Intent intent) {
        if (intent == null)
            return;

        AppWidgetManager instance = AppWidgetManager.getInstance(this.getApplicationContext());

        String s = intent.getAction();
        int[] appWidgetIds = intent.getIntArrayExtra("widget_ids");
        int layoutId = intent.getIntExtra("layout_id", 0);

        Logger.debug(TAG, s);

        // These four actions only trigger a redraw; every other action is checked for a service
        // start or a control command.
        if (!s.equals("com.motorola.blur.home.ACTION_SET_WIDGET_SIZE") &&
            !s.equals("mobi.intuitit.android.hpp.ACTION_READY") &&
            !s.equals("android.appwidget.action.APPWIDGET_UPDATE") &&
            !s.equals("prirelor.gmmp.widget.OPACITY")) {

            // A start redraws only when the intent carries widget IDs.
            if (s.equals("prirelor.gmmp.service.STARTED")) {
                if (appWidgetIds != null) {
                    updateWidgets(instance, appWidgetIds, layoutId);
                }
            }
            else if (s.startsWith("prirelor.gmmp.widget.music.control")) {
                int res = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                // 0 is PackageManager.PERMISSION_GRANTED.
                if (res == 0) {
                    // A missing command defaults to 3, the play/pause command in buttonSpecs.
                    int cmd = intent.getIntExtra("gmmp_command", 3);
                    // Without a bound music service the command waits in pendingCommands, which
                    // the connection posts and clears once it connects.
                    if (serviceConnection.getService() != null) {
                        ObjectEvent.post(cmd);
                    } else {
                        pendingCommands.push(cmd);
                    }
                } else {
                    // Without storage permission, open the app instead
                    try {
                        createOpenAppIntent(this).send();
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }
            }
        } else {
            // The opacity action also resets cacheKey before redrawing.
            if (s.equals("prirelor.gmmp.widget.OPACITY"))
                cacheKey = "default";

            updateWidgets(instance, appWidgetIds, layoutId);
        }
    }

    /**
     * With a current song, only the given IDs are queued; without one, refreshWidgets(null) queues
     * no-track tasks for every size.
     */
    private void updateWidgets(AppWidgetManager widgetManager, int[] appWidgetIds, int layoutId) {
        if (!shutdown) {
            TrackItem current = SongEvent.get();

            if (current != null) {
                queueUpdate(widgetManager, appWidgetIds, layoutId, current);
            } else {
                refreshWidgets(null);
            }
        }
    }

    private void queueUpdate(AppWidgetManager widgetManager, int[] appWidgetIds, int layoutId, TrackItem track) {
        WidgetUpdateRunnable updateTask = new WidgetUpdateRunnable(this, track, appWidgetIds, layoutId, widgetManager);
        updateQueue.addTask(updateTask);
    }

    /**
     * All these intents share request code 0, so they stay distinct only through their action;
     * PendingIntent matching ignores extras.
     */
    protected PendingIntent createControlIntent(Context context, int command, int id) {
        Intent intent = new Intent(context, WidgetUpdateService.class);

        // Command 4, for example, gives the action prefix followed by 4, one PendingIntent per
        // command.
        intent.setAction("prirelor.gmmp.widget.music.control" + command);
        intent.putExtra("appWidgetId", id);
        intent.putExtra("gmmp_command", command);

        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so the most
        // recently built widget's appWidgetId is the one it carries.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected PendingIntent createOpenAppIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected void updateViews(Context context, RemoteViews views, int appWidgetId, int layoutId) {
        // With no stored opacity for this widget, the views stay exactly as the layout defines
        // them.
        if (!PreferenceManager.getDefaultSharedPreferences(context).contains("widget_opacity_" + appWidgetId))
            return;

        int opacity = PreferenceUtil.getInt(context, "widget_opacity_" + appWidgetId, 160);
        int color = PreferenceUtil.getInt(context, "widget_bg_color_" + appWidgetId, Color.rgb(0, 0, 100));

        // Opacity becomes the alpha over the color's RGB: the defaults give argb(160, 0, 0, 100).
        Bitmap colorBitmap = ViewUtil.createColorBitmap(
            Color.argb(opacity, Color.red(color), Color.green(color), Color.blue(color))
        );
        views.setImageViewBitmap(R.id.widget_background, colorBitmap);

        // Art setup runs first because, with art hidden, it moves the open-app click onto
        // widget_background.
        setupArtClick(context, views, appWidgetId, layoutId);
        setupButtons(context, views, appWidgetId, layoutId);
        setupTextLines(context, views, appWidgetId, layoutId);
    }

    /**
     * The order string must hold at most five keys, each present in buttonSpecs. The default
     * "2,0,1" puts skip back, play/pause and skip forward in slots 1 to 3.
     */
    private void setupButtons(Context context, RemoteViews views, int appWidgetId, int layoutId) {
        boolean invertColors = PreferenceUtil.getBoolean(context, "widget_invert_colors_" + appWidgetId, false);
        String buttonsPref = PreferenceUtil.getString(context, "widget_button_order_" + appWidgetId, "2,0,1");
        String[] split = buttonsPref.split(",");
        int[] buttonIds = new int[split.length];

        for (int i = 0; i < split.length; ++i) {
            buttonIds[i] = Integer.parseInt(split[i]);
        }

        int i = 0;
        int i2 = buttonIds.length;
        for (; i < i2; ++i) {
            ControlButton obj = buttonSpecs.get(buttonIds[i]);
            int button = this.buttonIds[i];

            views.setOnClickPendingIntent(button, createControlIntent(context, obj.command, appWidgetId));
            views.setContentDescription(button, context.getString(obj.descriptionRes));
            views.setImageViewResource(button, obj.iconRes);

            if (!invertColors) {
                // Without inversion every icon is tinted white; inverted widgets keep the
                // drawable's own colors.
                views.setInt(button, "setColorFilter", Color.WHITE);
            }

            if (obj.command == 3) {
                playButtonIds.put(appWidgetId, button);
            } else if (obj.command == 200) {
                shuffleButtonIds.put(appWidgetId, button);
            } else if (obj.command == 201) {
                repeatButtonIds.put(appWidgetId, button);
            }
        }

        // Hide the unused button slots
        for (i = i2; i < 5; ++i) {
            // 8 is View.GONE, so with three buttons, slots 4 and 5 are removed from the layout.
            views.setViewVisibility(this.buttonIds[i], 8);
        }

        // The weight sum grows by 0.2 per button: three buttons give 0.6.
        views.setFloat(R.id.widget_control_layout, "setWeightSum", i2 * 0.2f);
    }

    private void setupTextLines(Context context, RemoteViews views, int appWidgetId, int layoutId) {
        // The size preference is an index into the layout's values array, so it must stay within
        // that array.
        int lineCount = PreferenceUtil.getInt(context, "widget_text_line_count_" + appWidgetId, 1);
        int textSize = PreferenceUtil.getInt(context, "widget_text_size_" + appWidgetId, 1);
        int textColor = PreferenceUtil.getInt(context, "widget_text_color_" + appWidgetId, Color.argb(255, 255, 255, 255));

        ColorTriple layoutSpec = layoutSpecs.get(layoutId);
        float size = layoutSpec.values[textSize];
        int maxLines = layoutSpec.id;
        int limit = Math.min(maxLines, lineCount);

        int i;
        for (i = 0; i < limit; ++i) {
            int line = this.lineIds[i];
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so sizes are in scaled pixels.
            views.setTextViewTextSize(line, 2, size);
            views.setTextColor(line, textColor);
        }

        for (; i < maxLines; ++i) {
            views.setViewVisibility(this.lineIds[i], 8);
        }
    }

    private void setupArtClick(Context context, RemoteViews views, int appWidgetId, int layoutId) {
        // Art is shown by default; when hidden, the whole background opens the app instead.
        if (PreferenceUtil.getBoolean(context, "widget_show_art_" + appWidgetId, true)) {
            views.setOnClickPendingIntent(R.id.widget_album_art, createOpenAppIntent(context));
        } else {
            views.setOnClickPendingIntent(R.id.widget_background, this.createOpenAppIntent(context));
            views.setViewVisibility(R.id.widget_album_art, 8);
        }
    }

    RemoteViews buildRemoteViews(int appWidgetId, Context context, int layoutId) {
        // A new RemoteViews is built for each call and then styled by updateViews.
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        updateViews(context, views, appWidgetId, layoutId);
        return views;
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(NowPlayingTextEvent event) {
        // New now-playing text resets cacheKey and redraws every size.
        cacheKey = "default";
        refreshWidgets(null);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(SongEvent event) {
        // A null song falls back to SongEvent.get() inside refreshWidgets.
        refreshWidgets(event.getSong());
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(SelectionEvent event) {
        try {
            if (!this.shutdown) refreshWidgets(null);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(PlayerStoppedEvent command) {
        AppWidgetManager.getInstance(this);
        // shutdown is set first so that events arriving later queue nothing. stopSelf then leads
        // to onDestroy, which stops the queues again.
        shutdown = true;
        updateQueue.stop();
        loadQueue.stop();
        stopSelf();
    }

    /**
     * With a track, every size that has widgets gets an update task; without one, a
     * ClearWidgetRunnable goes on loadQueue. Exceptions are logged, not thrown.
     */
    void refreshWidgets(TrackItem track) {
        try {
            if (track == null)
                track = SongEvent.get();

            AppWidgetManager instance = AppWidgetManager.getInstance(this);
            if (track != null) {
                updateProvider(instance, Widget2x1Provider.class, R.layout.widget_2x1_layout, track);
                updateProvider(instance, Widget2x2Provider.class, R.layout.widget_2x2_layout, track);
                updateProvider(instance, Widget4x1Provider.class, R.layout.widget_4x1_layout, track);
                updateProvider(instance, Widget4x2Provider.class, R.layout.widget_4x2_layout, track);
                updateProvider(instance, Widget4x4Provider.class, R.layout.widget_4x4_layout, track);
            } else {
                queueProviderLoad(instance, Widget2x1Provider.class, R.layout.widget_2x1_layout);
                queueProviderLoad(instance, Widget2x2Provider.class, R.layout.widget_2x2_layout);
                queueProviderLoad(instance, Widget4x1Provider.class, R.layout.widget_4x1_layout);
                queueProviderLoad(instance, Widget4x2Provider.class, R.layout.widget_4x2_layout);
                queueProviderLoad(instance, Widget4x4Provider.class, R.layout.widget_4x4_layout);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    private void updateProvider(AppWidgetManager instance, Class clazz, int layoutId, TrackItem track) {
        int[] appWidgetIds = instance.getAppWidgetIds(new ComponentName(this, clazz));
        if (appWidgetIds.length > 0) {
            queueUpdate(instance, appWidgetIds, layoutId, track);
        }
    }

    private void queueProviderLoad(AppWidgetManager instance, Class clazz, int layoutId) {
        int[] appWidgetIds = instance.getAppWidgetIds(new ComponentName(this, clazz));
        // Sizes with no placed widgets are skipped, so no empty tasks are queued.
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            ClearWidgetRunnable loadTask = new ClearWidgetRunnable(this, appWidgetIds, layoutId, instance);
            loadQueue.addTask(loadTask);
        }
    }

    /**
     * Playing returns the icon of buttonSpecs key 0; otherwise it returns key 7's icon.
     */
    final int getButtonIcon(boolean playing, int playButtonId) {
        if (playing) {
            return buttonSpecs.get(0).iconRes;
        } else {
            return buttonSpecs.get(7).iconRes;
        }
    }
}

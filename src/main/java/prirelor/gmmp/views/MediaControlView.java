/*
 * A playback control strip bound to MusicService through a MusicServiceConnection shows current
 * and total time, a seek bar scaled to 0–1000, and play/pause, repeat, shuffle, skip and optional
 * seek buttons. A Timer runs a ProgressTimerTask every 500 ms, and updateNowPlaying reads the
 * player's position and duration to refresh the labels and bar. Button handlers post numeric
 * ObjectEvent codes or call ActionHelper, while SelectionEvents from EventBus set playState and
 * the play/pause image. connect and disconnect bind and unbind the service, start and stop manage
 * EventBus registration and the timer, and release tears down the views and drops the preference
 * listener.
 */
package prirelor.gmmp.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import prirelor.gmmp.classic.R;
import prirelor.gmmp.core.ActionHelper;
import prirelor.gmmp.core.MusicService;
import prirelor.gmmp.core.MusicServiceConnection;
import prirelor.gmmp.events.ObjectEvent;
import prirelor.gmmp.events.SelectionEvent;
import prirelor.gmmp.theme.Theme;
import prirelor.gmmp.theme.ThemeHelper;
import prirelor.gmmp.theme.ThemeManager;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StringUtil;
import prirelor.gmmp.util.ViewUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MediaControlView extends FrameLayout {
    Handler handler;
    MusicServiceConnection musicServiceConnection;
    Timer pollTimer;
    private SeekBar.OnSeekBarChangeListener seekBarListener = new MediaSeekBarListener(this);
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PrefChangeListener(this);
    /**
     * Last value given to the seek bar; it is -1 at start so the first computed progress always
     * differs and is applied.
     */
    int lastProgress;
    int lastSeekPosition;
    /**
     * Number of upcoming updateNowPlaying calls during which a player position more than 1000 away
     * from lastSeekPosition is replaced by it.
     */
    int seekCountdown;
    Boolean userSeeking;
    TextView m_CurrentTime;

    TextView m_TotalTime;

    ImageButton m_PlayPauseButton;
    ImageButton m_RepeatButton;
    SeekBar m_SeekBar;
    ImageButton m_ShuffleButton;

    boolean updateTimes;
    boolean visible;
    boolean timerStopped;

    /**
     * 0 shows elapsed time, 1 shows remaining time with a minus sign in the current-time label,
     * and 2 shows it in the total-time label.
     */
    int timeDisplayMode;
    boolean seekButtonsEnabled;
    boolean hideShuffleRepeat;
    // last received play state; 2 means playing, 0 resets the shown times
    int playState;

    /**
     * Shuffle and repeat tints: accent when on, alternate for shuffle mode 2, and defaultTint (the
     * accent's RGB with the disabled tint's alpha) when off.
     */
    int accentColor;
    int alternateColor;
    int defaultTint;

    public MediaControlView(Context context) {
        super(context);
        initialize(context);
    }

    private void initialize(Context context) {
        this.musicServiceConnection = new MusicServiceConnection(getContext().getApplicationContext());

        timeDisplayMode = PreferenceUtil.getStringAsInt(context, "np_show_time_remaining2", "0");

        PreferenceUtil.registerListener(context, this.prefsListener);

        lastProgress = -1;
        lastSeekPosition = -1;
        seekCountdown = 0;

        setupViews();
    }

    /**
     * Reads the seek-button and hide preferences, then returns before inflating when ThemeManager
     * has no theme, leaving every view field null and no timer started.
     */
    final void setupViews() {
        this.seekButtonsEnabled = PreferenceUtil.getBoolean(getContext(), "np_media_controls_seek_buttons", false);
        this.hideShuffleRepeat = PreferenceUtil.getBoolean(getContext(), "np_media_controls_hide_shuffle_repeat", false);

        Theme mTheme = ThemeManager.getInstance().getTheme();
        if (mTheme == null) {
            return;
        }

        alternateColor = mTheme.getHighlightColor();
        accentColor = mTheme.getMediaButtonTint();
        // Example: accent 0xFF3366CC with a disabled-tint alpha of 0x42 gives 0x423366CC.
        defaultTint = Color.argb(
                Color.alpha(mTheme.getDisabledButtonTint()),
                Color.red(accentColor),
                Color.green(accentColor),
                Color.blue(accentColor));

        ThemeHelper.inflate(getContext(), this.seekButtonsEnabled ? R.layout.view_media_controls_seek_buttons : R.layout.view_media_controls, this, true);
        // Binds the view fields from the just-inflated layout; every field access below depends on
        // it.
        ButterKnife.inject(this);

        if (hideShuffleRepeat) {
            m_ShuffleButton.setVisibility(GONE);
            m_RepeatButton.setVisibility(GONE);
            // With the side buttons gone, the time labels get the view padding on their outer
            // edges: left of the current time and right of the total time.
            m_CurrentTime.setPadding(getResources().getDimensionPixelSize(R.dimen.media_control_view_padding), m_CurrentTime.getPaddingTop(), m_CurrentTime.getPaddingRight(), m_CurrentTime.getPaddingBottom());
            m_TotalTime.setPadding(m_TotalTime.getPaddingLeft(), m_TotalTime.getPaddingTop(), getResources().getDimensionPixelSize(R.dimen.media_control_view_padding), m_TotalTime.getPaddingBottom());
        }

        handler = new MediaControlHandler(this);

        updateShuffleButton();
        updateRepeatButton();

        // Progress is in thousandths of the track length.
        m_SeekBar.setMax(1000);
        visible = true;
        updateTimes = true;
        playState = 0;
        userSeeking = false;

        startTimer();
        m_SeekBar.setOnSeekBarChangeListener(this.seekBarListener);
        ThemeHelper.tintSeekBar(m_SeekBar);
    }

    final void updateNowPlaying() {
        if (!this.visible) {
            return;
        }

        MusicService musicService = this.musicServiceConnection.getService();
        int currentTime = 0;
        int totalTime = 0;
        int progress = 0;

        // Without a bound service both labels show formatTime(0), and the bar is reset once, with
        // lastProgress skipping repeated setProgress calls.
        if (musicService == null) {
            if (this.m_CurrentTime != null) {
                this.m_CurrentTime.setText(StringUtil.formatTime(0));
            }
            if (this.m_TotalTime != null) {
                this.m_TotalTime.setText(StringUtil.formatTime(0));
            }
            if (this.m_SeekBar != null && this.lastProgress != 0) {
                this.m_SeekBar.setProgress(0);
                this.lastProgress = 0;
            }
            return;
        }

        int position = musicService.getPlayerPosition();

        // while a seek is pending, show the requested position until the player catches up
        if (this.seekCountdown-- > 0) {
            // Example: after seeking to 60000, a reported 2000 is shown as 60000; a reported 59500
            // is within 1000, so the countdown ends.
            if (Math.abs(position - this.lastSeekPosition) > 1000) {
                position = this.lastSeekPosition;
            } else {
                // we've caught up, stop checking
                this.seekCountdown = 0;
            }
        }

        // Integer division: position 61999 gives 61.
        currentTime = (position / 1000);
        totalTime = (musicService.getPlayerDuration() / 1000);

        // Play state 0 forces the elapsed time and the bar to zero, whatever the player reports.
        if (this.playState == 0) {
            position = 0;
            currentTime = 0;
        }

        if (totalTime != 0) {
            // Example: 90 of 240 gives (90 / 240) * 1000 = 375.
            progress = (int)((((float)currentTime / totalTime) * 1000));
        }

        // While playing with an unknown duration of 0, the total label keeps its previous text.
        if (playState != 2 || totalTime != 0) {
            this.m_TotalTime.setText(StringUtil.formatTime(totalTime));
        }

        if (this.updateTimes) {
            // Clamped at 0, and the minus sign is added only when non-zero: total 240 and current
            // 90 give "-" plus formatTime(150).
            int remaining = Math.max(totalTime - currentTime, 0);
            if (this.timeDisplayMode == 1) {
                if (remaining != 0) {
                    this.m_CurrentTime.setText("-" + StringUtil.formatTime(remaining));
                } else {
                    this.m_CurrentTime.setText(StringUtil.formatTime(remaining));
                }

            } else if (this.timeDisplayMode == 2) {
                if (remaining != 0) {
                    this.m_TotalTime.setText("-" + StringUtil.formatTime(remaining));
                } else {
                    this.m_TotalTime.setText(StringUtil.formatTime(remaining));
                }
                // While playing at position 0, the current label keeps its text.
                if (playState != 2 || position != 0) {
                    this.m_CurrentTime.setText(StringUtil.formatTime(currentTime));
                }

            } else if (playState != 2 || position != 0) {
                this.m_CurrentTime.setText(StringUtil.formatTime(currentTime));
            }

            // && binds tighter than ||, so the bar updates whenever not playing, or when playing
            // with a non-zero position and duration, and only if the value changed.
            if ((playState != 2 || position != 0 && totalTime != 0) && progress != this.lastProgress) {
                this.m_SeekBar.setProgress(progress);
                this.lastProgress = progress;
            }
        }
    }

    /**
     * Creates a Timer only when none exists, running the task at once and then every 500 ms, and
     * logs failures instead of throwing. cancelTimer nulls pollTimer so a later start() can build
     * a fresh Timer, since a cancelled Timer cannot schedule again.
     */
    final void startTimer() {
        try {
            if (this.pollTimer == null) {
                this.timerStopped = false;
                this.pollTimer = new Timer();
                TimerTask task = new ProgressTimerTask(this);

                this.pollTimer.scheduleAtFixedRate(task, 0, 500);
            }
        } catch (Throwable t) {
            Logger.error("MediaControlView", t);
        }
    }

    final void updateShuffleButton() {
        if (m_ShuffleButton != null) {
            // 0 gets the off tint, 1 the accent and 2 the alternate color; other values leave the
            // drawable untouched, and a non-numeric preference makes parseInt throw.
            int shuffleMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("gen_shuffle_mode", getContext().getString(R.string.pref_default_shuffle_mode)));

            Drawable shuffleDrawable = m_ShuffleButton.getDrawable();
            switch (shuffleMode) {
                case 0:
                    ThemeHelper.tintDrawable(shuffleDrawable, this.defaultTint);
                    break;
                case 1:
                    ThemeHelper.tintDrawable(shuffleDrawable, this.accentColor);
                    break;
                case 2:
                    ThemeHelper.tintDrawable(shuffleDrawable, this.alternateColor);
                    break;
            }
            m_ShuffleButton.setImageDrawable(shuffleDrawable);
        }
    }

    final void updateRepeatButton() {
        if (m_RepeatButton != null) {
            Drawable repeatDrawable = null;
            int repeatMode = PreferenceUtil.getStringAsInt(getContext(), "gen_repeat_mode", "0");
            // Mode 1 shows the repeat drawable in accent, 2 the repeat-one drawable untinted, and
            // 0 the repeat drawable in the off tint; any other mode leaves the drawable null,
            // clearing the button image.
            if (repeatMode != 1) {
                switch (repeatMode) {
                    case 2:
                        repeatDrawable = ThemeHelper.getThemeDrawable(getContext(), R.attr.mediaButtonRepeatOneDrawable);
                        break;
                    case 0:
                        repeatDrawable = ThemeHelper.getThemeDrawable(getContext(), R.attr.mediaButtonRepeatDrawable);
                        ThemeHelper.tintDrawable(repeatDrawable, this.defaultTint);
                        break;
                }
            } else {
                repeatDrawable = ThemeHelper.getThemeDrawable(getContext(), R.attr.mediaButtonRepeatDrawable);
                ThemeHelper.tintDrawable(repeatDrawable, this.accentColor);
            }
            m_RepeatButton.setImageDrawable(repeatDrawable);
        }
    }

    public void connect() {
        this.musicServiceConnection.bind();
    }

    public void disconnect() {
        this.musicServiceConnection.unbind();
    }

    public void start() {
        startTimer();
        // A sticky registration delivers the latest posted SelectionEvent right away, so the
        // play/pause image matches the current state.
        de.greenrobot.event.EventBus.getDefault().registerSticky(this);
    }

    public void stop() {
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        cancelTimer();
    }

    private void cancelTimer() {
        if (this.pollTimer != null) {
            this.pollTimer.cancel();
            this.pollTimer = null;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // updateNowPlaying returns early while hidden, so becoming visible refreshes the display
        // at once.
        if (visibility == View.VISIBLE) {
            this.visible = true;
            updateNowPlaying();
        } else {
            this.visible = false;
        }
    }

    /**
     * The preference and seek-bar listeners are dropped even when tearDown throws, since its
     * errors are only logged.
     */
    public void release() {
        try {
            tearDown();
        } catch (Throwable t) {
            Logger.error("MediaControlView", t);
        }

        this.seekBarListener = null;
        PreferenceUtil.unregisterListener(getContext(), this.prefsListener);
        this.prefsListener = null;
    }

    final void tearDown() {
        this.visible = false;
        if (this.pollTimer != null) {
            this.pollTimer.cancel();
            this.pollTimer.purge();
        }
        this.handler = null;

        // Detaches the seek-bar listener before ButterKnife.reset nulls m_SeekBar.
        m_SeekBar.setOnSeekBarChangeListener(null);

        removeAllViews();
        ButterKnife.reset(this);
    }

    /**
     * Only a change of play state swaps the button image: 2 shows the pause drawable and any other
     * value the play drawable.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(SelectionEvent event) {
        int nextPlayState = event.getSelection();
        if (nextPlayState != this.playState) {
            this.playState = nextPlayState;
            if (nextPlayState == 2) {
                ViewUtil.setImageSafe(m_PlayPauseButton, ThemeHelper.getThemeDrawable(getContext(), R.attr.mediaButtonPauseDrawable));
            } else {
                ViewUtil.setImageSafe(m_PlayPauseButton, ThemeHelper.getThemeDrawable(getContext(), R.attr.mediaButtonPlayDrawable));
            }
        }
    }

    /**
     * Each handler posts a numeric ObjectEvent code; receivers of ObjectEvent decide what the code
     * does.
     */
    protected void onClickPlayPause() {
        ObjectEvent.post(3);
    }

    protected void onClickSeekBack() {
        ObjectEvent.post(7);
    }

    protected void onClickSeekForward() {
        ObjectEvent.post(6);
    }

    protected void onClickSkipBack() {
        ObjectEvent.post(5);
    }

    protected void onClickSkipForward() {
        ObjectEvent.post(4);
    }

    protected void onClickRepeat() {
        ActionHelper.cycleRepeatMode(getContext());
    }

    protected void onClickShuffle() {
        ActionHelper.toggleShuffleMode(getContext(), 0);
    }

    protected boolean onLongClickPlayPause() {
        ObjectEvent.post(0);
        return true;
    }

    protected boolean onLongClickSkipBack() {
        // With np_long_press_skip_folder on (the default), a long press posts 12 here and 11 for
        // forward; otherwise it posts the same code as a plain click.
        if (PreferenceUtil.getBoolean(getContext(), "np_long_press_skip_folder", true)) {
            ObjectEvent.post(12);
        }
        else {
            ObjectEvent.post(5);
        }
        return true;
    }

    protected boolean onLongClickSkipForward() {
        if (PreferenceUtil.getBoolean(getContext(), "np_long_press_skip_folder", true)) {
            ObjectEvent.post(11);
        }
        else {
            ObjectEvent.post(4);
        }
        return true;
    }

    protected boolean onLongClickShuffle() {
        // Default "1": mode 0 posts 51 and switches shuffle to mode 2 unless it is already there,
        // mode 1 posts 50, and any other mode does nothing, though the long press is consumed
        // either way.
        int longClickMode = PreferenceUtil.getStringAsInt(getContext(), "np_long_press_shuffle", "1");
        if (longClickMode == 0) {
            ObjectEvent.post(51);
            if (PreferenceUtil.getStringAsInt(getContext(), "gen_shuffle_mode", "0") != 2) {
                ActionHelper.toggleShuffleMode(getContext(), 2);
            }
        } else if (longClickMode == 1) {
            ObjectEvent.post(50);
        }
        return true;
    }
}

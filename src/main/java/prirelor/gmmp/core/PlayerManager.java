/*
 * Plays one current track and one queued next track on one of three backends: the engine's
 * AudioPlayer, Android's MediaPlayer, or an attached remote PlayerControl, which takes precedence
 * where it is checked. needsMediaPlayer picks the local backend per track, and useMediaPlayer
 * keeps that choice so play, pause, seek and the queries reach only the matching player. Settings
 * come from default shared preferences and are pushed into AudioPlayer by the apply methods.
 * Playback follows setCurrentSource, then prepare or prepareFromPosition, then play, while
 * queueNextSource preloads the follower and onTrackEnded or the listener objects advance it.
 */
package prirelor.gmmp.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.preference.PreferenceManager;

import prirelor.gmmp.audioengine.AudioEngine;
import prirelor.gmmp.audioengine.AudioPlayer;
import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.cast.PlayerControl;
import prirelor.gmmp.data.track.CueTrack;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.PreferenceUtil;
import prirelor.gmmp.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;

public class PlayerManager
{
	private static final String TAG = "PlayerManager";
	/**
	 * Replaced in the constructor by a session id from AudioManager; both local players and the
	 * external DSP broadcasts use it.
	 */
	public static int audioSessionId = 45;

	Context context;
	TaskProcessor uiDispatcher;
	/**
	 * Set false in the constructor and read back by isInitialized.
	 */
	boolean initialized;

	// Android MediaPlayer
	MediaPlayer mediaPlayer;
	boolean prepared;
	/**
	 * True when the current track plays on MediaPlayer, false when it plays on AudioPlayer;
	 * decided in setCurrentSource and left unchanged for a null source.
	 */
	boolean useMediaPlayer;
	/**
	 * Second MediaPlayer, prepared asynchronously for the next track so onTrackEnded can swap it
	 * in.
	 */
	MediaPlayer nextMediaPlayer;
	boolean nextPrepared;
	/**
	 * Set when the current track ends before nextMediaPlayer is prepared.
	 */
	boolean nextPendingPlay;

	// AudioEngine
	AudioPlayer audioPlayer;
	AudioEngine audioEngine;
	/**
	 * Set true whenever a crossfade is forced; isCrossfading reports it.
	 */
	boolean crossfadeForced;

	/**
	 * Tempo factor from the preference, for example a stored 150 becomes 1.5; it is 1.0 when no
	 * AudioPlayer exists.
	 */
	float tempo;

	// Physical player settings
	boolean gaeEnabled;
	boolean openSlEnabled;
	/**
	 * True only when both the DSP and the built-in equalizer preferences are on.
	 */
	boolean dspUseGmmpEq;

	// Playback features
	boolean crossfadeEnabled;
	boolean replayGainEnabled;
	/**
	 * Parsed from a string preference with a default of 10 and passed to
	 * AudioPlayer.setPreloadTime.
	 */
	int preloadNextTrack;
	boolean forceMono;

	// Errors
	private int errorCount = 0;

	// Source tracking
	TrackItem currentSource, nextSource;

	// Remote Player
	PlayerControl remotePlayer;

	// Listeners
	TrackCallback trackChangeListener;
	ErrorCallback playbackEndListener;
	TrackChangedCallback errorListener;
	TrackMatcher queueListener;
	/**
	 * Each listener object below holds this manager and is attached to a player in the constructor
	 * or in queueNextSourceWithSeekTable.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefsChangeListener = new PlayerPreferenceListener(this);

	/**
	 * Package-private so attachRemotePlayer can hand the same relay to a remote player.
	 */
	AudioPlayer.OnPlaybackCompleteListener playbackCompleteListener = new PlaybackCompleteRelay(this);
	private AudioPlayer.OnCrossfadeCompleteListener crossfadeCompleteListener = new CrossfadeCompleteListener(this);
	private AudioPlayer.OnChapterChangedListener chapterChangedListener = new ChapterChangedListener(this);
	private AudioPlayer.OnErrorListener audioErrorListener = new PlayerErrorListener(this);
	private MediaPlayer.OnCompletionListener mediaCompletionListener = new MediaCompletionListener(this);
	private MediaPlayer.OnErrorListener mediaErrorListener = new MediaErrorListener(this);
	private MediaPlayer.OnPreparedListener mediaPreparedListener = new MediaPreparedListener(this);
	
	public PlayerManager(Context context, TaskProcessor uiDispatcher)
	{
		this.context = context;
		this.uiDispatcher = uiDispatcher;

		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);

		// Engine settings
		this.gaeEnabled = sp.getBoolean("audio_gmae_enabled", true);
		// @formatter:off
		this.dspUseGmmpEq = 
				sp.getBoolean("audio_dsp_enabled", true) 
				&& sp.getBoolean("audio_dsp_use_gmmp_eq", false);
		// @formatter:on
		int decodePriority = Integer.parseInt(sp.getString("audio_decoding_priority1", "-3"));
		// Priority preferences are stored as strings, so a non-numeric value makes parseInt throw
		// here.
		int playbackPriority = Integer.parseInt(sp.getString("audio_main_priority", "-19"));
		int dspPriority = Integer.parseInt(sp.getString("audio_playback_priority1", "-3"));
		this.preloadNextTrack = Integer.parseInt(sp.getString("audio_preload_nexttrack", "10"));
		this.crossfadeEnabled = sp.getBoolean("audio_crossfade_enabled", false);
		this.replayGainEnabled = sp.getBoolean("audio_replaygain_enabled", false);
		this.openSlEnabled = sp.getBoolean("audio_enable_opensl", false);
		this.forceMono = sp.getBoolean("audio_force_mono", false);
		crossfadeForced = false;
		initialized = false;

		// Session id
		AudioManager am = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		// Generated before any player exists, because the MediaPlayer and AudioPlayer setup below
		// both read it.
		audioSessionId = am.generateAudioSessionId();

		// Pref listener
		sp.registerOnSharedPreferenceChangeListener(prefsChangeListener);

		// Audio Engine
		try
		{
			// Loading may throw an Error as well as an Exception, so Throwable is caught and
			// audioEngine stays null; needsMediaPlayer then sends every track to MediaPlayer.
			audioEngine = AudioEngine.getInstance();
		}
		catch (Throwable t)
		{
			Logger.logException(TAG, t);
		}
		if (audioEngine == null)
		{
			Logger.error(TAG, "Audioengine failed to load");
		}

		// AudioPlayer
		if (audioEngine != null && audioEngine.isAudioTrackFound())
		{
			Logger.info(TAG, "Setting up AudioPlayer");
			// AudioPlayer exists only when the engine loaded and found its audio track; every
			// apply method checks it for null.
			audioPlayer = new AudioPlayer();
			audioPlayer.setOnPlaybackCompleteListener(playbackCompleteListener);
			audioPlayer.setOnCrossfadeCompleteListener(crossfadeCompleteListener);
			audioPlayer.setOnErrorListener(audioErrorListener);
			audioPlayer.setOnChapterChangedListener(chapterChangedListener);
			
			applyBufferSize();
			audioPlayer.setDecodePriority(decodePriority);
			audioPlayer.setPlaybackPriority(playbackPriority);
			audioPlayer.setDSPPriority(dspPriority);
			audioPlayer.setPreloadTime(preloadNextTrack);
			audioPlayer.setOpenSLEnabled(openSlEnabled);
			audioPlayer.setForceMono(forceMono);
			audioPlayer.setAudioSessionId(audioSessionId);

			applyCrossfadeSettings();
			applyReplayGain();
			applySilenceRemoval();
			applyTempo();
		}
		else
		{
			// Without AudioPlayer, applyTempo never runs, so the tempo is fixed here.
			tempo = 1.0f;
		}

		// MediaPlayer
		Logger.debug(TAG, "Setting up android MediaPlayer");
		// MediaPlayer is always created, so it remains the fallback backend.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(mediaCompletionListener);
		mediaPlayer.setOnErrorListener(mediaErrorListener);
		mediaPlayer.setAudioSessionId(audioSessionId);
		prepared = false;
		nextMediaPlayer = null;
		nextPrepared = false;
		nextPendingPlay = false;
		currentSource = null;
		nextSource = null;

		// External DSP
		if (sp.getBoolean("audio_dsp_use_external_dsp", false))
		{
			// A session flagged as still open in preferences is closed before a new one opens, so
			// the open and close broadcasts stay paired.
			if (sp.getBoolean("audio_dsp_external_dsp_session", false))
			{
				// Close a session that is still marked as open
				setExternalDspSession(false);
			}

			setExternalDspSession(true);
		}
	}

	/**
	 * Maps the buffer-size preference choice to the second argument of setBufferSize; for example
	 * the default "2" gives 44, and 3 or any unlisted value gives 108.
	 */
	final void applyBufferSize()
	{
		int bufferTimeMs = PreferenceUtil.getStringAsInt(this.context, "audio_playback_buffersize2", "2");
		int bufferSize;

		switch (bufferTimeMs)
		{
			case 1:
				bufferSize = 32;
				break;
			case 2:
				bufferSize = 44;
				break;
			case 3:
			default:
				bufferSize = 108;
				break;
			case 4:
				bufferSize = 512;
				break;
			case 5:
				bufferSize = 1024;
				break;

		}

		// The first value is fixed at 40
		audioPlayer.setBufferSize(40, bufferSize);
	}

	/**
	 * Pushes the automatic crossfade settings into AudioPlayer. With shuffle-only on, crossfade
	 * stays off while gen_shuffle_mode is "0" and turns on without the no-gapless flag otherwise.
	 * The crossfade time is set only on the enabled path.
	 */
	final void applyCrossfadeSettings()
	{
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
		boolean autoEnabled = sp.getBoolean("audio_crossfade_auto_enabled", true);
		int crossfadeTimeMs = sp.getInt("audio_crossfade_time_ms", 1000);
		
		boolean shuffleOnly = sp.getBoolean("audio_crossfade_auto_shuffle_only", true);
		boolean allowNoGapless = sp.getBoolean("audio_crossfade_auto_no_gapless", true);
		int shuffleMode = Integer.parseInt(sp.getString("gen_shuffle_mode", "0"));
		
		if (audioPlayer != null)
		{
			if (crossfadeEnabled && autoEnabled)
			{
				if (shuffleOnly)
				{
					if (shuffleMode == 0)
					{
						audioPlayer.setCrossfadeEnabled(false, false);
					}
					else
					{
						audioPlayer.setCrossfadeEnabled(true, false);
					}
				}
				else
				{
					audioPlayer.setCrossfadeEnabled(true, allowNoGapless);
				}

				audioPlayer.setCrossfadeTime(crossfadeTimeMs);
			}
			else
			{
				audioPlayer.setCrossfadeEnabled(false, false);
			}
		}
	}

	final void applyReplayGain()
	{
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
		boolean preferAlbumGain = sp.getBoolean("audio_replaygain_prefer_albumgain", true);
		// The gain is stored as an int in tenths, so a stored 25 becomes 2.5f.
		float defaultGain = sp.getInt("audio_replaygain_default_gain", 0) / 10.0f;
		
		if (audioPlayer != null)
		{
			audioPlayer.setReplayGainEnabled(replayGainEnabled, preferAlbumGain, defaultGain);
		}
	}

	final void applySilenceRemoval()
	{
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
		boolean enabled = sp.getBoolean("audio_silence_removal_enabled", false);
		short threshold = (short) sp.getInt("audio_silence_removal_threshold", 512);
		
		if (audioPlayer != null)
		{
			audioPlayer.setSilenceRemovalEnabled(enabled, threshold);
		}
	}

	final void applyTempo()
	{
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
		
		if (audioPlayer != null)
		{
			// A stored 100 gives 1.0f and a stored 75 gives 0.75f.
			tempo = sp.getInt("audio_playback_tempo", 100) / 100.0f;
			
			boolean autoPitchCorrection = sp.getBoolean("audio_auto_pitch_correction", false) && sp.getBoolean("audio_dsp_enabled", true);

			// With auto pitch correction on, the player gets 1.0 while the tempo field keeps the
			// preference value that getTempo returns.
			if (!autoPitchCorrection)
				audioPlayer.setTempo(tempo);
			else
				audioPlayer.setTempo(1.0f);
		}
	}

	/**
	 * Broadcasts the audio-effect open or close intent for the current session and package, then
	 * records the state so the constructor can close a session left open.
	 */
	void setExternalDspSession(boolean open)
	{
		Intent sessionModIntent;

		if (open)
			sessionModIntent = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
		else
			sessionModIntent = new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);

		sessionModIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, audioSessionId);
		sessionModIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, this.context.getPackageName());

		this.context.sendBroadcast(sessionModIntent);

		PreferenceUtil.putBoolean(this.context, "audio_dsp_external_dsp_session", open);
	}

	/**
	 * Tears down both backends, unregisters preferences and drops references. The order matters:
	 * PlayerReleaseTask receives the AudioPlayer before the field is nulled, and the DSP close and
	 * listener unregister run while context is still set. After this, runOnUiThread ignores tasks
	 * because uiDispatcher is null.
	 */
	public void release()
	{
		// Release AudioPlayer
		PlayerReleaseTask playerReleaseTask = new PlayerReleaseTask(this, audioPlayer);

		Thread releaseThread = new Thread(playerReleaseTask);
		releaseThread.start();

		// Release MediaPlayer
		if (mediaPlayer != null)
			mediaPlayer.release();
		if (nextMediaPlayer != null)
			nextMediaPlayer.release();
		audioPlayer = null;
		mediaPlayer = null;
		nextMediaPlayer = null;

		// Release Preferences
		PreferenceUtil.unregisterListener(this.context, prefsChangeListener);

		// Deactivate DSP
		if (PreferenceUtil.getBoolean(this.context, "audio_dsp_use_external_dsp", false))
			setExternalDspSession(false);

		// Release mem
		this.context = null;
		this.uiDispatcher = null;
		this.errorListener = null;
		this.trackChangeListener = null;
		this.playbackEndListener = null;
		this.queueListener = null;
		this.prefsChangeListener = null;
		this.playbackCompleteListener = null;
		this.crossfadeCompleteListener = null;
		this.audioErrorListener = null;
		this.mediaCompletionListener = null;
		this.mediaErrorListener = null;
		this.mediaPreparedListener = null;
		this.chapterChangedListener = null;

		// Release audioengine
		AudioEngine.shutdown();
	}

	/**
	 * Silently drops the task after release or for a null runnable.
	 */
	void runOnUiThread(Runnable runnable)
	{
		if (uiDispatcher == null || runnable == null)
			return;

		uiDispatcher.addTask(runnable);
	}

	/**
	 * Get the extensions for scannable files.
	 */
	public String[] getScannableExtensions()
	{
		// The MPEG, Ogg, WAV, FLAC and AAC extensions are always returned, mp4 and 3gp only when
		// their scanner preferences are on, and the extra formats below only when the audio engine
		// loaded.
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.context);
		ArrayList<String> extensions = new ArrayList<String>();

		// Mpeg Files: mp3, m4a, m4b, mp4
		extensions.add("mp3");
		if (sp.getBoolean("scanner_add_mp4", false))
			extensions.add("mp4");
		extensions.add("m4a");
		extensions.add("m4b");

		// Ogg Files: ogg
		extensions.add("ogg");

		// Wave Files: wav
		extensions.add("wav");

		// FLAC
		extensions.add("flac");

		// AAC
		extensions.add("aac");

		// 3GPP
		if (sp.getBoolean("scanner_add_3gp", false))
			extensions.add("3gp");

		// @formatter:off

		if (audioEngine != null)
		{
			extensions.add("tta");
			extensions.add("ape");
			extensions.add("wv");
			extensions.add("wma");
			extensions.add("mpc");
			extensions.add("opus");
			extensions.add("mp2");
			extensions.add("oga");
		}

		// @formatter:on

		return extensions.toArray(new String[extensions.size()]);
	}

	/**
	 * For a CueTrack the cue start is added to the caller's offset, so offset 5000 on a track
	 * starting at 60000 queues from 65000; the exact-class check leaves subclasses without an
	 * offset.
	 */
	public void queueNextSource(TrackItem source, int offset)
	{
		int[] seekTable = null;

		// If is a cuesheet seek, apply the offset
		if (source != null && source.getClass() == CueTrack.class)
		{
			CueTrack cueTrack = (CueTrack) source;
			offset += cueTrack.getStartOffset();
			seekTable = cueTrack.getCueSheet().getTrackNumbers(cueTrack.toString());
		}

		queueNextSourceWithSeekTable(source, offset, seekTable);
	}

	/**
	 * Sets the track that follows the current one on whichever backend will play it. A remote
	 * player disables preloading and clears nextSource. A source without uri or path counts as
	 * null. The AudioPlayer branch runs when the current track is on AudioPlayer or the next one
	 * can be, and queues null there when the next track needs MediaPlayer.
	 */
	public void queueNextSourceWithSeekTable(TrackItem source, int offset, int[] seekTable)
	{
		if (remotePlayer != null)
		{
			nextSource = null;
			return;
		}

		if (source != null)
		{
			if (source.getUri() == null || source.toString() == null)
			{
				Logger.error(TAG, "Cannot load next audio source.  Uri is null");
				source = null;
			}
		}

		// Determine next engine
		TrackItem proxySource = source;
		// proxySource is what AudioPlayer receives; it becomes null when the next track must go to
		// MediaPlayer.
		boolean useNextMP = false;
		if (source != null)
		{
			useNextMP = needsMediaPlayer(source);
			if (useNextMP)
				proxySource = null;
		}

		nextSource = source;

		// AudioPlayer logic
		if (!useMediaPlayer || proxySource != null)
		{
			if (audioPlayer != null)
			{
				if (proxySource != null)
				{
					// Seek
					if (offset > 0 || seekTable != null)
					{
						// The seeking overload is used only when there is an offset or a cue seek
						// table; otherwise the plain overload is used.
						audioPlayer.setNextAudioSource(source.toString(), resolveCodecName(source.toString()), offset, seekTable);
					}
					else
					{
						audioPlayer.setNextAudioSource(source.toString(), resolveCodecName(source.toString()));
					}
				}
				else
				{
					audioPlayer.setNextAudioSource(null, null);
				}
			}
		}

		// MediaPlayer logic
		if (nextMediaPlayer != null)
			nextMediaPlayer.release();

		if (useNextMP)
		{
			nextMediaPlayer = new MediaPlayer();

			try
			{
				nextMediaPlayer.setAudioSessionId(audioSessionId);
				nextMediaPlayer.setDataSource(source.toString());
				nextMediaPlayer.setOnCompletionListener(mediaCompletionListener);
				nextMediaPlayer.setOnErrorListener(mediaErrorListener);
				nextMediaPlayer.setOnPreparedListener(mediaPreparedListener);
				// Preparation is asynchronous, so the flags below are reset and onTrackEnded can
				// tell the new player is not ready yet.
				nextMediaPlayer.prepareAsync();
			}
			catch (Exception e)
			{
				// On any setup failure the half-built player is released and dropped, so
				// onTrackEnded falls back to treating the track as ended.
				if (nextMediaPlayer != null)
					nextMediaPlayer.release();
				nextMediaPlayer = null;
			}
			nextPrepared = false;
			nextPendingPlay = false;
		}
		else
		{
			nextMediaPlayer = null;
		}
	}

	/**
	 * Returns true for a null source, a missing uri, or a missing engine or audio track. With the
	 * engine's own decoders enabled, only MPEG-4 and mp3 files whose decoder the engine lacks go
	 * to MediaPlayer. Otherwise every listed common format does. The check uses the probed codec
	 * name, so an m4a reported as alac goes to AudioPlayer in both modes.
	 */
	public boolean needsMediaPlayer(TrackItem source)
	{
		if (source == null)
			return true;

		if (source.getUri() == null)
			return true;

		if (audioEngine == null || !audioEngine.isAudioTrackFound())
			return true;

		String ext = resolveCodecName(source.toString());

		if (gaeEnabled)
		{
			// GAE
			if ((!audioEngine.isAACDecoderFound() && StringUtil.isOneOf(ext, new String[] { "mp4", "m4a", "m4b" })) || (!audioEngine.isMP3DecoderFound() && StringUtil.isOneOf(ext, new String[] { "mp3" })))
			{
				return true;
			}
		}
		else
		{
			// No GAE
			if (StringUtil.isOneOf(ext, new String[] { "mp3", "ogg", "wav", "mp4", "m4a", "m4b", "flac", "aac" }))
				return true;
		}

		return false;
	}

	/**
	 * Files with an mp4, m4a, m4b, ogg or oga extension are probed for their actual codec (alac, ogg or opus).
	 * 
	 * @param filePath
	 *            The path to the file
	 * @return The codec string to pass to AudioEngine
	 */
	private String resolveCodecName(String filePath)
	{
		// Depends on the extension
		String ext = StringUtil.getFileExtension(filePath);

		// A path without an extension yields null, which matches none of the lists in
		// needsMediaPlayer.
		if (ext == null)
			return ext;

		// @formatter:off
		if (ext.equals("mp4") || ext.equals("m4a") || ext.equals("m4b")
			|| ext.equals("ogg") || ext.equals("oga"))
		// @formatter:on
		{
			int codec = Tag.getAudioCodec(filePath);
			// Only the codes 1 to 3 replace the extension; any other value keeps the file
			// extension as the codec name.
			switch (codec)
			{
				case 1:
					ext = "alac";
					break;
				case 2:
					ext = "ogg";
					break;
				case 3:
					ext = "opus";
					break;
			}
		}

		return ext;
	}

	public TrackItem getCurrentSource()
	{
		return currentSource;
	}

	/**
	 * Loads a track into the chosen backend without preparing it; setDataSource failures surface
	 * as IOException. Stopping a prepared track first also clears nextSource through stop(). Any
	 * preloaded next MediaPlayer is discarded, since it followed the old track.
	 */
	public void setCurrentSource(TrackItem source) throws IOException
	{
		if (remotePlayer != null)
		{
			currentSource = source;
			remotePlayer.load(source);
			return;
		}

		// Stop the current source if it was prepared
		if (currentSource != null && prepared)
		{
			stop();
		}
		currentSource = source;
		prepared = false;

		// Null check
		if (source == null || source.getUri() == null)
		{
			Logger.warn(TAG, "Audio source is null");
		}
		else
		{
			// Determine the MediaPlayer
			useMediaPlayer = needsMediaPlayer(source);
			if (useMediaPlayer)
			{
				if (mediaPlayer != null)
				{
					// MediaPlayer accepts a new data source only after reset returns it to the
					// idle state.
					mediaPlayer.reset();
					mediaPlayer.setDataSource(source.toString());
				}
			}
			else if (!useMediaPlayer && audioPlayer != null)
			{
				audioPlayer.setAudioSource(source.toString(), resolveCodecName(source.toString()));
			}
		}

		// MediaPlayer logic
		if (nextMediaPlayer != null)
		{
			nextMediaPlayer.release();
			nextMediaPlayer = null;
		}
	}

	public TrackItem getNextSource()
	{
		return nextSource;
	}

	/**
	 * Unlike queueNextSource, the offset is the cue start itself rather than added to a caller's
	 * offset, and it is 0 for other tracks.
	 */
	public void queueNextSourceFromOffset(TrackItem source)
	{
		int offset = 0;
		int[] seekTable = null;

		if (source != null && source.getClass() == CueTrack.class)
		{
			CueTrack cueTrack = (CueTrack) source;
			offset = cueTrack.getStartOffset();
			seekTable = cueTrack.getCueSheet().getTrackNumbers(cueTrack.toString());
		}

		queueNextSourceWithSeekTable(source, offset, seekTable);
	}

	/**
	 * Plays the given source, crossfading over the manual crossfade time when crossfading is enabled and possible.
	 */
	public void crossfadeToManual(TrackItem source)
	{
		int overlapTimeMs = PreferenceUtil.getInt(this.context, "audio_crossfade_manual_time_ms", 1000);
		playWithCrossfade(source, overlapTimeMs);
	}

	/**
	 * Crossfades only when crossfade and manual crossfade are both enabled, the current and target
	 * tracks both play on AudioPlayer, and no remote player is attached. A null source never
	 * reaches the crossfade path, because needsMediaPlayer returns true for it. Otherwise the
	 * track is switched hard through setCurrentSource, prepare and play.
	 */
	public void playWithCrossfade(TrackItem source, int overlap)
	{
		boolean crossfadeEnabled = false;
		if (this.crossfadeEnabled && PreferenceUtil.getBoolean(this.context, "audio_crossfade_manual_enabled", true))
		{
			// @formatter:off
			crossfadeEnabled = 	!useMediaPlayer
								&& !needsMediaPlayer(source)
								&& audioPlayer != null
								&& remotePlayer == null;
			// @formatter:on
		}

		if (crossfadeEnabled)
		{
			// The target is queued only if it is not already the next source, so a preloaded next
			// track is reused.
			if (!source.matches(getNextSource()))
			{
				queueNextSourceFromOffset(source);
			}

			crossfadeForced = true;
			audioPlayer.forceCrossfade(overlap);
		}
		else
		{
			try
			{
				setCurrentSource(source);
				prepare();
				if (!isPrepared())
				{
					Logger.error(TAG, "Error playing file");
					stop();
					// prepare counts consecutive failures in errorCount, so the error listener
					// fires only while that count is at most 3; the early return also skips the
					// playback-end notification.
					if (errorListener != null && source != null && errorCount <= 3)
					{
						errorListener.onError();
					}
					return;
				}
				play();
			}
			catch (Exception e)
			{
				Logger.logException(TAG, e);
			}

			playbackEndListener.onPlaybackEnded();
		}
	}

	/**
	 * Forces AudioPlayer into a crossfade using the automatic crossfade time; without AudioPlayer
	 * nothing happens.
	 */
	public void crossfadeToNext()
	{
		if (audioPlayer != null)
		{
			crossfadeForced = true;
			int overlapTimeMs = PreferenceUtil.getInt(this.context, "audio_crossfade_time_ms", 1000);
			audioPlayer.forceCrossfade(overlapTimeMs);

			// Clear the queued next source
			nextSource = null;
		}
	}

	public void advanceToNext()
	{
		currentSource = nextSource;
		nextSource = null;
	}

	public void play()
	{
		if (remotePlayer != null)
		{
			remotePlayer.play();
			return;
		}

		if (useMediaPlayer && mediaPlayer != null)
		{
			mediaPlayer.start();
		}
		else if (!useMediaPlayer && audioPlayer != null)
		{
			audioPlayer.start();
		}
	}

	/**
	 * Whichever backend was active, the current and next sources and the prepared flag are
	 * cleared.
	 */
	public void stop()
	{
		if (remotePlayer != null)
		{
			remotePlayer.stop();
		}
		else if (useMediaPlayer && mediaPlayer != null)
		{
			mediaPlayer.stop();
		}
		else if (!useMediaPlayer && audioPlayer != null)
		{
			audioPlayer.stop();
		}

		// Reset sources
		currentSource = null;
		nextSource = null;
		prepared = false;
	}

	public void pause()
	{
		if (remotePlayer != null)
		{
			remotePlayer.pause();
		}
		else if (useMediaPlayer && mediaPlayer != null)
		{
			mediaPlayer.pause();
		}
		else if (!useMediaPlayer && audioPlayer != null)
		{
			audioPlayer.pause();
		}
	}

	public void prepare()
	{
		prepareFromPosition(0);
	}

	/**
	 * Prepares the current source and positions it at position milliseconds plus any cue start
	 * offset. A MediaPlayer failure increments errorCount and returns early, so it is not counted
	 * twice at the end. Success resets errorCount to 0 and other failures increment it.
	 */
	public void prepareFromPosition(int position)
	{
		try
		{
			if (currentSource == null)
			{
				Logger.error(TAG, "Cannot prepare a null audiosource");
				prepared = false;
			}
			else
			{
				int[] seekTable = null;
				if (remotePlayer != null)
				{
					// Seeking done through preparing
					prepared = remotePlayer.setStartPosition(position);
				}
				else if (useMediaPlayer && mediaPlayer != null)
				{
					try
					{
						mediaPlayer.prepare();
						prepared = true;
					}
					catch (Exception e)
					{
						Logger.logException(TAG, e);
						prepared = false;
						errorCount++;
						return;
					}

					// Apply cue offset
					if (currentSource.getClass() == CueTrack.class)
					{
						CueTrack cueTrack = (CueTrack) currentSource;
						position += cueTrack.getStartOffset();
					}

					// Seek
					if (position > 0)
						mediaPlayer.seekTo(position);
				}
				else
				{
					// Reached when MediaPlayer is needed but missing, or AudioPlayer is missing;
					// it returns with prepared unchanged and errorCount untouched.
					if (useMediaPlayer || audioPlayer == null)
						return;

					// Seek
					if (currentSource.getClass() == CueTrack.class)
					{
						CueTrack cueTrack = (CueTrack) currentSource;
						seekTable = cueTrack.getCueSheet().getTrackNumbers(cueTrack.toString());
						position += cueTrack.getStartOffset();
					}
					// For example, position 0 on a plain file calls prepare(), while a cue track
					// starting at 30000 calls prepare(30000, seekTable).
					if (position > 0 || seekTable != null)
						prepared = audioPlayer.prepare(position, seekTable);
					else
						prepared = audioPlayer.prepare();
				}
			}
		}
		catch (Exception e)
		{
			Logger.logException(TAG, e);
			prepared = false;
		}
		if (prepared)
			errorCount = 0;
		else
			errorCount++;
	}

	public boolean isPrepared()
	{
		return prepared;
	}

	public boolean isCrossfading()
	{
		return crossfadeForced;
	}

	/**
	 * Returns 0 when not prepared or when the backend throws. AudioPlayer's value is multiplied by
	 * 1000 to match the other backends, so 12.5 becomes 12500.
	 */
	public int getPosition()
	{
		try
		{
			if (prepared)
			{
				if (remotePlayer != null)
					return remotePlayer.getPosition();
				else if (useMediaPlayer && mediaPlayer != null)
					return mediaPlayer.getCurrentPosition();
				else if (!useMediaPlayer && audioPlayer != null)
					return (int) (audioPlayer.getCurrentPosition() * 1000.0);
			}
		}
		catch (IllegalStateException e)
		{
			Logger.error(TAG, "IllegalStateException trying to get current position from MediaPlayer");
		}
		catch (Exception e)
		{
			Logger.logException(TAG, e);
		}
		return 0;
	}

	/**
	 * Same scaling and fallback to 0 as getPosition.
	 */
	public int getDuration()
	{
		try
		{
			if (prepared)
			{
				if (remotePlayer != null)
					return remotePlayer.getDuration();
				else if (useMediaPlayer && mediaPlayer != null)
					return mediaPlayer.getDuration();
				else if (!useMediaPlayer && audioPlayer != null)
					return (int) (audioPlayer.getDuration() * 1000.0);
			}
		}
		catch (IllegalStateException e)
		{
			Logger.error(TAG, "IllegalStateException trying to get duration from MediaPlayer");
		}
		catch (Exception e)
		{
			Logger.logException(TAG, e);
		}
		return 0;
	}

	public boolean isPlaying()
	{
		if (remotePlayer != null)
			return remotePlayer.isPlaying();
		if (useMediaPlayer && mediaPlayer != null)
			return mediaPlayer.isPlaying();
		if (!useMediaPlayer && audioPlayer != null && audioPlayer.isPlaying())
			return true;

		return false;
	}

	/**
	 * The value goes to the backend unchanged, with no cue offset added; reloadCurrent relies on
	 * this because it passes back a raw position read from getPosition.
	 */
	public void seekTo(int msec)
	{
		if (!prepared)
			return;

		if (remotePlayer != null)
		{
			remotePlayer.seek(msec);
		}
		else if (useMediaPlayer && mediaPlayer != null)
		{
			mediaPlayer.seekTo(msec);
		}
		else if (!useMediaPlayer && audioPlayer != null)
		{
			audioPlayer.seekTo(msec);
		}
	}

	/**
	 * Applies only to the local backends; a remote player is not adjusted.
	 */
	public void setVolume(float left, float right)
	{
		if (useMediaPlayer && mediaPlayer != null)
		{
			mediaPlayer.setVolume(left, right);
		}
		else if (!useMediaPlayer && audioPlayer != null)
		{
			audioPlayer.setVolume(left, right);
		}
	}
	
	public float getTempo()
	{
		return tempo;
	}
	
	public void setTrackChangeListener(TrackCallback trackChangeListener)
	{
		this.trackChangeListener = trackChangeListener;
	}

	public void setPlaybackEndListener(ErrorCallback playbackEndListener)
	{
		this.playbackEndListener = playbackEndListener;
	}

	public void setErrorListener(TrackChangedCallback errorListener)
	{
		this.errorListener = errorListener;
	}

	public void setQueueListener(TrackMatcher queueListener)
	{
		this.queueListener = queueListener;
	}

	/**
	 * Called when a MediaPlayer-based track finishes. A prepared next MediaPlayer is swapped in
	 * now; an unprepared one is marked pending. With no next MediaPlayer, currentSource is cleared
	 * and the listener receives the track that ended.
	 */
	final void onTrackEnded()
	{
		if (nextMediaPlayer != null)
		{
			if (nextPrepared)
			{
				switchToPreloaded(true);
			}
			else
			{
				nextPendingPlay = true;
			}
		}
		else
		{
			// Track has ended
			TrackItem endedSource = this.currentSource;
			this.currentSource = null;

			if (trackChangeListener != null)
				trackChangeListener.onSourceComplete(endedSource);
		}
	}

	/**
	 * Releases the finished player, promotes nextMediaPlayer and nextSource, and reports the
	 * previous source as complete. nextMediaPlayer must not be null when this runs.
	 */
	void switchToPreloaded(boolean autoPlay)
	{
		Logger.info(TAG, "Playing preloaded track");

		// Swap in the preloaded player
		mediaPlayer.release();
		mediaPlayer = nextMediaPlayer;
		if (autoPlay)
		{
			mediaPlayer.start();
		}
		nextMediaPlayer = null;
		nextPrepared = false;
		nextPendingPlay = false;

		TrackItem prevSource = currentSource;
		currentSource = nextSource;

		if (trackChangeListener != null)
			trackChangeListener.onSourceComplete(prevSource);
	}

	/**
	 * Reloads the current track on its local backend while keeping position, play state and the
	 * queued next track. Those values are captured first, because setCurrentSource stops the
	 * prepared track, which clears nextSource and prepared. On any exception playback is stopped.
	 */
	final void reloadCurrent()
	{
		if (remotePlayer != null)
			return;

		try
		{
			int position = getPosition();
			boolean isPlaying = isPlaying();
			TrackItem oldNextSource = nextSource;
			setCurrentSource(currentSource);
			prepare();
			if (!isPrepared())
			{
				Logger.error(TAG, "Error playing file");
				stop();
				if (errorListener != null && currentSource != null && errorCount <= 3)
				{
					errorListener.onError();
				}
				return;
			}
			seekTo(position);
			if (isPlaying)
				play();
			queueNextSourceFromOffset(oldNextSource);
		}
		catch (Exception e)
		{
			Logger.logException(TAG, e);
			stop();
		}
	}

	public void setDspEnabled(boolean enable)
	{
		if (audioPlayer != null)
			audioPlayer.setDSPEnabled(enable);
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	/**
	 * Once set, most controls delegate to the remote player; the returned relay lets it report
	 * completion through the same UI-thread path as AudioPlayer.
	 */
	public AudioPlayer.OnPlaybackCompleteListener attachRemotePlayer(PlayerControl remotePlayer)
	{
		this.remotePlayer = remotePlayer;

		return playbackCompleteListener;
	}
}

/*
 * Shows a track's lyrics in a WebView, using the lyrics, artist and title from the intent when the
 * activity is created and, when opened with the now-playing flag, replacing them on song-change
 * events. Raw text goes through showLyrics, which first reorders LRC-style timed lines through
 * parseLrc and parseTimestamp, then HTML-escapes the text, turns line breaks into <br> and loads a
 * styled page. Only in now-playing mode does the activity subscribe to the event bus while
 * started. A new song replaces the lyrics fields from its embedded tag or a lookup, then a
 * LyricsRefreshTask is posted to the UI thread.
 */
package prirelor.gmmp.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import prirelor.gmmp.audioengine.Tag;
import prirelor.gmmp.classic.R;
import prirelor.gmmp.data.LyricsManager;
import prirelor.gmmp.data.TrackInfo;
import prirelor.gmmp.data.track.TrackItem;
import prirelor.gmmp.events.SongEvent;
import prirelor.gmmp.util.Logger;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricsActivity extends ThemedActivity {

    private static final String TAG = "LyricsActivity";

    @InjectView(R.id.lyrics_webview)
    WebView m_WebView;

    /**
     * Set from the "nowplaying" extra; onStart and onStop register with the event bus only when it
     * is true, so song events arrive only in that mode.
     */
    private boolean nowPlaying;

    private String lyrics;
    private String artist;
    private String trackName;
    /**
     * Last song handled by the event handler; it is null until the first event and lets repeated
     * events for the same song be skipped.
     */
    private TrackItem track;

    private LyricsManager libraryManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lyrics = getIntent().getStringExtra("lyrics");
        artist = getIntent().getStringExtra("artist");
        trackName = getIntent().getStringExtra("trackname");
        nowPlaying = getIntent().getBooleanExtra("nowplaying", false);

        libraryManager = LyricsManager.getInstance();

        setContentView(R.layout.activity_lyrics);
        ButterKnife.inject(this);

        setTitleText(getString(R.string.lyrics));
        setHomeIndicator((Drawable)null);

        WebSettings settings = m_WebView.getSettings();

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        showLyrics();
    }

    final void showLyrics() {

        // A leading '[' is taken as LRC. parseLrc rewrites the lyrics field in place, so the
        // cleanup below runs on its output; lyrics must be non-null here.
        if (lyrics.startsWith("[")) {
            parseLrc();

        }

        // Escaping must come before the <br> substitution, or the inserted tags would be encoded
        // too.
        lyrics = lyrics.replaceAll("^[\\r\\n]+", "");
        lyrics = escapeHtml(lyrics);
        // CRLF is replaced first so a Windows line ending gives one <br>, not two from the
        // separate \n and \r passes.
        lyrics = lyrics.replaceAll("\\r\\n", "<br>");
        lyrics = lyrics.replaceAll("\\n", "<br>");
        lyrics = lyrics.replaceAll("\\r", "<br>");
        lyrics = lyrics.trim();

        String page = "<body bgcolor=\"#000000\"><font size=\"5\" color=\"#EBEBEB\" ><b>" + escapeHtml(trackName) + "</b></font><br>" +
                "<font size=\"4\" color=\"#9B9B9B\" >" + escapeHtml(artist) + "</font><br><br>" +
                "<font size=\"3\" color=\"#9B9B9B\" >" + lyrics + "</font></body>";

        if (m_WebView != null) {
            m_WebView.loadDataWithBaseURL(null, page, null, "utf-8", null);
        }
    }

    private static String escapeHtml(String text) {
        // Null is returned unchanged rather than encoded.
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    // Converts an LRC "mm:ss.xx" tag to milliseconds, or -1 if it is not a time tag
    private int parseTimestamp(String ts) {
        try {
            // An empty tag throws here and is caught below, which logs it and returns -1; tags
            // starting with a non-digit, such as "ar:", return -1 without logging.
            char first = ts.charAt(0);
            if (!Character.isDigit(first)) {
                return -1;
            }
            String[] timeParts = ts.split(":");
            if (timeParts.length > 1) {
                int min = Integer.parseInt(timeParts[0]);
                float sec = Float.parseFloat(timeParts[1]);
                // Example: "01:23.50" gives 1*60000 + 23.5*1000 = 83500 ms; the float sum is
                // truncated to int.
                int timeTag = (int) (min * 60 * 1000 + sec * 1000);
                return timeTag;
            }
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
        }

        return -1;
    }

    // Orders LRC lines by their time tags and strips the tags; untagged lines
    // following a tagged one are placed right after it
    private void parseLrc() {
        try {

            BufferedReader bufReader = new BufferedReader(new StringReader(lyrics));
            Pattern tagPattern = Pattern.compile("\\[(.*?)\\]");
            SortedMap<Integer, String> lyricTags = new TreeMap<>();
            // Becomes true at the first timed line, so untagged lines before it are dropped.
            boolean src = false;
            // Time of the first tag on the latest timed line, bumped by one for each following
            // untagged line so that line sorts just after it.
            int lastTs = 0;

            String line;

            while ((line = bufReader.readLine()) != null) {
                Matcher tagMatcher = tagPattern.matcher(line);
                // Text with every bracket tag removed; a line with several time tags stores this
                // same text under each time.
                String txt = line.replaceAll("\\[.*?\\]", "");
                int tagCount = 0;
                while (tagMatcher.find()) {
                    String tag = tagMatcher.group(1);
                    int timeTag = parseTimestamp(tag);
                    if (timeTag >= 0) {
                        src = true;
                        // Equal times overwrite, so the later line wins.
                        lyricTags.put(timeTag, txt);
                        tagCount++;
                        if (tagCount == 1) {
                            lastTs = timeTag;
                        }
                    }
                }

                // Example: "[00:10.00]A" then an untagged "B" stores B at 10001 ms, right after A
                // at 10000. A later metadata-only line such as "[ar:X]" counts as untagged and
                // adds an empty entry.
                if (tagCount == 0 && src) {
                    lastTs++;
                    lyricTags.put(lastTs, txt);
                }
            }

            // With no valid time tags the text keeps its original order and only the brackets are
            // stripped; the catch below does the same.
            if (lyricTags.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (String t : lyricTags.values()) {
                    sb.append(t);
                    sb.append(System.lineSeparator());
                }
                lyrics = sb.toString();
            } else {
                lyrics = lyrics.replaceAll("\\[.*?\\]", "");
            }
        } catch (Exception ex) {
            Logger.logException(TAG, ex);
            lyrics = lyrics.replaceAll("\\[.*?\\]", "");
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (nowPlaying) {
            // Paired with the unregister in onStop, so events are not handled while the activity
            // is stopped.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (nowPlaying) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.reset(this);
    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {
        // Up navigation just closes this activity instead of starting a parent.
        finish();
        return false;
    }

    /**
     * By EventBus's naming convention this runs off the UI thread, so the tag read and lookup stay
     * off it; the fields written here are shown once the refresh task runs on the UI thread.
     */
    public void onEventBackgroundThread(SongEvent event) {
        TrackItem currentSong = event.getSong();
        // Proceeds only for a non-null song that the stored one does not match; repeats are
        // ignored.
        if ((track == null && currentSong != null) || (track != null && currentSong != null && !track.matches(currentSong))) {
            track = currentSong;

            // The tag is read from the track's string form; when it is not valid, the artist and
            // title keep their previous values.
            Tag mp3Tag = new Tag(track.toString());
            if (mp3Tag.isValid()) {
                lyrics = mp3Tag.getLyrics();
                artist = mp3Tag.getArtist();
                trackName = mp3Tag.getTrackName();
            } else {
                lyrics = "";
            }

            if ("".equals(lyrics)) {

                // No embedded lyrics: try looking them up
                if (com.c.a.a_2.a(this)) {
                    TrackInfo trackInfo = libraryManager.lookupTrackInfo(this, currentSong.getPosition(), null);
                    TrackInfo remoteTrackInfo = libraryManager.fetchLyrics(this, trackInfo);
                    if ((remoteTrackInfo != null) && (remoteTrackInfo.title != null)) {
                        // The fetched lyrics are taken from the result's title field.
                        lyrics = remoteTrackInfo.title;
                    }
                }

                if ("".equals(lyrics)) {
                    // Shown when both the tag and the lookup come up empty.
                    lyrics = getString(R.string.none);
                }

            }

            runOnUiThread(new LyricsRefreshTask(this));
        }
    }

}

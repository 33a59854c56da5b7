/*
 * Looks up album artwork through the iTunes search web service. search sends one album query for
 * the artist, walks the JSON reply, and keeps each album's artwork address as a remote result,
 * rewritten to ask for a larger image. setNetworkType turns it off for any type above 1. found
 * reports whether the last enabled search finished without an exception.
 */
package prirelor.gmmp.artwork;

import android.net.Uri;
import android.util.JsonReader;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import prirelor.gmmp.util.Logger;

import java.io.StringReader;
import java.util.ArrayList;

public class ITunesArtworkSource implements ArtworkSource {

    /**
     * The search address; the system property gmmp.itunes.search.url points it elsewhere (e.g. at
     * the test server on this machine).
     */
    public static final String SEARCH_URL_PROPERTY = "gmmp.itunes.search.url";

    protected boolean enabled = true;

    protected boolean found = false;

    protected ArrayList results = new ArrayList();

    @Override
    public void setNetworkType(int networkType) {
        // When this is false, search returns at once and leaves found and results unchanged.
        enabled = (networkType <= 1);
    }

    @Override
    public void search(String artist) {
        if (!enabled) {
            return;
        }

        OkHttpClient client = new OkHttpClient();

        // Uri.encode turns spaces into %20, which is then swapped for a plus sign; for example,
        // Daft Punk becomes term=Daft+Punk after the base address.
        String url = String.format("%s?term=%s&entity=album", System.getProperty(SEARCH_URL_PROPERTY, "https://itunes.apple.com/search"), Uri.encode(artist).replace("%20", "+"));

        try {
            Request request = new Request.Builder().url(url).build();

            Response response = client.newCall(request).execute();

            if (response.isSuccessful()) {
                String jsonData = response.body().string();

                JsonReader jreader;

                jreader = new JsonReader(new StringReader(jsonData));

                // Only the top-level results array is read, and every other key is skipped. Within
                // each result every field except artworkUrl100 is skipped, so a result without
                // that field adds nothing.
                jreader.beginObject();

                while (jreader.hasNext()) {
                    if ("results".equals(jreader.nextName())) {
                        jreader.beginArray();

                        while (jreader.hasNext()) {
                            jreader.beginObject();

                            while (jreader.hasNext()) {
                                if ("artworkUrl100".equals(jreader.nextName())) {
                                    // Ask for a larger image than the 100x100 thumbnail.
                                    String best = jreader.nextString().replace("100x100bb", "10000x10000bb");

                                    // Width and height are left at 0; no size is read from the
                                    // reply.
                                    ArtworkImage image = new ArtworkImage(false, best, 0, 0);

                                    results.add(image);
                                } else {
                                    jreader.skipValue();
                                }
                            }

                            jreader.endObject();
                        }

                        jreader.endArray();

                    } else {
                        jreader.skipValue();
                    }
                }

                jreader.endObject();
                jreader.close();
            }

            // Reached after any response that raised no exception, successful or not. Network and
            // parse errors land in the catch instead and clear found.
            found = true;
        } catch (Exception e) {
            Logger.error("ITSearch", "search failed: " + e.getMessage());
            found = false;
        }
    }

    @Override
    public boolean isFound() {
        return found;
    }

    @Override
    public ArrayList getResults() {
        return results;
    }

    @Override
    public String getSourcePath() {
        return "";
    }
}

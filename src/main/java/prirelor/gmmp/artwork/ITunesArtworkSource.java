package prirelor.gmmp.artwork;

import android.net.Uri;
import android.util.JsonReader;

import com.g.a.af;
import com.g.a.ak;
import com.g.a.am;

import prirelor.gmmp.util.Logger;

import java.io.StringReader;
import java.util.ArrayList;

public class ITunesArtworkSource implements ArtworkSource {

    protected boolean enabled = true;

    protected boolean found = false;

    protected ArrayList results = new ArrayList();

    @Override
    public void setNetworkType(int networkType) {
        // Searching is enabled only for network types 0 and 1; otherwise search returns at once.
        enabled = (networkType <= 1);
    }

    @Override
    public void search(String artist) {
        if (!enabled) {
            return;
        }

        af client = new af();

        // Uri.encode turns spaces into %20, which are then changed to '+', so "Daft Punk" becomes
        // "Daft+Punk".
        String url = String.format("https://itunes.apple.com/search?term=%s&entity=album", Uri.encode(artist).replace("%20", "+"));

        try {
            ak request = new ak().a(url).a();

            am response = client.a(request).a();

            if (response.d()) {
                String jsonData = response.g().e();

                JsonReader jreader;

                jreader = new JsonReader(new StringReader(jsonData));

                jreader.beginObject();

                while (jreader.hasNext()) {
                    // Every field other than "results" is skipped so the reader stays aligned with
                    // the JSON structure.
                    if ("results".equals(jreader.nextName())) {
                        jreader.beginArray();

                        while (jreader.hasNext()) {
                            jreader.beginObject();

                            while (jreader.hasNext()) {
                                if ("artworkUrl100".equals(jreader.nextName())) {
                                    // Ask for a larger image than the 100x100 thumbnail.
                                    String best = jreader.nextString().replace("100x100bb", "10000x10000bb");

                                    ArtworkImage image = new ArtworkImage(false, best, 0, 0);

                                    results.add(image);
                                } else {
                                    // Fields other than artworkUrl100 are skipped, one value each.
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

            // Set whenever no exception was thrown, even if no results were added; callers must
            // also check that getResults() is not empty.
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

/*
 * Copies every library track's rating, play count, last-played time and date added into stats.xml
 * under the gmmp folder on external storage, and reads that file back into the library. Backup
 * queries all tracks, builds the XML in memory, and pushes positive ratings into the audio files'
 * tags through TagWriter. It then writes the whole document to disk in one step. Restore parses
 * the file with DOM and applies each File element through MediaLibraryIngest inside one
 * transaction, marked successful only when every element was applied.
 */
package prirelor.gmmp.data.backup;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Xml;

import prirelor.gmmp.data.DataManager;
import prirelor.gmmp.data.ingest.MediaLibraryIngest;
import prirelor.gmmp.data.library.LibraryDatabase;
import prirelor.gmmp.data.library.MusicDatabaseSource;
import prirelor.gmmp.util.Logger;
import prirelor.gmmp.util.TagWriter;
import prirelor.gmmp.util.XmlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class TrackStatsBackup {
    public static void backupTrackStats(Context context) 
    {
        String statsPath = Environment.getExternalStorageDirectory().getPath() + "/gmmp/stats.xml";
        File statsFile = new File(statsPath);

        // When no database is registered yet, this creates and registers a MusicDatabaseSource, so
        // backup can run before the library is opened elsewhere.
        if (DataManager.getInstance().getDatabase() == null) {
            LibraryDatabase musicSource = new MusicDatabaseSource(context.getApplicationContext());
            DataManager.getInstance().setDatabase(musicSource);
        }

        LibraryDatabase db = DataManager.getInstance().getDatabase();
        if (db == null) {
            Logger.error("TrackStatMgr", "Backup failed.  Music source is null");
            return;
        }

        // A null cursor ends the method without writing or logging anything.
        Cursor cursor = db.queryAllTracks();
        if (cursor != null) {
            XmlSerializer s = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            OutputStreamWriter outWriter = null;
            try {
                s.setOutput(writer);
                // The true argument marks the XML declaration as standalone.
                s.startDocument("UTF-8", Boolean.valueOf(true));
                s.startTag("", "Files");

                // Format version written as the first child of Files; restore reads only File
                // elements and ignores it.
                XmlUtil.writeTextTag(s, "", "Version", String.valueOf(3));

                // Column indexes are looked up once by name and reused for every row.
                int colUri = cursor.getColumnIndex("track_uri");
                int colRating = cursor.getColumnIndex("song_rating");
                int colPlayCount = cursor.getColumnIndex("playcount");
                int colLastPlayed = cursor.getColumnIndex("track_last_played");
                int colDateAdded = cursor.getColumnIndex("track_date_added");

                // Ratings are written into the file tags until the first write fails
                boolean updateTags = true;
                for (; cursor.moveToNext();) {
                    // Stored ratings are halved for the file, e.g. 7 becomes 3.5; a null rating is
                    // written as 0.0.
                    float rating = 0.0F;
                    if (!cursor.isNull(colRating)) {
                        rating = cursor.getFloat(colRating) / 2.0F;
                    }

                    int playCount = cursor.getInt(colPlayCount);

                    String uri = cursor.getString(colUri);
                    long lastPlayed = cursor.getLong(colLastPlayed);
                    long dateAdded = cursor.getLong(colDateAdded);

                    s.startTag("", "File");
                    XmlUtil.writeTextTag(s, "", "Uri", uri);
                    XmlUtil.writeTextTag(s, "", "Rating", String.valueOf(rating));
                    XmlUtil.writeTextTag(s, "", "Playcount", String.valueOf(playCount));
                    XmlUtil.writeTextTag(s, "", "LastPlayed", String.valueOf(lastPlayed));
                    XmlUtil.writeTextTag(s, "", "DateAdded", String.valueOf(dateAdded));

                    s.endTag("", "File");

                    // Only positive ratings go to tags, doubled back and truncated to int, e.g.
                    // 3.5 gives 7. updateTags becomes the negation of editTags' result, so after
                    // the first call returning true no later track gets a tag write, though all
                    // are still exported.
                    if ((updateTags) && (rating > 0.0F)) {
                        updateTags = !TagWriter.editTags(context, uri.toString(), new RatingUpdater((int)(rating * 2.0F)));
                    }
                }
                // endDocument closes the still-open Files tag and flushes into the StringWriter.
                s.endDocument();

                // The XML is already complete in memory, so a failure in serialisation or tag
                // editing means no stats file is written.
                File root = new File(statsFile.getParent());
                if (!root.exists()) {
                    root.mkdirs();
                }

                // The false argument means any previous stats.xml is overwritten, not appended to.
                FileOutputStream fos = new FileOutputStream(statsFile, false);

                outWriter = new OutputStreamWriter(fos, "UTF-8");
                outWriter.write(writer.toString());
            }
            catch (Throwable e) {
                // Every failure, errors included, is only logged; the caller gets no result.
                Logger.logException("TrackStatMgr", e);
            }
            finally
            {
                try
                {
                    // Closing the writer also closes the FileOutputStream beneath it.
                    if (outWriter != null) {
                        outWriter.close();
                    }
                }
                catch (IOException e) {
                    Logger.error("TrackStatMgr", "IOException: Cannot backup stats");
                }
            }
        }
    }

    public static void restoreTrackStats(Context context) 
    {
        String statsPath = Environment.getExternalStorageDirectory().getPath() + "/gmmp/stats.xml";
        File statsFile = new File(statsPath);
        // A missing file logs an error and changes nothing.
        if (statsFile.exists()) {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            MediaLibraryIngest ingest = new MediaLibraryIngest(context);
            try {
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(statsFile);
                doc.getDocumentElement().normalize();
                NodeList nodeList = doc.getElementsByTagName("File");

                // All updates share one transaction, marked successful only if the loop finishes
                // without throwing.
                ingest.beginTransaction();

                for (int i = 0; i < nodeList.getLength(); i++) {
                    Node node = nodeList.item(i);
                    NodeList children = node.getChildNodes();

                    // Defaults per element: a File without a given child passes 0 for that value.
                    String id = null;
                    float rating = 0.0F;
                    int playCount = 0;
                    long lastPlayed = 0L;
                    long dateAdded = 0L;

                    // Children are matched by tag name, so their order does not matter and other
                    // nodes, such as whitespace text, are ignored.
                    for (int j = 0; j < children.getLength(); j++) {
                        Node child = children.item(j);
                        String tag = child.getNodeName();
                        if (tag.equals("Uri")) {
                            // An element with no text has no first child, so this throws and the
                            // handler ends the restore without marking the transaction successful.
                            id = child.getFirstChild().getNodeValue();
                        } else if (tag.equals("Rating")) {
                            // The rating is passed on the halved scale backup wrote, e.g. 3.5.
                            rating = Float.parseFloat(child.getFirstChild().getNodeValue());
                        } else if (tag.equals("Playcount")) {
                            playCount = Integer.parseInt(child.getFirstChild().getNodeValue());
                        } else if (tag.equals("LastPlayed")) {
                            lastPlayed = Long.parseLong(child.getFirstChild().getNodeValue());
                        } else if (tag.equals("DateAdded")) {
                            dateAdded = Long.parseLong(child.getFirstChild().getNodeValue());
                        }
                    }

                    // Elements without a Uri are skipped.
                    if (id != null) {
                        ingest.updateTrackStats(id, rating, playCount, lastPlayed, dateAdded);
                    }
                }
                ingest.setTransactionSuccessful();
            } catch (Throwable e) {
                Logger.logException("TrackStatMgr", e);
            } finally {
                // Ends the transaction on every path; it commits only if setTransactionSuccessful
                // ran.
                ingest.endTransaction();
            }
        } else {
            Logger.error("TrackStatMgr", "Stat file not found");
        }
    }
}

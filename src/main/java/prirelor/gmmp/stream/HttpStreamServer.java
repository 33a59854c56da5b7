/*
 * Runs an HTTP server on port 9999 that serves GET /chromecast and /albumart through handlers that
 * read this object's package-private fields. setFiles clears any stream, so setStream must be
 * called after it for /chromecast to serve live audio rather than trackFile.
 */
package prirelor.gmmp.stream;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.http.server.AsyncHttpServer;

import java.io.File;

public class HttpStreamServer {

    AsyncHttpServer server;

    File trackFile;
    File albumArtFile;

    HttpAudioStream stream;

    public HttpStreamServer() {
        server = new AsyncHttpServer();
        server.listen(AsyncServer.getDefault(), 9999);
        server.get("/chromecast", new ChromecastHandler(this));
        server.get("/albumart", new AlbumArtHandler(this));
    }

    public void stop() {
        server.stop();
        AsyncServer.getDefault().stop();
        stream = null;
        server = null;
    }

    public void setStream(HttpAudioStream stream) {
        this.stream = stream;
    }

    public void setFiles(File trackFile, File albumArt) {
        this.trackFile = trackFile;
        this.albumArtFile = albumArt;
        stream = null;
    }
}

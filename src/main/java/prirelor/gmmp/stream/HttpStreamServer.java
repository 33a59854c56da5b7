package prirelor.gmmp.stream;

import java.io.File;

public class HttpStreamServer {

    com.d.a.c.c.a_2 server;

    File trackFile;
    File albumArtFile;

    HttpAudioStream stream;

    public HttpStreamServer() {
        // Registers the two path handlers. ChromecastHandler and AlbumArtHandler read trackFile,
        // albumArtFile and stream from this object.
        server = new com.d.a.c.c.a_2();
        server.a(com.d.a.i.a(), 9999);
        server.a("/chromecast", new ChromecastHandler(this));
        server.a("/albumart", new AlbumArtHandler(this));
    }

    public void stop() {
        server.a();
        com.d.a.i.a().b();
        stream = null;
        server = null;
    }

    public void setFiles(File trackFile, File albumArt) {
        this.trackFile = trackFile;
        this.albumArtFile = albumArt;
        // Clearing stream makes ChromecastHandler serve trackFile for the new files.
        stream = null;
    }
}

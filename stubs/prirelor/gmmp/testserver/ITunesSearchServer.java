/*
 * Stand-in for the iTunes Search API (https://itunes.apple.com/search), which can't be reached
 * here. Serves the images of one folder on this machine's loopback and answers the album search
 * that ITunesArtworkSource sends: GET /search?term=<words joined by +>&entity=album gives
 * {"resultCount":n,"results":[{"artworkUrl100":".../art/<file>/100x100bb"}]} for every image whose
 * file name holds all the words; GET /art/<file>/<size> gives that image's bytes.
 * start() also sets the system property ITunesArtworkSource reads, so the app searches here.
 */
package prirelor.gmmp.testserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;

public class ITunesSearchServer implements Runnable {
    private final File imageDir;
    private final ServerSocket socket;

    private ITunesSearchServer(File imageDir) throws IOException {
        this.imageDir = imageDir;
        // The answers go out as plain HTTP on loopback, one connection at a time, whereas the
        // iTunes Search API is served over HTTPS.
        this.socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    /** Starts serving imageDir and points the app's iTunes search at it; returns the search url. */
    public static ITunesSearchServer start(File imageDir) throws IOException {
        ITunesSearchServer server = new ITunesSearchServer(imageDir);
        Thread thread = new Thread(server, "ITunesSearchServer");
        thread.setDaemon(true);
        thread.start();
        System.setProperty("gmmp.itunes.search.url", server.getBaseUrl() + "/search");
        return server;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    public void stop() throws IOException {
        System.clearProperty("gmmp.itunes.search.url");
        socket.close();
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                answer(client);
            } catch (IOException e) {
                // closed, or the client went away
            }
        }
    }

    private void answer(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            line.append((char) c);
        }
        // skip the headers
        int last = 0;
        while ((c = in.read()) != -1) {
            if (c == '\n' && last == '\n') break;
            if (c != '\r') last = c;
        }
        String[] parts = line.toString().trim().split(" ");
        String path = parts.length > 1 ? parts[1] : "/";
        OutputStream out = client.getOutputStream();

        if (path.startsWith("/search")) {
            String term = "";
            int q = path.indexOf("term=");
            if (q >= 0) {
                int end = path.indexOf('&', q);
                term = URLDecoder.decode(path.substring(q + 5, end < 0 ? path.length() : end), "UTF-8");
            }
            // Every query parameter except term is ignored, so entity, limit and country change
            // nothing and every matching file is listed. The iTunes Search API honours those
            // parameters and caps results at limit, which is 50 by default.
            respond(out, "200 OK", "application/json", search(term).getBytes("UTF-8"));
        } else if (path.startsWith("/art/")) {
            String[] segments = path.split("/");
            File image = segments.length > 2 ? new File(imageDir, URLDecoder.decode(segments[2], "UTF-8")) : null;
            if (image != null && image.isFile() && image.getParentFile().equals(imageDir)) {
                byte[] data = new byte[(int) image.length()];
                try (FileInputStream fin = new FileInputStream(image)) {
                    int read = 0;
                    while (read < data.length) read += fin.read(data, read, data.length - read);
                }
                // The size segment of the path is ignored: the file's bytes are sent unchanged and
                // labelled image/jpeg whatever the file holds. iTunes artwork URLs use that
                // segment to pick the dimensions served.
                respond(out, "200 OK", "image/jpeg", data);
            } else {
                respond(out, "404 Not Found", "text/plain", new byte[0]);
            }
        } else {
            respond(out, "404 Not Found", "text/plain", new byte[0]);
        }
    }

    private String search(String term) throws IOException {
        String[] words = term.toLowerCase(Locale.US).trim().split("\\s+");
        StringBuilder results = new StringBuilder();
        int count = 0;
        File[] files = imageDir.listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName().toLowerCase(Locale.US);
                boolean match = f.isFile();
                for (String w : words) {
                    match &= name.contains(w);
                }
                if (match) {
                    if (count++ > 0) results.append(',');
                    // Each result holds only wrapperType and artworkUrl100, whereas iTunes album
                    // results also carry names, artist, ids and artworkUrl60.
                    results.append("{\"wrapperType\":\"collection\",\"artworkUrl100\":\"").append(getBaseUrl())
                            .append("/art/").append(URLEncoder.encode(f.getName(), "UTF-8").replace("+", "%20"))
                            .append("/100x100bb.jpg\"}");
                }
            }
        }
        return "{\"resultCount\":" + count + ",\"results\":[" + results + "]}";
    }

    private static void respond(OutputStream out, String status, String type, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
        out.write(body);
        out.flush();
    }
}

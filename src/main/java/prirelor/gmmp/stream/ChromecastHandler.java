/*
 * Answers each request from the owning HttpStreamServer. When a live HttpAudioStream is set, it is
 * reset and streamed; otherwise trackFile is sent as a file.
 */
package prirelor.gmmp.stream;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import java.io.IOException;
import java.io.InputStream;

class ChromecastHandler implements HttpServerRequestCallback {

    ChromecastHandler(HttpStreamServer owner) {
        this.owner = owner;
    }

    final HttpStreamServer owner;

    @Override
    public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {


        if(owner.stream != null) {
            // reset() clears the stream's closed flag, so a stream that was closed when an earlier
            // connection ended can be read again.
            try {
                ((InputStream) owner.stream).reset();
            } catch (IOException e) {e.printStackTrace();}
            response.sendStream(owner.stream, owner.stream.bytesPerSecond());
        } else
        {
            response.sendFile(owner.trackFile);
        }

    }
}

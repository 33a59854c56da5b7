/*
 * Serves the owning HttpStreamServer's albumArtFile as the response body, or answers 404 when none
 * is set. The field is read on each request, so the latest setFiles value applies.
 */
package prirelor.gmmp.stream;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

class AlbumArtHandler implements HttpServerRequestCallback {

    AlbumArtHandler(HttpStreamServer owner) {
        this.owner = owner;
    }

    final HttpStreamServer owner;

    @Override
    public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {

        if(owner.albumArtFile != null) {
            response.sendFile(owner.albumArtFile);
        }
        else {
            response.code(404).end();
        }

    }
}

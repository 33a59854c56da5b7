package prirelor.gmmp.stream;

import com.d.a.c.c.h;
import com.d.a.c.c.l;
import com.d.a.c.c.s;

class AlbumArtHandler implements s {

    AlbumArtHandler(HttpStreamServer owner) {
        this.owner = owner;
    }

    final HttpStreamServer owner;

    @Override
    public void a(h  request, l response) {

        // Without album art the request falls back to 404 (HTTP not found).
        if(owner.albumArtFile != null) {
            response.a(owner.albumArtFile);
        }
        else {
            response.a(404);
        }

    }
}

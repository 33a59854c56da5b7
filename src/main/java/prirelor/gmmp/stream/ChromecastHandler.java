package prirelor.gmmp.stream;

import com.d.a.c.c.h;
import com.d.a.c.c.l;
import com.d.a.c.c.s;

import java.io.IOException;
import java.io.InputStream;

class ChromecastHandler implements s {

    ChromecastHandler(HttpStreamServer owner) {
        this.owner = owner;
    }

    final HttpStreamServer owner;

    @Override
    public void a(h  request, l response) {


        // A live stream takes priority over trackFile. reset() clears the stream's closed flag so
        // a new request can read after an earlier close.
        if(owner.stream != null) {
            try {
                ((InputStream) owner.stream).reset();
            } catch (IOException e) {e.printStackTrace();}
            response.a(owner.stream, owner.stream.bytesPerSecond());
        } else
        {
            response.a(owner.trackFile);
        }

    }
}

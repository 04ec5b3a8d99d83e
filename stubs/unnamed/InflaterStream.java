// Stand-in for the program's missing class unnamed.InflaterStream: the stream RequestTask wraps
// around a reply requested with zipped=1. It inflates zlib (deflate) data: java.util.zip does the work.
package unnamed;

import java.io.InputStream;
import java.util.zip.InflaterInputStream;

public class InflaterStream extends InflaterInputStream {

    public InflaterStream(InputStream compressed) {
        super(compressed);
    }
}

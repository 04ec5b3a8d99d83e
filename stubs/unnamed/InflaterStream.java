// Stand-in for the program's missing class unnamed.InflaterStream: the stream RequestTask wraps
// around a reply requested with zipped=1. It inflates zlib (deflate) data by handing on to
// java.util.zip.InflaterInputStream.
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

public class InflaterStream extends InputStream {

    private final InputStream in;

    public InflaterStream(InputStream compressed) {
        this.in = new InflaterInputStream(compressed);
    }

    public int read() throws IOException {
        return in.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    public int available() throws IOException {
        return in.available();
    }

    public void close() throws IOException {
        in.close();
    }
}

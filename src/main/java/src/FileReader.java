package src;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Работа с файлами
 */
public final class FileReader {

    private String path;

    private ByteArrayOutputStream output;

    FileReader(String fileName, ByteArrayOutputStream arrayOutputStream) {
        path = fileName;
        output = arrayOutputStream;
    }

    /**
     * Appends the whole file to the output stream one byte at a time; an IOException stops reading
     * silently and keeps what was already read.
     */
    public final void readFile() {

        FileConnection fileConn = null;
        try {
            fileConn = (FileConnection) Connector.open(path);
            InputStream fin = fileConn.openInputStream();
            int ch = 0;
            byte[] data = new byte[1];
            while (ch != -1) {
                ch = fin.read(data);
                if (ch != -1) {
                    output.write(data);
                }
            }
            // Reached only on success; after an exception the connection and stream are not
            // closed.
            fileConn.close();
        } catch (IOException e) {

        }
    }
}

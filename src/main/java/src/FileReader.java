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

    FileReader(String fileName, ByteArrayOutputStream output) {
        path = fileName;
        this.output = output;
    }

    /**
     * Appends the whole file to the output stream one byte at a time; an IOException stops reading
     * silently and keeps what was already read. The stream and the connection are closed either way.
     */
    public final void readFile() {

        FileConnection fileConn = null;
        InputStream fin = null;
        try {
            fileConn = (FileConnection) Connector.open(path);
            fin = fileConn.openInputStream();
            int bytesRead = 0;
            byte[] oneByte = new byte[1];
            while (bytesRead != -1) {
                bytesRead = fin.read(oneByte);
                if (bytesRead != -1) {
                    output.write(oneByte);
                }
            }
        } catch (IOException e) {

        } finally {
            try {
                if (fin != null) {
                    fin.close();
                }
                if (fileConn != null) {
                    fileConn.close();
                }
            } catch (IOException e) {
            }
        }
    }
}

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
     * silently and keeps what was already read. The stream and the connection are closed either way.
     */
    public final void readFile() {

        FileConnection fileConn = null;
        InputStream fin = null;
        try {
            fileConn = (FileConnection) Connector.open(path);
            fin = fileConn.openInputStream();
            int ch = 0;
            byte[] data = new byte[1];
            while (ch != -1) {
                ch = fin.read(data);
                if (ch != -1) {
                    output.write(data);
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

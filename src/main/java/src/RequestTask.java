package src;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import java.util.zip.InflaterInputStream;

public final class RequestTask implements Runnable {

    private static main app;
    private int requestType;
    private String url;
    private String[] keys1;
    private String[] values1;
    private volatile byte[] response;
    private String data;
    private boolean zipped;
    private boolean deleteAfter;
    private static Player player;
    private String version;
    private volatile boolean running;
    private static String[] credentials;

    private RequestTask(final main app, final String url) {

        this.keys1 = null;
        this.values1 = null;
        this.data = "";
        this.version = "";
        this.deleteAfter = false;
        this.running = true;
        this.response = null;

        this.requestType = 0;

        this.app = app;
        this.url = url;
        this.zipped = false;
        this.keys1 = null;
        this.values1 = null;
        this.version = app.getStatusText();

    }

    private static void startThread(final RequestTask task) {

        final Thread thread = new Thread(task);
        thread.setPriority(10);
        thread.start();

    }

    public static void setCredentials(final String[] credentials) {

        RequestTask.credentials = credentials;

    }

    public static RequestTask createMailFetch(final main main, final String url) {

        final RequestTask thread = new RequestTask(main, url);
        thread.requestType = 5;
        thread.zipped = RequestTask.app.isActive();
        startThread(thread);
        return thread;

    }

    public static RequestTask createFetchById(final main main, final String url, final String data) {

        final RequestTask thread = new RequestTask(main, url);
        thread.requestType = 15;
        thread.data = data;
        thread.zipped = RequestTask.app.isActive();
        startThread(thread);
        return thread;

    }

    public static RequestTask createDelete(final main main, final String url, final String data) {

        final RequestTask thread = new RequestTask(main, url);
        thread.requestType = 6;
        thread.data = data;
        startThread(thread);
        return thread;

    }

    public static RequestTask createSend(final main main, final String url, final String[] keys1,
            final String[] values1) {

        final RequestTask thread = new RequestTask(main, url);
        thread.requestType = 7;
        thread.keys1 = keys1;
        thread.values1 = values1;
        startThread(thread);
        return thread;

    }

    public static RequestTask createSetName(final main main, final String url, final String[] keys, final String[] values) {

        final RequestTask thread = new RequestTask(main, url);
        thread.requestType = 11;
        thread.keys1 = keys;
        thread.values1 = values;
        startThread(thread);
        return thread;

    }

    public static RequestTask createLogin(final main main, final String url, final String[] keys, final String[] values, final int mss) {

        final RequestTask thread = new RequestTask(main, url);
        thread.requestType = 16;
        if (mss == 1) {
            thread.requestType = 19;
        }
        thread.keys1 = keys;
        thread.values1 = values;
        startThread(thread);
        return thread;

    }

    public static RequestTask createSetRead(final main main, final String url, final boolean deleteAfter, final String data) {

        final RequestTask thread = new RequestTask(main, url);
        thread.requestType = 12;
        thread.data = data;
        thread.deleteAfter = deleteAfter;
        startThread(thread);
        return thread;

    }

    public static RequestTask createFetchList(final main main, final String url) {

        final RequestTask thread = new RequestTask(main, url);
        thread.requestType = 14;
        thread.zipped = RequestTask.app.isActive();
        startThread(thread);
        return thread;

    }

    public static RequestTask createGetSubs(final main main, final String url) {

        final RequestTask thread = new RequestTask(main, url);
        thread.requestType = 17;
        startThread(thread);
        return thread;

    }

    public static RequestTask createSetSubs(final main main, final String url, final String data, final Vector occurred) {

        final RequestTask thread = new RequestTask(main, url);
        thread.requestType = 18;
        thread.data = data;
        thread.subscriptions = occurred;
        startThread(thread);
        return thread;

    }

    public static RequestTask createNewAccount(final main main, final String url) {

        final RequestTask thread = new RequestTask(main, url);
        thread.requestType = 8;
        startThread(thread);
        return thread;

    }

    public static RequestTask createSpamSettings(final main main, final String url, final int spamLevel) {

        final RequestTask thread = new RequestTask(main, url);
        thread.requestType = 9;
        thread.data = "" + spamLevel;
        startThread(thread);
        return thread;

    }

    private Vector subscriptions;

    public final boolean isRunning() {

        return this.running;

    }

    public final void stop() {

        this.running = false;

    }

    public final byte[] getResponse() {

        if (this.running) {
            return null;
        }
        return this.response;

    }

    public final void run() {

        if (RequestTask.credentials == null) {
            this.running = false;
            return;
        }
        HttpConnection hpc = null;
        InputStream in = null;
        OutputStream out = null;

        try {
            if (this.requestType == 5) { // Get mail

                this.url += "?login=" + StorageUtil.escapeForm(RequestTask.credentials[1]);
                this.url += "&psw=" + StorageUtil.escapeForm(RequestTask.credentials[2]);
                this.url += "&action=getmail";
                if (this.zipped) {
                    this.url += "&zipped=1";
                } else {
                    this.url += "&zipped=0";
                }
            } else if (this.requestType == 15) { // Get mail by id

                this.url += "?login=" + StorageUtil.escapeForm(RequestTask.credentials[1]);
                this.url += "&psw=" + StorageUtil.escapeForm(RequestTask.credentials[2]);
                this.url += "&action=getbyid";
                this.url += "&id=" + this.data;
                if (this.zipped) {
                    this.url += "&zipped=1";
                } else {
                    this.url += "&zipped=0";
                }
            } else if (this.requestType == 14) {

                this.url += "?login=" + StorageUtil.escapeForm(RequestTask.credentials[1]);
                this.url += "&psw=" + StorageUtil.escapeForm(RequestTask.credentials[2]);
                this.url += "&action=getlist";
                if (this.zipped) {
                    this.url += "&zipped=1";
                } else {
                    this.url += "&zipped=0";
                }
            } else if (this.requestType == 6) { // Delete mail

                this.url += "&delete=" + this.data;
            } else if (this.requestType == 12) { // Set mail as read

                this.url += "?action=set_read";
                this.url += "&login=" + StorageUtil.escapeForm(RequestTask.credentials[1]);
                this.url += "&psw=" + StorageUtil.escapeForm(RequestTask.credentials[2]);
                if (this.deleteAfter) {
                    this.url += "&del=YES";
                } else {
                    this.url += "&del=NO";
                }
                this.url += "&mail=" + this.data;
            } else if (this.requestType == 7) { // Send mail

                this.url += "?action=sendmail";
                this.url += "&login=" + StorageUtil.escapeForm(RequestTask.credentials[1]);
                this.url += "&psw=" + StorageUtil.escapeForm(RequestTask.credentials[2]);
                if (this.keys1 != null) {
                    for (int i = 0; i < 1; ++i) {

                        this.url += "&";
                        this.url = this.url + this.keys1[0] + "=" + this.values1[0];

                    }
                }
            } else if (this.requestType == 11) { // Set name

                this.url += "?action=set_name";
                this.url += "&login=" + StorageUtil.escapeForm(RequestTask.credentials[1]);
                this.url += "&psw=" + StorageUtil.escapeForm(RequestTask.credentials[2]);
            } else if (this.requestType == 16) { // Login

                this.url += "&login=" + StorageUtil.escapeForm(RequestTask.credentials[1]);
                this.url += "&psw=" + StorageUtil.escapeForm(RequestTask.credentials[2]);
            } else if (this.requestType == 17) { // get subs

                this.url += "?action=getsubs";
                this.url += "&login=" + StorageUtil.escapeForm(RequestTask.credentials[1]);
                this.url += "&psw=" + StorageUtil.escapeForm(RequestTask.credentials[2]);
            } else if (this.requestType == 18) { // set subs

                this.url += "?action=setsubs";
                this.url += "&login=" + StorageUtil.escapeForm(RequestTask.credentials[1]);
                this.url += "&psw=" + StorageUtil.escapeForm(RequestTask.credentials[2]);
            } else if (this.requestType == 8) { // New user

                this.url += "?action=" + "new";
                this.url += "&login=" + StorageUtil.escapeForm(RequestTask.credentials[1]);
                this.url += "&psw=" + StorageUtil.escapeForm(RequestTask.credentials[2]);
            } else if (this.requestType == 9) { // Spam level

                this.url = this.url + "?action=spamsettings&level=" + this.data;
                this.url += "&login=" + StorageUtil.escapeForm(RequestTask.credentials[1]);
                this.url += "&psw=" + StorageUtil.escapeForm(RequestTask.credentials[2]);
            }
            boolean isNil = false;
            if (RequestTask.credentials[5] == null) {
                isNil = true;
            }
            if (RequestTask.credentials[6] == null) {
                isNil = true;
            }
            if (!isNil && RequestTask.credentials[5].equals("")) {
                isNil = true;
            }
            if (!isNil && RequestTask.credentials[6].equals("")) {
                isNil = true;
            }
            String n_text = "";
            if (!isNil) {

                n_text = "&p3srv=" + StorageUtil.escapeForm(RequestTask.credentials[5]) + "&p3log=" + StorageUtil.escapeForm(RequestTask.credentials[6]);

            }
            if (this.requestType != 19) {

                this.url = this.url + n_text + "&version=" + this.version;
                if (RequestTask.app.text != null && !RequestTask.app.text.equals("")) {
                    this.url += "&canDist=" + RequestTask.app.text;
                }

            }
            hpc = (HttpConnection)Connector.open(this.url);
            hpc.setRequestMethod("POST");
            hpc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            final ByteArrayOutputStream boundaryStream = new ByteArrayOutputStream();
            if (this.keys1 != null && this.requestType == 7) {
                if (RequestTask.app.fieldCount > 0) {

                    hpc.setRequestProperty("Accept", "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, application/x-icq, */*");
                    hpc.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------------------------7d6190313045c");
                    hpc.setRequestProperty("Accept-Encoding", "gzip, deflate");
                    hpc.setRequestProperty("Connection", "Keep-Alive");
                    hpc.setRequestProperty("Cache-Control", "no-cache");
                    String n_temp = "-----------------------------7d6190313045c";
                    n_temp += "\n";
                    n_temp += "Content-Disposition: form-data; name=\"" + "topic" + "\"";
                    n_temp += "\n";
                    n_temp += "\n";
                    n_temp += this.values1[1];
                    n_temp += "\n";
                    n_temp += "-----------------------------7d6190313045c";
                    n_temp += "\n";
                    n_temp += "Content-Disposition: form-data; name=\"" + "text" + "\"";
                    n_temp += "\n";
                    n_temp += "\n";
                    n_temp += this.values1[2];
                    boundaryStream.write(StorageUtil.encodeUtf8(n_temp));
                    n_temp = "";
                    for (int i2 = 0; i2 < RequestTask.app.fieldCount; ++i2) {

                        n_temp += "\n";
                        n_temp += "-----------------------------7d6190313045c";
                        n_temp += "\n";
                        n_temp = n_temp + "Content-Disposition: form-data; name=" + "\"files[]\"" + "; " + "filename=" + RequestTask.app.fieldValues[i2];
                        n_temp += "\n";
                        n_temp += "Content-Type: image/pjpeg";
                        n_temp += "\n";
                        n_temp += "\n";
                        boundaryStream.write(n_temp.getBytes());
                        if (RequestTask.app.fieldLabels[i2].equals("FOTO")) {
                            try {

                                boundaryStream.write(RequestTask.app.getMenuBytes());

                            } catch (Exception f) {
                                throw f;
                            }
                        } else if (RequestTask.app.fileApiAvailable) {
                            final FileReader fls = new FileReader(RequestTask.app.fieldLabels[i2], boundaryStream);
                            fls.readFile();
                        }
                        n_temp = "";
                    }
                    n_temp += "\n";
                    n_temp += "-----------------------------7d6190313045c--";
                    boundaryStream.write(n_temp.getBytes());

                } else {

                    boundaryStream.write(this.keys1[1].getBytes());
                    boundaryStream.write('=');
                    boundaryStream.write(StorageUtil.encodeUtf8(StorageUtil.escapeForm(this.values1[1])));
                    boundaryStream.write('&');
                    boundaryStream.write(this.keys1[2].getBytes());
                    boundaryStream.write('=');
                    boundaryStream.write(StorageUtil.encodeUtf8(StorageUtil.escapeForm(this.values1[2])));

                    System.gc();
                }

            } else if (this.keys1 != null && this.requestType == 11) { // Set name

                boundaryStream.write('&');
                boundaryStream.write(this.keys1[2].getBytes());
                boundaryStream.write('=');
                boundaryStream.write(StorageUtil.encodeUtf8(StorageUtil.escapeForm(this.values1[2])));

                System.gc();

            } else if (this.requestType == 18) { // set subs

                boundaryStream.write('&');
                boundaryStream.write("id".getBytes());
                boundaryStream.write('=');
                boundaryStream.write(this.data.getBytes());

                System.gc();

                for (int j = 0; j < this.subscriptions.size(); ++j) {
                    boundaryStream.write('&');
                    boundaryStream.write("subs[]=".getBytes());
                    boundaryStream.write(((String)this.subscriptions.elementAt(j)).getBytes());
                }

            } else if (this.requestType == 19) { // Login with form body

                boundaryStream.write(this.keys1[0].getBytes());
                boundaryStream.write('=');
                boundaryStream.write(StorageUtil.encodeUtf8(StorageUtil.escapeForm(this.values1[0])));
                boundaryStream.write('&');
                boundaryStream.write(this.keys1[1].getBytes());
                boundaryStream.write('=');
                boundaryStream.write(StorageUtil.encodeUtf8(StorageUtil.escapeForm(this.values1[1])));
                boundaryStream.write('&');
                boundaryStream.write(this.keys1[2].getBytes());
                boundaryStream.write('=');
                boundaryStream.write(StorageUtil.encodeUtf8(StorageUtil.escapeForm(this.values1[2])));

                System.gc();

            }
            byte[] d;
            d = boundaryStream.toByteArray();
            boundaryStream.close();
            System.gc();
            hpc.setRequestProperty("Content-Length", StorageUtil.formatNumber(d.length));
            out = ((OutputConnection)hpc).openOutputStream();
            out.write(d);
            out.close();
            out = null;
            in = ((InputConnection)hpc).openInputStream();
            if (this.zipped) {

                in = new InflaterInputStream(in);

            }
            // Read the reply byte by byte, appending it to response in blocks of 1000 bytes
            byte[] chunk = new byte[1000];
            int filled = 0;
            final byte[] oneByte = new byte[1];

            while (in.read(oneByte) != -1) {

                chunk[filled] = oneByte[0];
                ++filled;

                if (filled > 999) {
                    if (this.response == null) {
                        this.response = new byte[filled];
                        System.arraycopy(chunk, 0, this.response, 0, filled);
                    } else {
                        final byte[] copia = new byte[this.response.length];
                        System.arraycopy(this.response, 0, copia, 0, copia.length);
                        this.response = new byte[copia.length + filled];
                        System.arraycopy(copia, 0, this.response, 0, copia.length);
                        System.arraycopy(chunk, 0, this.response, copia.length, filled);
                    }
                    chunk = new byte[1000];
                    filled = 0;
                }
            }
            if (this.response == null) {
                this.response = new byte[filled];
                System.arraycopy(chunk, 0, this.response, 0, filled);
            } else {
                final byte[] copia = new byte[this.response.length];
                System.arraycopy(this.response, 0, copia, 0, copia.length);
                this.response = new byte[copia.length + filled];
                System.arraycopy(copia, 0, this.response, 0, copia.length);
                System.arraycopy(chunk, 0, this.response, copia.length, filled);
            }

            System.gc();

            if (!this.processResponse()) {
                this.response = null;
            }
        } catch (Exception e) {
            this.response = null;
            if (this.requestType == 7) {
                this.response = "errorSend".getBytes();
            }
        }
        try {
            if (in != null) {
                in.close();
            }
            if (hpc != null) {
                ((Connection)hpc).close();
            }
            if (out != null) {
                out.close();
            }
        } catch (Exception ex) {
        }
        System.gc();
        this.running = false;

    }

    private boolean processResponse() {

        try {
            if (RequestTask.app == null) {
                return false;
            }
            if (this.response == null) {
                return false;
            }

            final byte[] data = new byte[this.response.length];
            System.arraycopy(this.response, 0, data, 0, this.response.length);
            String begin = null;
            if (this.response.length < 30) {
                begin = new String(data);
            } else {
                begin = new String(data, 0, 30);
            }
            if (begin.startsWith("error auth!")) {
                System.gc();
                return true;
            }
            // The reply starts with the account status followed by '#'
            final byte oldMode = RequestTask.app.mode;
            if (begin.startsWith("demo#")) {
                RequestTask.app.mode = 0;
            } else if (begin.startsWith("pay#")) {
                RequestTask.app.mode = 1;
            } else if (begin.startsWith("free#")) {
                RequestTask.app.mode = 2;
            } else if (begin.startsWith("timeout#")) {
                RequestTask.app.mode = 3;
            } else if (begin.startsWith("block#")) {
                RequestTask.app.mode = 4;
            } else {
                RequestTask.app.mode = 0;
            }
            final int p = begin.indexOf(35) + 1;
            this.response = new byte[data.length - p];
            System.arraycopy(data, p, this.response, 0, this.response.length);
            if (oldMode != RequestTask.app.mode) {
                final byte[] responseUnit2 = { RequestTask.app.mode };
                StorageUtil.saveStore("wmail_status1", responseUnit2);
            }

            if (this.requestType == 8) { // New user

                final String val = new String(this.response);
                final boolean isOk = val.startsWith("yes");
                if (isOk && RequestTask.app.isNoteEnabled()) {

                    if (RequestTask.player == null) {
                        this.loadPlayer();
                    }
                    startPlayer();

                }
                if (isOk && RequestTask.app.isOptionEnabled()) {

                    RequestTask.app.openSettings();

                }
                if (isOk) {

                    RequestTask.app.showScreen(true);

                }

            }
            System.gc();

        } catch (Exception e2) {

        }
        return true;

    }

    private void loadPlayer() {

        try {
            final InputStream is = this.getClass().getResourceAsStream("/res/s.mid");
            player = Manager.createPlayer(is, "audio/midi");
            RequestTask.player.setLoopCount(2);
            player.prefetch();
        } catch (Exception e) {
        }

    }

    private static void startPlayer() {

        try {
            player.start();
        } catch (Exception e) {
        }

    }

}

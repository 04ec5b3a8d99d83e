/*
 * Runs one HTTP request to the mail server on its own thread and keeps the reply for later
 * reading. Each static create method builds a task, sets its request type and inputs, and starts
 * the thread. run then adds action and login parameters to the URL, writes a POST body and reads
 * the whole reply. processResponse strips an account-status prefix from the reply and records the
 * status in the app's mode. getResponse returns null until run has finished, and the app
 * reference, login data and sound player are static and shared by all tasks.
 */
package src;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import java.util.zip.InflaterInputStream;

public final class RequestTask implements Runnable {

    /**
     * This field is static, so the constructor's assignment makes the app of the most recently
     * created task the one every task uses, including tasks already running.
     */
    private static main app;
    private int requestType;
    private String url;
    private String[] keys;
    private String[] values;
    /**
     * Written only by the worker thread. Because it is volatile, like running, another thread can
     * read it once running is false.
     */
    private volatile byte[] response;
    private String data;
    /**
     * When true, the server is asked for a compressed reply with zipped=1 and the input stream is
     * wrapped in an InflaterInputStream.
     */
    private boolean zipped;
    private boolean deleteAfter;
    private static Player player;
    private String version;
    /**
     * Starts true in the constructor. It is set false as the very last step of run, or at once
     * when no login data is set.
     */
    private volatile boolean running;
    /**
     * Shared by all tasks. run reads index 1 as login, 2 as psw, and 5 and 6 as the POP3 server
     * and login; if it is null when run starts, the task ends without a request.
     */
    private static String[] credentials;

    private RequestTask(final main app, final String url) {

        this.keys = null;
        this.values = null;
        this.data = "";
        this.version = "";
        this.deleteAfter = false;
        this.running = true;
        this.response = null;

        this.requestType = 0;

        this.app = app;
        this.url = url;
        this.zipped = false;
        this.keys = null;
        this.values = null;
        // Read once here and appended to the URL as version for every type except 19.
        this.version = app.getLatestVersion();

    }

    /**
     * Each factory fills in its fields before calling this, because anything set after the thread
     * starts could be missed by run.
     */
    private static void startThread(final RequestTask task) {

        final Thread thread = new Thread(task);
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();

    }

    public static void setCredentials(final String[] credentials) {

        RequestTask.credentials = credentials;

    }

    public static RequestTask createMailFetch(final main app, final String url) {

        final RequestTask task = new RequestTask(app, url);
        task.requestType = 5;
        // Reads the static app field, which the constructor has just set to this call's app.
        task.zipped = RequestTask.app.isZipEnabled();
        startThread(task);
        return task;

    }

    public static RequestTask createFetchById(final main app, final String url, final String data) {

        final RequestTask task = new RequestTask(app, url);
        task.requestType = 15;
        task.data = data;
        task.zipped = RequestTask.app.isZipEnabled();
        startThread(task);
        return task;

    }

    public static RequestTask createDelete(final main app, final String url, final String data) {

        final RequestTask task = new RequestTask(app, url);
        task.requestType = 6;
        task.data = data;
        startThread(task);
        return task;

    }

    public static RequestTask createSend(final main app, final String url, final String[] keys,
            final String[] values) {

        final RequestTask task = new RequestTask(app, url);
        task.requestType = 7;
        task.keys = keys;
        task.values = values;
        startThread(task);
        return task;

    }

    public static RequestTask createSetName(final main app, final String url, final String[] keys, final String[] values) {

        final RequestTask task = new RequestTask(app, url);
        task.requestType = 11;
        task.keys = keys;
        task.values = values;
        startThread(task);
        return task;

    }

    /**
     * formMode 1 gives type 19, which sends the login data as a form body and leaves the URL as
     * given. Any other value gives type 16, which appends login and psw to the URL.
     */
    public static RequestTask createLogin(final main app, final String url, final String[] keys, final String[] values, final int formMode) {

        final RequestTask task = new RequestTask(app, url);
        task.requestType = 16;
        if (formMode == 1) {
            task.requestType = 19;
        }
        task.keys = keys;
        task.values = values;
        startThread(task);
        return task;

    }

    public static RequestTask createSetRead(final main app, final String url, final boolean deleteAfter, final String data) {

        final RequestTask task = new RequestTask(app, url);
        task.requestType = 12;
        task.data = data;
        task.deleteAfter = deleteAfter;
        startThread(task);
        return task;

    }

    public static RequestTask createFetchList(final main app, final String url) {

        final RequestTask task = new RequestTask(app, url);
        task.requestType = 14;
        task.zipped = RequestTask.app.isZipEnabled();
        startThread(task);
        return task;

    }

    public static RequestTask createGetSubs(final main app, final String url) {

        final RequestTask task = new RequestTask(app, url);
        task.requestType = 17;
        startThread(task);
        return task;

    }

    public static RequestTask createSetSubs(final main app, final String url, final String data, final Vector subscriptions) {

        final RequestTask task = new RequestTask(app, url);
        task.requestType = 18;
        task.data = data;
        task.subscriptions = subscriptions;
        startThread(task);
        return task;

    }

    public static RequestTask createNewAccount(final main app, final String url) {

        final RequestTask task = new RequestTask(app, url);
        task.requestType = 8;
        startThread(task);
        return task;

    }

    public static RequestTask createSpamSettings(final main app, final String url, final int spamLevel) {

        final RequestTask task = new RequestTask(app, url);
        task.requestType = 9;
        // The level is stored as text and later appended to the URL after level=.
        task.data = "" + spamLevel;
        startThread(task);
        return task;

    }

    private Vector subscriptions;

    public final boolean isRunning() {

        return this.running;

    }

    /**
     * Only clears the flag. run never reads it, so the request carries on, and getResponse returns
     * whatever response holds at that moment.
     */
    public final void stop() {

        this.running = false;

    }

    /**
     * Returns null while the task runs. Afterwards it returns the reply after its status prefix,
     * the whole reply if it began with "error auth!", null on failure, or the bytes of "errorSend"
     * when a send failed.
     */
    public final byte[] getResponse() {

        if (this.running) {
            return null;
        }
        return this.response;

    }

    public final void run() {

        // Without login data no connection is opened, and getResponse then yields null.
        if (RequestTask.credentials == null) {
            this.running = false;
            return;
        }
        HttpConnection hpc = null;
        InputStream in = null;
        OutputStream out = null;

        try {
            // Types 5, 15 and 14 start the query with login and psw and add zipped; e.g. type 14
            // with zip enabled gives url?login=..&psw=..&action=getlist&zipped=1.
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

                // Only the id data is appended, starting with '&', and no login is added here. The
                // POP3 and version parameters follow further down.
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
                if (this.keys != null) {
                    // The loop runs once and puts keys[0]=values[0] into the URL without escaping.
                    // Keys and values 1 and 2 go into the body.
                    for (int i = 0; i < 1; ++i) {

                        this.url += "&";
                        this.url = this.url + this.keys[0] + "=" + this.values[0];

                    }
                }
            } else if (this.requestType == 11) { // Set name

                this.url += "?action=set_name";
                this.url += "&login=" + StorageUtil.escapeForm(RequestTask.credentials[1]);
                this.url += "&psw=" + StorageUtil.escapeForm(RequestTask.credentials[2]);
            } else if (this.requestType == 16) { // Login

                // Type 16 appends with '&', not '?', so it extends whatever query the url already
                // has.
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
            // POP3 parameters are sent only when both credentials[5] and credentials[6] are
            // non-null and non-empty. The null checks come first, so equals is never called on
            // null.
            boolean noPop3 = false;
            if (RequestTask.credentials[5] == null) {
                noPop3 = true;
            }
            if (RequestTask.credentials[6] == null) {
                noPop3 = true;
            }
            if (!noPop3 && RequestTask.credentials[5].equals("")) {
                noPop3 = true;
            }
            if (!noPop3 && RequestTask.credentials[6].equals("")) {
                noPop3 = true;
            }
            String pop3Params = "";
            if (!noPop3) {

                pop3Params = "&p3srv=" + StorageUtil.escapeForm(RequestTask.credentials[5]) + "&p3log=" + StorageUtil.escapeForm(RequestTask.credentials[6]);

            }
            // Type 19 keeps its URL exactly as given. Every other type gets the POP3 parameters,
            // the version and, when it is set and non-empty, the distribution channel, which is
            // not escaped.
            if (this.requestType != 19) {

                this.url = this.url + pop3Params + "&version=" + this.version;
                if (RequestTask.app.distributionChannel != null && !RequestTask.app.distributionChannel.equals("")) {
                    this.url += "&canDist=" + RequestTask.app.distributionChannel;
                }

            }
            hpc = (HttpConnection)Connector.open(this.url);
            // Every type is sent as POST, even those whose data is all in the URL. Types that
            // write nothing below send an empty body with Content-Length 0.
            hpc.setRequestMethod("POST");
            hpc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            final ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (this.keys != null && this.requestType == 7) {
                // With attachments the body is multipart: a topic part from values[1], a text part
                // from values[2], one part per attachment, then the closing boundary with a
                // trailing "--".
                if (RequestTask.app.attachmentCount > 0) {

                    hpc.setRequestProperty("Accept", "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, application/x-icq, */*");
                    hpc.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------------------------7d6190313045c");
                    hpc.setRequestProperty("Accept-Encoding", "gzip, deflate");
                    hpc.setRequestProperty("Connection", "Keep-Alive");
                    hpc.setRequestProperty("Cache-Control", "no-cache");
                    String part = "-----------------------------7d6190313045c";
                    part += "\n";
                    part += "Content-Disposition: form-data; name=\"" + "topic" + "\"";
                    part += "\n";
                    part += "\n";
                    part += this.values[1];
                    part += "\n";
                    part += "-----------------------------7d6190313045c";
                    part += "\n";
                    part += "Content-Disposition: form-data; name=\"" + "text" + "\"";
                    part += "\n";
                    part += "\n";
                    part += this.values[2];
                    // Topic and text are written as UTF-8, while the part headers below are
                    // encoded with the platform default through getBytes.
                    body.write(StorageUtil.encodeUtf8(part));
                    part = "";
                    for (int i = 0; i < RequestTask.app.attachmentCount; ++i) {

                        part += "\n";
                        part += "-----------------------------7d6190313045c";
                        part += "\n";
                        part = part + "Content-Disposition: form-data; name=" + "\"files[]\"" + "; " + "filename=" + RequestTask.app.attachmentNames[i];
                        part += "\n";
                        part += "Content-Type: image/pjpeg";
                        part += "\n";
                        part += "\n";
                        body.write(part.getBytes());
                        // The path "FOTO" takes the picture data from the app. Other paths are
                        // copied in by FileReader only when the file API is available; otherwise
                        // the part has a header and no data.
                        if (RequestTask.app.attachmentPaths[i].equals("FOTO")) {
                            try {

                                body.write(RequestTask.app.getSnapshotData());

                            } catch (Exception e) {
                                throw e;
                            }
                        } else if (RequestTask.app.fileApiAvailable) {
                            new FileReader(RequestTask.app.attachmentPaths[i], body).readFile();
                        }
                        part = "";
                    }
                    part += "\n";
                    part += "-----------------------------7d6190313045c--";
                    body.write(part.getBytes());

                } else {

                    // Without attachments the body is keys[1]=values[1]&keys[2]=values[2], with
                    // the values form-escaped and UTF-8 encoded.
                    body.write(this.keys[1].getBytes());
                    body.write('=');
                    body.write(StorageUtil.encodeUtf8(StorageUtil.escapeForm(this.values[1])));
                    body.write('&');
                    body.write(this.keys[2].getBytes());
                    body.write('=');
                    body.write(StorageUtil.encodeUtf8(StorageUtil.escapeForm(this.values[2])));

                    System.gc();
                }

            } else if (this.keys != null && this.requestType == 11) { // Set name

                // Begins with '&' and sends only keys[2] and values[2]; keys[0] and keys[1] are
                // not used for type 11.
                body.write('&');
                body.write(this.keys[2].getBytes());
                body.write('=');
                body.write(StorageUtil.encodeUtf8(StorageUtil.escapeForm(this.values[2])));

                System.gc();

            } else if (this.requestType == 18) { // set subs

                body.write('&');
                body.write("id".getBytes());
                body.write('=');
                body.write(this.data.getBytes());

                System.gc();

                // Each subscription is added as another subs[]= pair, written as it is without
                // escaping. An empty Vector gives only the id pair.
                for (int j = 0; j < this.subscriptions.size(); ++j) {
                    body.write('&');
                    body.write("subs[]=".getBytes());
                    body.write(((String)this.subscriptions.elementAt(j)).getBytes());
                }

            } else if (this.requestType == 19) { // Login with form body

                // All three key=value pairs go into the body, since type 19 adds nothing to the
                // URL.
                body.write(this.keys[0].getBytes());
                body.write('=');
                body.write(StorageUtil.encodeUtf8(StorageUtil.escapeForm(this.values[0])));
                body.write('&');
                body.write(this.keys[1].getBytes());
                body.write('=');
                body.write(StorageUtil.encodeUtf8(StorageUtil.escapeForm(this.values[1])));
                body.write('&');
                body.write(this.keys[2].getBytes());
                body.write('=');
                body.write(StorageUtil.encodeUtf8(StorageUtil.escapeForm(this.values[2])));

                System.gc();

            }
            byte[] bodyBytes;
            bodyBytes = body.toByteArray();
            body.close();
            System.gc();
            // The length is set before the output stream opens, because HttpConnection accepts
            // request headers only before writing begins.
            hpc.setRequestProperty("Content-Length", StorageUtil.formatNumber(bodyBytes.length));
            out = hpc.openOutputStream();
            out.write(bodyBytes);
            out.close();
            // Cleared so that the cleanup below does not close the stream a second time.
            out = null;
            in = hpc.openInputStream();
            // The InflaterInputStream is added only for types that asked the server for zipped=1.
            if (this.zipped) {

                in = new InflaterInputStream(in);

            }
            // Read the reply byte by byte, appending it to response in blocks of 1000 bytes
            byte[] chunk = new byte[1000];
            // Bytes are read one at a time into chunk. Each time 1000 have gathered they are
            // appended to response, and the rest is appended after end of stream. E.g. for 2500
            // bytes, response grows to 1000, then 2000, then 2500 after the loop.
            int filled = 0;
            final byte[] oneByte = new byte[1];

            while (in.read(oneByte) != -1) {

                chunk[filled] = oneByte[0];
                ++filled;

                // filled reaches 1000 here, so the whole chunk is copied and a fresh one is
                // started.
                if (filled > 999) {
                    if (this.response == null) {
                        this.response = new byte[filled];
                        System.arraycopy(chunk, 0, this.response, 0, filled);
                    } else {
                        final byte[] previous = new byte[this.response.length];
                        System.arraycopy(this.response, 0, previous, 0, previous.length);
                        this.response = new byte[previous.length + filled];
                        System.arraycopy(previous, 0, this.response, 0, previous.length);
                        System.arraycopy(chunk, 0, this.response, previous.length, filled);
                    }
                    chunk = new byte[1000];
                    filled = 0;
                }
            }
            // Runs even when nothing was read, so an empty reply leaves a zero-length array rather
            // than null.
            if (this.response == null) {
                this.response = new byte[filled];
                System.arraycopy(chunk, 0, this.response, 0, filled);
            } else {
                final byte[] previous = new byte[this.response.length];
                System.arraycopy(this.response, 0, previous, 0, previous.length);
                this.response = new byte[previous.length + filled];
                System.arraycopy(previous, 0, this.response, 0, previous.length);
                System.arraycopy(chunk, 0, this.response, previous.length, filled);
            }

            System.gc();

            // processResponse replaces response with the part after the status prefix. It returns
            // false only when the app or response is missing.
            if (!this.processResponse()) {
                this.response = null;
            }
        } catch (Exception e) {
            this.response = null;
            // A failed send reports the bytes of "errorSend" instead of null; any other type
            // reports null.
            if (this.requestType == 7) {
                this.response = "errorSend".getBytes();
            }
        }
        // Closing happens outside the main try, so it runs on success and failure alike. Errors
        // while closing are ignored.
        try {
            if (in != null) {
                in.close();
            }
            if (hpc != null) {
                hpc.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (Exception ignored) {
        }
        System.gc();
        // Set last, so that getResponse hands out response only after it holds its final value.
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

            final byte[] reply = new byte[this.response.length];
            System.arraycopy(this.response, 0, reply, 0, this.response.length);
            String begin = null;
            // Only the first 30 bytes, or fewer in a short reply, are decoded to look for the
            // status word and the '#' after it.
            if (this.response.length < 30) {
                begin = new String(reply);
            } else {
                begin = new String(reply, 0, 30);
            }
            // An auth error is left in response unchanged, prefix included, and mode is not
            // touched.
            if (begin.startsWith("error auth!")) {
                System.gc();
                return true;
            }
            // The reply starts with the account status followed by '#'
            final byte oldMode = RequestTask.app.mode;
            // Unknown prefixes fall back to mode 0, the same as demo#.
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
            // 35 is the code of '#'. For "pay#hello" bodyStart is 4 and response becomes "hello".
            // With no '#' in the first 30 bytes, indexOf gives -1, bodyStart is 0 and the whole
            // reply is kept.
            final int bodyStart = begin.indexOf(35) + 1;
            this.response = new byte[reply.length - bodyStart];
            System.arraycopy(reply, bodyStart, this.response, 0, this.response.length);
            // The mode is saved to the wmail_status1 store only when this reply changed it.
            if (oldMode != RequestTask.app.mode) {
                final byte[] statusRecord = { RequestTask.app.mode };
                StorageUtil.saveStore("wmail_status1", statusRecord);
            }

            // For a new account, a reply body beginning with "yes" plays the sound and vibrates
            // when those are enabled, then calls showScreen(true).
            if (this.requestType == 8) { // New user

                final String answer = new String(this.response);
                final boolean isOk = answer.startsWith("yes");
                if (isOk && RequestTask.app.isSoundEnabled()) {

                    // The static player is built when first needed and reused by later tasks.
                    if (RequestTask.player == null) {
                        this.loadPlayer();
                    }
                    startPlayer();

                }
                if (isOk && RequestTask.app.isVibrationEnabled()) {

                    RequestTask.app.vibrate();

                }
                if (isOk) {

                    RequestTask.app.showScreen(true);

                }

            }
            System.gc();

        } catch (Exception e) {

        }
        // Any exception after the null checks is swallowed and still counts as success.
        return true;

    }

    private void loadPlayer() {

        try {
            // Loads a MIDI resource from the application's resources, set to play twice and
            // prefetched so that start can begin at once. Failures here are ignored.
            final InputStream is = this.getClass().getResourceAsStream("/res/s.mid");
            player = Manager.createPlayer(is, "audio/midi");
            RequestTask.player.setLoopCount(2);
            player.prefetch();
        } catch (Exception e) {
        }

    }

    private static void startPlayer() {

        try {
            // If loading failed and player is still null, the resulting exception is caught and
            // nothing plays.
            player.start();
        } catch (Exception e) {
        }

    }

}

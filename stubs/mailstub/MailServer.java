// Stand-in for the mail service the program talks to (http://mailsvc.example/server/, also
// mailhost.example and mailserver.example): a small HTTP server on 127.0.0.1 that keeps its state in
// Mailboxes and answers the program's actions from it. The program reaches it when its JVM runs
// with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, so requests arrive in proxy form.
//
//   java -cp target/classes mailstub.MailServer PORT [--user login:password[:name]]...
//        [--mail login|from|fromname|topic|text]...
//   POST /put?login=..&from=..&fromname=..&topic=..[&reply-to=..][&text=..&attach=NAME]
//        [&smsnum=..&smstext=..&smscost=..] (an SMS offer in the message)
//        body = message text (or, with attach=NAME, the attachment's bytes); UTF-8
//   GET  /state   the whole state as plain text
package mailstub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.DeflaterOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import mailstub.Mailboxes.Account;
import mailstub.Mailboxes.Attachment;
import mailstub.Mailboxes.Mail;

public class MailServer implements HttpHandler {

    /** Host names the program uses for the service; plain requests to 127.0.0.1 are served too. */
    static final List<String> HOSTS = Arrays.asList("mailsvc.example", "mailhost.example", "mailserver.example",
            "127.0.0.1", "localhost");

    static final String VERSION = "3.10";
    private static final java.nio.charset.Charset ISO = java.nio.charset.Charset.forName("ISO-8859-1");

    private final Mailboxes data = new Mailboxes();
    private final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<String>();
    private HttpServer http;

    // ---- Java API (tests) ----

    /** Listens on 127.0.0.1:port (0 = a free port). */
    public MailServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this);
        http.start();
        Mailboxes.log("listening on 127.0.0.1:" + getPort());
        return this;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** The state: accounts, boxes, sent mail (read it; change it through the calls below). */
    public Mailboxes mailboxes() {
        return data;
    }

    public Account addUser(String login, String password, String name) {
        Account a = data.addUser(login, password, name);
        if (a == null) {
            throw new IllegalArgumentException("login taken or empty: " + login);
        }
        return a;
    }

    public Mail putMail(String login, String from, String fromName, String topic, String text) {
        return data.putMail(login, from, fromName, null, topic, text);
    }

    /** Every request URI received, in order (a test may clear it). */
    public List<String> requests() {
        return requests;
    }

    /** status: demo, pay, free, timeout or block. */
    public void setStatus(String login, String status) {
        data.setStatus(login, status);
    }

    // ---- HTTP ----

    public void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            requests.add(uri.toString());
            String path = uri.getRawPath() == null ? "/" : uri.getRawPath();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
            }
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            Map<String, List<String>> query = parseQuery(uri.getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            if (!HOSTS.contains(host)) {
                reply(ex, 404, "text/plain; charset=UTF-8", ("no such host here: " + host).getBytes(Mailboxes.UTF8));
            } else if (path.equals("/server/") || path.equals("/server")) {
                byte[] out = server(ex, query, body);
                if ("1".equals(first(query, "zipped"))) {
                    ByteArrayOutputStream z = new ByteArrayOutputStream();
                    DeflaterOutputStream d = new DeflaterOutputStream(z);
                    d.write(out);
                    d.close();
                    reply(ex, 200, "application/octet-stream", z.toByteArray());
                } else {
                    reply(ex, 200, "text/plain; charset=UTF-8", out);
                }
            } else if (path.equals("/") && first(query, "action_free") != null) {
                attachment(ex, first(query, "action_free"));
            } else if (path.equals("/put") && (host.equals("127.0.0.1") || host.equals("localhost"))) {
                put(ex, query, body);
            } else if (path.equals("/state") && (host.equals("127.0.0.1") || host.equals("localhost"))) {
                reply(ex, 200, "text/plain; charset=UTF-8", data.describe().getBytes(Mailboxes.UTF8));
            } else {
                reply(ex, 404, "text/plain; charset=UTF-8", ("not found: " + path).getBytes(Mailboxes.UTF8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain; charset=UTF-8", e.toString().getBytes(Mailboxes.UTF8));
        } finally {
            ex.close();
        }
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** One action of the service; the reply, status prefix included. */
    private byte[] server(HttpExchange ex, Map<String, List<String>> q, byte[] body) throws IOException {
        String action = first(q, "action");
        if ("register".equals(action)) {
            Map<String, List<String>> f = parseBody(text(body), "login", "psw", "name");
            String login = first(f, "login");
            String psw = first(f, "psw");
            if (login == null || login.length() == 0 || psw == null || psw.length() == 0) {
                return utf8("demo#error");
            }
            return utf8("demo#" + (data.addUser(login, psw, first(f, "name")) != null ? "ok" : "exists"));
        }
        Account a = data.authenticate(first(q, "login"), first(q, "psw"));
        if (a == null) {
            return utf8("error auth!");
        }
        String prefix = a.getStatus() + "#";
        StringBuilder r = new StringBuilder(prefix);
        if ("getlist".equals(action)) {
            r.append("<ver>").append(VERSION).append("</ver>");
            for (Mail m : data.unfetched(a)) {
                r.append("<record>");
                tag(r, "id", "" + m.id);
                tag(r, "fromname", m.fromName);
                tag(r, "from", m.from);
                tag(r, "topic", m.topic);
                tag(r, "size", ((m.size() + 1023) / 1024 == 0 ? 1 : (m.size() + 1023) / 1024) + "кБ");
                r.append("</record>");
            }
        } else if ("getmail".equals(action) || "getbyid".equals(action)) {
            List<Mail> mails = "getmail".equals(action) ? data.unfetched(a) : data.byIds(a, ids(first(q, "id")));
            r.append("<ver>").append(VERSION).append("</ver>");
            for (Mail m : mails) {
                record(r, m);
            }
            data.markFetched(a, mails);
        } else if ("set_read".equals(action)) {
            List<Mail> mails = data.byIds(a, ids(first(q, "mail")));
            data.markFetched(a, mails);
            if ("YES".equalsIgnoreCase(first(q, "del"))) {
                data.delete(a, mails);
            }
            r.append("ok");
        } else if ("delete".equals(action)) {
            String what = first(q, "delete");
            if ("ALL".equalsIgnoreCase(what)) {
                data.delete(a, data.all(a));
            } else if ("ROBOT".equalsIgnoreCase(what)) {
                List<Mail> robots = new ArrayList<Mail>();
                for (Mail m : data.all(a)) {
                    if (m.from.startsWith("robot@")) {
                        robots.add(m);
                    }
                }
                data.delete(a, robots);
            } else {
                data.delete(a, data.byIds(a, ids(what))); // "0" is a status probe: no mail has id 0
            }
            r.append("ok");
        } else if ("sendmail".equals(action)) {
            sendmail(ex, a, first(q, "to"), body);
            r.append("ok");
        } else if ("set_name".equals(action)) {
            String name = first(parseBody(text(body), "par"), "par");
            if (name == null) {
                r.append("error");
            } else {
                data.setName(a, name);
                r.append("ok");
            }
        } else if ("getsubs".equals(action)) {
            Set<String> chosen = a.getSubscriptions();
            for (String[] group : Mailboxes.LISTS) {
                r.append("<sub>");
                tag(r, "main", group[0]);
                for (int i = 1; i < group.length; i += 2) {
                    r.append("<item>");
                    tag(r, "id", group[i]);
                    tag(r, "name", group[i + 1]);
                    tag(r, "selected", chosen.contains(group[i]) ? "1" : "0");
                    r.append("</item>");
                }
                r.append("</sub>");
            }
        } else if ("setsubs".equals(action)) {
            Map<String, List<String>> f = parseBody(text(body), "id", "subs[]");
            Set<String> chosen = new LinkedHashSet<String>();
            if (f.containsKey("subs[]")) {
                chosen.addAll(f.get("subs[]"));
            } else if (first(f, "id") != null) {
                for (String s : first(f, "id").split("-")) {
                    chosen.add(s.trim());
                }
            }
            data.setSubscriptions(a, chosen);
            r.append("ok");
        } else if ("new".equals(action)) {
            r.append(data.unfetched(a).isEmpty() ? "no" : "yes");
        } else if ("spamsettings".equals(action)) {
            String level = first(q, "level");
            if (level != null && level.matches("[0-3]")) {
                data.setSpamLevel(a, Integer.parseInt(level));
                r.append("ok");
            } else {
                r.append("error");
            }
        } else {
            r.append("error unknown action ").append(action);
        }
        return utf8(r.toString());
    }

    private static void record(StringBuilder r, Mail m) {
        r.append("<record>");
        tag(r, "id", "" + m.id);
        tag(r, "fromname", m.fromName);
        tag(r, "from", m.from);
        tag(r, "reply-to", m.replyTo);
        tag(r, "topic", m.topic);
        tag(r, "msg", m.text);
        tag(r, "date", m.date);
        tag(r, "time", m.time);
        for (Attachment at : m.getAttachments()) {
            tag(r, "attach", at.id + ";" + at.name.replace(';', '_') + ";" + at.size());
        }
        if (m.smsNum != null) {
            tag(r, "smsnum", m.smsNum);
            tag(r, "smstext", m.smsText);
            tag(r, "smscost", m.smsCost);
        }
        r.append("</record>");
    }

    /** <name>value</name>; the client's reader has no escapes, so closing tags inside are broken up. */
    private static void tag(StringBuilder r, String name, String value) {
        String v = value == null ? "" : value;
        v = v.replace("</" + name + ">", "</ " + name + ">").replace("</record>", "</ record>");
        r.append('<').append(name).append('>').append(v).append("</").append(name).append('>');
    }

    /** sendmail: plain body "topic=..&text=.." (not percent-encoded) or LF-separated multipart. */
    private void sendmail(HttpExchange ex, Account a, String to, byte[] body) {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String topic = "";
        String text = "";
        List<String> names = new ArrayList<String>();
        List<byte[]> files = new ArrayList<byte[]>();
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            int b = type.indexOf("boundary=");
            String boundary = b >= 0 ? type.substring(b + 9).trim() : "---------------------------7d6190313045c";
            for (Part p : multipart(body, boundary)) {
                if ("topic".equals(p.name)) {
                    topic = text(p.content);
                } else if ("text".equals(p.name)) {
                    text = text(p.content);
                } else if (p.filename != null) {
                    names.add(p.filename);
                    files.add(p.content);
                }
            }
        } else {
            Map<String, List<String>> f = parseBody(text(body), "topic", "text");
            topic = f.containsKey("topic") ? first(f, "topic") : "";
            text = f.containsKey("text") ? first(f, "text") : "";
        }
        data.send(a, to == null ? "" : to.trim(), topic, text, names, files);
    }

    static final class Part {
        String name;
        String filename;
        byte[] content;
    }

    /** Splits a multipart body whose lines end in LF, as the client sends it. */
    static List<Part> multipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<Part>();
        // ISO-8859-1 keeps one char per byte, so the file bytes come back unchanged
        String all = new String(body, ISO);
        for (String piece : all.split(java.util.regex.Pattern.quote("--" + boundary))) {
            int blank = piece.indexOf("\n\n");
            if (blank < 0) {
                continue; // the preamble and the closing "--"
            }
            String content = piece.substring(blank + 2);
            Part part = new Part();
            part.name = headerParam(piece.substring(0, blank), "name");
            part.filename = headerParam(piece.substring(0, blank), "filename");
            part.content = (content.endsWith("\n") ? content.substring(0, content.length() - 1) : content).getBytes(ISO);
            parts.add(part);
        }
        return parts;
    }

    /** name="x" or name=x (unquoted, up to ';' or the line end) from Content-Disposition. */
    private static String headerParam(String headers, String key) {
        for (String line : headers.split("\r?\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String piece : line.substring(20).split(";")) {
                piece = piece.trim();
                if (piece.startsWith(key + "=")) {
                    String v = piece.substring(key.length() + 1).trim();
                    if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                        v = v.substring(1, v.length() - 1);
                    }
                    return v;
                }
            }
        }
        return null;
    }

    /** GET /?action_free=give_image/LOGIN/PSW/ATTID: the attachment's bytes. */
    private void attachment(HttpExchange ex, String spec) throws IOException {
        String[] f = spec.split("/");
        Account a = f.length == 4 && f[0].equals("give_image") ? data.authenticate(f[1], f[2]) : null;
        if (a == null) {
            reply(ex, 403, "text/plain; charset=UTF-8", utf8("error auth!"));
            return;
        }
        Attachment at = f[3].matches("\\d{1,9}") ? data.attachment(a, Integer.parseInt(f[3])) : null;
        if (at == null) {
            reply(ex, 404, "text/plain; charset=UTF-8", utf8("no such attachment"));
            return;
        }
        reply(ex, 200, "application/octet-stream", at.getData());
    }

    /** POST /put?login=..&from=..&fromname=..&topic=..: the body is the text (or, with attach=NAME, the file). */
    private void put(HttpExchange ex, Map<String, List<String>> q, byte[] body) throws IOException {
        String login = first(q, "login");
        if (login == null || data.find(login) == null) {
            reply(ex, 404, "text/plain; charset=UTF-8", utf8("no account " + login));
            return;
        }
        String from = first(q, "from") == null ? "robot@mailsvc.example" : first(q, "from");
        String topic = first(q, "topic") == null ? "" : first(q, "topic");
        String attach = first(q, "attach");
        String text = attach == null ? text(body) : (first(q, "text") == null ? "" : first(q, "text"));
        Mail m = data.putMail(login, from, first(q, "fromname"), first(q, "reply-to"), topic, text);
        if (attach != null) {
            m.attach(attach, body);
        }
        if (first(q, "smsnum") != null) {
            m.offerSms(first(q, "smsnum"), first(q, "smstext"), first(q, "smscost"));
        }
        reply(ex, 200, "text/plain; charset=UTF-8", utf8("ok " + m.id));
    }

    // ---- small helpers ----

    /** Query parameters, form-decoded as UTF-8: %XX is a byte and '+' a space. */
    static Map<String, List<String>> parseQuery(String raw) {
        Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            add(map, k, v);
        }
        return map;
    }

    private static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+') {
                out.write(' ');
            } else {
                byte[] b = String.valueOf(c).getBytes(Mailboxes.UTF8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), Mailboxes.UTF8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    /**
     * A body "k1=v1&k2=v2" as the client writes it: values %XX-decoded like the query; an '&' not
     * followed by one of the known keys belongs to the value before it. A leading '&' is allowed.
     */
    static Map<String, List<String>> parseBody(String body, String... keys) {
        Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
        List<String> known = Arrays.asList(keys);
        String key = null;
        StringBuilder value = null;
        for (String piece : body.split("&", -1)) {
            int eq = piece.indexOf('=');
            if (eq > 0 && known.contains(piece.substring(0, eq))) {
                if (key != null) {
                    add(map, key, value.toString());
                }
                key = piece.substring(0, eq);
                value = new StringBuilder(piece.substring(eq + 1));
            } else if (key != null) {
                value.append('&').append(piece);
            }
        }
        if (key != null) {
            add(map, key, value.toString());
        }
        for (List<String> values : map.values()) {
            for (int i = 0; i < values.size(); i++) {
                values.set(i, decode(values.get(i)));
            }
        }
        return map;
    }

    private static void add(Map<String, List<String>> map, String k, String v) {
        List<String> list = map.get(k);
        if (list == null) {
            list = new ArrayList<String>();
            map.put(k, list);
        }
        list.add(v);
    }

    static String first(Map<String, List<String>> map, String key) {
        List<String> list = map.get(key);
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** "17-21-" gives [17, 21]; anything not a number is skipped. */
    static List<Integer> ids(String s) {
        List<Integer> list = new ArrayList<Integer>();
        if (s != null) {
            for (String part : s.split("-")) {
                if (part.trim().matches("\\d{1,9}")) {
                    list.add(Integer.valueOf(part.trim()));
                }
            }
        }
        return list;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String text(byte[] b) {
        return new String(b, Mailboxes.UTF8);
    }

    private static byte[] utf8(String s) {
        return s.getBytes(Mailboxes.UTF8);
    }

    // ---- command line ----

    public static void main(String[] args) throws IOException {
        if (args.length == 0 || !args[0].matches("\\d+")) {
            System.err.println("usage: java mailstub.MailServer PORT [--user login:password[:name]]..."
                    + " [--mail login|from|fromname|topic|text]...");
            System.exit(2);
        }
        MailServer server = new MailServer();
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("--user") && i + 1 < args.length) {
                String[] u = args[++i].split(":", 3);
                server.addUser(u[0], u.length > 1 ? u[1] : "", u.length > 2 ? u[2] : null);
            } else if (args[i].equals("--mail") && i + 1 < args.length) {
                String[] m = args[++i].split("\\|", 5);
                if (m.length < 5) {
                    throw new IllegalArgumentException("--mail login|from|fromname|topic|text");
                }
                server.putMail(m[0], m[1], m[2], m[3], m[4]);
            } else {
                throw new IllegalArgumentException("unknown argument: " + args[i]);
            }
        }
        server.start(Integer.parseInt(args[0]));
    }
}

// Part of the mail service stand-in (see MailServer): the service's state. Accounts with their
// password, display name, spam level, mailing-list choices and billing status; one inbox per
// account; the mail sent through the service. Every change is logged as one line on stdout.
package mailstub;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class Mailboxes {

    static final Charset UTF8 = Charset.forName("UTF-8");

    /** The billing states the service reports in front of every reply ("demo#..."). */
    public static final List<String> STATUSES = Arrays.asList("demo", "pay", "free", "timeout", "block");

    /** Mailing lists: group title, then item id and name pairs. Groups 5/6 share item 20, 5/7 item 30. */
    static final String[][] LISTS = {
        { "Новости", "1", "Главное за день", "2", "Новости науки", "3", "Новости культуры" },
        { "Погода", "4", "Погода в Москве", "5", "Погода в Петербурге", "6", "Погода в Новосибирске" },
        { "Гороскопы", "7", "Овен", "8", "Телец", "9", "Близнецы" },
        { "Юмор", "10", "Анекдот дня", "11", "Афоризмы" },
        { "Кино и музыка", "12", "Новинки кино", "13", "Новые альбомы" },
        { "Популярное", "20", "Спорт за день", "15", "Слово дня", "30", "Курс доллара", "16", "Совет дня" },
        { "Спорт", "20", "Спорт за день", "21", "Футбол", "22", "Хоккей", "23", "Теннис" },
        { "Финансы", "31", "Курс евро", "32", "Цены на нефть", "33", "Биржевые новости", "30", "Курс доллара" },
    };

    private static int lastMailId;
    private static int lastAttachmentId;

    public static final class Attachment {
        public final int id;
        public final String name;
        private final byte[] data;

        Attachment(String name, byte[] data) {
            synchronized (Mailboxes.class) {
                this.id = ++lastAttachmentId;
            }
            this.name = name;
            this.data = data.clone();
        }

        public byte[] getData() {
            return data.clone();
        }

        public int size() {
            return data.length;
        }
    }

    public static final class Mail {
        public final int id;
        public final String from;
        public final String fromName;
        public final String replyTo;
        public final String topic;
        public final String text;
        public final String date;
        public final String time;
        private final List<Attachment> attachments = new CopyOnWriteArrayList<Attachment>();
        private volatile boolean fetched;
        volatile String smsNum, smsText, smsCost;

        Mail(String from, String fromName, String replyTo, String topic, String text) {
            synchronized (Mailboxes.class) {
                this.id = ++lastMailId;
            }
            this.from = from;
            this.fromName = fromName;
            this.replyTo = replyTo;
            this.topic = topic;
            this.text = text;
            Date now = new Date();
            this.date = new SimpleDateFormat("dd.MM.yy").format(now);
            this.time = new SimpleDateFormat("HH:mm:ss").format(now);
        }

        /** Adds an attachment (before the client fetches the message). */
        public Attachment attach(String name, byte[] data) {
            Attachment a = new Attachment(name, data);
            attachments.add(a);
            return a;
        }

        /** Adds an SMS offer (number, text, cost) to the message. */
        public void offerSms(String number, String text, String cost) {
            smsNum = number;
            smsText = text;
            smsCost = cost;
        }

        public List<Attachment> getAttachments() {
            return new ArrayList<Attachment>(attachments);
        }

        public boolean isFetched() {
            return fetched;
        }

        /** Body plus attachments, in bytes. */
        public int size() {
            int n = text.getBytes(UTF8).length;
            for (Attachment a : attachments) {
                n += a.size();
            }
            return n;
        }
    }

    public static final class Account {
        public final String login;
        public final String password;
        private volatile String name;
        private volatile int spamLevel = 2;
        private volatile String status = "demo";
        private final Set<String> subscriptions = new LinkedHashSet<String>();
        private final List<Mail> box = new ArrayList<Mail>();

        Account(String login, String password, String name) {
            this.login = login;
            this.password = password;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public int getSpamLevel() {
            return spamLevel;
        }

        public String getStatus() {
            return status;
        }

        public Set<String> getSubscriptions() {
            synchronized (subscriptions) {
                return new LinkedHashSet<String>(subscriptions);
            }
        }

        /** The address other accounts write to and that mail from this account carries. */
        public String address() {
            return login.indexOf('@') >= 0 ? login : login + "@mailsvc.example";
        }
    }

    /** What one sendmail asked for, and which account (if any) it reached. */
    public static final class Sent {
        public final String fromLogin;
        public final String to;
        public final String topic;
        public final String text;
        public final List<String> attachmentNames;
        public final String deliveredTo;

        Sent(String fromLogin, String to, String topic, String text, List<String> names, String deliveredTo) {
            this.fromLogin = fromLogin;
            this.to = to;
            this.topic = topic;
            this.text = text;
            this.attachmentNames = names;
            this.deliveredTo = deliveredTo;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final List<Sent> sent = new ArrayList<Sent>();

    static void log(String line) {
        System.out.println("[mail] " + line);
    }

    // ---- accounts ----

    /** Creates an account; null when the login is taken (or empty). */
    public synchronized Account addUser(String login, String password, String name) {
        if (login == null || login.length() == 0 || password == null || find(login) != null) {
            return null;
        }
        Account a = new Account(login, password, name == null || name.length() == 0 ? login : name);
        accounts.put(login, a);
        log("account " + login + " created, name " + a.name);
        return a;
    }

    /**
     * The account this address names: its login, the same name at another of the service's host
     * names (bob@mailhost.example = bob@mailsvc.example = bob), or a login equal to its local part.
     */
    public synchronized Account find(String address) {
        if (address == null) {
            return null;
        }
        String want = address.trim().toLowerCase();
        for (Account a : accounts.values()) {
            if (a.login.toLowerCase().equals(want)) {
                return a;
            }
        }
        for (Account a : accounts.values()) {
            if (local(a.login.toLowerCase()).equals(local(want))) {
                return a;
            }
        }
        int at = want.indexOf('@');
        return at > 0 ? accounts.get(address.trim().substring(0, at)) : null;
    }

    /** "bob@mailhost.example" and "bob" give "bob"; addresses at other domains stay whole. */
    private static String local(String address) {
        int at = address.indexOf('@');
        return at >= 0 && MailServer.HOSTS.contains(address.substring(at + 1)) ? address.substring(0, at) : address;
    }

    /** The account for this login if the password is right, else null. */
    public synchronized Account authenticate(String login, String password) {
        Account a = find(login);
        return a != null && a.password.equals(password) ? a : null;
    }

    public synchronized void setStatus(String login, String status) {
        if (!STATUSES.contains(status)) {
            throw new IllegalArgumentException("status must be one of " + STATUSES);
        }
        Account a = need(login);
        a.status = status;
        log("account " + a.login + " status " + status);
    }

    public synchronized void setName(Account a, String name) {
        a.name = name;
        log("account " + a.login + " name " + name);
    }

    public synchronized void setSpamLevel(Account a, int level) {
        a.spamLevel = level;
        log("account " + a.login + " spam level " + level);
    }

    /** Keeps exactly these mailing-list ids (unknown ids are dropped). */
    public synchronized void setSubscriptions(Account a, Collection<String> ids) {
        Set<String> known = new LinkedHashSet<String>();
        for (String[] group : LISTS) {
            for (int i = 1; i < group.length; i += 2) {
                if (ids.contains(group[i])) {
                    known.add(group[i]);
                }
            }
        }
        synchronized (a.subscriptions) {
            a.subscriptions.clear();
            a.subscriptions.addAll(known);
        }
        log("account " + a.login + " subscriptions " + known);
    }

    private Account need(String login) {
        Account a = find(login);
        if (a == null) {
            throw new IllegalArgumentException("no account " + login);
        }
        return a;
    }

    // ---- mail ----

    /** Puts a message into the box of this login. replyTo null means the sender's address. */
    public synchronized Mail putMail(String login, String from, String fromName, String replyTo, String topic, String text) {
        Account a = need(login);
        Mail m = new Mail(from, fromName == null ? from : fromName, replyTo == null ? from : replyTo, topic, text);
        a.box.add(m);
        log("mail " + m.id + " into " + a.login + "'s box from " + from + ": " + topic);
        return m;
    }

    /** A copy of the box of this login, oldest first. */
    public synchronized List<Mail> box(String login) {
        return new ArrayList<Mail>(need(login).box);
    }

    synchronized List<Mail> unfetched(Account a) {
        List<Mail> list = new ArrayList<Mail>();
        for (Mail m : a.box) {
            if (!m.fetched) {
                list.add(m);
            }
        }
        return list;
    }

    synchronized List<Mail> byIds(Account a, Collection<Integer> ids) {
        List<Mail> list = new ArrayList<Mail>();
        for (Mail m : a.box) {
            if (ids.contains(m.id)) {
                list.add(m);
            }
        }
        return list;
    }

    synchronized void markFetched(Account a, List<Mail> mails) {
        StringBuilder ids = new StringBuilder();
        for (Mail m : mails) {
            if (!m.fetched) {
                m.fetched = true;
                ids.append(ids.length() == 0 ? "" : ",").append(m.id);
            }
        }
        if (ids.length() > 0) {
            log(a.login + " fetched mail " + ids);
        }
    }

    synchronized void delete(Account a, List<Mail> mails) {
        if (mails.isEmpty()) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (Mail m : mails) {
            a.box.remove(m);
            ids.append(ids.length() == 0 ? "" : ",").append(m.id);
        }
        log(a.login + " deleted mail " + ids);
    }

    synchronized List<Mail> all(Account a) {
        return new ArrayList<Mail>(a.box);
    }

    synchronized Attachment attachment(Account a, int id) {
        for (Mail m : a.box) {
            for (Attachment at : m.attachments) {
                if (at.id == id) {
                    return at;
                }
            }
        }
        return null;
    }

    /**
     * Sends mail from an account: delivers it into the addressee's box when the addressee is an
     * account here, and records it either way.
     */
    public synchronized Sent send(Account from, String to, String topic, String text, List<String> names, List<byte[]> files) {
        Account dest = find(to);
        if (dest != null) {
            Mail m = putMail(dest.login, from.address(), from.name, from.address(), topic, text);
            for (int i = 0; i < names.size(); i++) {
                m.attach(names.get(i), files.get(i));
            }
        }
        Sent s = new Sent(from.login, to, topic, text, new ArrayList<String>(names), dest == null ? null : dest.login);
        sent.add(s);
        log(from.login + " sent mail to " + to + " (" + topic + ", " + names.size() + " attachment(s)): "
                + (dest == null ? "no such account here, not delivered" : "delivered to " + dest.login));
        return s;
    }

    /** Every sendmail so far, oldest first. */
    public synchronized List<Sent> sent() {
        return new ArrayList<Sent>(sent);
    }

    // ---- the whole state as text ----

    public synchronized String describe() {
        StringBuilder b = new StringBuilder();
        for (Account a : accounts.values()) {
            b.append("account ").append(a.login).append(" password=").append(a.password)
                .append(" name=").append(a.name).append(" status=").append(a.status)
                .append(" spam=").append(a.spamLevel).append(" subscriptions=").append(a.getSubscriptions())
                .append('\n');
            b.append("  box: ").append(a.box.size()).append(" message(s)\n");
            for (Mail m : a.box) {
                b.append("    #").append(m.id).append(m.fetched ? " fetched" : " new")
                    .append(" from=").append(m.from).append(" fromname=").append(m.fromName)
                    .append(" reply-to=").append(m.replyTo).append(" date=").append(m.date).append(' ').append(m.time)
                    .append(" topic=").append(oneLine(m.topic)).append(" text=").append(oneLine(m.text)).append('\n');
                for (Attachment at : m.attachments) {
                    b.append("      attachment ").append(at.id).append(' ').append(at.name)
                        .append(' ').append(at.size()).append(" bytes\n");
                }
            }
        }
        b.append("sent: ").append(sent.size()).append(" message(s)\n");
        for (Sent s : sent) {
            b.append("  ").append(s.fromLogin).append(" -> ").append(s.to).append(" topic=").append(oneLine(s.topic))
                .append(" text=").append(oneLine(s.text)).append(" attachments=").append(s.attachmentNames)
                .append(s.deliveredTo == null ? " not delivered" : " delivered to " + s.deliveredTo).append('\n');
        }
        return b.toString();
    }

    private static String oneLine(String s) {
        return s.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n");
    }
}

// Stand-in for the chat (instant messaging) server the messaging client (part 003) talks to:
// a small HTTP server on 127.0.0.1 that keeps accounts, contact lists with groups, presence and
// messages in memory, loaded from a data file (stubs/chat/chat.txt).
// Wire format, shared with the client's RequestDispatcher: the client POSTs lines "name=value"
// (type, session, arg0, arg1 ...; a line break in a value is "\n"); the answer is lines of
// tab-separated fields, the first "OK" or "ERROR", code, text. Events (presence, messages, pictures
// sent (their size logged), payments to authorize) wait for the client's "events" request, or its CIR fetch (type CIR, code 17).
// It also takes SMS on 127.0.0.1:<sms port>, as datagrams of the SMS network stand-in
// (org.microemu.cldc.sms): a "HELO " tells it the phone's number (its SMS port). A client that
// said it waits for a wake-up (CIR keep-alive, code 19) and stops asking for events gets an SMS
// "CIR <session id>" when a message waits for it.
// Usage: java chatserver.ChatServer <port> <data file> [<sms port>]
package chatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ChatServer {
    static class Entry {
        final String group;
        String nickname;

        Entry(String group, String nickname) {
            this.group = group;
            this.nickname = nickname;
        }
    }

    static class Account {
        final String address, password, name;
        String presence;
        final Map<String, Entry> contacts = new LinkedHashMap<>();
        /** The addresses blocked, listed or not. */
        final Set<String> blocked = new HashSet<>();
        final List<String> events = new ArrayList<>();
        /** Payments to authorize, asked again at every sign-in, since none is ever paid. */
        final List<String> billing = new ArrayList<>();

        Account(String address, String password, String presence, String name) {
            this.address = address;
            this.password = password;
            this.presence = presence;
            this.name = name;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    /** Sessions whose client waits for a wake-up SMS instead of asking for events. */
    private final Set<String> idle = new HashSet<>();
    /** The SMS number (port) of the phone, from its "HELO "; 0 before one came. */
    private int phone;
    /** Messages (sender, time, type, text; type 16 is a system message) by the pair of addresses, sorted, joined by a space. */
    private final Map<String, List<String[]>> history = new HashMap<>();

    public ChatServer(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 5);
            if (f[0].equals("account")) {
                accounts.put(f[1], new Account(f[1], f[2], f[3], f[4]));
            } else if (f[0].equals("contact")) {
                accounts.get(f[1]).contacts.put(f[2], new Entry(f[3], null));
            } else if (f[0].equals("billing")) {
                accounts.get(f[1]).billing.add("billing\t" + f[2] + "\t" + f[3] + "\t" + f[4]);
            }
        }
    }

    /** Starts the server on 127.0.0.1 and the port; it answers until stopped. */
    public static HttpServer start(int port, String dataFile) throws IOException {
        return start(port, dataFile, 0);
    }

    /** The same, also taking SMS on the SMS port unless it is 0. */
    public static HttpServer start(int port, String dataFile, int smsPort) throws IOException {
        ChatServer chat = new ChatServer(dataFile);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", chat::handle);
        server.start();
        if (smsPort != 0) {
            DatagramSocket sms = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), smsPort));
            Thread thread = new Thread(() -> chat.receiveSms(sms), "chat server sms");
            thread.setDaemon(true);
            thread.start();
        }
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("chat server on 127.0.0.1:" + args[0]);
    }

    /** A datagram is the sender's number, a line break, 'T' and the text (or 'B' and bytes). */
    private void receiveSms(DatagramSocket socket) {
        byte[] buffer = new byte[2048];
        while (true) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
            } catch (IOException e) {
                return;
            }
            String sms = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
            int eol = sms.indexOf('\n');
            if (eol > 0 && sms.startsWith("THELO", eol + 1)) {
                synchronized (this) {
                    phone = Integer.parseInt(sms.substring(0, eol));
                }
            }
        }
    }

    /** Sends the phone the SMS "CIR <session id>" for each waiting session of the account. */
    private void wake(Account account) {
        for (Map.Entry<String, Account> session : sessions.entrySet()) {
            if (session.getValue() == account && phone != 0 && idle.remove(session.getKey())) {
                byte[] sms = ("0\nTCIR " + session.getKey()).getBytes(StandardCharsets.UTF_8);
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.send(new DatagramPacket(sms, sms.length, InetAddress.getByName("127.0.0.1"), phone));
                } catch (IOException e) {
                    System.out.println("CIR to " + phone + " failed: " + e);
                }
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> request = parse(readAll(exchange.getRequestBody()));
        String answer;
        synchronized (this) {
            answer = answer(request);
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    String answer(Map<String, String> r) {
        String type = r.getOrDefault("type", "");
        if (type.equals("login")) {
            Account account = accounts.get(r.get("arg0"));
            if (account == null || !account.password.equals(r.get("arg1"))) {
                return "ERROR\t401\tWrong user name or password\n";
            }
            String session = UUID.randomUUID().toString();
            sessions.put(session, account);
            setPresence(account, "online");
            account.events.addAll(account.billing);
            return "OK\nsession\t" + session + "\n";
        }
        Account me = sessions.get(r.get("session"));
        if (me == null) {
            return "ERROR\t403\tNot signed in\n";
        }
        StringBuilder out = new StringBuilder("OK\n");
        switch (type) {
            case "roster":
                out.append("self\t").append(me.address).append('\t').append(me.name).append('\t').append(me.presence).append('\n');
                for (Map.Entry<String, Entry> e : me.contacts.entrySet()) {
                    Account other = accounts.get(e.getKey());
                    Entry entry = e.getValue();
                    out.append("contact\t").append(e.getKey()).append('\t')
                            .append(entry.nickname != null ? entry.nickname : other != null ? other.name : e.getKey()).append('\t')
                            .append(entry.group).append('\t').append(other != null ? other.presence : "offline").append('\t')
                            .append(me.blocked.contains(e.getKey()) ? "1" : "0").append('\n');
                }
                return out.toString();
            case "status":
                setPresence(me, r.get("arg0"));
                return out.toString();
            case "events":
                idle.remove(r.get("session"));
                for (String event : me.events) {
                    out.append(event).append('\n');
                }
                me.events.clear();
                return out.toString();
            case "send": {
                Account to = accounts.get(r.get("arg0"));
                if (to == null) {
                    return "ERROR\t404\tNo such user\n";
                }
                String time = String.valueOf(System.currentTimeMillis());
                conversation(me.address, to.address).add(new String[] {me.address, time, "0", r.get("arg1")});
                if (!to.blocked.contains(me.address)) {
                    to.events.add("message\t" + me.address + "\t" + time + "\t" + r.get("arg1"));
                    if (!to.contacts.containsKey(me.address)) {
                        // a sender not in the list: their presence goes with the message
                        to.events.add("presence\t" + me.address + "\t" + me.presence);
                    }
                    wake(to);
                }
                if (to.presence.equals("offline")) {
                    // system message 1: kept until the contact signs in
                    conversation(me.address, to.address).add(new String[] {me.address, time, "16", "1"});
                    out.append("system\t1\n");
                }
                return out.toString();
            }
            case "picture": {
                // a picture, its bytes in hex, goes to the contact as an event "picture", from, time, hex
                Account to = accounts.get(r.get("arg0"));
                if (to == null) {
                    return "ERROR\t404\tNo such user\n";
                }
                System.out.println("picture from " + me.address + " to " + to.address + ": " + r.get("arg1").length() / 2 + " bytes");
                if (!to.blocked.contains(me.address)) {
                    to.events.add("picture\t" + me.address + "\t" + System.currentTimeMillis() + "\t" + r.get("arg1"));
                    wake(to);
                }
                return out.toString();
            }
            case "history":
                for (String[] m : conversation(me.address, r.get("arg0"))) {
                    out.append("message\t").append(m[0].equals(me.address) ? "0" : "1").append('\t').append(m[1]).append('\t')
                            .append(m[2]).append('\t').append(m[3]).append('\n');
                }
                return out.toString();
            case "add":
                if (!accounts.containsKey(r.get("arg0"))) {
                    return "ERROR\t404\tNo such user\n";
                }
                if (me.contacts.containsKey(r.get("arg0"))) {
                    return "ERROR\t409\tAlready a contact\n";
                }
                me.contacts.put(r.get("arg0"), new Entry("Contacts", r.get("arg1").isEmpty() ? null : r.get("arg1")));
                return out.toString();
            case "rename": {
                Entry entry = me.contacts.get(r.get("arg0"));
                if (entry == null) {
                    return "ERROR\t404\tNot a contact\n";
                }
                entry.nickname = r.get("arg1");
                return out.toString();
            }
            case "block":
                // any address, a contact or not
                me.blocked.add(r.get("arg0"));
                return out.toString();
            case "billing":
                // a billing service stand-in: nothing is ever paid
                return "ERROR\t402\tPayment not authorized\n";
            case "CIR":
                // request code 19 keeps the session waiting for a wake-up, 17 fetches the events,
                // 4 signs the session out
                if (r.get("code").equals("19")) {
                    idle.add(r.get("session"));
                } else if (r.get("code").equals("17")) {
                    for (String event : me.events) {
                        out.append(event).append('\n');
                    }
                    me.events.clear();
                } else if (r.get("code").equals("4")) {
                    sessions.remove(r.get("session"));
                    idle.remove(r.get("session"));
                    setPresence(me, "offline");
                }
                return out.toString();
            default:
                return "ERROR\t400\tUnknown request " + type + "\n";
        }
    }

    private void setPresence(Account account, String presence) {
        account.presence = presence;
        for (Account other : accounts.values()) {
            if (other.contacts.containsKey(account.address) || history.containsKey(conversationKey(other.address, account.address))) {
                other.events.add("presence\t" + account.address + "\t" + presence);
            }
        }
    }

    private List<String[]> conversation(String a, String b) {
        return history.computeIfAbsent(conversationKey(a, b), k -> new ArrayList<>());
    }

    private static String conversationKey(String a, String b) {
        return a.compareTo(b) < 0 ? a + " " + b : b + " " + a;
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> values = new HashMap<>();
        for (String line : body.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                values.put(line.substring(0, eq), line.substring(eq + 1).replace("\\n", "\n").replace("\\\\", "\\"));
            }
        }
        return values;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}

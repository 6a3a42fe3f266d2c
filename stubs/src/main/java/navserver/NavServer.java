/*
 * Stand-in for the navigation server that part 002 (the navigation client) talks to. It listens
 * on 127.0.0.1 and answers one HTTP POST per request record. The body is the record's type id
 * (byte), flags (byte), user name and password (UTF), then the record as the client writes it.
 * The answer is a run of replies, each a code byte, an int length and that many bytes; a
 * negative code is an error whose bytes are its UTF-8 text.
 *   19 session request (version, device, language: UTF) -> 29: cycle, step count, mode and
 *      expiry in seconds (ints) from session.properties
 *   10 position (lat, lon: ints, millionths of a degree) -> 14: the nearest place of places.txt
 *      as kind 11 (byte), lat, lon (ints), name and address (UTF); -10 when there is none
 *    0 place search (station, region, start and end labels, start, end and three via texts: UTF;
 *      ordered: boolean) -> 4: two ints, the count (int), then each place of places.txt in the
 *      region whose name or address holds one of the texts, as a point of interest: kind 13
 *      (byte), lat, lon, name, address, POI type 0 (int), then title and label (the name), text
 *      (the address), footer and note (empty)
 *    4 route (see route below) -> 18 the route's settings, 5 its header and 6 its legs, computed
 *      from the start and end: along the meridian of the start, then along the parallel of the
 *      end, each leg with its length, heading and the turn at its end; a new route asked for
 *      with traffic gets 33, the two ways round as pages to choose from, and kind 6 with the
 *      chosen page (option) the route that way round, kind 7 the pages of the last route (the
 *      traffic on it); 18 holds the route's texts; 9 draws a page's route as a PNG
 *   16 saved places (mode, added and changed places, timestamps to delete) -> 16: mode, flag and
 *      the places stored, each after the id the server gave it; then 15: all the places the
 *      account holds, as one set of type 1. The places are kept per account while it runs.
 *    8 service screen (name, values) -> 8: the screen document of services.xml, its ${...} fields
 *      filled from the places of places.txt that the values select (a place sent without a
 *      position is found by its address), which follow as data sets (11: item name, kind 15,
 *      place and texts, attributes). A screen with a confirm attribute is
 *      refused with -61 and that text unless the request is confirmed (flag 1). The accounts named
 *      by servicesAtStart in session.properties get the document with their session too.
 *   21 statistics (slot, language, label, detail, numbered values): kept in statistics
 * A route request still marked session-valid once expirySeconds have passed since the account's
 * session request is refused with -34; one marked invalid is served and starts the time again.
 * A request whose user name and password are not an account of accounts.properties is refused
 * with -4, which makes the client ask the user to log in. Any other request is refused with -5.
 *
 * Usage: java navserver.NavServer PORT DATA_FOLDER (port 0 picks a free one)
 */
package navserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Properties;

public class NavServer {
    private final File data;
    private final HttpServer http;
    private final Map<String, Map<Long, byte[]>> saved = new ConcurrentHashMap<>();
    private long lastId;

    public NavServer(int port, File data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        NavServer server = new NavServer(Integer.parseInt(args[0]), new File(args[1]));
        server.start();
        System.out.println("navigation server on port " + server.port());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0;) request.write(chunk, 0, n);
        }
        byte[] body = request.toByteArray();
        ByteArrayOutputStream replies = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(replies);
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
            int type = in.readByte();
            int flags = in.readByte();
            String user = in.readUTF();
            String password = in.readUTF();
            Properties accounts = new Properties();
            try (InputStream f = new FileInputStream(new File(data, "accounts.properties"))) {
                accounts.load(f);
            }
            if (!password.equals(accounts.getProperty(user))) {
                error(out, -4, "log in first");
            } else if (type == 19) {
                if (startProperty("servicesAtStart").contains(user)) services("", 0, new java.util.HashMap<>(), out);
                sessionStarts.put(user, System.currentTimeMillis());
                session(in, out);
            } else if (type == 8) {
                services(in, flags, out);
            } else if (type == 21) {
                statistics(user, in);
            } else if (type == 10) {
                place(in, out);
            } else if (type == 16) {
                savedPlaces(user, in, out);
            } else if (type == 0) {
                search(in, out);
            } else if (type == 4) {
                if (expired(user, in)) error(out, -34, "Your session has expired.");
                else route(user, in, out);
            } else if (type == 9) {
                pageImage(user, in, out);
            } else {
                error(out, -5, "request type " + type + " is not served");
            }
        } catch (IOException e) {
            replies.reset();
            error(out, -5, "bad request: " + e);
        }
        byte[] answer = replies.toByteArray();
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, answer.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(answer);
        }
    }

    private void session(DataInputStream in, DataOutputStream out) throws IOException {
        in.readUTF();
        in.readUTF();
        in.readUTF();
        Properties p = new Properties();
        try (InputStream f = new FileInputStream(new File(data, "session.properties"))) {
            p.load(f);
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        for (String key : new String[] {"cycle", "stepCount", "mode", "expirySeconds"}) {
            d.writeInt(Integer.parseInt(p.getProperty(key, "0").trim()));
        }
        reply(out, 29, b.toByteArray());
    }

    private void place(DataInputStream in, DataOutputStream out) throws IOException {
        double lat = in.readInt() / 1e6;
        double lon = in.readInt() / 1e6;
        String[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (String[] place : places()) {
            double dLat = Double.parseDouble(place[0]) - lat;
            double dLon = (Double.parseDouble(place[1]) - lon) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = place;
            }
        }
        if (best == null) {
            error(out, -10, "no place known near " + lat + ", " + lon);
            return;
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(11);
        d.writeInt((int) Math.round(Double.parseDouble(best[0]) * 1e6));
        d.writeInt((int) Math.round(Double.parseDouble(best[1]) * 1e6));
        d.writeUTF(best[2]);
        d.writeUTF(best[3]);
        reply(out, 14, b.toByteArray());
    }

    private void search(DataInputStream in, DataOutputStream out) throws IOException {
        in.readUTF();
        String region = in.readUTF();
        in.readUTF();
        in.readUTF();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            String text = in.readUTF().trim().toLowerCase();
            if (!text.isEmpty()) texts.add(text);
        }
        List<String[]> found = new ArrayList<>();
        for (String[] place : places()) {
            if (!place[4].isEmpty() && !place[4].equals(region)) continue;
            String words = (place[2] + " " + place[3]).toLowerCase();
            for (String text : texts) {
                if (words.contains(text)) {
                    found.add(place);
                    break;
                }
            }
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(found.size());
        for (String[] place : found) {
            d.writeByte(13);
            d.writeInt((int) Math.round(Double.parseDouble(place[0]) * 1e6));
            d.writeInt((int) Math.round(Double.parseDouble(place[1]) * 1e6));
            d.writeUTF(place[2]);
            d.writeUTF(place[3]);
            d.writeInt(0);
            for (String s : new String[] {place[2], place[2], place[3], "", ""}) d.writeUTF(s);
        }
        reply(out, 4, b.toByteArray());
    }

    /**
     * A route request: client version (int), traffic (boolean), route option (int), kind (byte),
     * option (int), session valid (boolean), three ints, a short-counted blob, the start and the
     * end (each a kind byte, then lat, lon, name, address and a kind 13's or 15's texts), the
     * feature flags (a count byte, then byte, short, boolean each) and the rest, which is not
     * needed. The route goes north or south from the start to the end's latitude, then east or
     * west to the end; a leg of no length is left out. Kind 7 asks for the traffic on the user's
     * last route: its pages (one for a straight route), no route. Replies: 18 (the features, a
     * 60 s interval, level 2, the route's texts: its summary and its legs); 5 the header (start
     * lat, lon, end lat, lon, length in m, leg count: ints); 6 the legs (last: byte 1, count:
     * short, then start lat, lon, end lat, lon, length in m, heading in degrees and the turn at
     * its end in degrees, right positive, 0 on arrival: ints).
     */
    private void route(String user, DataInputStream in, DataOutputStream out) throws IOException {
        in.readInt();
        boolean traffic = in.readBoolean();
        in.readInt();
        byte kind = in.readByte();
        int option = in.readInt();
        in.readBoolean();
        in.readInt();
        in.readInt();
        in.readInt();
        in.skipBytes(in.readShort());
        int[] from = readPlace(in);
        int[] to = readPlace(in);
        int[][] last = lastRoute.get(user);
        if ((kind == 6 || kind == 7) && last != null) {
            from = last[0];
            to = last[1];
        }
        if (from == null) {
            error(out, -10, "the start is not known");
            return;
        }
        if (to == null) {
            error(out, -11, "the destination is not known");
            return;
        }
        lastRoute.put(user, new int[][] {from, to});
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        // the features the account has (1: traffic), from session.properties
        List<String> features = new ArrayList<>();
        for (String feature : startProperty("features").split(",")) {
            if (!feature.isEmpty()) features.add(feature);
        }
        d.writeShort(features.size());
        for (String feature : features) d.writeByte(Integer.parseInt(feature));
        d.writeInt(60);
        d.writeByte(2);
        d.writeInt(0);
        // the route's texts: its summary, then each leg
        List<int[]> legs = legs(from, to, kind == 6 && option == 1);
        int total = 0;
        for (int[] leg : legs) total += leg[4];
        d.writeByte(1 + legs.size());
        d.writeUTF(total + " m in " + legs.size() + (legs.size() == 1 ? " leg" : " legs"));
        for (int[] leg : legs) d.writeUTF(direction(leg[5]) + " for " + leg[4] + " m");
        reply(out, 18, b.toByteArray());
        b.reset();
        boolean corner = from[0] != to[0] && from[1] != to[1];
        if (kind == 0 && traffic && corner || kind == 7) {
            // the two ways round are the pages to choose from: timeout (s), session, level and an
            // int, the count, then per page its index and id (bytes), flags (int) and the corner
            // as a place of kind 11 named by the headings, its address the length
            d.writeInt(120);
            d.writeShort(1);
            d.writeInt(0);
            d.writeInt(0);
            d.writeByte(corner ? 2 : 1);
            for (int page = 0; page < (corner ? 2 : 1); page++) {
                List<int[]> way = legs(from, to, page == 1);
                d.writeByte(page);
                d.writeByte(page);
                d.writeInt(0);
                d.writeByte(11);
                d.writeInt(way.get(0)[2]);
                d.writeInt(way.get(0)[3]);
                d.writeUTF(direction(way.get(0)[5]) + (corner ? ", then " + direction(way.get(1)[5]) : ""));
                d.writeUTF(total + " m");
            }
            reply(out, 33, b.toByteArray());
            return;
        }
        for (int v : new int[] {from[0], from[1], to[0], to[1], total, legs.size()}) d.writeInt(v);
        reply(out, 5, b.toByteArray());
        b.reset();
        d.writeByte(1);
        d.writeShort(legs.size());
        for (int[] leg : legs) {
            for (int v : leg) d.writeInt(v);
        }
        reply(out, 6, b.toByteArray());
    }

    private static String direction(int heading) {
        return new String[] {"North", "East", "South", "West"}[(heading + 45) % 360 / 90];
    }

    /**
     * The legs from the start to the end: along the start's meridian first, or along its
     * parallel first when eastFirst (the second way round).
     */
    private static List<int[]> legs(int[] from, int[] to, boolean eastFirst) {
        List<int[]> points = new ArrayList<>();
        points.add(from);
        if (from[0] != to[0] && from[1] != to[1]) points.add(eastFirst ? new int[] {from[0], to[1]} : new int[] {to[0], from[1]});
        points.add(to);
        List<int[]> legs = new ArrayList<>();
        for (int i = 0; i + 1 < points.size(); i++) {
            int[] a = points.get(i), b = points.get(i + 1);
            double north = (b[0] - a[0]) / 1e6 * 111195;
            double east = (b[1] - a[1]) / 1e6 * 111195 * Math.cos(Math.toRadians((a[0] + b[0]) / 2e6));
            int length = (int) Math.round(Math.sqrt(north * north + east * east));
            int heading = (int) Math.round((Math.toDegrees(Math.atan2(east, north)) + 360) % 360);
            legs.add(new int[] {a[0], a[1], b[0], b[1], length, heading, 0});
        }
        for (int i = 0; i + 1 < legs.size(); i++) {
            legs.get(i)[6] = ((legs.get(i + 1)[5] - legs.get(i)[5]) % 360 + 540) % 360 - 180;
        }
        return legs;
    }

    /**
     * 9 the image of an alternative of the user's last route (page index, page size, display
     * mode: ints): two ints, the page (byte), a short, then id, group, start lat, lon, end lat,
     * lon (ints), flags (short), the PNG (int length, bytes), its age (int) and no tags (short).
     */
    private void pageImage(String user, DataInputStream in, DataOutputStream out) throws IOException {
        int page = in.readInt();
        int[][] last = lastRoute.get(user);
        if (last == null || page < 0 || page > 1) {
            error(out, -31, "no such page");
            return;
        }
        List<int[]> legs = legs(last[0], last[1], page == 1);
        int minLat = Math.min(last[0][0], last[1][0]), maxLat = Math.max(last[0][0], last[1][0]);
        int minLon = Math.min(last[0][1], last[1][1]), maxLon = Math.max(last[0][1], last[1][1]);
        double scale = 100.0 / Math.max(1, Math.max(maxLat - minLat, maxLon - minLon));
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(120, 120, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 120, 120);
        g.setColor(new java.awt.Color(0x88bb09));
        g.setStroke(new java.awt.BasicStroke(4));
        for (int[] leg : legs) {
            g.drawLine(10 + (int) ((leg[1] - minLon) * scale), 110 - (int) ((leg[0] - minLat) * scale),
                    10 + (int) ((leg[3] - minLon) * scale), 110 - (int) ((leg[2] - minLat) * scale));
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeInt(0);
        d.writeByte(page);
        d.writeShort(0);
        for (int v : new int[] {page, 0, last[0][0], last[0][1], last[1][0], last[1][1]}) d.writeInt(v);
        d.writeShort(0);
        d.writeInt(png.size());
        png.writeTo(d);
        d.writeInt(0);
        d.writeShort(0);
        reply(out, 9, b.toByteArray());
    }

    /** The start and end of each user's last route, for the alternatives and their images. */
    private final Map<String, int[][]> lastRoute = new ConcurrentHashMap<>();

    /** A place of a request: its position, or null when its kind is -1 (none). */
    private static int[] readPlace(DataInputStream in) throws IOException {
        byte kind = in.readByte();
        int[] position = {in.readInt(), in.readInt()};
        in.readUTF();
        in.readUTF();
        // a point of interest (13) or a place with server data (15) has its texts after it
        if (kind == 13) in.readInt();
        for (int n = (kind == 13 || kind == 15) ? 5 : 0; n > 0; n--) in.readUTF();
        for (int n = (kind == 15) ? 2 * in.readShort() : 0; n > 0; n--) in.readUTF();
        return kind == -1 ? null : position;
    }

    /** The gazetteer: latitude, longitude, name, address and region (may be empty) of each line. */
    private List<String[]> places() throws IOException {
        List<String[]> list = new ArrayList<>();
        for (String line : Files.readAllLines(new File(data, "places.txt").toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\|");
            String[] position = parts[0].trim().split("\\s+");
            list.add(new String[] {position[0], position[1], parts[1].trim(), parts[2].trim(),
                parts.length > 3 ? parts[3].trim() : ""});
        }
        return list;
    }

    private void savedPlaces(String user, DataInputStream in, DataOutputStream out) throws IOException {
        in.readByte();
        int mode = in.readByte();
        in.readInt();
        in.readByte();
        in.readByte();
        in.readInt();
        long[] timestamps = new long[in.readShort()];
        for (int i = 0; i < timestamps.length; i++) timestamps[i] = in.readLong();
        Map<Long, byte[]> held = saved.computeIfAbsent(user, u -> new LinkedHashMap<>());
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(mode);
        d.writeByte(0);
        if (mode == 1) {
            for (long t : timestamps) held.remove(t);
            d.writeShort(0);
        } else {
            List<Long> stored = new ArrayList<>();
            for (int list = 0; list < 2; list++) {
                for (int n = in.readShort(); n > 0; n--) {
                    long id = in.readLong();
                    if (id <= 0 || list == 0) id = Math.max(System.currentTimeMillis(), lastId + 1);
                    lastId = Math.max(lastId, id);
                    held.put(id, placeBody(in));
                    stored.add(id);
                }
            }
            d.writeShort(stored.size());
            for (long id : stored) {
                d.writeLong(id);
                writePlace(d, id, held.get(id));
            }
        }
        reply(out, 16, b.toByteArray());
        b.reset();
        d.writeShort(1);
        d.writeByte(1);
        d.writeInt(1);
        d.writeShort(held.size());
        for (Map.Entry<Long, byte[]> e : held.entrySet()) writePlace(d, e.getKey(), e.getValue());
        reply(out, 15, b.toByteArray());
    }

    /** A saved place as the client writes it, from its title on: three texts and the place. */
    private static byte[] placeBody(DataInputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        for (int i = 0; i < 3; i++) d.writeUTF(in.readUTF());
        int kind = in.readByte();
        d.writeByte(kind);
        d.writeByte(in.readByte());
        d.writeInt(in.readInt());
        d.writeInt(in.readInt());
        d.writeUTF(in.readUTF());
        d.writeUTF(in.readUTF());
        if (kind == 13) d.writeInt(in.readInt());
        if (kind == 13 || kind == 15) {
            for (int i = 0; i < 5; i++) d.writeUTF(in.readUTF());
        }
        if (kind == 15) {
            int n = in.readShort();
            d.writeShort(n);
            for (int i = 0; i < 2 * n; i++) d.writeUTF(in.readUTF());
        }
        return b.toByteArray();
    }

    /** A saved place as the client reads it: its id as timestamp, then the rest as it came. */
    private static void writePlace(DataOutputStream d, long id, byte[] body) throws IOException {
        d.writeLong(id);
        d.write(body);
    }

    /** When each account's session began. */
    public final java.util.Map<String, Long> sessionStarts = new java.util.concurrent.ConcurrentHashMap<>();

    /** Whether a route request (read without consuming it) is still marked valid past the expiry. */
    private boolean expired(String user, DataInputStream in) throws IOException {
        in.mark(64);
        in.skipBytes(14);
        boolean valid = in.readBoolean();
        in.reset();
        long expiry = Long.parseLong(startProperty("expirySeconds").replace(",", "")) * 1000;
        long started = sessionStarts.getOrDefault(user, 0L);
        if (!valid) sessionStarts.put(user, System.currentTimeMillis());
        return valid && System.currentTimeMillis() - started > expiry;
    }

    /** Received statistics, one line each: account, slot, language, label, detail and values. */
    public final List<String> statistics = new java.util.concurrent.CopyOnWriteArrayList<>();

    private void statistics(String user, DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder(user + " slot " + in.readInt() + " " + in.readUTF() + " " + in.readUTF() + " "
                + in.readUTF());
        for (int n = in.readShort(); n > 0; n--) line.append(" " + in.readInt() + "=" + in.readInt());
        statistics.add(line.toString());
        System.out.println("statistics: " + line);
    }

    private String startProperty(String key) throws IOException {
        Properties p = new Properties();
        try (InputStream f = new FileInputStream(new File(data, "session.properties"))) {
            p.load(f);
        }
        return "," + p.getProperty(key, "").replace(" ", "") + ",";
    }

    private void services(DataInputStream in, int flags, DataOutputStream out) throws IOException {
        String name = in.readUTF();
        java.util.Map<String, Object> values = new java.util.HashMap<>();
        for (int n = in.readShort(); n > 0; n--) {
            String key = in.readUTF();
            int type = in.readByte();
            if (type == 1) {
                values.put(key, in.readBoolean());
            } else if (type == 5) {
                int kind = in.readByte();
                double[] at = {in.readInt() / 1e6, in.readInt() / 1e6};
                in.readUTF();
                String address = in.readUTF();
                if (kind == 13) in.readInt();
                for (int i = (kind == 13 || kind == 15) ? 5 : 0; i > 0; i--) in.readUTF();
                for (int i = (kind == 15) ? 2 * in.readShort() : 0; i > 0; i--) in.readUTF();
                if (at[0] == 0 && at[1] == 0) at = locate(address);
                if (at != null) values.put(key, at);
            } else {
                values.put(key, in.readUTF());
            }
        }
        services(name, flags, values, out);
    }

    private void services(String name, int flags, java.util.Map<String, Object> values, DataOutputStream out) throws IOException {
        String doc = new String(Files.readAllBytes(new File(data, "services.xml").toPath()), StandardCharsets.UTF_8);
        int screen = doc.indexOf("<screen id=\"" + name + "\"");
        String tag = screen < 0 ? "" : doc.substring(screen, doc.indexOf('>', screen));
        int confirm = tag.indexOf("confirm=\"");
        if (confirm >= 0 && (flags & 1) == 0) {
            error(out, -61, tag.substring(confirm + 9, tag.indexOf('"', confirm + 9)));
            return;
        }
        double[] at = (double[]) values.get("location");
        String query = ((String) values.getOrDefault("query", "")).trim().toLowerCase();
        double radius = Double.parseDouble((String) values.getOrDefault("radius", "0"));
        boolean miles = Boolean.TRUE.equals(values.get("units"));
        List<Object[]> found = new ArrayList<>();
        for (String[] place : places()) {
            double km = (at == null) ? -1 : distance(at, Double.parseDouble(place[0]), Double.parseDouble(place[1]));
            if (place[2].toLowerCase().contains(query) && (km < 0 || radius <= 0 || km <= radius)) found.add(new Object[] {place, km});
        }
        if ("name".equals(values.get("sort"))) {
            found.sort((a, b) -> ((String[]) a[0])[2].compareTo(((String[]) b[0])[2]));
        } else {
            found.sort((a, b) -> Double.compare((Double) a[1], (Double) b[1]));
        }
        String heading = found.size() + " places" + ((at != null && radius > 0) ? " within " + values.get("radius") + " km" : "");
        reply(out, 8, doc.replace("${heading}", heading).getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        for (Object[] f : found) {
            String[] place = (String[]) f[0];
            double km = (Double) f[1];
            String text = place[2];
            if (Boolean.TRUE.equals(values.get("addresses"))) text += ", " + place[3];
            if (km >= 0) text += String.format(" (%.1f %s)", miles ? km / 1.609344 : km, miles ? "mi" : "km");
            b.reset();
            d.writeUTF("places");
            d.writeByte(15);
            d.writeInt((int) Math.round(Double.parseDouble(place[0]) * 1e6));
            d.writeInt((int) Math.round(Double.parseDouble(place[1]) * 1e6));
            d.writeUTF(place[2]);
            d.writeUTF(place[3]);
            for (String s : new String[] {place[2], "", place[3], "", ""}) d.writeUTF(s);
            d.writeShort(2);
            d.writeUTF("name");
            d.writeUTF(text);
            d.writeUTF("image");
            d.writeUTF("/i/general/poi.png");
            reply(out, 11, b.toByteArray());
        }
    }

    /** The position of the first place of the gazetteer whose address has no word the address lacks, or null. */
    private double[] locate(String address) throws IOException {
        List<String> words = java.util.Arrays.asList(address.toLowerCase().split("[\\s,]+"));
        for (String[] place : places()) {
            if (!address.trim().isEmpty() && words.containsAll(java.util.Arrays.asList(place[3].toLowerCase().split("[\\s,]+")))) {
                return new double[] {Double.parseDouble(place[0]), Double.parseDouble(place[1])};
            }
        }
        return null;
    }

    /** Kilometres between a position and a place. */
    private static double distance(double[] at, double lat, double lon) {
        double dLat = Math.toRadians(lat - at[0]);
        double dLon = Math.toRadians(lon - at[1]) * Math.cos(Math.toRadians(at[0]));
        return 6371 * Math.sqrt(dLat * dLat + dLon * dLon);
    }

    private static void reply(DataOutputStream out, int code, byte[] bytes) throws IOException {
        out.writeByte(code);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static void error(DataOutputStream out, int code, String text) throws IOException {
        reply(out, code, text.getBytes(StandardCharsets.UTF_8));
    }
}

// Stand-in for the rail servers that the app calls and that can't be reached here:
// enquiry.indianrail.gov.in (station list, running status, main page), erail.in (trains between
// stations) and railenquiry.in (train route, PNR status). Every reply is computed from the request
// and the timetable and bookings in stubs/rail-data.txt. It listens on 127.0.0.1, port 443 (TLS,
// with the self-signed certificate that build/android.sh writes to target/stub.p12) and port 80;
// stubs/hosts points the three names at it. Surefire starts it as a JUnit run listener, so it lives
// as long as the test JVM. The path prefix served under /mntes/ is the system property
// stub.mntes.prefix (default "q"); any other prefix gets 404.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Loads the timetable and bookings into static maps once, then serves every path on both ports
 * through handle, which hands each known path to one text builder; after start the maps are only
 * read.
 */
public class RailStandIn extends RunListener {

    /**
     * One timetable row; arr and dep hold HH:mm or, when they lack a colon, a marker that is
     * printed as is; day counts from 1 on the first stop's departure date.
     */
    static class Stop {
        String code, name, arr, dep, platform;
        int day, distance;
    }

    /**
     * days is seven 0/1 flags, Monday to Sunday, for the first stop; delay in minutes is added to
     * every scheduled time; stops keep file order, which all builders treat as route order.
     */
    static class Train {
        String number, name, type, days, classes;
        int delay;
        List<Stop> stops = new ArrayList<>();
    }

    /**
     * Insertion order is file order, so trainsBetween lists trains as they appear in the data.
     */
    static final Map<String, Train> trains = new LinkedHashMap<>();
    /**
     * Keyed by PNR and holding the whole split line, so b[0] is the literal tag and data starts at
     * b[1].
     */
    static final Map<String, String[]> bookings = new HashMap<>();
    /**
     * Parses jDate from requests and prints doj in PNR replies, with English month abbreviations.
     */
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("HH:mm dd-MMM", Locale.ENGLISH);
    /**
     * Read and set only inside the synchronized start, so a second call returns early instead of
     * binding the ports again.
     */
    static boolean started;

    @Override
    public void testRunStarted(Description description) throws Exception {
        // Runs once before any test, so the servers are up before the first request.
        start();
    }

    static synchronized void start() throws Exception {
        if (started) return;
        Train train = null;
        // Both relative paths here resolve against the JVM's working directory.
        for (String line : Files.readAllLines(Paths.get("stubs/rail-data.txt"))) {
            // Fields are read by fixed index, and split drops trailing empty strings, so a line
            // shorter than its kind needs, or ending in an empty field, throws and stops the load.
            String[] f = line.split("\\|");
            // Lines with any other first field, blank ones included, are skipped.
            if (f[0].equals("train")) {
                train = new Train();
                train.number = f[1]; train.name = f[2]; train.type = f[3];
                train.days = f[4]; train.classes = f[5]; train.delay = Integer.parseInt(f[6]);
                trains.put(train.number, train);
            } else if (f[0].equals("stop")) {
                Stop s = new Stop();
                s.code = f[1]; s.name = f[2]; s.arr = f[3]; s.dep = f[4];
                s.day = Integer.parseInt(f[5]); s.distance = Integer.parseInt(f[6]); s.platform = f[7];
                // A stop attaches to the latest train line, so each train's stops must follow it
                // in the file.
                train.stops.add(s);
            } else if (f[0].equals("pnr")) {
                bookings.put(f[1], f);
            }
        }
        // The same password opens the store and its private key.
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/stub.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and random source select the defaults; the server presents the
        // store's key.
        ssl.init(kmf.getKeyManagers(), null, null);
        InetAddress local = InetAddress.getLoopbackAddress();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 0);
        // HttpsServer is an HttpServer, so both share one handler and every path answers alike on
        // either port.
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", RailStandIn::handle);
            server.start();
        }
        // Set only after both servers start; if a bind throws, the exception reaches the caller
        // and this stays false.
        started = true;
    }

    /**
     * Query and form body are merged, body values replacing query values on equal keys; paths
     * match exactly, so anything else gets 404.
     */
    static void handle(HttpExchange ex) {
        try {
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            q.putAll(params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String path = ex.getRequestURI().getPath();
            String body = null;
            // The link carries the current prefix, so a client following it reaches the served
            // running-status path.
            if (path.equals("/mntes/")) {
                body = "<html><body><a href=\"" + prefix() + "?opt=MainMenu&subOpt=lang&lang=hi\">Hindi</a></body></html>";
            } else if (path.equals("/mntes/" + prefix())) {
                // Any other subOpt, or none, gets running status.
                body = "FindStationList".equals(q.get("subOpt")) ? stationList(q) : runningStatus(q);
            } else if (path.equals("/rail/getTrains.aspx")) {
                body = trainsBetween(q.get("Station_From"), q.get("Station_To"));
            } else if (path.equals("/enquiry/route.php")) {
                // An unknown trainno gives null, which route answers with its not-found JSON; pnr
                // does the same for unknown PNRs.
                body = route(trains.get(q.get("trainno")));
            } else if (path.equals("/enquiry/pnr.php")) {
                body = pnr(bookings.get(q.get("pnrno")));
            }
            // Only unmatched paths give 404; builders report bad input as a 200 page.
            byte[] out = (body == null ? "Not Found" : body).getBytes(StandardCharsets.UTF_8);
            // Length is in bytes, so multi-byte UTF-8 names are counted right.
            ex.sendResponseHeaders(body == null ? 404 : 200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            // Any exception, such as a missing or malformed jDate, closes the exchange with no
            // response sent.
            e.printStackTrace();
            ex.close();
        }
    }

    static String prefix() {
        // Read on each request, so changing the property takes effect at once.
        return System.getProperty("stub.mntes.prefix", "q");
    }

    /**
     * Pairs without '=' are dropped, only values are decoded, and a repeated key keeps its last
     * value: "a=1&b=x%20y&c" gives a=1 and b="x y"; null or empty input gives an empty map.
     */
    static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null) return m;
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) m.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Days the train is at a stop: its start days moved on by the stop's day number. */
    static String daysAt(Train t, Stop s) {
        String flags = flags(t, s);
        if (flags.equals("1111111")) return "Daily";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (flags.charAt(i) == '1') {
                // DayOfWeek.of(1) is Monday, matching flag index 0; an all-zero flag string yields
                // an empty string.
                sb.append(sb.length() > 0 ? " " : "").append(DayOfWeek.of(i + 1).getDisplayName(TextStyle.SHORT, Locale.ENGLISH));
            }
        }
        return sb.toString();
    }

    /** The train's Mon..Sun flags at a stop, moved on by the stop's day number. */
    static String flags(Train t, Stop s) {
        StringBuilder sb = new StringBuilder();
        // Flag i takes the start-day flag from (day-1) places earlier, wrapping: days "1000001" at
        // a day-2 stop gives "1100000", since a Sunday start reaches it on Monday and a Monday
        // start on Tuesday.
        for (int i = 0; i < 7; i++) sb.append(t.days.charAt(Math.floorMod(i - (s.day - 1), 7)));
        return sb.toString();
    }

    static String stationList(Map<String, String> q) {
        Train t = trains.get(q.get("trainNo"));
        if (t == null) return "<html><body><div class=\"errorTextL11\">Invalid Train No</div></body></html>";
        StringBuilder sb = new StringBuilder("<html><body><select id=\"jStation\"><option value=\"\">Select Station</option>");
        for (Stop s : t.stops) {
            // Each value is the code plus "#false"; runningStatus cuts at '#' to get the code
            // back.
            sb.append("<option value=\"").append(s.code).append("#false\" title=\"").append(daysAt(t, s)).append("\">")
                    .append(s.name).append("</option>");
        }
        return sb.append("</select></body></html>").toString();
    }

    static LocalDateTime at(LocalDate start, Stop s, String hhmm) {
        // Day 1 is the start date itself: day 3 at 05:10 gives 05:10 two days after start; hhmm
        // must be HH:mm, or parse throws.
        return start.plusDays(s.day - 1).atTime(LocalTime.parse(hhmm));
    }

    static String runningStatus(Map<String, String> q) {
        Train t = trains.get(q.get("trainNo"));
        // A missing jStation becomes "", which matches no stop; "ABC#false" becomes "ABC".
        String code = q.getOrDefault("jStation", "").split("#")[0];
        // Only the first stop with that code is found if a code repeats.
        Stop stop = t == null ? null : t.stops.stream().filter(s -> s.code.equals(code)).findFirst().orElse(null);
        if (stop == null) return "<html><body>Invalid Train No</body></html>";
        LocalDate date = LocalDate.parse(q.get("jDate"), DATE);
        // jDate is the date at the chosen station, so start is moved back by its day number: a
        // day-3 stop with jDate Friday means the train left Wednesday.
        LocalDate start = date.minusDays(stop.day - 1);
        // Output follows the real clock, so the same request changes as time passes.
        LocalDateTime now = LocalDateTime.now();
        String last = "Yet to start from " + t.stops.get(0).name;
        for (Stop s : t.stops) {
            // Uses departure where it is a time, else arrival; a stop with neither as HH:mm makes
            // parse throw.
            String time = s.dep.contains(":") ? s.dep : s.arr;
            LocalDateTime passed = at(start, s, time).plusMinutes(t.delay);
            // Later stops overwrite earlier ones, so the last stop whose delayed time is not after
            // now wins; a time equal to now counts as passed.
            if (!passed.isAfter(now)) {
                last = (s.dep.contains(":") ? "Departed from " : "Arrived at ") + s.name + " at " + passed.format(SHOWN);
            }
        }
        StringBuilder sb = new StringBuilder("<html><body><table id=\"ResTab\"><tr><th colspan=\"2\">Running Status</th></tr>");
        row(sb, "Train Name", t.number + " " + t.name);
        row(sb, "Journey Station", stop.name);
        row(sb, "Journey Date", q.get("jDate"));
        timeRows(sb, "Arrival", start, stop, stop.arr, t.delay, now);
        timeRows(sb, "Departure", start, stop, stop.dep, t.delay, now);
        row(sb, "Exp. Platform No.", stop.platform);
        row(sb, "Last Location", last);
        return sb.append("</table></body></html>").toString();
    }

    /**
     * A marker instead of a time fills all three rows unchanged; otherwise the row reads Actual
     * once the delayed time is not after now.
     */
    static void timeRows(StringBuilder sb, String what, LocalDate start, Stop s, String hhmm, int delay, LocalDateTime now) {
        if (!hhmm.contains(":")) {
            row(sb, "Scheduled " + what, hhmm);
            row(sb, "Expected " + what, hhmm);
            row(sb, "Delay " + what, hhmm);
            return;
        }
        LocalDateTime scheduled = at(start, s, hhmm);
        LocalDateTime expected = scheduled.plusMinutes(delay);
        row(sb, "Scheduled " + what, scheduled.format(SHOWN));
        row(sb, (expected.isAfter(now) ? "Expected " : "Actual ") + what, expected.format(SHOWN));
        // 75 minutes prints "Delayed by 01:15"; zero or negative delay prints "On Time", though
        // negative still moves times earlier.
        row(sb, "Delay " + what, delay > 0 ? String.format("Delayed by %02d:%02d", delay / 60, delay % 60) : "On Time");
    }

    static void row(StringBuilder sb, String label, String value) {
        // Label and value go in unescaped, as written in the data.
        sb.append("<tr><td>").append(label).append("</td><td>").append(value).append("</td></tr>");
    }

    static int minutes(Stop s, String hhmm) {
        LocalTime time = LocalTime.parse(hhmm);
        // Minutes from midnight of the start day: day 2 at 01:30 gives 1440 + 90 = 1530.
        return (s.day - 1) * 1440 + time.getHour() * 60 + time.getMinute();
    }

    static String trainsBetween(String from, String to) {
        Map<String, String> names = new HashMap<>();
        // Names come from every stop of every train; a code seen twice keeps the later train's
        // name.
        for (Train t : trains.values()) for (Stop s : t.stops) names.put(s.code, s.name);
        for (String code : new String[]{from, to}) {
            // A null or unknown code prints "null" or that code in the message.
            if (!names.containsKey(code)) return "~~~~~~~~" + code + " station not found~~";
        }
        // Header fields are separated by '~'; each matching train then follows after '^' as 33
        // '~'-joined fields.
        StringBuilder sb = new StringBuilder("~" + from + "~" + names.get(from) + "~" + to + "~" + names.get(to) + "~");
        int found = 0;
        for (Train t : trains.values()) {
            Stop a = null, b = null;
            for (Stop s : t.stops) {
                // The boarding stop is set before the destination may match, so only trains
                // running from→to are kept; from equal to to never matches.
                if (s.code.equals(from)) a = s;
                else if (s.code.equals(to) && a != null) b = s;
            }
            if (b == null) continue;
            String[] f = new String[33];
            java.util.Arrays.fill(f, "");
            Stop src = t.stops.get(0), dst = t.stops.get(t.stops.size() - 1);
            // Departure 22:15 on day 1 (1335) and arrival 06:05 on day 2 (1805) give 470, printed
            // "07.50"; both times must be HH:mm.
            int travel = minutes(b, b.arr) - minutes(a, a.dep);
            f[0] = t.number; f[1] = t.name; f[2] = src.name; f[3] = src.code; f[4] = dst.name; f[5] = dst.code;
            f[6] = a.name; f[7] = a.code; f[8] = b.name; f[9] = b.code;
            f[10] = a.dep.replace(':', '.'); f[11] = b.arr.replace(':', '.');
            f[12] = String.format("%02d.%02d", travel / 60, travel % 60);
            // f[13] is the flags shifted to the boarding stop; the indices never set stay empty
            // strings.
            f[13] = flags(t, a); f[21] = t.classes; f[32] = t.type;
            sb.append("^").append(String.join("~", f));
            found++;
        }
        return found == 0 ? "~~~~~~~~No direct trains found~~" : sb.toString();
    }

    static String route(Train t) {
        // Returned with status 200, like a found train.
        if (t == null) return "{\"trainno\":null,\"message\":\"Train not found\"}";
        StringBuilder sb = new StringBuilder();
        Stop src = t.stops.get(0), dst = t.stops.get(t.stops.size() - 1);
        sb.append("{\"trainno\":\"").append(t.number).append("\",\"trainname\":\"").append(t.name)
                .append("\",\"fromname\":\"").append(src.name).append("\",\"fromcode\":\"").append(src.code)
                .append("\",\"toname\":\"").append(dst.name).append("\",\"tocode\":\"").append(dst.code)
                .append("\",\"traininfo\":{\"traintype\":\"").append(t.type).append("\"");
        String[] days = {"mon", "tue", "wed", "thr", "fri", "sat", "sun"};
        // One quoted digit per day, taken from t.days in Monday-to-Sunday order.
        for (int i = 0; i < 7; i++) sb.append(",\"").append(days[i]).append("\":\"").append(t.days.charAt(i)).append("\"");
        sb.append("},\"stations\":[");
        for (Stop s : t.stops) {
            // Identity with the first stop decides the comma, so every later stop gets one.
            sb.append(s == src ? "" : ",").append("{\"stcode\":\"").append(s.code).append("\",\"stname\":\"").append(s.name)
                    .append("\",\"arrival\":\"").append(s.arr).append("\",\"departure\":\"").append(s.dep)
                    .append("\",\"dayno\":").append(s.day).append(",\"distance\":").append(s.distance).append("}");
        }
        return sb.append("]}").toString();
    }

    /** A booking: pnr|number|train|from|to|days from today|class|chart|booking>current;... */
    static String pnr(String[] b) {
        if (b == null) return "{\"error\":\"Invalid PNR No\"}";
        // A PNR naming a train absent from the data leaves t null and throws in handle.
        Train t = trains.get(b[2]);
        StringBuilder sb = new StringBuilder();
        sb.append("{\"pnr\":\"").append(b[1]).append("\",\"trainno\":\"").append(t.number).append("\",\"trainname\":\"").append(t.name)
                .append("\",\"doj\":\"").append(LocalDate.now().plusDays(Integer.parseInt(b[5])).format(DATE))
                .append("\",\"fromcode\":\"").append(b[3]).append("\",\"tocode\":\"").append(b[4])
                .append("\",\"class\":\"").append(b[6]).append("\",\"chart\":\"").append(b[7]).append("\",\"passengers\":[");
        String[] passengers = b[8].split(";");
        for (int i = 0; i < passengers.length; i++) {
            // Each passenger entry must hold '>' or p[1] throws; split drops trailing empty
            // entries after ';'.
            String[] p = passengers[i].split(">");
            sb.append(i == 0 ? "" : ",").append("{\"booking\":\"").append(p[0]).append("\",\"current\":\"").append(p[1]).append("\"}");
        }
        return sb.append("]}").toString();
    }
}

// Stand-in for the public services the app calls by fixed https URLs: Open-Meteo weather,
// Nager.Date public holidays and icanhazdadjoke. One HttpsServer on 127.0.0.1:443 answers for all
// three by Host header; the test JVM reaches it through -Djdk.net.hosts.file=stubs/hosts and
// trusts it through -Djavax.net.ssl.trustStore (stores made by stubs/make-cert.sh).
// System properties: stubs.keystore (PKCS12, required), stubs.keystore.password (default
// "changeit"), stubs.data (default "stubs/data").
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.*;
import java.util.*;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.time.temporal.TemporalAdjusters.firstInMonth;
import static java.time.temporal.TemporalAdjusters.lastInMonth;

public final class PublicServices {
    private static PublicServices running;

    private final Path dataDir = Path.of(System.getProperty("stubs.data", "stubs/data"));
    private final SecureRandom random = new SecureRandom();

    /** Starts the services once per JVM; later calls return the running instance. */
    public static synchronized PublicServices start() throws Exception {
        if (running != null) return running;
        String password = System.getProperty("stubs.keystore.password", "changeit");
        String storePath = System.getProperty("stubs.keystore");
        if (storePath == null) throw new IllegalStateException("System property stubs.keystore is not set");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(storePath))) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server;
        try {
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        } catch (BindException e) {
            // Another test JVM already serves port 443; its replies are the same.
            System.err.println("PublicServices: 127.0.0.1:443 is already bound, using that server");
            return running = new PublicServices();
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(SignageServer::daemon));
        running = new PublicServices();
        server.createContext("/", running::handle);
        server.start();
        return running;
    }

    /** Usage: java -Dstubs.keystore=... stubs.PublicServices (stays up until killed). */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Public services stand-in on https://127.0.0.1:443");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            if (!ex.getRequestMethod().equals("GET")) {
                SignageServer.sendError(ex, 405, "Method not allowed");
            } else if (host.equals("api.open-meteo.com") && path.equals("/v1/forecast")) {
                weather(ex, query(ex.getRequestURI().getRawQuery()));
            } else if (host.equals("date.nager.at") && path.startsWith("/api/v3/publicholidays/")) {
                holidays(ex, path.substring("/api/v3/publicholidays/".length()).split("/"));
            } else if (host.equals("icanhazdadjoke.com") && path.equals("/")) {
                joke(ex);
            } else {
                SignageServer.sendError(ex, 404, "Not found");
            }
        } catch (Exception e) {
            SignageServer.sendError(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    // ---- Open-Meteo: the requested current values of the nearest place in weather.json ----

    private void weather(HttpExchange ex, Map<String, String> q) throws IOException {
        double lat, lon;
        try {
            lat = Double.parseDouble(q.get("latitude"));
            lon = Double.parseDouble(q.get("longitude"));
        } catch (RuntimeException e) {
            SignageServer.send(ex, 400, "application/json", "{\"error\":true,\"reason\":\"latitude and longitude are required\"}");
            return;
        }
        Map<?, ?> best = null;
        double bestDistance = Double.MAX_VALUE;
        // Open-Meteo computes values for the exact requested point, but this stub returns the
        // stored values and coordinates of whichever place in weather.json lies nearest.
        for (Object o : Json.parseObject(Files.readString(dataDir.resolve("weather.json"))).values()) {
            Map<?, ?> place = (Map<?, ?>) o;
            double dLat = ((Number) place.get("latitude")).doubleValue() - lat;
            double dLon = (((Number) place.get("longitude")).doubleValue() - lon) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLon * dLon < bestDistance) {
                bestDistance = dLat * dLat + dLon * dLon;
                best = place;
            }
        }
        // If ZoneId rejects the timezone, handle answers 500 here, whereas Open-Meteo answers 400
        // with a JSON error object.
        ZoneId zone = q.containsKey("timezone") ? ZoneId.of(q.get("timezone")) : ZoneId.of("GMT");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("latitude", best.get("latitude"));
        reply.put("longitude", best.get("longitude"));
        reply.put("timezone", zone.getId());
        if (q.containsKey("current")) {
            ZonedDateTime now = ZonedDateTime.now(zone);
            Map<String, Object> current = new LinkedHashMap<>();
            current.put("time", now.toLocalDate() + "T" + String.format("%02d:%02d", now.getHour(), now.getMinute() / 15 * 15));
            current.put("interval", 900);
            Map<?, ?> values = (Map<?, ?>) best.get("current");
            for (String name : q.get("current").split(",")) {
                // Unknown variable names are dropped silently here, whereas Open-Meteo rejects the
                // request with a 400 error object.
                if (values.containsKey(name)) current.put(name, values.get(name));
            }
            // The reply lacks fields that Open-Meteo also sends, such as current_units,
            // utc_offset_seconds and generationtime_ms.
            reply.put("current", current);
        }
        SignageServer.send(ex, 200, "application/json", Json.write(reply));
    }

    // ---- Nager.Date: England and Wales bank holidays of the year ----

    private static void holidays(HttpExchange ex, String[] parts) throws IOException {
        // Nager.Date serves holidays for many countries, but this stub knows only GB and answers
        // 404 for any other code.
        if (parts.length != 2 || !parts[0].matches("\\d{4}") || !parts[1].equalsIgnoreCase("GB")) {
            SignageServer.sendError(ex, 404, "Only GB holidays of a 4-digit year are known here");
        } else {
            SignageServer.send(ex, 200, "application/json", Json.write(bankHolidays(Integer.parseInt(parts[0]))));
        }
    }

    /**
     * Only the England and Wales days computed by rule are listed, so the Scottish and Northern
     * Irish holidays that Nager.Date includes for GB never appear.
     */
    static List<Map<String, Object>> bankHolidays(int year) {
        LocalDate easter = easterSunday(year);
        LocalDate may = LocalDate.of(year, 5, 1);
        // name, nominal date, moved to the next free weekday when it falls on a weekend
        Object[][] days = {
            {"New Year's Day", LocalDate.of(year, 1, 1), true},
            {"Good Friday", easter.minusDays(2), false},
            {"Easter Monday", easter.plusDays(1), false},
            {"Early May Bank Holiday", may.with(firstInMonth(DayOfWeek.MONDAY)), false},
            {"Spring Bank Holiday", may.with(lastInMonth(DayOfWeek.MONDAY)), false},
            {"Summer Bank Holiday", LocalDate.of(year, 8, 1).with(lastInMonth(DayOfWeek.MONDAY)), false},
            {"Christmas Day", LocalDate.of(year, 12, 25), true},
            {"Boxing Day", LocalDate.of(year, 12, 26), true},
        };
        // Days on a weekday keep their date first, so a substitute never takes another's day
        // (Christmas on a Sunday: Boxing Day stays Monday 26th, Christmas moves to Tuesday 27th).
        Set<LocalDate> taken = new HashSet<>();
        for (Object[] d : days) if (!isWeekend((LocalDate) d[1])) taken.add((LocalDate) d[1]);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object[] d : days) {
            LocalDate date = (LocalDate) d[1];
            if (isWeekend(date) && (Boolean) d[2]) {
                while (isWeekend(date) || taken.contains(date)) date = date.plusDays(1);
                taken.add(date);
            }
            Map<String, Object> h = new LinkedHashMap<>();
            h.put("date", date.toString());
            h.put("localName", d[0]);
            h.put("name", d[0]);
            h.put("countryCode", "GB");
            h.put("fixed", false);
            h.put("global", false);
            h.put("counties", List.of("GB-ENG", "GB-WLS"));
            h.put("types", List.of("Public"));
            list.add(h);
        }
        list.sort(Comparator.comparing(h -> (String) h.get("date")));
        return list;
    }

    private static boolean isWeekend(LocalDate d) {
        return d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY;
    }

    /** Gregorian Easter Sunday (anonymous Gregorian computus). */
    static LocalDate easterSunday(int y) {
        int a = y % 19, b = y / 100, c = y % 100, d = b / 4, e = b % 4;
        int f = (b + 8) / 25, g = (b - f + 1) / 3, h = (19 * a + b - d - g + 15) % 30;
        int i = c / 4, k = c % 4, l = (32 + 2 * e + 2 * i - h - k) % 7;
        int m = (a + 11 * h + 22 * l) / 451;
        int month = (h + l - 7 * m + 114) / 31, day = (h + l - 7 * m + 114) % 31 + 1;
        return LocalDate.of(y, month, day);
    }

    // ---- icanhazdadjoke: a random line of jokes.txt (JSON whatever the Accept header) ----

    private void joke(HttpExchange ex) throws IOException {
        List<String> jokes = Files.readAllLines(dataDir.resolve("jokes.txt")).stream()
                .map(String::trim).filter(s -> !s.isEmpty()).toList();
        String joke = jokes.get(random.nextInt(jokes.size()));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("id", SignageServer.hex(SignageServer.sha256().digest(joke.getBytes(StandardCharsets.UTF_8))).substring(0, 11));
        reply.put("joke", joke);
        reply.put("status", 200);
        SignageServer.send(ex, 200, "application/json", Json.write(reply));
    }
}

/*
 * STAND-IN for the maker's listings service, which can't be had here. A small working replacement:
 * it answers the app's form POSTs with the JSON that the app parses, computed from the request over
 * stubs/listings-data.txt (providers, channels and a repeating week of programmes), and answers
 * the image URLs with stubs/placeholder.png. It reads the app's token with the private half of the
 * key pair whose public half is src/main/res/raw/rsa_public_key, and answers
 * {"success":false,"code":403} when the token can't be read or its time is far from this clock.
 *
 * Start it from the project's root: java stubs/server/listings/ListingsServer.java [port]
 * (8077 by default, where ApiEndpoints points unless the setting "listings.url" says otherwise).
 */
package listings;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

public class ListingsServer {

    static final ZoneId ZONE = ZoneId.of("Europe/London");
    // A token's time may differ from this clock by ten minutes at most.
    static final long TOKEN_SKEW = 600;

    final List<String[]> providers = new ArrayList<>();
    final Map<String, Integer> lineupVersions = new HashMap<>();
    final List<String[]> channels = new ArrayList<>();
    final List<String[]> programmes = new ArrayList<>();
    final PrivateKey key;
    final byte[] image;
    HttpServer server;

    public ListingsServer(Path stubs) throws Exception {
        for (String line : Files.readAllLines(stubs.resolve("listings-data.txt"))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "provider": providers.add(f); lineupVersions.put(f[1], Integer.parseInt(f[3])); break;
                case "channel": channels.add(f); break;
                case "program": programmes.add(f); break;
                default: throw new IllegalArgumentException(line);
            }
        }
        key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Files.readAllBytes(stubs.resolve("rsa_private_key.der"))));
        image = Files.readAllBytes(stubs.resolve("placeholder.png"));
    }

    public ListingsServer start(int port) throws IOException {
        // Bound to loopback only, so just this machine can reach it, unlike the maker's service,
        // which the app reaches over the network.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json";
        int status = 200;
        if (path.startsWith("/images/")) {
            body = image;
            type = "image/png";
        } else {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Object answer;
            if (!tokenValid(form.get("token"))) {
                answer = map("success", false, "code", 403);
            } else {
                answer = answer(path, form);
            }
            if (answer == null) {
                status = 404;
                answer = map("success", false, "code", 404);
            }
            body = json(answer).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    Object answer(String path, Map<String, String> form) {
        switch (path) {
            case "/providers": return providers(null);
            // A search needs its text.
            case "/lineups": return form.containsKey("key") ? providers(form.get("key")) : map("success", false);
            case "/channels": return lineup(form.get("providerId"));
            case "/listings": return listings(form);
            case "/search": return search(form);
            case "/guide": return guide(form);
            case "/reminders": return reminders(form);
            default: return null;
        }
    }

    boolean tokenValid(String token) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            String text = new String(cipher.doFinal(Base64.getMimeDecoder().decode(token)), StandardCharsets.UTF_8);
            long time = Long.parseLong(text.substring(text.lastIndexOf('-') + 1));
            return Math.abs(now() - time) <= TOKEN_SKEW;
        } catch (Exception e) {
            return false;
        }
    }

    // The popular providers (key null), or those whose name holds the key; "header" rows head a
    // section and are kept only in the popular list.
    Map<String, Object> providers(String key) {
        List<Object> list = new ArrayList<>();
        for (String[] p : providers) {
            boolean header = p[1].equals("header");
            if (key == null ? header || p[4].equals("popular")
                    : !header && p[2].toLowerCase().contains(key.toLowerCase())) {
                list.add(map("providerId", p[1], "providerName", p[2]));
            }
        }
        return map("success", true, "lineupVersion", 0, "servicesVersion", 2, "servicesForceChange", 0,
                "providers", list);
    }

    Map<String, Object> lineup(String providerId) {
        List<Object> list = new ArrayList<>();
        for (String[] c : channels) {
            if (List.of(c[1].split(",")).contains(providerId)) {
                list.add(map("channelId", c[2], "number", Double.parseDouble(c[3]), "programId", providerId,
                        "name", c[4], "callsign", c[5], "isHD", Integer.parseInt(c[6]),
                        "sponsored", Integer.parseInt(c[8]), "popular", Integer.parseInt(c[7]),
                        "imgDir", c[9], "imgName", c[10]));
            }
        }
        return map("success", true, "lineupVersion", lineupVersions.getOrDefault(providerId, 0), "channels", list);
    }

    // The listings of each requested channel in the window from currentRequestedTime, for
    // numberNextDays days and numberNextHours hours (4 by default), that start after its MAXTIME.
    Map<String, Object> listings(Map<String, String> form) {
        long from = number(form, "currentRequestedTime", now());
        long to = from + number(form, "numberNextDays", 0) * 86400 + hours(form) * 3600;
        List<Object> list = new ArrayList<>();
        for (String[] c : channels) {
            if (!form.containsKey("CH" + c[2])) continue;
            long after = number(form, "MAXTIME_CH" + c[2], 0);
            List<Object> items = new ArrayList<>();
            long minDate = 0;
            for (Airing a : airings(c[2], from, to)) {
                if (a.start <= after) continue;
                if (minDate == 0) minDate = a.start;
                Map<String, Object> item = a.listing();
                item.put("listingDes", item.remove("description"));
                items.add(item);
            }
            list.add(map("channelId", c[2], "version", 1, "minDate", minDate, "listings", items));
        }
        return map("success", true, "UTC", now(), "maxDate", to, "lineupVersion", lineupVersion(form),
                "servicesVersion", 2, "servicesForceChange", 0, "channels", list);
    }

    // The lowest version among the providers whose lineups hold every requested channel (0 where
    // none does): the request names no provider, and a user's own lineup is among these.
    int lineupVersion(Map<String, String> form) {
        int version = Integer.MAX_VALUE;
        for (String[] p : providers) {
            boolean holdsAll = true;
            for (String[] c : channels) {
                if (form.containsKey("CH" + c[2]) && !List.of(c[1].split(",")).contains(p[1])) holdsAll = false;
            }
            if (holdsAll) version = Math.min(version, lineupVersions.get(p[1]));
        }
        return version == Integer.MAX_VALUE ? 0 : version;
    }

    static long hours(Map<String, String> form) {
        long hours = number(form, "numberNextHours", 0);
        return hours > 0 ? hours : 4;
    }

    // The week's airings on the given channels whose title holds the key, in time order.
    Map<String, Object> search(Map<String, String> form) {
        String key = form.getOrDefault("key", "").toLowerCase();
        List<Airing> found = new ArrayList<>();
        for (String[] c : channels) {
            if (key.isEmpty() || !form.getOrDefault("channelIds", "").contains("'" + c[2] + "'")) continue;
            for (Airing a : airings(c[2], now(), now() + 7 * 86400)) {
                if (a.p[6].toLowerCase().contains(key)) found.add(a);
            }
        }
        found.sort((a, b) -> Long.compare(a.start, b.start));
        List<Object> list = new ArrayList<>();
        for (Airing a : found) {
            Map<String, Object> item = a.listing();
            item.put("episodeTitle", a.episodeTitle());
            item.put("imgDir", "shows");
            item.put("imgName", a.p[5] + ".png");
            list.add(item);
        }
        return map("success", true, "programs", list);
    }

    // A programme's details: its airing at requestStartTime, the series' other airings on that
    // channel this week, the show and the episode.
    Map<String, Object> guide(Map<String, String> form) {
        String channelId = form.getOrDefault("channelId", "");
        long start = number(form, "requestStartTime", now());
        Airing main = null;
        for (Airing a : airings(channelId, start - 86400, start + 86400)) {
            if (a.programId().equals(form.get("programId")) && a.start == start) main = a;
        }
        if (main == null) return map("success", true, "listing", map("mainListings", null, "relatedListings", List.of()),
                "program", map("show", null, "episode", null), "displayImage", "no");
        List<Object> related = new ArrayList<>();
        for (Airing a : airings(channelId, now(), now() + 7 * 86400)) {
            if (a.p[5].equals(main.p[5]) && a.start != main.start) {
                related.add(map("listingsId", a.listingsId(), "channelId", channelId, "startTime", a.start,
                        "endTime", a.end, "isNew", Integer.parseInt(a.p[10]), "isLive", Integer.parseInt(a.p[11])));
            }
        }
        String[] p = main.p;
        Map<String, Object> show = map("seriesId", p[5], "seriesAutoId", Math.abs(p[5].hashCode()),
                "stitle", p[6], "sdescription", p[8], "sfollowable", p[9].equals("0") ? 0 : 1,
                "releaseYear", Integer.parseInt(p[12]), "spremiere", "Premiered " + p[12], "stype", p[9].equals("0") ? "Movie" : "Series",
                "category", p[7], "imdb", "", "imgDir", "shows", "imgName", p[5] + ".png", "genres", List.of(p[7]));
        Map<String, Object> episode = map("programId", main.programId(), "seriesId", p[5],
                "episodeTitle", main.episodeTitle(), "description", p[8], "season", main.season(),
                "episode", main.episode(), "leautoId", main.listingsId());
        return map("success", true, "listing", map("mainListings", main.listing(), "relatedListings", related),
                "program", map("show", show, "episode", episode), "displayImage", "yes");
    }

    // The week's airings of each followed series (SH<seriesId>) on its channel (CH<seriesId>).
    Map<String, Object> reminders(Map<String, String> form) {
        List<Object> groups = new ArrayList<>();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (!e.getKey().startsWith("SH")) continue;
            String seriesId = e.getValue();
            String channelId = form.getOrDefault("CH" + seriesId, "");
            List<Object> items = new ArrayList<>();
            for (Airing a : airings(channelId, now(), now() + 7 * 86400)) {
                if (a.p[5].equals(seriesId)) items.add(a.listing());
            }
            groups.add(map("seriesId", seriesId, "channelId", channelId, "listings", items));
        }
        return map("success", true, "reminders", groups);
    }

    // One airing of a programme line of the repeating week on one day.
    class Airing {
        final String[] p;
        final LocalDate day;
        final long start, end;

        Airing(String[] p, LocalDate day) {
            this.p = p;
            this.day = day;
            String[] hm = p[3].split(":");
            start = day.atTime(Integer.parseInt(hm[0]), Integer.parseInt(hm[1])).atZone(ZONE).toEpochSecond();
            end = start + Long.parseLong(p[4]) * 60;
        }

        long listingsId() {
            return day.toEpochDay() * 1000 + programmes.indexOf(p);
        }

        // A series' episodes go on week by week; a film has none.
        int season() {
            return p[9].equals("0") ? 0 : Integer.parseInt(p[9]);
        }

        int episode() {
            return season() == 0 ? 0 : (int) (day.toEpochDay() / 7 % 20) + 1;
        }

        String programId() {
            return p[5] + "-" + season() + "-" + episode() + (season() == 0 ? "-" + day : "");
        }

        String episodeTitle() {
            return season() == 0 ? "" : "Episode " + episode();
        }

        Map<String, Object> listing() {
            return map("listingsId", listingsId(), "programId", programId(), "seriesId", p[5], "channelId", p[1],
                    "title", p[6], "description", p[8], "category", p[7], "startTime", start, "endTime", end,
                    "season", season(), "episode", episode(), "isNew", Integer.parseInt(p[10]),
                    "isLive", Integer.parseInt(p[11]));
        }
    }

    // The airings of a channel that overlap [from, to], in time order.
    List<Airing> airings(String channelId, long from, long to) {
        List<Airing> list = new ArrayList<>();
        LocalDate day = java.time.Instant.ofEpochSecond(from).atZone(ZONE).toLocalDate().minusDays(1);
        for (; day.atStartOfDay(ZONE).toEpochSecond() <= to; day = day.plusDays(1)) {
            String weekday = String.valueOf(day.getDayOfWeek().getValue());
            for (String[] p : programmes) {
                if (!p[1].equals(channelId) || !(p[2].equals("*") || p[2].contains(weekday))) continue;
                Airing a = new Airing(p, day);
                if (a.end > from && a.start <= to) list.add(a);
            }
        }
        list.sort((a, b) -> Long.compare(a.start, b.start));
        return list;
    }

    static long now() {
        return java.time.Instant.now().getEpochSecond();
    }

    static long number(Map<String, String> form, String name, long otherwise) {
        try {
            return Long.parseLong(form.get(name).trim());
        } catch (Exception e) {
            return otherwise;
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    static String json(Object value) {
        if (value == null) return "null";
        if (value instanceof Number || value instanceof Boolean) return value.toString();
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(item));
            }
            return sb.append(']').toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : value.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8077;
        new ListingsServer(Path.of("stubs")).start(port);
        System.out.println("Listings stand-in listening on http://127.0.0.1:" + port + "/");
    }
}

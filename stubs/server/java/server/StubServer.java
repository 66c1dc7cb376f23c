/*
 * handle reads the query and, for a POST, the body (JSON, or multipart with its file parts
 * collected as uploads), then route picks a handler first by path prefix (images, tiles, files,
 * the APK), then by the exact path after /api/v1, then by the count of path segments for tour
 * detail, reviews, search polls and flights. Every handler returns a triple of status, content
 * type and bytes, which handle writes out, and any exception becomes a 500 whose detail is the
 * exception's simple class name. Calls depend on earlier ones through the shared maps: a login
 * needs a code requested for the same phone digits, profile and prize need a token from that
 * login, and a search poll or flights request needs a search started first, whose offers are
 * numbered in one map.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the tour agency's REST API server (everything under /api/v1/ plus /app/apk), which
 * can't be had here. It keeps its data in memory, loaded from the JSON files of stubs/server/data
 * (tours.json, news.json, contacts.json, account.json, search.json), and computes every reply from
 * the request and that data: tours are filtered and paged, bookings, reviews and chat messages are
 * checked and stored, the SMS login gives its code back as dev_code, and the tour search is
 * answered over two polls. Image URLs point back at this server, which draws a small solid PNG
 * per name; it also stands in for the map tile server (/16/{x}/{y}.png, system property
 * tours.tiles), and serves uploaded chat files back as they came. Requests are handled one at a
 * time on the server's own thread, so the state needs no locks.
 */
public final class StubServer {

    /** Tours shown per page of /api/v1/tours/. */
    public static final int PAGE_SIZE = 4;

    public final HttpServer http;
    public final JSONObject tours = load("/tours.json");
    public final JSONArray news = new JSONArray(read("/news.json"));
    public final JSONObject contacts = load("/contacts.json");
    public final JSONObject account = load("/account.json");
    public final JSONObject search = load("/search.json");
    public final Random random = new Random();

    public final List<JSONObject> bookings = new ArrayList<>();
    public final Map<String, JSONArray> chats = new HashMap<>();
    /** Per device: how many of its chat messages it has read. */
    public final Map<String, Integer> chatRead = new HashMap<>();
    /** Uploaded chat files by id: {name, type, bytes}. */
    public final List<Object[]> files = new ArrayList<>();
    public final Map<String, String> codes = new HashMap<>();
    public final Map<String, String> tokens = new HashMap<>();
    /** Accounts by phone digits. */
    public final Map<String, JSONObject> accounts = new HashMap<>();
    public final List<JSONObject> searches = new ArrayList<>();
    /** Tour-search offers handed out, by id, for the flights request. */
    public final Map<Long, JSONObject> offers = new HashMap<>();

    public StubServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free one. */
    public static StubServer start(int port) {
        try {
            StubServer server = new StubServer(port);
            server.http.start();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Runs the server alone: java server.StubServer [port], 8080 by default. */
    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub API server at " + server.url());
    }

    public static String read(String resource) {
        try (InputStream in = StubServer.class.getResourceAsStream(resource)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject load(String resource) {
        try {
            return new JSONObject(read(resource));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One request: parses the query and the body, routes by method and path, sends the reply. */
    public void handle(HttpExchange ex) throws IOException {
        Object[] reply;
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            List<Object[]> uploads = new ArrayList<>();
            JSONObject body = "POST".equals(ex.getRequestMethod()) ? body(ex, uploads) : new JSONObject();
            reply = route(ex.getRequestMethod(), path, q, body, uploads);
        } catch (Exception e) {
            reply = json(500, "{\"detail\": \"" + e.getClass().getSimpleName() + "\"}");
        }
        ex.getResponseHeaders().set("Content-Type", (String) reply[1]);
        byte[] bytes = (byte[]) reply[2];
        ex.sendResponseHeaders((Integer) reply[0], bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    public Object[] route(String method, String path, Map<String, String> q, JSONObject b, List<Object[]> uploads) throws Exception {
        String[] p = path.replaceAll("^/+|/+$", "").split("/");
        if (path.startsWith("/img/")) {
            // Sent as plain bytes: on a desktop JVM URL.getContent(), which ImageLoader uses, turns
            // an image/png reply into an AWT image producer instead of a stream
            return new Object[]{200, "application/octet-stream", png(p[1].replace(".png", ""))};
        }
        if (p.length == 3 && p[0].equals("16")) {
            // A map tile of zoom 16, sent like the images: the hue steps with 2x + y, so the four
            // tiles of a 2x2 block all differ
            int hue = (2 * Integer.parseInt(p[1]) + Integer.parseInt(p[2].replace(".png", ""))) % 8;
            return new Object[]{200, "application/octet-stream", png(Color.HSBtoRGB(hue / 8f, 0.25f, 0.95f), 256, 256)};
        }
        if (path.startsWith("/files/") && p.length > 1 && Integer.parseInt(p[1]) < files.size()) {
            Object[] file = files.get(Integer.parseInt(p[1]));
            return new Object[]{200, file[1], file[2]};
        }
        if (path.equals("/app/apk")) {
            return new Object[]{200, "application/vnd.android.package-archive",
                    ("APK " + account.getString("version")).getBytes(StandardCharsets.UTF_8)};
        }
        String api = path.startsWith("/api/v1/") ? path.substring(7) : path;
        boolean post = "POST".equals(method);
        switch (api) {
            case "/tours/": return tourList(q);
            case "/tours/dates/": return tourDates(q);
            case "/cities/": return cities();
            case "/bookings/": return booking(b);
            case "/news/": return newsList(q);
            case "/contacts/": return ok(contacts);
            case "/chat/history/": return ok(new JSONObject().put("results", chat(q.get("device_id"))));
            case "/chat/send/": return chatSend(b, uploads);
            case "/chat/read/":
                chatRead.put(b.optString("device_id"), chat(b.optString("device_id")).length());
                return ok(new JSONObject());
            case "/chat/unread/": return ok(new JSONObject().put("count", unread(q.get("device_id"))));
            case "/account/code/": return accountCode(b);
            case "/account/login/": return accountLogin(b);
            case "/account/profile/": return profile(q.get("token"));
            case "/account/logout/":
                tokens.remove(b.optString("token"));
                return ok(new JSONObject());
            case "/account/quest/prize/": return questPrize(b.optString("token"));
            case "/app/version/": return ok(new JSONObject().put("version", account.getString("version")));
            case "/tv/departures/": return ok(new JSONObject().put("departures", pick(search.getJSONArray("departures"), null, "id", "name")));
            case "/tv/countries/": return ok(new JSONObject().put("countries", pick(search.getJSONArray("countries"), null, "id", "name")));
            case "/tv/meals/": return ok(new JSONObject().put("meals", pick(search.getJSONArray("meals"), null, "id", "name", "russianName")));
            case "/tv/regions/": return ok(new JSONObject().put("items", pick(search.getJSONArray("regions"), q.get("country"), "id", "name")));
            case "/tv/hotels/": return hotels(q);
            case "/tv/search/": return searchStart(q);
            default:
        }
        if (p.length == 4 && p[2].equals("tours")) return tourDetail(p[3]);
        if (p.length == 5 && p[2].equals("tours") && p[4].equals("reviews")) return post ? reviewAdd(p[3], b, uploads) : reviews(p[3]);
        if (p.length == 5 && p[3].equals("search")) return searchPoll(Integer.parseInt(p[4]));
        if (p.length == 6 && p[3].equals("tour") && p[5].equals("flights")) return flights(Long.parseLong(p[4]));
        return error(404, "Не найдено");
    }

    // ---- tours ----

    /** The tours that pass the city, category, date and discount filters of the query. */
    public List<JSONObject> filterTours(Map<String, String> q) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = tours.getJSONArray("tours");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            if (!blank(q.get("city")) && !q.get("city").equals(t.getString("city"))) continue;
            if (!blank(q.get("category")) && !q.get("category").equals(t.getString("category_slug"))) continue;
            if (!blank(q.get("date")) && !t.getJSONArray("dates").toString().contains("\"" + q.get("date") + "\"")) continue;
            if ("1".equals(q.get("discount")) && t.getInt("old_price") <= t.getInt("price")) continue;
            out.add(t);
        }
        return out;
    }

    /** A tour as the list shows it: its summary fields, the category's name and a full image URL. */
    public JSONObject tourItem(JSONObject t) throws Exception {
        JSONObject item = new JSONObject();
        for (String key : new String[]{"id", "slug", "title", "price", "old_price", "city", "country", "duration_display",
                "tour_time", "category_slug", "is_featured", "min_age", "max_people"}) {
            item.put(key, t.get(key));
        }
        item.put("image", img(t.getString("image")));
        JSONArray categories = tours.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getString("slug").equals(t.getString("category_slug"))) {
                item.put("category_name", categories.getJSONObject(i).getString("name"));
            }
        }
        return item;
    }

    public Object[] tourList(Map<String, String> q) throws Exception {
        List<JSONObject> found = filterTours(q);
        int page = Math.max(1, parseInt(q.get("page"), 1));
        JSONArray results = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            results.put(tourItem(found.get(i)));
        }
        Object next = JSONObject.NULL;
        if (page * PAGE_SIZE < found.size()) {
            Map<String, String> nq = new HashMap<>(q);
            nq.put("page", String.valueOf(page + 1));
            StringBuilder sb = new StringBuilder(url() + "/api/v1/tours/?");
            for (Map.Entry<String, String> e : nq.entrySet()) {
                sb.append(e.getKey()).append('=').append(java.net.URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
            }
            next = sb.substring(0, sb.length() - 1);
        }
        return ok(new JSONObject().put("next", next).put("results", results));
    }

    /** The dates of the tours of the city and category, sorted, each once. */
    public Object[] tourDates(Map<String, String> q) throws Exception {
        Map<String, String> f = new HashMap<>();
        f.put("city", q.get("city"));
        f.put("category", q.get("category"));
        TreeSet<String> dates = new TreeSet<>();
        for (JSONObject t : filterTours(f)) {
            JSONArray d = t.getJSONArray("dates");
            for (int i = 0; i < d.length(); i++) dates.add(d.getJSONObject(i).getString("date"));
        }
        return ok(new JSONObject().put("results", new JSONArray(dates)));
    }

    public Object[] cities() throws Exception {
        TreeSet<String> names = new TreeSet<>();
        JSONArray all = tours.getJSONArray("tours");
        for (int i = 0; i < all.length(); i++) names.add(all.getJSONObject(i).getString("city"));
        JSONArray results = new JSONArray();
        for (String name : names) results.put(new JSONObject().put("name", name));
        return ok(new JSONObject().put("results", results));
    }

    public JSONObject findTour(String slug) throws Exception {
        JSONArray all = tours.getJSONArray("tours");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("slug").equals(slug)) return all.getJSONObject(i);
        }
        return null;
    }

    public Object[] tourDetail(String slug) throws Exception {
        JSONObject t = findTour(slug);
        if (t == null) return error(404, "Тур не найден");
        JSONObject detail = tourItem(t);
        JSONArray gallery = new JSONArray();
        for (int i = 0; i < t.getJSONArray("gallery").length(); i++) gallery.put(img(t.getJSONArray("gallery").getString(i)));
        return ok(detail.put("description", t.getString("description")).put("gallery", gallery)
                .put("dates", t.getJSONArray("dates")).put("meeting_point", t.getJSONObject("meeting_point")));
    }

    /** Reviews of a tour, newest first; the stored ones start from the data file's. */
    public JSONArray reviewList(String slug) throws Exception {
        JSONObject all = tours.getJSONObject("reviews");
        if (!all.has(slug)) {
            all.put(slug, new JSONArray());
        }
        return all.getJSONArray(slug);
    }

    public Object[] reviews(String slug) throws Exception {
        if (findTour(slug) == null) return error(404, "Тур не найден");
        JSONArray stored = reviewList(slug);
        JSONArray results = new JSONArray();
        for (int i = stored.length() - 1; i >= 0; i--) {
            JSONObject r = new JSONObject(stored.getJSONObject(i).toString());
            JSONArray photos = new JSONArray();
            for (int j = 0; j < r.getJSONArray("photos").length(); j++) photos.put(img(r.getJSONArray("photos").getString(j)));
            results.put(r.put("photos", photos));
        }
        return ok(new JSONObject().put("results", results));
    }

    /** Checks and stores a review; each uploaded photo gets an image of its own on this server. */
    public Object[] reviewAdd(String slug, JSONObject b, List<Object[]> uploads) throws Exception {
        if (findTour(slug) == null) return error(404, "Тур не найден");
        String name = b.optString("name").trim();
        String text = b.optString("text").trim();
        int rating = b.optInt("rating");
        if (name.length() < 2) return error(400, "Укажите имя");
        if (text.length() < 10) return error(400, "Отзыв слишком короткий");
        if (rating < 1 || rating > 5) return error(400, "Поставьте оценку от 1 до 5");
        JSONArray stored = reviewList(slug);
        JSONArray photos = new JSONArray();
        for (int i = 0; i < uploads.size(); i++) photos.put("review-" + slug + "-" + stored.length() + "-" + i);
        JSONObject review = new JSONObject().put("name", name).put("rating", rating).put("text", text)
                .put("created_at", now()).put("photos", photos);
        stored.put(review);
        return json(201, review.toString());
    }

    public Object[] booking(JSONObject b) throws Exception {
        JSONObject t = findTour(b.optString("slug"));
        String phone = b.optString("phone").replaceAll("\\D", "");
        if (t == null) return error(400, "Тур не найден");
        if (b.optString("name").trim().length() < 2) return error(400, "Укажите имя");
        if (phone.length() != 11) return error(400, "Телефон должен содержать 11 цифр");
        JSONObject booking = new JSONObject().put("id", bookings.size() + 1).put("slug", t.getString("slug"))
                .put("tour_title", t.getString("title")).put("name", b.optString("name").trim()).put("phone", phone)
                .put("email", b.optString("email")).put("date", b.optString("date")).put("people", b.optInt("people", 1))
                .put("comment", b.optString("comment")).put("created_at", now());
        bookings.add(booking);
        return json(201, booking.toString());
    }

    /** All news newest first, or only those after after_id, at most count of them. */
    public Object[] newsList(Map<String, String> q) throws Exception {
        int after = parseInt(q.get("after_id"), 0);
        int count = parseInt(q.get("count"), Integer.MAX_VALUE);
        JSONArray results = new JSONArray();
        for (int i = news.length() - 1; i >= 0 && results.length() < count; i--) {
            JSONObject n = new JSONObject(news.getJSONObject(i).toString());
            if (n.getInt("id") > after) results.put(n.put("image", img(n.getString("image"))));
        }
        return ok(new JSONObject().put("results", results));
    }

    // ---- chat ----

    public JSONArray chat(String deviceId) throws Exception {
        return chats.computeIfAbsent(String.valueOf(deviceId), k -> new JSONArray());
    }

    /** The agency's messages after the last read mark. */
    public int unread(String deviceId) throws Exception {
        JSONArray messages = chat(deviceId);
        int count = 0;
        for (int i = chatRead.getOrDefault(String.valueOf(deviceId), 0); i < messages.length(); i++) {
            if ("admin".equals(messages.getJSONObject(i).getString("sender"))) count++;
        }
        return count;
    }

    /** Stores the user's message (text, an uploaded file, a tour) and the agency's answer, which quotes it. */
    public Object[] chatSend(JSONObject b, List<Object[]> uploads) throws Exception {
        String device = b.optString("device_id");
        String text = b.optString("body").trim();
        if (device.isEmpty()) return error(400, "Нет device_id");
        if (text.isEmpty() && uploads.isEmpty()) return error(400, "Пустое сообщение");
        JSONObject message = new JSONObject().put("sender", "user").put("body", text).put("created_at", now());
        message.put("attachment", JSONObject.NULL);
        if (!uploads.isEmpty()) {
            Object[] file = uploads.get(0);
            files.add(file);
            message.put("attachment", url() + "/files/" + (files.size() - 1) + "/" + ((String) file[0]).replaceAll("[^\\w.-]", "_"));
        }
        JSONObject tour = findTour(b.optString("tour_slug"));
        message.put("tour", tour == null ? JSONObject.NULL : tourItem(tour));
        chat(device).put(message);
        chat(device).put(new JSONObject().put("sender", "admin").put("created_at", now()).put("attachment", JSONObject.NULL)
                .put("tour", JSONObject.NULL).put("body", (text.isEmpty() ? "Файл получен" : "Получили ваше сообщение «" + text + "»")
                        + (tour == null ? "" : " о туре «" + tour.getString("title") + "»") + ". Менеджер ответит в рабочее время."));
        return json(201, message.toString());
    }

    // ---- account ----

    public static String pretty(String phone) {
        return "+7 (" + phone.substring(1, 4) + ") " + phone.substring(4, 7) + "-" + phone.substring(7, 9) + "-" + phone.substring(9);
    }

    /** A new random 4-digit code for the phone; the SMS is not sent, the code comes back as dev_code. */
    public Object[] accountCode(JSONObject b) throws Exception {
        String phone = b.optString("phone").replaceAll("\\D", "");
        if (phone.length() != 11) return error(400, "Введите номер телефона полностью");
        String code = String.valueOf(1000 + random.nextInt(9000));
        codes.put(phone, code);
        return ok(new JSONObject().put("phone_pretty", pretty(phone)).put("dev_code", code));
    }

    /**
     * Checks the code and issues a token. A phone's first login opens its account with the
     * registration bonus, and credits the account whose referral code is in "ref".
     */
    public Object[] accountLogin(JSONObject b) throws Exception {
        String phone = b.optString("phone").replaceAll("\\D", "");
        String code = codes.get(phone);
        if (code == null || !code.equals(b.optString("code").trim())) return error(400, "Неверный код");
        codes.remove(phone);
        int bonus = 0;
        if (!accounts.containsKey(phone)) {
            bonus = account.getInt("registration_bonus");
            String refCode = "VP" + (1001 + accounts.size());
            accounts.put(phone, new JSONObject().put("phone", phone).put("bonus", bonus).put("referral_code", refCode)
                    .put("referrals", new JSONArray()).put("prize_taken", false));
            for (JSONObject other : accounts.values()) {
                if (!other.getString("phone").equals(phone) && other.getString("referral_code").equalsIgnoreCase(b.optString("ref").trim())) {
                    other.put("bonus", other.getInt("bonus") + account.getInt("referral_bonus"));
                    other.getJSONArray("referrals").put(new JSONObject().put("phone_pretty", pretty(phone))
                            .put("date", LocalDate.now().toString()).put("bonus", account.getInt("referral_bonus")));
                }
            }
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, phone);
        return ok(new JSONObject().put("token", token).put("phone_pretty", pretty(phone)).put("bonus_awarded", bonus));
    }

    /** The bookings made with the account's phone. */
    public JSONArray bookingsOf(JSONObject acc) throws Exception {
        JSONArray mine = new JSONArray();
        for (JSONObject booking : bookings) {
            if (booking.getString("phone").equals(acc.getString("phone"))) mine.put(booking);
        }
        return mine;
    }

    /** The account's quests with their progress, counted from its bookings and referrals. */
    public JSONArray quests(JSONObject acc) throws Exception {
        JSONArray out = new JSONArray();
        JSONArray all = account.getJSONArray("quests");
        for (int i = 0; i < all.length(); i++) {
            JSONObject quest = all.getJSONObject(i);
            int goal = quest.getInt("goal");
            int progress = ("bookings".equals(quest.getString("counts")) ? bookingsOf(acc) : acc.getJSONArray("referrals")).length();
            out.put(new JSONObject().put("id", quest.getString("id")).put("title", quest.getString("title"))
                    .put("progress", Math.min(progress, goal)).put("goal", goal).put("done", progress >= goal));
        }
        return out;
    }

    public Object[] profile(String token) throws Exception {
        JSONObject acc = accounts.get(tokens.get(String.valueOf(token)));
        if (acc == null) return error(401, "Войдите заново");
        String code = acc.getString("referral_code");
        return ok(new JSONObject().put("phone_pretty", pretty(acc.getString("phone"))).put("bonus", acc.getInt("bonus"))
                .put("referral_code", code).put("referral_url", url() + "/?ref=" + code)
                .put("referrals", acc.getJSONArray("referrals")).put("bookings", bookingsOf(acc)).put("quests", quests(acc)));
    }

    /** The quests' prize: once per account, after at least one quest is done. */
    public Object[] questPrize(String token) throws Exception {
        JSONObject acc = accounts.get(tokens.get(token));
        if (acc == null) return error(401, "Войдите заново");
        if (acc.getBoolean("prize_taken")) return error(400, "Приз уже получен");
        if (!quests(acc).toString().contains("\"done\":true")) return error(400, "Сначала выполните задание");
        int prize = account.getInt("quest_prize");
        acc.put("prize_taken", true).put("bonus", acc.getInt("bonus") + prize);
        return ok(new JSONObject().put("prize", prize));
    }

    // ---- tour search ----

    /** The entries' chosen keys, only those whose "country" is the given one when it is set. */
    public static JSONArray pick(JSONArray all, String country, String... keys) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject e = all.getJSONObject(i);
            if (country != null && !country.equals(e.optString("country"))) continue;
            JSONObject item = new JSONObject();
            for (String key : keys) item.put(key, e.get(key));
            out.put(item);
        }
        return out;
    }

    public static JSONObject byId(JSONArray all, int id) throws Exception {
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") == id) return all.getJSONObject(i);
        }
        return null;
    }

    /** The country's hotels (of one region when given), sorted by name, one page of limit. */
    public Object[] hotels(Map<String, String> q) throws Exception {
        JSONArray all = search.getJSONArray("hotels");
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject h = all.getJSONObject(i);
            if (String.valueOf(h.getInt("country")).equals(q.get("country"))
                    && (parseInt(q.get("region"), 0) == 0 || parseInt(q.get("region"), 0) == h.getInt("region"))) found.add(h);
        }
        found.sort((x, y) -> x.optString("name").compareTo(y.optString("name")));
        int limit = parseInt(q.get("limit"), 100);
        int page = Math.max(1, parseInt(q.get("page"), 1));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) {
            out.put(new JSONObject().put("id", found.get(i).getInt("id")).put("name", found.get(i).getString("name")));
        }
        return new Object[]{200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8)};
    }

    /** Checks the departure, country and dates, turns a dateTo before dateFrom into dateFrom, and keeps the query. */
    public Object[] searchStart(Map<String, String> q) throws Exception {
        JSONObject reply = new JSONObject();
        if (byId(search.getJSONArray("departures"), parseInt(q.get("departure"), 0)) == null) {
            return ok(reply.put("error", "Неизвестный город вылета"));
        }
        if (byId(search.getJSONArray("countries"), parseInt(q.get("country"), 0)) == null) {
            return ok(reply.put("error", "Выберите страну"));
        }
        LocalDate from;
        LocalDate to;
        try {
            from = LocalDate.parse(q.get("dateFrom"));
            to = LocalDate.parse(q.get("dateTo"));
        } catch (Exception e) {
            return ok(reply.put("error", "Неверные даты поиска"));
        }
        if (to.isBefore(from)) to = from;
        JSONObject s = new JSONObject(q);
        s.put("dateFrom", from.toString()).put("dateTo", to.toString()).put("polls", 0);
        s.put("results", new JSONArray(searchResults(s)));
        searches.add(s);
        return ok(reply.put("searchId", searches.size()).put("dateFrom", from.toString()).put("dateTo", to.toString()));
    }

    /** The hotels of the search with the offers that pass its filters, hotels without one left out. */
    public List<JSONObject> searchResults(JSONObject s) throws Exception {
        List<String> regions = Arrays.asList(s.optString("regionIds").split(","));
        List<String> hotelIds = Arrays.asList(s.optString("hotels").split(","));
        int category = parseInt(s.optString("hotelCategory"), 0);
        int rating = parseInt(s.optString("hotelRating"), 0);
        int adults = parseInt(s.optString("adults"), 2);
        LocalDate from = LocalDate.parse(s.getString("dateFrom"));
        LocalDate to = LocalDate.parse(s.getString("dateTo"));
        JSONObject country = byId(search.getJSONArray("countries"), parseInt(s.optString("country"), 0));
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = search.getJSONArray("hotels");
        for (int i = 0; i < all.length(); i++) {
            JSONObject h = all.getJSONObject(i);
            if (h.getInt("country") != country.getInt("id")
                    || (!s.optString("regionIds").isEmpty() && !regions.contains(String.valueOf(h.getInt("region"))))
                    || (!s.optString("hotels").isEmpty() && !hotelIds.contains(String.valueOf(h.getInt("id"))))
                    // class index n > 0 asks for n + 1 stars or more; rating index n > 0 for 2.5 + n / 2 or more
                    || (category > 0 && h.getInt("category") < category + 1)
                    || (rating > 0 && h.getDouble("rating") < 2.5 + rating * 0.5)
                    || adults > h.getInt("maxAdults")) continue;
            JSONArray tourOffers = new JSONArray();
            int minPrice = Integer.MAX_VALUE;
            for (int j = 0; j < h.getJSONArray("offers").length(); j++) {
                JSONObject o = h.getJSONArray("offers").getJSONObject(j);
                LocalDate date = from.plusDays(o.getInt("day"));
                if (date.isAfter(to) || o.getInt("nights") < parseInt(s.optString("nightsFrom"), 1)
                        || o.getInt("nights") > parseInt(s.optString("nightsTo"), 30)
                        || (!s.optString("meal").isEmpty() && o.getInt("meal") != parseInt(s.optString("meal"), 0))
                        || ("1".equals(s.optString("onlyCharter")) && !o.getBoolean("charter"))) continue;
                long id = offers.size() + 1;
                JSONObject meal = byId(search.getJSONArray("meals"), o.getInt("meal"));
                JSONObject operator = byId(search.getJSONArray("operators"), o.getInt("operator"));
                JSONObject offer = new JSONObject().put("id", id).put("date", date.toString()).put("nights", o.getInt("nights"))
                        .put("price", o.getInt("price") * adults).put("adults", adults).put("childs", new JSONArray())
                        .put("operator", new JSONObject().put("name", operator.getString("name")).put("russianName", operator.getString("russianName")))
                        .put("meal", new JSONObject().put("name", meal.getString("name")).put("russianName", meal.getString("russianName")))
                        .put("roomType", o.getString("room"));
                offers.put(id, new JSONObject(offer.toString()).put("departure", s.optString("departure")).put("country", country.getInt("id")));
                tourOffers.put(offer);
                minPrice = Math.min(minPrice, offer.getInt("price"));
            }
            if (tourOffers.length() == 0) continue;
            JSONObject region = byId(search.getJSONArray("regions"), h.getInt("region"));
            out.add(new JSONObject().put("id", h.getInt("id")).put("name", h.getString("name")).put("category", h.getInt("category"))
                    .put("rating", h.getDouble("rating")).put("seaDistance", h.getInt("seaDistance")).put("picturelink", img(h.getString("picture")))
                    .put("price", minPrice).put("hotelDescription", h.getString("description"))
                    .put("region", new JSONObject().put("name", region.getString("name")))
                    .put("subRegion", new JSONObject().put("name", h.getString("subRegion")))
                    .put("country", new JSONObject().put("name", country.getString("name"))).put("tours", tourOffers));
        }
        return out;
    }

    /** The first poll gives the first half of the hotels found, unfinished; the second the rest, finished; later ones none. */
    public Object[] searchPoll(int id) throws Exception {
        if (id < 1 || id > searches.size()) return error(404, "Поиск не найден");
        JSONObject s = searches.get(id - 1);
        int polls = s.getInt("polls") + 1;
        s.put("polls", polls);
        JSONArray all = s.getJSONArray("results");
        int half = (all.length() + 1) / 2;
        JSONArray part = new JSONArray();
        for (int i = polls == 1 ? 0 : half; i < (polls == 1 ? half : polls == 2 ? all.length() : 0); i++) part.put(all.get(i));
        return ok(new JSONObject().put("finished", polls > 1).put("hotels", part));
    }

    /** One flight there on the offer's date and one back after its nights, at the offer's price for its adults. */
    public Object[] flights(long id) throws Exception {
        JSONObject offer = offers.get(id);
        if (offer == null) return error(404, "Тур не найден");
        JSONObject country = byId(search.getJSONArray("countries"), offer.getInt("country"));
        String city = byId(search.getJSONArray("departures"), parseInt(offer.getString("departure"), 12)).getString("name");
        LocalDateTime out = LocalDate.parse(offer.getString("date")).atTime(8, 0);
        LocalDateTime back = out.plusDays(offer.getInt("nights")).plusHours(6);
        int hours = country.getInt("flight_hours");
        String airline = country.getString("airline");
        JSONObject flight = new JSONObject()
                .put("forward", new JSONArray().put(segment(airline, country.getString("code") + " " + (100 + id), city, country.getString("airport"), out, hours)))
                .put("backward", new JSONArray().put(segment(airline, country.getString("code") + " " + (101 + id), country.getString("airport"), city, back, hours)));
        return ok(new JSONObject().put("price", offer.getInt("price")).put("flights", new JSONArray().put(flight)));
    }

    public static JSONObject segment(String company, String number, String from, String to, LocalDateTime departure, int hours) throws Exception {
        return new JSONObject().put("company", company).put("number", number).put("from", from).put("to", to)
                .put("departure", departure.toString().replace('T', ' ')).put("arrival", departure.plusHours(hours).toString().replace('T', ' '));
    }

    // ---- plumbing ----

    public static boolean blank(String s) {
        return s == null || s.isEmpty();
    }

    public static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    public static String now() {
        return LocalDateTime.now().withNano(0).toString();
    }

    public String img(String name) {
        return url() + "/img/" + name + ".png";
    }

    /** A small solid PNG whose colour comes from the name, so different pictures look different. */
    public static byte[] png(String name) throws IOException {
        // the hue spreads over the top byte of the name's hash times the golden ratio
        return png(Color.HSBtoRGB((name.hashCode() * 0x9E3779B1 >>> 24) / 256f, 0.5f, 0.85f), 64, 48);
    }

    public static byte[] png(int rgb, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public static Map<String, String> query(String raw) throws Exception {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    /**
     * The request body as JSON fields. A multipart body gives its text parts as fields and its
     * file parts as uploads {filename, content type, bytes}.
     */
    public static JSONObject body(HttpExchange ex, List<Object[]> uploads) throws Exception {
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/form-data")) {
            return raw.length == 0 ? new JSONObject() : new JSONObject(new String(raw, StandardCharsets.UTF_8));
        }
        JSONObject fields = new JSONObject();
        // ISO-8859-1 maps each byte to one char, so the parts can be cut as text and turned back into bytes
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = between(head, "name=\"");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=\"")) {
                String mime = head.contains("Content-Type: ") ? head.substring(head.indexOf("Content-Type: ") + 14).trim() : "application/octet-stream";
                uploads.add(new Object[]{new String(between(head, "filename=\"").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), mime, bytes});
            } else {
                fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    public static String between(String s, String start) {
        int from = s.indexOf(start) + start.length();
        return s.substring(from, s.indexOf('"', from));
    }

    public static Object[] json(int code, String body) {
        return new Object[]{code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8)};
    }

    public static Object[] ok(JSONObject body) throws Exception {
        return json(200, body.toString());
    }

    public static Object[] error(int code, String detail) throws Exception {
        return json(code, new JSONObject().put("detail", detail).toString());
    }
}

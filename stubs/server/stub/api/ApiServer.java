/*
 * Stand-in for the app's HTTP API server, which can't be had: plain Java on the JDK's com.sun.net.httpserver,
 * port 3031, serving the calls of ../shared/API.md. Data lives in memory, starts from a seed JSON file of users
 * (with password, is_cook, place) and dishes, and every count, rating sum, distance, flag and page is computed
 * from that data and the calls received. Uploaded images are kept and served under the avatar paths handed out.
 */
package stub.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {

    public static final int PORT = 3031;
    private static final int PAGE_SIZE = 20;
    private static final Set<String> NUMBERS = Set.of("price", "half_price", "active");

    public final List<JSONObject> users = new ArrayList<>();
    public final List<JSONObject> foods = new ArrayList<>();
    public final List<JSONObject> orders = new ArrayList<>();
    public final List<JSONObject> reviews = new ArrayList<>();
    public final Set<String> follows = new HashSet<>();
    public final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<Integer, String> tokens = new HashMap<>();
    private int nextId = 1000;
    private HttpServer server;

    /** Thrown by a handler: answered as {"status":..,"error":..}. */
    static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String error) {
            super(error);
            this.status = status;
        }
    }

    public static ApiServer start(Path seed) throws IOException, JSONException {
        ApiServer api = new ApiServer();
        JSONObject data = new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        addAll(data.getJSONArray("users"), api.users);
        addAll(data.getJSONArray("foods"), api.foods);
        api.server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        api.server.createContext("/", api::handle);
        api.server.start();
        return api;
    }

    private static void addAll(JSONArray array, List<JSONObject> to) throws JSONException {
        for (int i = 0; i < array.length(); i++) to.add(array.getJSONObject(i));
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Object answer;
        try {
            answer = route(exchange);
        } catch (ApiError e) {
            answer = error(e.status, e.getMessage());
        } catch (JSONException | RuntimeException e) {
            answer = error(400, String.valueOf(e));
        }
        byte[] body;
        String type = "application/json; charset=utf-8";
        if (answer instanceof byte[]) {
            body = (byte[]) answer;
            type = "image/jpeg";
        } else {
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static JSONObject error(int status, String message) {
        try {
            return new JSONObject().put("status", status).put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private Object route(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        String method = exchange.getRequestMethod();
        String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        if (override != null) method = override.toUpperCase();

        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        readBody(exchange, params, files);

        if (path.startsWith("/uploads/")) {
            byte[] image = uploads.get(path.substring(1));
            if (image == null) throw new ApiError(404, "Нет такого файла");
            return image;
        }
        if (path.equals("/users/sign_in.json")) return signIn(params);

        JSONObject me = findById(users, params.get("user_id"));
        if (me == null || !tokens.containsKey(me.getInt("id")) || !tokens.get(me.getInt("id")).equals(params.get("log_token"))) {
            throw new ApiError(401, "Требуется вход");
        }
        Matcher m = Pattern.compile("/(users|foods)/(\\d+)\\.json").matcher(path);
        if (m.matches()) {
            JSONObject item = findById(m.group(1).equals("users") ? users : foods, m.group(2));
            if (item == null) throw new ApiError(404, "Не найдено");
            if (m.group(1).equals("users")) {
                if (method.equals("PATCH")) {
                    if (item != me) throw new ApiError(403, "Нет доступа");
                    copy(params, files, "user", item, "name", "latitude", "longitude", "avatar");
                }
                return userJson(item, me, params);
            }
            if (item.getInt("user_id") != me.getInt("id")) throw new ApiError(403, "Только автор может менять блюдо");
            if (method.equals("DELETE")) {
                foods.remove(item);
                return new JSONObject();
            }
            copy(params, files, "food", item, "name", "description", "price", "half_price", "option", "active", "avatar");
            return item;
        }
        switch (path) {
            case "/users.json":
                return page(cooks(me, u -> true, params), params);
            case "/users/search_users.json":
                String title = params.getOrDefault("user[title]", "").toLowerCase();
                return page(cooks(me, u -> u.optString("name").toLowerCase().contains(title)
                        || foodsOf(u.getInt("id")).stream().anyMatch(f -> f.optString("name").toLowerCase().contains(title)), params), params);
            case "/users/follow_user.json":
            case "/users/unfollow_user.json":
                JSONObject followed = findById(users, params.get("user[follow_user_id]"));
                if (followed == null) throw new ApiError(404, "Не найдено");
                String pair = me.getInt("id") + ">" + followed.getInt("id");
                if (path.contains("unfollow")) follows.remove(pair);
                else follows.add(pair);
                return userJson(followed, me, params);
            case "/foods.json":
                JSONObject food = new JSONObject().put("id", nextId++).put("user_id", me.getInt("id"))
                        .put("half_price", 0).put("active", 1).put("avatar", "").put("created_at", now());
                copy(params, files, "food", food, "name", "description", "price", "half_price", "option", "active", "avatar");
                foods.add(food);
                return food;
            case "/foods/search_foods_by_user.json":
                JSONArray list = new JSONArray();
                for (JSONObject f : foodsOf(Integer.parseInt(params.get("food[user_id]")))) list.put(f);
                return list;
            case "/orders.json":
                JSONObject ordered = findById(foods, params.get("order[food_id]"));
                if (ordered == null) throw new ApiError(404, "Нет такого блюда");
                JSONObject order = new JSONObject().put("id", nextId++).put("user_id", me.getInt("id"))
                        .put("food_id", ordered.getInt("id")).put("food_obj", ordered.toString())
                        .put("food_num", Integer.parseInt(params.get("order[food_num]")))
                        .put("order_time", params.get("order[order_time]")).put("created_at", now());
                orders.add(order);
                return order;
            case "/orders/ordered_me.json":
                return page(ordersJson(o -> new JSONObject(o.getString("food_obj")).getInt("user_id") == me.getInt("id"), false), params);
            case "/orders/ordered_i.json":
                return ordersJson(o -> o.getInt("user_id") == me.getInt("id"), true);
            case "/reviews/reviews_me.json":
                JSONArray result = new JSONArray();
                for (JSONObject r : reviews) {
                    if (String.valueOf(r.getInt("to_user_id")).equals(params.get("review[to_user_id]"))) {
                        JSONObject author = findById(users, String.valueOf(r.getInt("user_id")));
                        result.put(new JSONObject(r.toString()).put("user", new JSONObject()
                                .put("name", author.getString("name")).put("avatar", author.optString("avatar"))));
                    }
                }
                return result;
            case "/reviews.json":
                JSONObject to = findById(users, params.get("review[to_user_id]"));
                if (to == null) throw new ApiError(404, "Не найдено");
                double vote = Double.parseDouble(params.get("review[vote]"));
                if (vote < 0 || vote > 10) throw new ApiError(422, "Оценка от 0 до 10");
                JSONObject review = new JSONObject().put("id", nextId++).put("user_id", me.getInt("id"))
                        .put("to_user_id", to.getInt("id")).put("vote", vote)
                        .put("comment", params.getOrDefault("review[comment]", "")).put("created_at", now());
                reviews.add(review);
                return review;
            default:
                throw new ApiError(404, "Нет такого запроса");
        }
    }

    private JSONObject signIn(Map<String, String> params) throws JSONException {
        for (JSONObject u : users) {
            if (u.getString("phone_number").equals(params.get("user[phone_number]"))
                    && u.getString("password").equals(params.get("user[password]"))) {
                String token = UUID.randomUUID().toString();
                tokens.put(u.getInt("id"), token);
                return userJson(u, u, params).put("log_token", token);
            }
        }
        throw new ApiError(401, "Неверный телефон или пароль");
    }

    interface JsonTest {
        boolean test(JSONObject o) throws JSONException;
    }

    /** The caller's or his cooks' orders, newest first, each with the other side of the order as "user". */
    private JSONArray ordersJson(JsonTest mine, boolean cookSide) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject o = orders.get(i);
            if (!mine.test(o)) continue;
            String userId = cookSide ? String.valueOf(new JSONObject(o.getString("food_obj")).getInt("user_id")) : String.valueOf(o.getInt("user_id"));
            JSONObject u = findById(users, userId);
            result.put(new JSONObject(o.toString()).put("user", new JSONObject().put("name", u.getString("name"))
                    .put("avatar", u.optString("avatar")).put("phone_number", u.getString("phone_number"))));
        }
        return result;
    }

    private JSONArray cooks(JSONObject me, JsonTest match, Map<String, String> params) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject u : users) {
            if (u.optBoolean("is_cook") && u != me && match.test(u)) found.add(userJson(u, me, params));
        }
        found.sort(Comparator.comparingDouble(u -> u.optDouble("distance", 0)));
        return new JSONArray(found);
    }

    private static JSONArray page(JSONArray all, Map<String, String> params) throws JSONException {
        int page = Integer.parseInt(params.getOrDefault("page", "1"));
        JSONArray result = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.length(), page * PAGE_SIZE); i++) result.put(all.get(i));
        return result;
    }

    private List<JSONObject> foodsOf(int userId) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (int i = foods.size() - 1; i >= 0; i--) {
            if (foods.get(i).getInt("user_id") == userId) result.add(foods.get(i));
        }
        return result;
    }

    private JSONObject userJson(JSONObject u, JSONObject me, Map<String, String> params) throws JSONException {
        int id = u.getInt("id");
        double rating = 0;
        int reviewsNum = 0, ordersNum = 0;
        for (JSONObject r : reviews) {
            if (r.getInt("to_user_id") == id) {
                rating += r.getDouble("vote");
                reviewsNum++;
            }
        }
        for (JSONObject o : orders) {
            if (new JSONObject(o.getString("food_obj")).getInt("user_id") == id) ordersNum++;
        }
        JSONObject json = new JSONObject(u.toString()).put("rating", rating).put("reviews_num", reviewsNum)
                .put("foods_num", foodsOf(id).size()).put("orders_me_num", ordersNum)
                .put("following_this_user", follows.contains(me.getInt("id") + ">" + id));
        json.remove("password");
        if (params.containsKey("user[latitude]") && params.containsKey("user[longitude]") && u.has("latitude")) {
            json.put("distance", distance(Double.parseDouble(params.get("user[latitude]")), Double.parseDouble(params.get("user[longitude]")),
                    Double.parseDouble(u.getString("latitude")), Double.parseDouble(u.getString("longitude"))));
        }
        return json;
    }

    /** Great-circle distance in km. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Copies the sent fields prefix[key] into item; an image part is stored and its path kept. */
    private void copy(Map<String, String> params, Map<String, byte[]> files, String prefix, JSONObject item, String... keys) throws JSONException {
        for (String key : keys) {
            String name = prefix + "[" + key + "]";
            if (files.containsKey(name)) {
                String path = "uploads/" + UUID.randomUUID() + ".jpg";
                uploads.put(path, files.get(name));
                item.put(key, path);
            } else if (params.containsKey(name)) {
                String value = params.get(name);
                item.put(key, NUMBERS.contains(key) ? (Object) Integer.parseInt(value) : value);
            }
        }
    }

    private static JSONObject findById(List<JSONObject> list, String id) {
        for (JSONObject o : list) {
            if (String.valueOf(o.optInt("id")).equals(id)) return o;
        }
        return null;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void readBody(HttpExchange exchange, Map<String, String> params, Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(buffer);
        }
        byte[] body = buffer.toByteArray();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null) return;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        } else if (type.startsWith("multipart/form-data")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (!b.find()) return;
            byte[] delimiter = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] data = new byte[body.length + 2];
            data[0] = '\r';
            data[1] = '\n';
            System.arraycopy(body, 0, data, 2, body.length);
            int start = indexOf(data, delimiter, 0);
            while (start >= 0) {
                int partStart = start + delimiter.length + 2;
                int next = indexOf(data, delimiter, partStart);
                if (next < 0) break;
                int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
                String headers = new String(data, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(data, headersEnd + 4, next);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    if (headers.contains("filename=")) files.put(name.group(1), content);
                    else params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
                start = next;
            }
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}

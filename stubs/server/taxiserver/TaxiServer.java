// Stand-in for the taxi company's HTTP server (MAIN_PATH, PAY_PATH and NOTIF_PATH on IP_ADDRESS()),
// which can't be had. It answers the endpoints the app calls, in the reply shapes its callers read,
// with the data of stubs/server/data.json and its state (codes, users, orders, templates, cards,
// tokens, reviews, driver requests) in memory. JDK HttpServer and org.json only.
package taxiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Every request goes through handle, which parses the query string and body and passes the path
 * after MAIN to answer's switch; an unknown path gets a 404, and any exception gets a 500 whose
 * data array carries code 1 and the exception text. Replies are built by the o, data, list and
 * pick helpers in the {"data":[...]} shape. Codes, users, orders, templates, cards, tokens,
 * reviews and driver requests are held in memory and guarded by the instance lock, which answer
 * and the public getters share. The list getters return new lists that still hold the same
 * JSONObjects. Order, template and card ids count up from 1001, 1 and 1; call start, read port,
 * then stop.
 */
public class TaxiServer {
    public static final String MAIN = "/mapp/ExampleCab/";
    public static final String DATA_FILE = "stubs/server/data.json";

    /** Answered by GetVersionNumber; tests may change them. */
    public int version, critical;

    private final HttpServer http;
    private final JSONObject data;
    private final Random random = new Random();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> users = new HashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<JSONObject> templates = new ArrayList<>();
    private final List<JSONObject> cards = new ArrayList<>();
    private final List<JSONObject> tokens = new ArrayList<>();
    private final List<JSONObject> reviews = new ArrayList<>();
    private final List<JSONObject> driverRequests = new ArrayList<>();
    private int nextOrderId = 1001, nextTemplateId = 1, nextCardId = 1;

    public static TaxiServer start(int port) throws IOException {
        return start(port, DATA_FILE);
    }

    public static TaxiServer start(int port, String dataFile) throws IOException {
        return new TaxiServer(port, dataFile);
    }

    private TaxiServer(int port, String dataFile) throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
            version = data.getInt("version");
            critical = data.getInt("critical");
        } catch (Exception e) {
            throw new IOException("bad data file " + dataFile + ": " + e.getMessage(), e);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        TaxiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        System.out.println("Taxi stand-in server on http://127.0.0.1:" + server.port() + MAIN);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String codeFor(String phone) { return codes.get(phone); }
    public synchronized List<JSONObject> orders() { return new ArrayList<>(orders); }
    public synchronized List<JSONObject> templates() { return new ArrayList<>(templates); }
    public synchronized List<JSONObject> cards() { return new ArrayList<>(cards); }
    public synchronized List<JSONObject> tokens() { return new ArrayList<>(tokens); }
    public synchronized List<JSONObject> reviews() { return new ArrayList<>(reviews); }
    public synchronized List<JSONObject> driverRequests() { return new ArrayList<>(driverRequests); }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String reply;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String body = readBody(ex.getRequestBody());
            JSONObject r = path.startsWith(MAIN) ? answer(path.substring(MAIN.length()), q, body) : null;
            if (r == null) {
                status = 404;
                reply = "{\"error\":\"not found\"}";
            } else {
                reply = r.toString();
            }
        } catch (Exception e) {
            status = 500;
            reply = "{\"data\":[{\"code\":1},{\"message\":" + JSONObject.quote(String.valueOf(e)) + "}]}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The reply for one endpoint (name relative to MAIN_PATH), or null for an unknown one. */
    private synchronized JSONObject answer(String name, Map<String, String> q, String body) throws Exception {
        switch (name) {
            case "GetCities.php": return getCities();
            case "GetCode.php": return getCode(p(q, "phone_number"));
            case "CheckCode.php":
                String code = codes.get(p(q, "phone_number"));
                return data(o("ok", code != null && code.equals(p(q, "code")) ? 1 : 0));
            case "CheckUser.php":
                users.put(p(q, "phone_number"), p(q, "name"));
                return data(o("code", 0));
            case "GetAttributesUnion.php": return getAttributesUnion(p(q, "phone"));
            case "pay/GetTokenCard.php":
                JSONArray t = payParams(p(q, "phone"));
                return data(o("count", t.length()), o("tokens", t));
            case "notif/save_fb_token.php": return saveToken(q);
            case "AnalizeRouteUnion.php": return analizeRoute(q);
            case "CreateOrderUnion.php": return createOrder(q);
            case "getCurrentOrdersInfo.php": return currentOrders(p(q, "phone_number"));
            case "GetOrders.php": return getOrders(p(q, "phone_number"));
            case "GetOrder.php": return getOrder(p(q, "id"));
            case "CancelOrder.php": return cancelOrder(p(q, "id"));
            case "SaveOrderTemplateUnion.php": return saveTemplate(new JSONObject(body));
            case "GetOrderTemplates.php": return getTemplates(p(q, "phone"));
            case "GetOrderTemplate.php": return getTemplate(p(q, "id"));
            case "DeleteOrderTemplate.php": return deleteTemplate(p(q, "id"));
            case "GetVersionNumber.php": return data(o("version", version), o("critical", critical));
            case "GetImportantNews.php": return o("news", pick(data.getJSONArray("news"), "title", "code"));
            case "GetTooltips.php": return list("tooltips", pick(data.getJSONArray("tooltips"), "title", "type", "show", "next_show"));
            case "SearchAddress.php": return searchAddress(p(q, "city"), p(q, "text"));
            case "SendReview.php":
                reviews.add(o("phone_number", p(q, "phone_number"), "rating", p(q, "rating"), "comment", p(q, "comment")));
                return data(o("code", 0), o("message", "Спасибо за отзыв"));
            case "DriverRequest.php":
                driverRequests.add(o("phone_number", p(q, "phone_number"), "name", p(q, "name")));
                return data(o("code", 0), o("message", "Заявка принята. Мы вам перезвоним."));
            case "pay/AddCard.php": return addCard(q);
            default: return null;
        }
    }

    // ---- endpoints ----

    private JSONObject getCities() throws Exception {
        JSONArray cities = pick(data.getJSONArray("cities"), "id", "name");
        return data(o("count", cities.length()), o("cities", cities));
    }

    private JSONObject getCode(String phone) throws Exception {
        if (!phone.matches("\\d{11}")) return data(o("ok", 0), o("msg", "Неверный номер телефона"));
        String code = String.valueOf(1000 + random.nextInt(9000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return data(o("ok", 1), o("msg", "Код отправлен в SMS"));
    }

    private JSONObject getAttributesUnion(String phone) throws Exception {
        JSONObject all = o(
                "settings", list("params", pick(data.getJSONArray("settings"), "name", "value")),
                "attributes", list("params", pick(data.getJSONArray("attributes"), "id", "name", "need_comment", "comment")),
                "up_cost", list("params", pick(data.getJSONArray("up_cost"), "id", "name", "title", "type", "main")),
                "delivery", list("params", pick(data.getJSONArray("delivery"), "id", "title", "name", "descr", "costdescr", "type", "main")),
                "pay_params", list("params", payParams(phone)),
                "main_msg", list("params", pick(data.getJSONArray("main_msg"), "msg", "type")));
        int filled = 0; // how many parts hold items
        for (Iterator<String> k = all.keys(); k.hasNext(); )
            if (all.getJSONObject(k.next()).getJSONArray("data").getJSONObject(0).getInt("count") > 0) filled++;
        return data(o("count", filled), all);
    }

    /** Cash, kaspi and "add card" from data.json, then the phone's saved cards. */
    private JSONArray payParams(String phone) throws Exception {
        String[] f = {"idtoken", "token", "card_number", "card_type", "is_main"};
        JSONArray r = pick(data.getJSONArray("pay_kinds"), f);
        for (JSONObject c : cards) if (c.getString("phone").equals(phone)) r.put(pick(c, f));
        return r;
    }

    private JSONObject saveToken(Map<String, String> q) throws Exception {
        for (int i = 0; i < tokens.size(); i++)
            if (tokens.get(i).getString("token").equals(p(q, "token"))) tokens.remove(i--);
        tokens.add(o("token", p(q, "token"), "phone_number", p(q, "phone_number"), "type_app", p(q, "type_app"),
                "push", p(q, "push"), "version", p(q, "version")));
        return data(o("code", 0));
    }

    private JSONObject analizeRoute(Map<String, String> q) throws Exception {
        double[] from = point(q, "address", "address");
        double[] to = point(q, "addressdest", "address_dest");
        if ((from[0] == 0 && from[1] == 0) || (to[0] == 0 && to[1] == 0))
            return data(o("code", 1), cost(0, 0, "Не удалось определить координаты адреса, стоимость подскажет водитель"));
        double km = 0;
        double[] last = from;
        for (int i = 1; i <= 3; i++) {
            double[] stop = point(q, "stop" + i, "stop_" + i);
            if (stop[0] == 0 && stop[1] == 0) continue;
            km += haversine(last, stop);
            last = stop;
        }
        km += haversine(last, to);
        JSONObject tariff = data.getJSONObject("tariff");
        long sum = Math.max(tariff.getInt("minimum"), Math.round(tariff.getInt("base") + km * tariff.getDouble("per_km")));
        for (String id : p(q, "order_params").split(";")) sum += extraCost(id.trim());
        long sumskidka = Math.round(sum * (100 - tariff.getDouble("discount")) / 100);
        return data(o("code", 0), cost(sum, sumskidka, ""));
    }

    /**
     * A point's coordinates; one sent with lat/lon 0 takes those of the first address book entry
     * whose name, or "street, house", is the point's text (a porch after "*" aside).
     */
    private double[] point(Map<String, String> q, String text, String coordinates) throws Exception {
        double[] r = {d(q, coordinates + "_lat"), d(q, coordinates + "_lon")};
        String t = p(q, text).split("\\*")[0];
        JSONArray all = data.getJSONArray("addresses");
        for (int i = 0; i < all.length() && r[0] == 0 && r[1] == 0 && !t.isEmpty(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (t.equals(a.getString("name")) || t.equals(a.getString("street") + ", " + a.getString("house")))
                r = new double[]{a.getDouble("lat"), a.getDouble("lon")};
        }
        return r;
    }

    private static JSONObject cost(long sum, long sumskidka, String message) throws Exception {
        return o("sum", sum, "sumskidka", sumskidka, "message", message,
                "high_cost_label", "", "high_cost_descr", "", "auto_up_cost_id", 0);
    }

    /** Cost of an attribute, surcharge or delivery kind with this id; 0 for anything else. */
    private int extraCost(String id) throws Exception {
        for (String kind : new String[]{"attributes", "up_cost", "delivery"}) {
            JSONArray items = data.getJSONArray(kind);
            for (int i = 0; i < items.length(); i++)
                if (items.getJSONObject(i).optString("id").equals(id)) return items.getJSONObject(i).optInt("cost", 0);
        }
        return 0;
    }

    private static double haversine(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLon = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private JSONObject createOrder(Map<String, String> q) throws Exception {
        if (p(q, "phone").isEmpty() || p(q, "address").isEmpty())
            return data(o("code", 1), o("idorder", 0), o("message", "Не указан телефон или адрес подачи"));
        JSONObject order = new JSONObject();
        for (Map.Entry<String, String> e : q.entrySet()) order.put(e.getKey(), e.getValue());
        Date when = new Date();
        if (!p(q, "source_time").isEmpty()) when = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(p(q, "source_time"));
        int id = nextOrderId++;
        order.put("id", id);
        order.put("cost_order", p(q, "total_cost").matches("\\d+") ? Integer.parseInt(p(q, "total_cost")) : 0);
        order.put("date_order", new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(when));
        setState(order, 1, "Новый", "new");
        orders.add(order);
        return data(o("code", 0), o("idorder", id), o("message", "Номер заказа " + id + "."));
    }

    private static void setState(JSONObject order, int id, String name, String kind) throws Exception {
        order.put("id_state", id);
        order.put("name_state", name);
        order.put("order_state_kind", kind);
    }

    private static boolean isOver(JSONObject order) throws Exception {
        return order.getString("order_state_kind").matches("finished|cancelled|aborted");
    }

    private JSONObject findOrder(String id) throws Exception {
        for (JSONObject order : orders) if (order.optString("id").equals(id)) return order;
        return null;
    }

    private static JSONObject orderReply(JSONObject order) throws Exception {
        return pick(order, "id", "cost_order", "id_state", "address", "addressdest", "stop1", "stop2", "stop3",
                "name_state", "order_state_kind", "date_order");
    }

    private JSONObject currentOrders(String phone) throws Exception {
        JSONArray r = new JSONArray();
        for (JSONObject order : orders)
            if (order.getString("phone").equals(phone) && !isOver(order)) r.put(o("id_order", order.getInt("id")));
        return data(o("count", r.length()), o("orders", r));
    }

    private JSONObject getOrders(String phone) throws Exception {
        JSONArray r = new JSONArray();
        for (int i = orders.size() - 1; i >= 0; i--)
            if (orders.get(i).getString("phone").equals(phone)) r.put(orderReply(orders.get(i)));
        return data(o("count", r.length()), o("orders", r));
    }

    private JSONObject getOrder(String id) throws Exception {
        JSONObject order = findOrder(id);
        JSONArray r = new JSONArray();
        if (order != null) r.put(orderReply(order));
        return data(o("count", r.length()), o("orders", r));
    }

    private JSONObject cancelOrder(String id) throws Exception {
        JSONObject order = findOrder(id);
        if (order == null) return data(o("code", 1), o("message", "Заказ не найден"));
        if (isOver(order)) return data(o("code", 1), o("message", "Заказ уже закрыт: " + order.getString("name_state")));
        setState(order, 5, "Отменён", "cancelled");
        return data(o("code", 0), o("message", "Заказ отменён"));
    }

    private JSONObject saveTemplate(JSONObject b) throws Exception {
        int id = nextTemplateId++;
        JSONObject t = o("id", id, "phone", b.optString("phone"), "name_template", b.optString("name_template"),
                "address", b.optString("address"), "stop1", b.optString("stop1_address"),
                "stop2", b.optString("stop2_address"), "stop3", b.optString("stop3_address"),
                "addressdest", b.optString("addressdest"), "order_params", b.optString("order_params"),
                "plus", b.optInt("plus", 0), "comment", b.optString("comment"));
        JSONArray addresses = new JSONArray();
        for (String point : new String[]{"address", "stop1", "stop2", "stop3", "addressdest"}) {
            if (!b.has(point + "_name") && !b.has(point + "_street")) continue;
            JSONObject a = new JSONObject();
            for (String f : new String[]{"name", "street", "house", "porch", "direction", "type"})
                a.put(f, b.optString(point + "_" + f));
            addresses.put(a);
        }
        t.put("addresses", addresses);
        templates.add(t);
        return data(o("code", 0), o("id", id), o("message", "Шаблон сохранён"));
    }

    private JSONObject findTemplate(String id) throws Exception {
        for (JSONObject t : templates) if (t.optString("id").equals(id)) return t;
        return null;
    }

    private JSONObject getTemplates(String phone) throws Exception {
        JSONArray r = new JSONArray();
        for (JSONObject t : templates) {
            if (!t.getString("phone").equals(phone)) continue;
            StringBuilder route = new StringBuilder(t.getString("address"));
            for (String f : new String[]{"stop1", "stop2", "stop3", "addressdest"})
                if (!t.getString(f).isEmpty()) route.append(" — ").append(t.getString(f));
            r.put(o("template", t.getString("name_template"), "id", t.getInt("id"), "description", route.toString()));
        }
        return data(o("count", r.length()), o("templates", r));
    }

    private JSONObject getTemplate(String id) throws Exception {
        JSONObject t = findTemplate(id);
        JSONArray r = new JSONArray();
        if (t != null) r.put(pick(t, "address", "addressdest", "stop1", "stop2", "stop3", "order_params", "plus", "comment", "addresses"));
        return data(o("count", r.length()), o("templates", r));
    }

    private JSONObject deleteTemplate(String id) throws Exception {
        JSONObject t = findTemplate(id);
        if (t == null) return data(o("code", 1), o("message", "Шаблон не найден"));
        templates.remove(t);
        return data(o("code", 0), o("message", "Шаблон удалён"));
    }

    private JSONObject searchAddress(String city, String text) throws Exception {
        String t = text.toLowerCase(Locale.ROOT);
        JSONArray all = data.getJSONArray("addresses"), r = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (a.optString("city").equals(city) && (a.getString("street").toLowerCase(Locale.ROOT).contains(t)
                    || a.getString("name").toLowerCase(Locale.ROOT).contains(t)))
                r.put(pick(a, "name", "street", "house", "lat", "lon"));
        }
        return data(o("count", r.length()), o("addresses", r));
    }

    private JSONObject addCard(Map<String, String> q) throws Exception {
        String number = p(q, "card_number").replaceAll("[\\s-]", "");
        String expiry = p(q, "expiry");
        String refused = null;
        if (!number.matches("\\d{13,19}") || !luhn(number)) refused = "Неверный номер карты";
        else if (!expiry.matches("(0[1-9]|1[0-2])/\\d\\d")) refused = "Неверный срок действия карты";
        else if (!p(q, "cvc").matches("\\d{3}")) refused = "Неверный CVC";
        else {
            Calendar now = Calendar.getInstance();
            int months = (2000 + Integer.parseInt(expiry.substring(3))) * 12 + Integer.parseInt(expiry.substring(0, 2));
            if (months < now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1) refused = "Срок действия карты истёк";
        }
        if (refused != null) return data(o("code", 1), o("message", refused));
        char first = number.charAt(0);
        int id = nextCardId++;
        cards.add(o("idtoken", id, "token", "tok_" + Long.toHexString(random.nextLong()), "phone", p(q, "phone"),
                "card_number", "**** " + number.substring(number.length() - 4),
                "card_type", first == '4' ? "VISA" : first == '5' ? "MasterCard" : "CARD", "is_main", 0));
        return data(o("code", 0), o("message", "Карта добавлена"));
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    // ---- small helpers ----

    private static String p(Map<String, String> q, String name) {
        String v = q.get(name);
        return v == null ? "" : v;
    }

    private static double d(Map<String, String> q, String name) {
        try {
            return Double.parseDouble(p(q, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A JSONObject from name/value pairs. */
    private static JSONObject o(Object... kv) throws Exception {
        JSONObject r = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    /** {"data":[parts...]} */
    private static JSONObject data(JSONObject... parts) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject part : parts) a.put(part);
        return o("data", a);
    }

    /** {"data":[{"count":n},{name:items}]} */
    private static JSONObject list(String name, JSONArray items) throws Exception {
        return data(o("count", items.length()), o(name, items));
    }

    /** A copy of src with only these fields ("" for a missing one). */
    private static JSONObject pick(JSONObject src, String... fields) throws Exception {
        JSONObject r = new JSONObject();
        for (String f : fields) r.put(f, src.has(f) ? src.get(f) : "");
        return r;
    }

    private static JSONArray pick(JSONArray src, String... fields) throws Exception {
        JSONArray r = new JSONArray();
        for (int i = 0; i < src.length(); i++) r.put(pick(src.getJSONObject(i), fields));
        return r;
    }
}

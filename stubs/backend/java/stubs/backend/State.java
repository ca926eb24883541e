// Stand-in replacement of the app's backend for local runs and tests: the in-memory data (seeded from
// seed.json) and every endpoint the app calls, answered from that data. Backend serves it over HTTP(S).
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class State {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final String IMAGE_URL = "http://retail-app.example/shop/shop_portal_saas/image/";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** The whole data set: the seed plus everything stored since (customers, orders, reviews, surveys, push, ...). */
    public final JsonObject data;

    private State(JsonObject data) {
        this.data = data;
    }

    static State load(String file) {
        try {
            JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            absoluteImages(seed);
            return new State(seed);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read seed " + file, e);
        }
    }

    /** Seed image paths are relative to IMAGE_URL; the app wants absolute URLs. */
    private static void absoluteImages(JsonElement e) {
        if (e.isJsonArray())
            e.getAsJsonArray().forEach(State::absoluteImages);
        if (!e.isJsonObject())
            return;
        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
            boolean image = en.getKey().matches("image|image_thumb|image_url|landing_logo_mobile|additional_images");
            if (image && en.getValue().isJsonPrimitive() && !en.getValue().getAsString().startsWith("http"))
                en.setValue(new com.google.gson.JsonPrimitive(IMAGE_URL + en.getValue().getAsString()));
            else if (image && en.getValue().isJsonArray()) {
                JsonArray abs = new JsonArray();
                en.getValue().getAsJsonArray().forEach(v -> abs.add(v.getAsString().startsWith("http") ? v.getAsString() : IMAGE_URL + v.getAsString()));
                en.setValue(abs);
            } else
                absoluteImages(en.getValue());
        }
    }

    // ---------------------------------------------------------------- routing

    Object handle(String method, String path, Map<String, String> p, Map<String, String> raw) {
        String[] m;
        boolean post = !method.equals("GET");
        if (path.equals("country"))
            return country();
        if (path.equals("GetProductOffer"))
            return productOffer();
        if ((m = match(path, "(aboutUs|delivery_info|privacy)/(\\d+)")) != null)
            return page(m[0], m[1]);
        if ((m = match(path, "city/(\\d+)")) != null)
            return obj("result", true, "city", obj("cities", cities(num(m[0]))));
        if ((m = match(path, "areas/(\\d+)")) != null)
            return obj("result", true, "areas", obj("areas", areas(num(m[0]))));
        if ((m = match(path, "getstores/(\\d+)")) != null)
            return obj("result", true, "stores", obj("stores", storesOfArea(area(num(m[0])))));
        if (path.equals("area_of_location"))
            return areaPayload(nearestArea(dbl(p.get("lat")), dbl(p.get("long"))));
        if ((m = match(path, "area_of_id/(\\d+)")) != null)
            return areaPayload(area(num(m[0])));
        if ((m = match(path, "stores/(\\d+)(?:/(\\d+)/([01]))?/store_data")) != null)
            return storeData(num(m[0]), m[1] == null ? -1 : num(m[1]), m[2]);
        if (path.equals("login"))
            return login(p);
        if (path.equals("login/facebook"))
            return loginFacebook(p);
        if (path.equals("register"))
            return register(p);
        if (path.equals("users/reset"))
            return reset(p);
        if (path.equals("updatefbmail"))
            return updateFbMail(p);
        if ((m = match(path, "users/(\\d+)")) != null)
            return customerResult(auth(m[0], p));
        if ((m = match(path, "users/(\\d+)/info")) != null)
            return updateInfo(auth(m[0], p), p);
        if ((m = match(path, "users/(\\d+)/password")) != null)
            return changePassword(auth(m[0], p), p);
        if ((m = match(path, "users/(\\d+)/address_book/delete")) != null)
            return deleteAddresses(auth(m[0], p), p);
        if ((m = match(path, "users/(\\d+)/address_book(?:/(\\d+))?")) != null)
            return post ? saveAddress(auth(m[0], p), m[1], p) : addressBook(auth(m[0], p));
        if ((m = match(path, "users/(\\d+)/(wishlist|shoppingLists)")) != null)
            return saveLists(auth(m[0], p), m[1], p);
        if ((m = match(path, "users/(\\d+)/orders/(\\d+)")) != null)
            return pastOrder(auth(m[0], p), num(m[1]));
        if ((m = match(path, "users/(\\d+)/transactions")) != null)
            return transactions(auth(m[0], p));
        if ((m = match(path, "stores/(\\d+)/products")) != null)
            return productList(storeProducts(num(m[0]), ids(p.get("products_ids"))), p);
        if ((m = match(path, "stores/(\\d+)/products/(\\d+)")) != null)
            return productList(withRelated(num(m[0]), num(m[1])), p);
        if ((m = match(path, "stores/(\\d+)/categories/(\\d+)/products")) != null)
            return productList(categoryProducts(num(m[0]), num(m[1])), p);
        if ((m = match(path, "stores/(\\d+)/sections/(\\d+)/products")) != null)
            return productList(sectionProducts(num(m[0]), num(m[1])), p);
        if (path.equals("search/products/text"))
            return productList(search(List.of(num(p.get("store_id"))), p.get("text")), p);
        if (path.equals("search/products/multi"))
            return multiSearch(num(p.get("store_id")), p.get("texts"));
        if ((m = match(path, "products/(\\d+)/related")) != null)
            return productList(related(num(m[0]), num(p.get("store_id"))), p);
        if ((m = match(path, "categories/(\\d+)/filters")) != null)
            return filters(num(m[0]));
        if (path.equals("products/checkUpdates"))
            return checkUpdates(num(p.get("store_id")), ids(p.get("products")));
        if (path.equals("review"))
            return review(p);
        if (path.equals("search/text"))
            return searchText(p);
        if (path.equals("check_coupon_enabled"))
            return obj("result", data.getAsJsonObject("config").get("coupons_enabled").getAsBoolean());
        if (path.equals("getCoupon")) {
            JsonObject c = coupon(p.get("code"), num(p.get("customer_id")));
            boolean ok = c != null && num(c, "status_for_user") == 1 && dbl(p.get("sub_total")) >= dbl(c, "total");
            return obj("coupon", ok ? c : null);
        }
        if (path.equals("getCouponForProfile"))
            return obj("coupon", coupon(p.get("code"), num(p.get("customer_id"))));
        if ((m = match(path, "stores/(\\d+)/deliveryTimes")) != null)
            return obj("result", true, "delivery_times", deliveryTimes(num(m[0]), p));
        if (path.equals("payment_method"))
            return obj("result", true, "payment_methods", data.get("payment_methods"));
        if (path.equals("checkout"))
            return checkout(p);
        if (path.equals("index.php/ordertrack"))
            return orderTrack(auth(p.get("customer_id"), p));
        if (path.equals("index.php/orderstatus"))
            return orderStatus(auth(p.get("customer_id"), p), num(p.get("order_id")));
        if (path.equals("addsurvey"))
            return addSurvey(raw);
        if ((m = match(path, "push/source/push_services/public/(subscribe|unsubscribe)")) != null)
            return push(m[0].equals("subscribe"), p);
        return null;
    }

    private static String[] match(String path, String regex) {
        Matcher mt = Pattern.compile(regex).matcher(path);
        if (!mt.matches())
            return null;
        String[] g = new String[mt.groupCount()];
        for (int i = 0; i < g.length; i++)
            g[i] = mt.group(i + 1);
        return g;
    }

    // ---------------------------------------------------------------- JSON helpers

    /** Builds an object from key/value pairs; null values stay as JSON null. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            o.add((String) kv[i], kv[i + 1] == null ? JsonNull.INSTANCE
                    : kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonObject copy(JsonObject o, String... drop) {
        JsonObject c = o.deepCopy();
        for (String k : drop)
            c.remove(k);
        return c;
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> l = new ArrayList<>();
        data.getAsJsonArray(name).forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    private JsonObject byId(String name, String key, long id) {
        for (JsonObject o : list(name))
            if (num(o, key) == id)
                return o;
        return null;
    }

    private int nextId(String name, String key) {
        int max = 0;
        for (JsonObject o : list(name))
            max = Math.max(max, num(o, key));
        return max + 1;
    }

    static String str(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString();
    }

    static int num(JsonObject o, String k) {
        return num(str(o, k));
    }

    static double dbl(JsonObject o, String k) {
        return dbl(str(o, k));
    }

    static int num(String s) {
        try {
            return s == null ? -1 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static double dbl(String s) {
        try {
            return s == null ? 0 : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double money(double v) {
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** A JSON array of ids ("[1,2]" or "[\"1\"]"); null when the text is not such an array. */
    private static List<Integer> ids(String json) {
        List<Integer> out = new ArrayList<>();
        try {
            if (json == null || json.isBlank())
                return out;
            for (JsonElement e : JsonParser.parseString(json).getAsJsonArray())
                out.add(e.getAsInt());
            return out;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    private static LocalDate date(String s) {
        try {
            return LocalDate.parse(s.substring(0, 10));
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- configuration, pages

    private JsonObject country() {
        JsonObject cfg = data.getAsJsonObject("config");
        JsonArray countries = new JsonArray();
        list("countries").forEach(c -> countries.add(copy(c, "cities")));
        JsonArray sorts = new JsonArray();
        cfg.getAsJsonArray("product_sort_criterias").forEach(s -> sorts.add(copy(s.getAsJsonObject(), "sort")));
        return obj("result", true, "Country", obj("countries", countries), "product_sort_criterias", sorts,
                "version", cfg.get("version"), "awfarmarket_contacts", cfg.get("awfarmarket_contacts"),
                "hotline_contact", cfg.get("hotline_contact"), "whatsapp_contact", cfg.get("whatsapp_contact"));
    }

    private String page(String name, String lang) {
        JsonObject pages = data.getAsJsonObject("config").getAsJsonObject("pages").getAsJsonObject(name);
        return pages.has(lang) ? pages.get(lang).getAsString() : pages.get("1").getAsString();
    }

    // ---------------------------------------------------------------- geography, stores

    private JsonArray cities(int countryId) {
        JsonArray out = new JsonArray();
        for (JsonObject c : list("countries"))
            if (num(c, "country_id") == countryId)
                c.getAsJsonArray("cities").forEach(city -> out.add(copy(city.getAsJsonObject(), "areas")));
        return out;
    }

    private JsonArray areas(int cityId) {
        JsonArray out = new JsonArray();
        for (JsonObject[] a : allAreas())
            if (num(a[1], "city_id") == cityId)
                out.add(copy(a[2], "stores", "lat", "long"));
        return out;
    }

    /** Every area as {country, city, area}. */
    private List<JsonObject[]> allAreas() {
        List<JsonObject[]> out = new ArrayList<>();
        for (JsonObject country : list("countries"))
            for (JsonElement city : country.getAsJsonArray("cities"))
                for (JsonElement area : city.getAsJsonObject().getAsJsonArray("areas"))
                    out.add(new JsonObject[]{country, city.getAsJsonObject(), area.getAsJsonObject()});
        return out;
    }

    private JsonObject[] area(int areaId) {
        for (JsonObject[] a : allAreas())
            if (num(a[2], "area_id") == areaId)
                return a;
        return null;
    }

    /** The nearest area within config.area_radius_km of the point, or null. */
    private JsonObject[] nearestArea(double lat, double lng) {
        JsonObject[] best = null;
        double bestKm = data.getAsJsonObject("config").get("area_radius_km").getAsDouble();
        for (JsonObject[] a : allAreas()) {
            double dLat = Math.toRadians(dbl(a[2], "lat") - lat), dLng = Math.toRadians(dbl(a[2], "long") - lng);
            double h = Math.pow(Math.sin(dLat / 2), 2)
                    + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(dbl(a[2], "lat"))) * Math.pow(Math.sin(dLng / 2), 2);
            double km = 2 * 6371 * Math.asin(Math.sqrt(h));
            if (km <= bestKm) {
                bestKm = km;
                best = a;
            }
        }
        return best;
    }

    private JsonObject areaPayload(JsonObject[] a) {
        if (a == null)
            return obj("area_id", 0);
        JsonArray stores = storesOfArea(a);
        return obj("area_id", obj("area_id", num(a[2], "area_id"), "city_id", num(a[1], "city_id"),
                "country_id", num(a[0], "country_id"), "stores", stores.size() == 0 ? stores : obj("stores", stores)));
    }

    private JsonArray storesOfArea(JsonObject[] a) {
        JsonArray out = new JsonArray();
        if (a != null)
            for (JsonElement id : a[2].getAsJsonArray("stores"))
                out.add(storeView(byId("stores", "store_id", id.getAsInt())));
        return out;
    }

    private boolean serves(JsonObject store, int areaId) {
        JsonObject[] a = area(areaId);
        return a != null && a[2].getAsJsonArray("stores").contains(store.get("store_id"));
    }

    private static JsonObject storeView(JsonObject s) {
        return copy(s, "enabled", "slots", "sections");
    }

    private JsonObject storeData(int storeId, int productId, String variant) {
        JsonObject store = byId("stores", "store_id", storeId);
        if (store == null)
            return obj("result", false);
        JsonArray categories = new JsonArray();
        for (JsonObject c : list("categories"))
            if (num(c, "parent_id") == 0 && !categoryProducts(storeId, num(c, "category_id")).isEmpty()) {
                JsonArray subs = new JsonArray();
                for (JsonObject sub : list("categories"))
                    if (num(sub, "parent_id") == num(c, "category_id") && !categoryProducts(storeId, num(sub, "category_id")).isEmpty())
                        subs.add(categoryView(sub, new JsonArray()));
                categories.add(categoryView(c, subs));
            }
        JsonArray sections = new JsonArray();
        JsonObject focus = product(storeId, productId);
        if (focus != null && enabled(focus)) // the offer / search variants open on the chosen product and its related ones
            sections.add(obj("title", variant.equals("0") ? "Offer of the day" : "Your search", "title_ar",
                    variant.equals("0") ? "عرض اليوم" : "نتيجة البحث", "url", "stores/" + storeId + "/products/" + productId,
                    "products", views(withRelated(storeId, productId))));
        for (JsonElement e : store.getAsJsonArray("sections")) {
            JsonObject sec = e.getAsJsonObject();
            List<JsonObject> items = sectionProducts(storeId, num(sec, "section_id"));
            sections.add(obj("title", sec.get("title"), "title_ar", sec.get("title_ar"),
                    "url", "stores/" + storeId + "/sections/" + num(sec, "section_id") + "/products",
                    "products", views(items.subList(0, Math.min(10, items.size())))));
        }
        return obj("result", true, "categories", categories, "home_sections", sections);
    }

    private static JsonObject categoryView(JsonObject c, JsonArray subs) {
        JsonObject v = copy(c, "parent_id", "filters");
        v.add("sub_categories", subs);
        return v;
    }

    private JsonArray filters(int categoryId) {
        JsonObject c = byId("categories", "category_id", categoryId);
        return c == null || !c.has("filters") ? new JsonArray() : c.getAsJsonArray("filters");
    }

    // ---------------------------------------------------------------- products

    private JsonObject product(int storeId, int productId) {
        JsonObject p = byId("products", "product_id", productId);
        return p != null && num(p, "store_id") == storeId ? p : null;
    }

    private static boolean enabled(JsonObject p) {
        return !p.has("status") || p.get("status").getAsBoolean();
    }

    /** The running offer of the day, or null. */
    private JsonObject offer() {
        JsonObject o = data.getAsJsonObject("offer");
        LocalDate today = LocalDate.now();
        if (o == null || today.isBefore(date(str(o, "date_start"))) || today.isAfter(date(str(o, "date_end"))))
            return null;
        JsonObject p = product(num(o, "store_id"), num(o, "product_id"));
        return p != null && enabled(p) ? o : null;
    }

    /** The special price now: the offer price while the offer runs, else the product's own (0 = none). */
    private double special(JsonObject p) {
        JsonObject o = offer();
        if (o != null && num(o, "product_id") == num(p, "product_id"))
            return dbl(o, "new_price");
        return dbl(p, "special");
    }

    private int rating(JsonObject p) {
        double sum = 0;
        int n = 0;
        for (JsonObject r : list("reviews"))
            if (num(r, "product_id") == num(p, "product_id")) {
                sum += num(r, "rating");
                n++;
            }
        return n == 0 ? 0 : (int) Math.max(0, Math.min(5, Math.round(sum / n)));
    }

    private JsonObject productView(JsonObject p) {
        JsonObject store = byId("stores", "store_id", num(p, "store_id"));
        JsonObject v = copy(p, "category_id", "filters", "related", "status", "date_added");
        double special = special(p);
        v.addProperty("special", special);
        v.addProperty("cart_product_price", special > 0 ? special : dbl(p, "price"));
        v.addProperty("store_name", str(store, "am_nickname_en"));
        v.addProperty("store_name_ar", str(store, "am_nickname_ar"));
        v.addProperty("config_currency", str(store, "config_currency"));
        v.addProperty("rating", rating(p));
        v.addProperty("description", str(p, "description"));
        v.addProperty("description_ar", str(p, "description_ar"));
        if (!v.has("options"))
            v.add("options", new JsonArray());
        return v;
    }

    private JsonArray views(List<JsonObject> products) {
        JsonArray a = new JsonArray();
        products.forEach(p -> a.add(productView(p)));
        return a;
    }

    private List<JsonObject> storeProducts(int storeId, List<Integer> ids) {
        List<JsonObject> out = new ArrayList<>();
        if (ids != null)
            for (int id : ids) {
                JsonObject p = product(storeId, id);
                if (p != null && enabled(p))
                    out.add(p);
            }
        return out;
    }

    private List<JsonObject> related(int productId, int storeId) {
        JsonObject p = product(storeId, productId);
        return p == null || !p.has("related") ? new ArrayList<>() : storeProducts(storeId, ids(p.get("related").toString()));
    }

    private List<JsonObject> withRelated(int storeId, int productId) {
        List<JsonObject> out = storeProducts(storeId, List.of(productId));
        out.addAll(related(productId, storeId));
        return out;
    }

    private List<JsonObject> categoryProducts(int storeId, int categoryId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : list("products")) {
            JsonObject c = byId("categories", "category_id", num(p, "category_id"));
            if (num(p, "store_id") == storeId && enabled(p) && c != null
                    && (num(c, "category_id") == categoryId || num(c, "parent_id") == categoryId))
                out.add(p);
        }
        return out;
    }

    private List<JsonObject> sectionProducts(int storeId, int sectionId) {
        JsonObject store = byId("stores", "store_id", storeId);
        if (store != null)
            for (JsonElement sec : store.getAsJsonArray("sections"))
                if (num(sec.getAsJsonObject(), "section_id") == sectionId)
                    return storeProducts(storeId, ids(sec.getAsJsonObject().get("products").toString()));
        return new ArrayList<>();
    }

    /** Enabled products of the stores whose name, Arabic name, model or description holds every word of text. */
    private List<JsonObject> search(List<Integer> storeIds, String text) {
        List<JsonObject> out = new ArrayList<>();
        String[] words = text == null ? new String[0] : text.trim().toLowerCase(Locale.ROOT).split("\\s+");
        if (text == null || text.isBlank())
            return out;
        for (JsonObject p : list("products")) {
            String hay = (str(p, "name") + " " + str(p, "name_ar") + " " + str(p, "model") + " " + str(p, "description")).toLowerCase(Locale.ROOT);
            boolean all = storeIds.contains(num(p, "store_id")) && enabled(p);
            for (String w : words)
                all &= hay.contains(w);
            if (all)
                out.add(p);
        }
        return out;
    }

    /** [{"search_text":..,"products":[first 10]}] for each text of the JSON array texts that finds products in the store. */
    private Object multiSearch(int storeId, String texts) {
        JsonArray out = new JsonArray();
        try {
            for (JsonElement t : JsonParser.parseString(texts).getAsJsonArray()) {
                List<JsonObject> found = search(List.of(storeId), t.getAsString());
                if (!found.isEmpty())
                    out.add(obj("search_text", t.getAsString(), "products", views(found.subList(0, Math.min(10, found.size())))));
            }
        } catch (RuntimeException e) {
            return obj("result", false);
        }
        return out;
    }

    /** {"result":true,"products":[...]} narrowed by product_filters, sorted by sort_criteria_id, paged by start/limit. */
    private JsonObject productList(List<JsonObject> items, Map<String, String> p) {
        List<JsonObject> list = new ArrayList<>(items);
        String filters = p.get("product_filters");
        if (filters != null && !filters.isBlank()) {
            Set<String> wanted = new HashSet<>();
            try {
                JsonParser.parseString(filters).getAsJsonArray().forEach(f -> wanted.add(f.getAsString()));
            } catch (RuntimeException e) {
                return obj("result", false, "products", new JsonArray());
            }
            list.removeIf(x -> {
                if (x.has("filters"))
                    for (JsonElement f : x.getAsJsonArray("filters"))
                        if (wanted.contains(f.getAsString()))
                            return false;
                return true;
            });
        }
        for (JsonElement c : data.getAsJsonObject("config").getAsJsonArray("product_sort_criterias"))
            if (str(c.getAsJsonObject(), "sort_criteria_id").equals(p.get("sort_criteria_id"))) {
                String sort = str(c.getAsJsonObject(), "sort");
                String nameKey = "2".equals(p.get("language_id")) ? "name_ar" : "name";
                Comparator<JsonObject> price = Comparator.comparingDouble(x -> special(x) > 0 ? special(x) : dbl(x, "price"));
                Comparator<JsonObject> cmp = sort.equals("price_asc") ? price : sort.equals("price_desc") ? price.reversed()
                        : sort.equals("name_asc") ? Comparator.comparing(x -> str(x, nameKey))
                        : sort.equals("rating_desc") ? Comparator.comparingInt(this::rating).reversed()
                        : Comparator.comparing((JsonObject x) -> str(x, "date_added")).reversed();
                list.sort(cmp);
            }
        int start = Math.max(0, num(p.get("start"))), limit = num(p.get("limit"));
        int end = limit < 0 ? list.size() : Math.min(list.size(), start + limit);
        return obj("result", true, "products", views(start >= end ? new ArrayList<>() : list.subList(start, end)));
    }

    private JsonObject checkUpdates(int storeId, List<Integer> ids) {
        JsonObject out = new JsonObject();
        for (int id : ids == null ? List.<Integer>of() : ids) {
            JsonObject p = product(storeId, id);
            if (p != null)
                out.add(String.valueOf(id), obj("status", enabled(p), "price", dbl(p, "price"),
                        "special", special(p) > 0 ? special(p) : null));
        }
        return obj("result", ids != null, "products", out);
    }

    private JsonObject review(Map<String, String> p) {
        JsonObject product = byId("products", "product_id", num(p.get("product_id")));
        int rating = num(p.get("rating"));
        if (product == null || rating < 1 || rating > 5)
            return obj("result", false);
        data.getAsJsonArray("reviews").add(obj("product_id", num(product, "product_id"), "customer_id", num(p.get("customer_id")),
                "name", p.getOrDefault("name", ""), "text", p.getOrDefault("text", ""), "rating", rating, "date_added", now()));
        return obj("result", true);
    }

    private JsonObject searchText(Map<String, String> p) {
        List<Integer> storeIds = new ArrayList<>();
        storesOfArea(area(num(p.get("area_id")))).forEach(s -> storeIds.add(num(s.getAsJsonObject(), "store_id")));
        List<JsonObject> found = search(storeIds, p.get("text"));
        int from = Math.max(0, num(p.get("offset_start"))), to = num(p.get("offset_end"));
        to = to < 0 ? found.size() : Math.min(found.size(), to);
        JsonArray out = new JsonArray();
        for (JsonObject x : from >= to ? List.<JsonObject>of() : found.subList(from, to)) {
            JsonObject store = byId("stores", "store_id", num(x, "store_id"));
            out.add(obj("product_id", num(x, "product_id"), "name_en", str(x, "name"), "name_ar", str(x, "name_ar"),
                    "image", str(x, "image"), "store", storeView(store), "old_price", dbl(x, "price"),
                    "new_price", special(x), "currency", str(store, "config_currency")));
        }
        return out.size() == 0 ? obj("result", false) : obj("result", true, "products", out);
    }

    private JsonObject productOffer() {
        JsonObject o = offer();
        if (o == null)
            return obj("result", false);
        JsonObject p = product(num(o, "store_id"), num(o, "product_id"));
        JsonObject store = byId("stores", "store_id", num(o, "store_id"));
        // the offer of the day ends tonight: the app counts down to the start of date_end (the seed's date_end is the last day it runs)
        return obj("result", true, "ProductOffer", obj("product_id", num(p, "product_id"), "product_name_en", str(p, "name"),
                "product_name_ar", str(p, "name_ar"), "image", str(p, "image"), "store", storeView(store),
                "old_price", dbl(p, "price"), "new_price", dbl(o, "new_price"), "currency", str(store, "config_currency"),
                "date", now(), "date_end", LocalDate.now().plusDays(1).toString(), "areas", o.get("areas")));
    }

    // ---------------------------------------------------------------- customers

    /** The customer whose id and api_key match, else null. */
    private JsonObject auth(String id, Map<String, String> p) {
        JsonObject c = byId("customers", "customer_id", num(id));
        String key = p.get("api_key");
        return c != null && key != null && !key.isEmpty() && key.equals(str(c, "api_key")) ? c : null;
    }

    private JsonObject byEmail(String email) {
        for (JsonObject c : list("customers"))
            if (email != null && !email.isBlank() && str(c, "email").equalsIgnoreCase(email.trim()))
                return c;
        return null;
    }

    /** Balance per currency code, in the order the codes first appear. */
    private JsonArray credit(JsonObject c) {
        Map<String, Double> sums = new java.util.LinkedHashMap<>();
        for (JsonElement t : c.getAsJsonArray("transactions"))
            sums.merge(str(t.getAsJsonObject(), "code"), dbl(t.getAsJsonObject(), "amount"), Double::sum);
        JsonArray out = new JsonArray();
        sums.forEach((code, sum) -> out.add(obj("credit", money(sum), "code", code)));
        return out;
    }

    private double credit(JsonObject c, String code) {
        for (JsonElement e : credit(c))
            if (str(e.getAsJsonObject(), "code").equals(code))
                return dbl(e.getAsJsonObject(), "credit");
        return 0;
    }

    private JsonObject customerView(JsonObject c) {
        JsonObject v = copy(c, "password", "addresses", "transactions", "language_id");
        JsonArray credit = credit(c);
        v.addProperty("credit", credit.size() == 0 ? 0 : dbl(credit.get(0).getAsJsonObject(), "credit"));
        JsonArray history = new JsonArray();
        for (JsonObject o : ordersOf(c)) {
            JsonObject store = byId("stores", "store_id", num(o, "store_id"));
            int count = 0;
            for (JsonElement line : o.getAsJsonArray("products"))
                count += num(line.getAsJsonObject(), "quantity");
            JsonObject status = status(num(o, "order_status_id"));
            history.add(obj("order_id", num(o, "order_id"), "store_id", num(o, "store_id"), "order_status_name", status.get("en"),
                    "order_status_name_ar", status.get("ar"), "date_added", o.get("date_added"), "total", o.get("total"),
                    "products_count", count, "am_nickname_en", str(store, "am_nickname_en"), "am_nickname_ar", str(store, "am_nickname_ar")));
        }
        v.add("order_history", history);
        return v;
    }

    private JsonObject customerResult(JsonObject c) {
        if (c == null)
            return obj("error", true, "message", 2, "status", 0, "customer_id", 0);
        return obj("error", false, "message", 1, "status", 1, "customer_id", num(c, "customer_id"), "user", customerView(c));
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject c = byEmail(p.get("email"));
        String password = p.get("password");
        if (c == null || password == null || password.isEmpty() || !password.equals(str(c, "password")))
            return customerResult(null);
        return customerResult(c);
    }

    private JsonObject newCustomer(Map<String, String> p) {
        JsonObject c = obj("customer_id", nextId("customers", "customer_id"), "api_key", UUID.randomUUID().toString().replace("-", ""),
                "firstname", p.getOrDefault("firstname", ""), "lastname", p.getOrDefault("lastname", ""),
                "email", p.getOrDefault("email", "").trim(), "telephone", p.getOrDefault("telephone", ""),
                "password", p.getOrDefault("password", ""), "facebook_id", p.getOrDefault("facebook_id", ""),
                "fb_birthdate", p.getOrDefault("fb_birthdate", ""), "language_id", num(p.get("language_id")),
                "default_address_id", 0, "wish_list", new JsonObject(), "shopping_lists", new JsonObject(),
                "addresses", new JsonArray(), "transactions", new JsonArray());
        data.getAsJsonArray("customers").add(c);
        return c;
    }

    private JsonObject loginFacebook(Map<String, String> p) {
        String fbId = p.getOrDefault("facebook_id", "");
        if (fbId.isEmpty())
            return customerResult(null);
        JsonObject c = null;
        for (JsonObject x : list("customers"))
            if (str(x, "facebook_id").equals(fbId))
                c = x;
        if (c == null && (c = byEmail(p.get("email"))) != null)
            c.addProperty("facebook_id", fbId);
        if (c == null)
            c = newCustomer(p);
        if (!p.getOrDefault("fb_birthdate", "").isEmpty())
            c.addProperty("fb_birthdate", p.get("fb_birthdate"));
        return customerResult(c);
    }

    private JsonObject register(Map<String, String> p) {
        if (p.getOrDefault("email", "").isBlank() || p.getOrDefault("password", "").isEmpty())
            return obj("error", true, "message", 3);
        if (byEmail(p.get("email")) != null)
            return obj("error", true, "message", 2);
        JsonObject c = newCustomer(p);
        return obj("error", false, "message", 1, "customer_id", num(c, "customer_id"), "api_key", str(c, "api_key"));
    }

    private JsonObject reset(Map<String, String> p) {
        JsonObject c = byEmail(p.get("email"));
        if (c == null)
            return obj("error", true);
        data.getAsJsonArray("password_resets").add(obj("customer_id", num(c, "customer_id"), "email", str(c, "email"),
                "language_id", num(p.get("language_id")), "date_added", now()));
        return obj("error", false);
    }

    private JsonObject updateFbMail(Map<String, String> p) {
        String fbId = p.getOrDefault("facebook_id", "");
        JsonObject owner = byEmail(p.get("email"));
        for (JsonObject c : list("customers"))
            if (!fbId.isEmpty() && str(c, "facebook_id").equals(fbId) && (owner == null || owner == c)) {
                c.addProperty("email", p.get("email").trim());
                return obj("data", true);
            }
        return obj("data", false);
    }

    private JsonObject updateInfo(JsonObject c, Map<String, String> p) {
        JsonObject owner = byEmail(p.get("email"));
        if (c == null || (owner != null && owner != c))
            return obj("result", false);
        for (String k : new String[]{"firstname", "lastname", "email", "telephone", "fb_birthdate"})
            if (p.containsKey(k))
                c.addProperty(k, p.get(k).trim());
        if (p.containsKey("language_id"))
            c.addProperty("language_id", num(p.get("language_id")));
        return obj("result", true);
    }

    private JsonObject changePassword(JsonObject c, Map<String, String> p) {
        String next = p.getOrDefault("new_password", "");
        if (c == null || !str(c, "password").equals(p.get("current_password")) || next.isEmpty())
            return obj("result", false);
        c.addProperty("password", next);
        return obj("result", true);
    }

    private JsonObject saveLists(JsonObject c, String kind, Map<String, String> p) {
        String key = kind.equals("wishlist") ? "wish_list" : "shopping_lists";
        String value = p.getOrDefault(kind.equals("wishlist") ? "products" : "lists", "");
        int storeId = num(p.get("store_id"));
        if (c == null || byId("stores", "store_id", storeId) == null)
            return obj("result", false);
        try {
            JsonArray lists = value.isBlank() ? new JsonArray() : JsonParser.parseString(value).getAsJsonArray();
            if (key.equals("wish_list") && ids(value) == null)
                return obj("result", false);
            c.getAsJsonObject(key).add(String.valueOf(storeId), lists);
            return obj("result", true);
        } catch (RuntimeException e) {
            return obj("result", false);
        }
    }

    // ---------------------------------------------------------------- address book

    private JsonObject address(JsonObject c, int addressId) {
        for (JsonElement a : c.getAsJsonArray("addresses"))
            if (num(a.getAsJsonObject(), "address_id") == addressId)
                return a.getAsJsonObject();
        return null;
    }

    private JsonObject addressBook(JsonObject c) {
        if (c == null)
            return obj("error", true, "message", "invalid api key");
        int def = num(c, "default_address_id");
        if (address(c, def) == null) // no usable default: the landing pages fall back to manual area choice
            return obj("error", true, "message", "no default address");
        JsonArray list = new JsonArray();
        for (JsonElement a : c.getAsJsonArray("addresses")) {
            JsonObject v = a.getAsJsonObject().deepCopy();
            v.addProperty("is_default", num(v, "address_id") == def ? 1 : 0);
            list.add(v);
        }
        return obj("error", false, "data", obj("addresses", list, "default_address_id", def));
    }

    /** Adds (addressId null) or edits an address; the fields are those of CustomerFetch.addAddress. */
    private JsonObject saveAddress(JsonObject c, String addressId, Map<String, String> p) {
        JsonObject[] area = area(num(p.get("area_id")));
        if (c == null || area == null)
            return obj("error", true);
        JsonObject a;
        if (addressId == null) {
            int id = 0;
            for (JsonObject x : list("customers"))
                for (JsonElement y : x.getAsJsonArray("addresses"))
                    id = Math.max(id, num(y.getAsJsonObject(), "address_id"));
            a = obj("address_id", id + 1);
            c.getAsJsonArray("addresses").add(a);
        } else if ((a = address(c, num(addressId))) == null)
            return obj("error", true);
        for (String k : new String[]{"first_name", "last_name", "street", "building_number", "floor", "apartment_number",
                "landmark", "lat", "long", "phone"})
            a.addProperty(k, p.getOrDefault(k, "").trim());
        a.addProperty("area_id", num(area[2], "area_id"));
        a.addProperty("country_id", num(area[0], "country_id"));
        if ("1".equals(p.get("is_default")) || "true".equals(p.get("is_default")) || address(c, num(c, "default_address_id")) == null)
            c.addProperty("default_address_id", num(a, "address_id"));
        return obj("error", false, "address_id", num(a, "address_id"));
    }

    private JsonObject deleteAddresses(JsonObject c, Map<String, String> p) {
        List<Integer> ids = ids(p.get("address_ids"));
        if (c == null || ids == null || ids.isEmpty() || ids.contains(num(c, "default_address_id")))
            return obj("error", true);
        boolean removed = false;
        for (int id : ids) {
            JsonObject a = address(c, id);
            removed |= a != null && c.getAsJsonArray("addresses").remove(a);
        }
        return obj("error", !removed);
    }

    // ---------------------------------------------------------------- coupons, delivery, checkout

    /** The coupon with status_for_user (1 usable, 3 total uses exhausted, 4 used up by this customer, 5 expired), or null. */
    private JsonObject coupon(String code, int customerId) {
        JsonObject c = null;
        for (JsonObject x : list("coupons"))
            if (code != null && str(x, "code").equalsIgnoreCase(code.trim()) && num(x, "status") == 1)
                c = x;
        if (c == null)
            return null;
        int all = 0, mine = 0;
        for (JsonObject u : list("coupon_uses"))
            if (str(u, "code").equals(str(c, "code"))) {
                all++;
                mine += num(u, "customer_id") == customerId ? 1 : 0;
            }
        LocalDate today = LocalDate.now();
        int status = today.isAfter(date(str(c, "date_end"))) || today.isBefore(date(str(c, "date_start"))) ? 5
                : customerId > 0 && num(c, "uses_customer") > 0 && mine >= num(c, "uses_customer") ? 4
                : num(c, "uses_total") > 0 && all >= num(c, "uses_total") ? 3 : 1;
        JsonObject v = copy(c, "status", "uses_total", "date_start");
        v.addProperty("status_for_user", status);
        return v;
    }

    private String bookingKey(int storeId, LocalDate day, int slotId) {
        return storeId + "/" + day + "/" + slotId;
    }

    private JsonArray deliveryTimes(int storeId, Map<String, String> p) {
        JsonArray out = new JsonArray();
        JsonObject store = byId("stores", "store_id", storeId);
        LocalDate base = date(p.getOrDefault("delivery_date", ""));
        base = base == null ? LocalDate.now() : base;
        int first = p.containsKey("day") ? num(p.get("day")) : 1;
        int last = first >= 7 ? 7 : p.containsKey("day") ? first + 2 : 7;
        if (store == null || (p.containsKey("area_id") && !serves(store, num(p.get("area_id")))))
            return out;
        for (int day = Math.max(1, first); day <= last; day++)
            for (JsonElement e : store.getAsJsonArray("slots")) {
                JsonObject slot = e.getAsJsonObject();
                LocalDate d = base.plusDays(day - 1);
                if (store.has("closed_dates") && store.getAsJsonArray("closed_dates").contains(new com.google.gson.JsonPrimitive(d.toString())))
                    continue; // a store closed on a date lists no slot for it
                JsonElement booked = data.getAsJsonObject("bookings").get(bookingKey(storeId, d, num(slot, "delivery_time_id")));
                out.add(obj("delivery_time_id", num(slot, "delivery_time_id"), "from", amPm(str(slot, "from")), "to", amPm(str(slot, "to")),
                        "price", String.valueOf(num(slot, "price")), "ava", (booked == null ? 0 : booked.getAsInt()) < num(slot, "capacity"),
                        "day", day, "date", d.toString()));
            }
        return out;
    }

    /** A slot time as the app reads it ("hh:mm am|pm": it keeps the hour as given and looks for "pm"). */
    private static String amPm(String hhmm) {
        return java.time.LocalTime.parse(hhmm).format(DateTimeFormatter.ofPattern("hh:mm a", Locale.ROOT)).toLowerCase(Locale.ROOT);
    }

    /** The app's service fee: whole steps of service_fee above the first one, times service_fee_steps. */
    private static double serviceFee(JsonObject store, BigDecimal subTotal) {
        BigDecimal fee = new BigDecimal(num(store, "service_fee"));
        BigDecimal t = subTotal.setScale(2, RoundingMode.HALF_UP);
        if (fee.signum() == 0 || t.compareTo(fee) <= 0)
            return 0;
        BigDecimal above = t.subtract(fee);
        BigDecimal steps = above.divide(fee, 2, RoundingMode.HALF_UP);
        if (above.remainder(fee).signum() != 0)
            steps = steps.add(BigDecimal.ONE);
        return steps.toBigInteger().longValue() * (long) Math.floor(dbl(store, "service_fee_steps"));
    }

    private static JsonObject fail(int message) {
        return obj("result", false, "message", message, "order_id", 0);
    }

    /** Failure messages: 300 slot full/unknown, 304 store disabled, 305 area not served, 306 coupon no longer valid,
     *  400 bad store/address/cart, 401 bad api_key. */
    private JsonObject checkout(Map<String, String> p) {
        JsonObject c = auth(p.get("customer_id"), p);
        if (c == null)
            return fail(401);
        JsonObject store = byId("stores", "store_id", num(p.get("store_id")));
        JsonObject address = address(c, num(p.get("address_id")));
        if (store == null || address == null)
            return fail(400);
        if (!store.get("enabled").getAsBoolean())
            return fail(304);
        if (!serves(store, num(address, "area_id")))
            return fail(305);
        LocalDate day = date(p.getOrDefault("am_delivery_date", ""));
        JsonObject slot = null;
        for (JsonElement e : store.getAsJsonArray("slots"))
            if (num(e.getAsJsonObject(), "delivery_time_id") == num(p.get("am_delivery_time_id")))
                slot = e.getAsJsonObject();
        long ahead = day == null ? -1 : ChronoUnit.DAYS.between(LocalDate.now(), day);
        String bookingKey = slot == null || day == null ? "" : bookingKey(num(store, "store_id"), day, num(slot, "delivery_time_id"));
        JsonElement booked = data.getAsJsonObject("bookings").get(bookingKey);
        if (slot == null || ahead < 0 || ahead > 6 || (booked == null ? 0 : booked.getAsInt()) >= num(slot, "capacity"))
            return fail(300);

        JsonArray lines = new JsonArray();
        BigDecimal subTotal = BigDecimal.ZERO;
        try {
            for (JsonElement e : JsonParser.parseString(p.getOrDefault("cart", "")).getAsJsonObject().getAsJsonArray("products")) {
                JsonObject item = e.getAsJsonObject();
                JsonObject prod = product(num(store, "store_id"), num(item, "product_id"));
                if (prod == null || !enabled(prod) || num(item, "cartUpdateStatus") == 1)
                    continue;
                int qty = Math.max(1, num(item, "cart_product_quantity"));
                if (num(prod, "max_quantity") > 0)
                    qty = Math.min(qty, num(prod, "max_quantity"));
                double unit = special(prod) > 0 ? special(prod) : dbl(prod, "price");
                boolean weighted = prod.has("am_weighted") && prod.get("am_weighted").getAsBoolean();
                int weight = weighted ? Math.max(num(prod, "am_min_weight"), item.has("cart_product_weight") ? num(item, "cart_product_weight") : 1000) : 0;
                BigDecimal total = new BigDecimal(String.valueOf(unit)).multiply(new BigDecimal(qty));
                if (weighted)
                    total = total.multiply(new BigDecimal(weight)).divide(new BigDecimal(1000));
                total = total.setScale(2, RoundingMode.HALF_UP);
                subTotal = subTotal.add(total);
                lines.add(obj("product_id", num(prod, "product_id"), "order_product_id", lines.size() + 1, "name", str(prod, "name"),
                        "name_ar", str(prod, "name_ar"), "model", str(prod, "model"), "quantity", qty, "weight", weight, "price", unit,
                        "total", total.doubleValue(), "exist", "1", "comment", str(item, "product_comment"),
                        "cart_options", item.has("cart_options") ? item.get("cart_options") : new JsonArray()));
            }
        } catch (RuntimeException e) {
            return fail(400);
        }
        if (lines.size() == 0)
            return fail(400);

        double delivery = num(slot, "price"), service = serviceFee(store, subTotal);
        double total = money(subTotal.doubleValue() + delivery + service), grand = total;
        String code = p.getOrDefault("coupon_code", "").trim();
        JsonObject coupon = code.isEmpty() ? null : coupon(code, num(c, "customer_id"));
        if (!code.isEmpty()) {
            if (coupon == null || num(coupon, "status_for_user") != 1 || subTotal.doubleValue() < dbl(coupon, "total"))
                return fail(306);
            double base = num(coupon, "shipping") == 1 ? subTotal.doubleValue() : total;
            double off = str(coupon, "type").equalsIgnoreCase("F") ? Math.min(dbl(coupon, "discount"), base) : base * dbl(coupon, "discount") / 100;
            grand = money(base - off);
        }
        String currency = str(store, "config_currency");
        double creditUsed = money(Math.max(0, Math.min(credit(c, currency), grand)));
        grand = money(grand - creditUsed);

        int orderId = nextId("orders", "order_id");
        JsonObject order = obj("order_id", orderId, "customer_id", num(c, "customer_id"), "store_id", num(store, "store_id"),
                "address", address.deepCopy(), "telephone", p.getOrDefault("telephone", str(c, "telephone")),
                "email", p.getOrDefault("email", str(c, "email")), "comment", p.getOrDefault("comment", ""),
                "payment_method", p.getOrDefault("payment_method", ""), "payment_code", p.getOrDefault("payment_code", ""),
                "language_id", num(p.get("language_id")), "require_cs_call", num(p.get("require_cs_call")),
                "date_added", now(), "am_delivery_date", day.toString(), "am_delivery_time_id", num(slot, "delivery_time_id"),
                "am_delivery_time_from", str(slot, "from"), "am_delivery_time_to", str(slot, "to"), "order_status_id", 1,
                "cancel_reason", "", "driver_comment", "", "sub_total", money(subTotal.doubleValue()), "shipping_fee", delivery,
                "service_fee", service, "coupon_code", coupon == null ? "" : str(coupon, "code"), "coupon", money(total - grand - creditUsed),
                "credit", creditUsed, "total", grand, "currency_code", currency, "products", lines);
        data.getAsJsonArray("orders").add(order);
        data.getAsJsonObject("bookings").addProperty(bookingKey, (booked == null ? 0 : booked.getAsInt()) + 1);
        if (coupon != null)
            data.getAsJsonArray("coupon_uses").add(obj("code", str(coupon, "code"), "customer_id", num(c, "customer_id"), "order_id", orderId));
        if (creditUsed > 0)
            c.getAsJsonArray("transactions").add(obj("date_added", now(), "amount", String.format(Locale.ROOT, "%.2f", -creditUsed),
                    "description", "Used for order #" + orderId, "code", currency));
        return obj("result", true, "message", 1, "order_id", orderId);
    }

    // ---------------------------------------------------------------- orders, credit, survey, push

    private List<JsonObject> ordersOf(JsonObject c) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : list("orders"))
            if (num(o, "customer_id") == num(c, "customer_id"))
                out.add(o);
        out.sort(Comparator.comparing((JsonObject o) -> str(o, "date_added")).reversed());
        return out;
    }

    private JsonObject status(int id) {
        JsonObject names = data.getAsJsonObject("config").getAsJsonObject("order_statuses");
        return names.has(String.valueOf(id)) ? names.getAsJsonObject(String.valueOf(id)) : obj("en", "Pending", "ar", "معلق");
    }

    /** One order in the Order/ProductOrder shape of index.php/ordertrack. */
    private JsonObject orderView(JsonObject o, JsonObject c) {
        JsonObject store = byId("stores", "store_id", num(o, "store_id"));
        JsonObject a = o.has("address") ? o.getAsJsonObject("address") : address(c, num(o, "address_id"));
        JsonObject[] area = area(num(a, "area_id"));
        String currency = str(store, "config_currency");
        JsonArray products = new JsonArray();
        int missing = 0;
        for (JsonElement e : o.getAsJsonArray("products")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject prod = byId("products", "product_id", num(l, "product_id"));
            missing += str(l, "exist").equals("1") ? 0 : 1;
            products.add(obj("order_id", num(o, "order_id"), "product_id", num(l, "product_id"), "order_product_id", num(l, "order_product_id"),
                    "name", str(l, "name"), "name_ar", str(l, "name_ar"), "model", str(l, "model"), "quantity", num(l, "quantity"),
                    "order_quantity", num(l, "quantity"), "price", dbl(l, "price"), "order_price", dbl(l, "price"),
                    "total", dbl(l, "total"), "order_total", dbl(l, "total"), "exist", str(l, "exist"), "comment", str(l, "comment"),
                    "config_currency", currency, "cart_product_weight", num(l, "weight"), "image", str(prod, "image"),
                    "image_thumb", str(prod, "image_thumb"), "am_weighted", num(l, "weight") > 0, "status", prod != null && enabled(prod),
                    "max_quantity", num(prod, "max_quantity"), "am_min_weight", num(prod, "am_min_weight"),
                    "am_weight_step", num(prod, "am_weight_step"), "rating", prod == null ? 0 : rating(prod), "product_url", str(prod, "product_url")));
        }
        JsonObject status = status(num(o, "order_status_id"));
        return obj("order_id", str(o, "order_id"), "invoice_no", str(o, "order_id"), "store_id", str(o, "store_id"),
                "store_name", str(store, "name"), "store_url", str(store, "store_url"), "customer_id", str(o, "customer_id"),
                "firstname", str(c, "firstname"), "lastname", str(c, "lastname"), "email", str(o, "email"), "telephone", str(o, "telephone"),
                "payment_method", str(o, "payment_method"), "payment_code", str(o, "payment_code"),
                "shipping_firstname", str(a, "first_name"), "shipping_lastname", str(a, "last_name"),
                "shipping_address_1", str(a, "street"), "shipping_city", area == null ? "" : str(area[1], "city_name"),
                "shipping_country", area == null ? "" : str(area[0], "country_name"), "comment", str(o, "comment"),
                "service_fee", str(o, "service_fee"), "total", dbl(o, "total"), "order_status_id", num(o, "order_status_id"),
                "order_status_name", status.get("en"), "language_id", str(o, "language_id"), "currency_code", currency,
                "date_added", str(o, "date_added"), "date_modified", str(o, "date_added"), "am_area_id", str(a, "area_id"),
                "am_street", str(a, "street"), "am_building_number", str(a, "building_number"), "am_floor", str(a, "floor"),
                "am_apartment_number", str(a, "apartment_number"), "am_landmark", str(a, "landmark"),
                "am_delivery_date", str(o, "am_delivery_date"), "am_delivery_time_id", str(o, "am_delivery_time_id"),
                "am_delivery_time_from", str(o, "am_delivery_time_from"), "am_delivery_time_to", str(o, "am_delivery_time_to"),
                "require_cs_call", str(o, "require_cs_call"), "lat", str(a, "lat"), "long", str(a, "long"),
                "image_url", str(store, "image_url"), "store_image_url", str(store, "image_url"),
                "cancel_reason", str(o, "cancel_reason"), "driver_comment", str(o, "driver_comment"),
                "am_nickname_en", str(store, "am_nickname_en"), "am_nickname_ar", str(store, "am_nickname_ar"),
                "missing_status", missing > 0 ? 1 : 0, "products", products);
    }

    private JsonObject orderTrack(JsonObject c) {
        if (c == null)
            return obj("error", true, "data", new JsonArray(), "message", "invalid api key");
        JsonArray orders = new JsonArray();
        ordersOf(c).forEach(o -> orders.add(orderView(o, c)));
        return obj("error", false, "data", orders, "message", "");
    }

    /** One order's OrderStatus (TrackingOrder): its driver and shopper, its cancellation, the products it came without. */
    private JsonObject orderStatus(JsonObject c, int orderId) {
        JsonObject o = byId("orders", "order_id", orderId);
        if (c == null || o == null || num(o, "customer_id") != num(c, "customer_id"))
            return obj("error", true, "data", null, "message", "no such order");
        JsonArray missing = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("products")) {
            JsonObject l = e.getAsJsonObject();
            if (!str(l, "exist").equals("1"))
                missing.add(obj("product_id", str(l, "product_id"), "name", str(l, "name"), "quantity", str(l, "quantity")));
        }
        int statusId = num(o, "order_status_id");
        JsonObject canceled = statusId != 7 ? null : obj("order_id", orderId, "order_status_id", statusId,
                "order_status_name", status(statusId).get("en"), "cancel_reason", str(o, "cancel_reason"));
        return obj("error", false, "data", obj("order_canceled", canceled, "missing_order_product", missing,
                "driver_info", o.get("driver"), "shopper_info", o.get("shopper")), "message", "");
    }

    /** One past order in the OrderHistoryCart shape, with today's prices and status of its products. */
    private JsonObject pastOrder(JsonObject c, int orderId) {
        JsonObject o = byId("orders", "order_id", orderId);
        if (c == null || o == null || num(o, "customer_id") != num(c, "customer_id"))
            return obj("result", false);
        JsonObject store = byId("stores", "store_id", num(o, "store_id"));
        JsonArray products = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("products")) {
            JsonObject l = e.getAsJsonObject();
            JsonObject prod = byId("products", "product_id", num(l, "product_id"));
            JsonObject v = prod == null ? obj("status", false) : productView(prod);
            v.addProperty("status", prod != null && enabled(prod));
            v.addProperty("quantity", prod == null ? 0 : num(prod, "max_quantity"));
            v.addProperty("product_id", num(l, "product_id"));
            v.addProperty("name", str(l, "name"));
            v.addProperty("order_quantity", num(l, "quantity"));
            v.addProperty("order_price", dbl(l, "price"));
            v.addProperty("cart_product_weight", num(l, "weight") > 0 ? num(l, "weight") : 1000);
            v.addProperty("config_currency", str(store, "config_currency"));
            v.add("cart_options", l.has("cart_options") ? l.get("cart_options") : new JsonArray());
            products.add(v);
        }
        return obj("result", true, "order", obj("order_id", orderId, "store_name", str(store, "name"), "store_id", num(o, "store_id"),
                "date_added", str(o, "date_added"), "comment", str(o, "comment"), "total", dbl(o, "total"),
                "sub_total", dbl(o, "sub_total"), "shipping_fee", dbl(o, "shipping_fee"),
                "credit", dbl(o, "credit") == 0 ? "0" : String.format(Locale.ROOT, "%.2f", dbl(o, "credit")),
                "coupon", dbl(o, "coupon") == 0 ? "0" : String.format(Locale.ROOT, "%.2f", dbl(o, "coupon")),
                "order_products", products));
    }

    private JsonObject transactions(JsonObject c) {
        if (c == null)
            return obj("error", true, "message", "invalid api key", "credit", new JsonArray(), "transactions", new JsonArray());
        JsonArray list = new JsonArray();
        JsonArray all = c.getAsJsonArray("transactions");
        for (int i = all.size() - 1; i >= 0; i--)
            list.add(all.get(i)); // newest first
        return obj("error", false, "message", "", "credit", credit(c), "transactions", list);
    }

    /** Rates pair with questions_ids_rate, comments (each URL-encoded, joined by raw commas) with questions_ids_comment. */
    private JsonObject addSurvey(Map<String, String> raw) {
        String[] rateIds = part(raw, "questions_ids_rate"), rates = part(raw, "rates");
        String[] commentIds = part(raw, "questions_ids_comment"), comments = part(raw, "comments");
        String customer = URLDecoder.decode(raw.getOrDefault("customer_id", ""), StandardCharsets.UTF_8);
        String order = URLDecoder.decode(raw.getOrDefault("order_id", ""), StandardCharsets.UTF_8);
        if (rateIds.length != rates.length || commentIds.length != comments.length || customer.isEmpty() || order.isEmpty())
            return obj("result", false);
        JsonObject rateMap = new JsonObject(), commentMap = new JsonObject();
        for (int i = 0; i < rates.length; i++) {
            if (num(rates[i]) < 1 || num(rates[i]) > 5)
                return obj("result", false);
            rateMap.addProperty(rateIds[i], num(rates[i]));
        }
        for (int i = 0; i < comments.length; i++)
            commentMap.addProperty(commentIds[i], URLDecoder.decode(comments[i], StandardCharsets.UTF_8));
        data.getAsJsonArray("surveys").add(obj("customer_id", customer, "order_id", order, "rates", rateMap,
                "comments", commentMap, "date_added", now()));
        return obj("result", true);
    }

    private static String[] part(Map<String, String> raw, String key) {
        String v = raw.get(key);
        return v == null || v.isEmpty() ? new String[0] : v.split(",", -1);
    }

    private JsonObject push(boolean subscribe, Map<String, String> p) {
        String token = p.getOrDefault("token", "");
        JsonArray subs = data.getAsJsonArray("push_subscriptions");
        for (int i = subs.size() - 1; i >= 0; i--)
            if (str(subs.get(i).getAsJsonObject(), "token").equals(token))
                subs.remove(i);
        if (subscribe)
            subs.add(obj("type", p.getOrDefault("type", ""), "user", p.getOrDefault("user", "0"), "token", token, "date_added", now()));
        return obj("result", true);
    }
}

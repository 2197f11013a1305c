// Stand-in for the app's REST backend: the in-memory store, filled from the seed data file /seed.json,
// and the JSON shapes the app's parsers read.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

final class Store {

    static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    final JsonObject configuration;
    final JsonObject settings;
    final JsonObject pages;
    final JsonArray planTypes, categories, placeTypes, services, languages, payments;
    final JsonArray accounts, companies, places, consumers, plans, templates, subscriptions, ratings, favourites, whatsred;
    final JsonArray complaints = new JsonArray();
    /** Image bytes by media id. */
    final Map<String, byte[]> images = new HashMap<>();
    /** Sessions by scxnet id: {"account": id or absent, "device": the last configuration body}. */
    final Map<String, JsonObject> sessions = new HashMap<>();
    private int sequence;

    private Store(JsonObject seed) throws IOException {
        resolveDates(seed);
        configuration = seed.getAsJsonObject("configuration");
        settings = seed.getAsJsonObject("settings");
        pages = seed.getAsJsonObject("pages");
        planTypes = seed.getAsJsonArray("planTypes");
        categories = seed.getAsJsonArray("categories");
        placeTypes = seed.getAsJsonArray("placeTypes");
        services = seed.getAsJsonArray("services");
        languages = seed.getAsJsonArray("languages");
        payments = seed.getAsJsonArray("payments");
        accounts = seed.getAsJsonArray("accounts");
        companies = seed.getAsJsonArray("companies");
        places = seed.getAsJsonArray("places");
        consumers = seed.getAsJsonArray("consumers");
        plans = seed.getAsJsonArray("plans");
        templates = seed.getAsJsonArray("templates");
        subscriptions = seed.getAsJsonArray("subscriptions");
        ratings = seed.getAsJsonArray("ratings");
        favourites = seed.getAsJsonArray("favourites");
        whatsred = seed.getAsJsonArray("whatsred");
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("images").entrySet()) {
            images.put(e.getKey(), solidPng(Color.decode(e.getValue().getAsString())));
        }
    }

    static Store load() throws IOException {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(in).getAsJsonObject());
        }
    }

    // ---- ids, dates, sessions, images

    String newId(String prefix) {
        return prefix + "-n" + (++sequence);
    }

    static String now() {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date());
    }

    static Date parseDate(String date) {
        try {
            return date == null ? null : new SimpleDateFormat(DATE_FORMAT).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Replaces every seed string "now", "+Nd" or "-Nd" by that date. */
    private static void resolveDates(JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) {
                resolveDates(e);
            }
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().matches("now|[+-]\\d+d")) {
                    String s = v.getAsString();
                    long days = s.equals("now") ? 0 : Long.parseLong(s.substring(0, s.length() - 1));
                    e.setValue(new JsonPrimitive(new SimpleDateFormat(DATE_FORMAT).format(new Date(System.currentTimeMillis() + days * 86400000L))));
                } else {
                    resolveDates(v);
                }
            }
        }
    }

    String newSession(JsonObject account) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        JsonObject session = new JsonObject();
        if (account != null) {
            session.addProperty("account", s(account, "id"));
        }
        sessions.put(sid, session);
        return sid;
    }

    JsonObject sessionAccount(String sid) {
        JsonObject session = sid == null ? null : sessions.get(sid);
        return session == null ? null : find(accounts, s(session, "account"));
    }

    private static byte[] solidPng(Color color) throws IOException {
        BufferedImage image = new BufferedImage(100, 91, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Keeps an uploaded picture: an existing media id is used as it is, base64 data (with or without a
     * data: prefix) is decoded and kept under a new id. Returns null for anything that is not a picture.
     */
    String saveImage(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        if (images.containsKey(value)) {
            return value;
        }
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(value.substring(value.indexOf(',') + 1));
            if (ImageIO.read(new ByteArrayInputStream(bytes)) == null) {
                return null;
            }
            String id = newId("img");
            images.put(id, bytes);
            return id;
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    // ---- look-ups

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonObject find(JsonArray list, String id) {
        return first(list, "id", id);
    }

    static JsonObject first(JsonArray list, String key, String value) {
        List<JsonObject> found = where(list, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    static List<JsonObject> where(JsonArray list, String key, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : list) {
            if (value != null && value.equals(s(e.getAsJsonObject(), key))) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    static void remove(JsonArray list, JsonObject item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == item) {
                list.remove(i);
                return;
            }
        }
    }

    String role(JsonObject account, String companyId) {
        return s(first(account.getAsJsonArray("companies"), "id", companyId), "role");
    }

    /** The selected company of the account, else its first one; null with none. */
    JsonObject selectedCompany(JsonObject account) {
        JsonArray memberships = account.getAsJsonArray("companies");
        String id = s(account, "selectedCompany");
        if (role(account, id) == null) {
            id = memberships.size() == 0 ? null : s(memberships.get(0).getAsJsonObject(), "id");
        }
        return find(companies, id);
    }

    List<JsonObject> companyPlaces(JsonObject company) {
        return company == null ? new ArrayList<JsonObject>() : where(places, "companyId", s(company, "id"));
    }

    /** The place, when it belongs to one of the account's companies. */
    JsonObject ownPlace(JsonObject account, String placeId) {
        JsonObject place = find(places, placeId);
        return place != null && role(account, s(place, "companyId")) != null ? place : null;
    }

    static boolean expired(JsonObject plan) {
        Date end = parseDate(s(plan, "endAt"));
        return end != null && end.before(new Date());
    }

    static boolean started(JsonObject plan) {
        Date start = parseDate(s(plan, "startAt"));
        return start == null || !start.after(new Date());
    }

    int redemptions(JsonObject plan) {
        int n = 0;
        for (JsonObject sub : where(subscriptions, "planId", s(plan, "id"))) {
            n += sub.has("redeemedAt") ? 1 : 0;
        }
        return n;
    }

    /** Unseen consumer activity and platform messages, for the menu badge. */
    int badge(JsonObject account) {
        int n = 0;
        for (JsonObject item : activity(account)) {
            n += after(item, s(account, "seenActivityAt")) ? 1 : 0;
        }
        for (JsonObject item : platformMessages(account)) {
            n += after(item, s(account, "seenWhatsredAt")) ? 1 : 0;
        }
        return n;
    }

    /** The platform messages the account has received: those sent since it was created (all without a date), newest first. */
    List<JsonObject> platformMessages(JsonObject account) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement item : whatsred) {
            if (after(item.getAsJsonObject(), s(account, "createdAt"))) {
                items.add(item.getAsJsonObject());
            }
        }
        items.sort((a, b) -> s(b, "createdAt").compareTo(s(a, "createdAt")));
        return items;
    }

    private static boolean after(JsonObject item, String seen) {
        return seen == null || s(item, "createdAt").compareTo(seen) > 0;
    }

    /** Ratings and favourites of the places of the selected company, newest first. */
    List<JsonObject> activity(JsonObject account) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject place : companyPlaces(selectedCompany(account))) {
            items.addAll(where(ratings, "placeId", s(place, "id")));
            items.addAll(where(favourites, "placeId", s(place, "id")));
        }
        items.sort((a, b) -> s(b, "createdAt").compareTo(s(a, "createdAt")));
        return items;
    }

    // ---- shapes sent to the app

    static JsonObject date(String date) {
        JsonObject o = new JsonObject();
        o.addProperty("date", date);
        return o;
    }

    static JsonArray strings(JsonArray list) {
        return list == null ? new JsonArray() : list.deepCopy();
    }

    static JsonObject copy(JsonObject from, String... keys) {
        JsonObject to = new JsonObject();
        for (String key : keys) {
            if (from.has(key) && !from.get(key).isJsonNull()) {
                to.add(key, from.get(key).deepCopy());
            }
        }
        return to;
    }

    /** Media with both spellings of the active ticket (org.json "ticketActive", Gson "ticketactive"). */
    static JsonObject media(String avatar, JsonArray images, String ticket) {
        JsonObject m = new JsonObject();
        m.addProperty("avatar", avatar);
        m.add("images", strings(images));
        if (ticket != null) {
            m.addProperty("ticket", ticket);
            m.addProperty("ticketActive", ticket);
            m.addProperty("ticketactive", ticket);
        }
        return m;
    }

    JsonObject company(JsonObject c) {
        return copy(c, "id", "name", "identifier", "type", "phone");
    }

    /** The signed-in user (org.json form: companies are [{"data": Company}]). */
    JsonObject user(JsonObject account) {
        JsonObject u = copy(account, "id", "name", "nickname", "email");
        u.add("media", media(s(account, "avatar"), null, null));
        JsonArray list = new JsonArray();
        for (JsonElement m : account.getAsJsonArray("companies")) {
            JsonObject data = new JsonObject();
            data.add("data", company(find(companies, s(m.getAsJsonObject(), "id"))));
            list.add(data);
        }
        u.add("companies", list);
        return u;
    }

    /** A consumer nested in Gson answers: no companies. */
    JsonObject consumer(String id) {
        JsonObject c = find(consumers, id);
        JsonObject u = copy(c, "id", "name", "nickname");
        u.add("media", media(s(c, "avatar"), null, null));
        return u;
    }

    JsonObject business(JsonObject account, JsonObject company) {
        JsonObject b = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonObject place : companyPlaces(company)) {
            list.add(place(place));
        }
        b.add("places", list);
        b.add("company", company(company));
        JsonObject roles = new JsonObject();
        roles.addProperty("user", role(account, s(company, "id")));
        b.add("roles", roles);
        return b;
    }

    JsonObject place(JsonObject p) {
        JsonObject o = copy(p, "id", "name", "phone", "street", "streetNumber", "floor", "city", "zip", "province", "country",
                "typeid", "webPage", "whyCome", "verified", "active", "localBusinessId", "schedule");
        JsonArray loc = new JsonArray();
        for (JsonElement v : p.getAsJsonArray("loc")) {
            loc.add(new JsonPrimitive(v.getAsDouble()));
        }
        o.add("loc", loc);
        o.add("servicesid", strings(p.getAsJsonArray("servicesid")));
        o.add("languages", strings(p.getAsJsonArray("languages")));
        o.add("payForms", strings(p.getAsJsonArray("payForms")));
        JsonObject m = p.getAsJsonObject("media");
        o.add("media", media(s(m, "avatar"), m.getAsJsonArray("images"), null));
        List<JsonObject> rated = where(ratings, "placeId", s(p, "id"));
        double sum = 0;
        for (JsonObject r : rated) {
            sum += r.get("rating").getAsInt();
        }
        o.addProperty("averageRating", rated.isEmpty() ? 0.0 : sum / rated.size());
        o.addProperty("numRating", rated.size());
        o.addProperty("countFavorites", String.valueOf(where(favourites, "placeId", s(p, "id")).size()));
        o.addProperty("favorite", false);
        return o;
    }

    JsonObject category(String id, boolean children) {
        JsonObject c = find(categories, id);
        if (c == null) {
            return null;
        }
        JsonObject o = copy(c, "id", "name", "color");
        o.add("media", media(null, null, s(c, "image")));
        if (children) {
            JsonArray list = new JsonArray();
            for (JsonElement child : c.getAsJsonArray("children")) {
                JsonObject k = copy(child.getAsJsonObject(), "id", "name", "color");
                k.add("media", media(null, null, s(c, "image")));
                list.add(k);
            }
            o.add("children", list);
        }
        return o;
    }

    /**
     * A plan (or template) readable by both the org.json PlanParser and the Gson Plan: loc as doubles,
     * latitude/longitude strings, profile with "eighteen" and "overEighteen", dates as {"date": …}.
     */
    JsonObject plan(JsonObject p, Double lat, Double lon) {
        JsonObject o = copy(p, "id", "title", "description", "schedule", "over18", "area", "stock", "price", "discountPrice",
                "discountPercentage", "urlPromo", "urlPromoText", "urlBases", "urlBasesText", "onlyFans", "templateOrigin",
                "type", "editableFields", "invisibleFields");
        o.addProperty("isRedeemable", p.has("isRedeemable") && p.get("isRedeemable").getAsBoolean());
        o.addProperty("expired", expired(p));
        o.addProperty("subscriptionPlan", false);
        for (String key : new String[] {"startAt", "endAt", "createdAt"}) {
            if (s(p, key) != null) {
                o.add(key, date(s(p, key)));
            }
        }
        boolean over18 = p.has("over18") && p.get("over18").getAsBoolean();
        JsonObject profile = new JsonObject();
        profile.addProperty("eighteen", over18);
        profile.addProperty("overEighteen", over18);
        o.add("profile", profile);
        o.add("planType", copy(find(planTypes, s(p, "planType")), "id", "name", "description"));
        JsonObject category = category(s(p, "category"), false);
        o.add("category", category);
        String ticket = s(p, "image") != null ? s(p, "image") : s(category.getAsJsonObject("media"), "ticket");
        o.add("media", media(null, null, ticket));
        JsonObject place = find(places, s(p, "placeId"));
        JsonArray placeList = new JsonArray();
        if (place != null) {
            JsonObject company = find(companies, s(place, "companyId"));
            JsonObject client = copy(company, "id", "name");
            client.add("media", media(s(place.getAsJsonObject("media"), "avatar"), null, null));
            o.add("client", client);
            JsonObject shown = place(place);
            placeList.add(shown);
            JsonArray loc = shown.getAsJsonArray("loc");
            o.add("loc", loc);
            o.addProperty("latitude", loc.get(0).getAsString());
            o.addProperty("longitude", loc.get(1).getAsString());
            if (lat != null) {
                o.addProperty("distance", distanceKm(lat, lon, loc.get(0).getAsDouble(), loc.get(1).getAsDouble()));
            }
        }
        o.add("places", placeList);
        return o;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return Math.round(6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 1000) / 1000.0;
    }

    /** A consumer's rating or favourite as a NotificationResult. */
    JsonObject notification(JsonObject item) {
        boolean rating = item.has("rating");
        JsonObject o = copy(item, "id", "rating", "title", "comment");
        JsonObject consumer = consumer(s(item, "consumerId"));
        o.add("consumer", consumer);
        o.addProperty("type", rating ? "NEW_RATING_PLACE" : "NEW_FAVOURITE");
        o.addProperty("subject", rating ? "New rating" : "New favourite");
        o.addProperty("message", rating ? s(item, "comment") : s(consumer, "nickname") + " added your place to favourites");
        o.add("createdAt", date(s(item, "createdAt")));
        o.addProperty("denounced", item.has("denounced") && item.get("denounced").getAsBoolean());
        return o;
    }

    JsonObject whatsredMessage(JsonObject w) {
        JsonObject o = copy(w, "id", "type", "subject", "message", "url", "image");
        o.add("createdAt", date(s(w, "createdAt")));
        JsonObject plan = find(plans, s(w, "planId"));
        if (plan != null) {
            o.add("plan", plan(plan, null, null));
        }
        JsonObject place = find(places, s(w, "placeId"));
        if (place != null) {
            o.add("place", place(place));
        }
        return o;
    }

    /** One page of a list: {totalItems, nextPage, list}; pages count from 1 (0 reads as 1), "0" ends. */
    JsonObject page(List<JsonObject> items, int page) {
        int size = settings.get("pageSize").getAsInt();
        int from = (Math.max(page, 1) - 1) * size;
        JsonArray list = new JsonArray();
        for (int i = from; i < Math.min(items.size(), from + size); i++) {
            list.add(items.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalItems", items.size());
        o.addProperty("nextPage", String.valueOf(from + size < items.size() ? Math.max(page, 1) + 1 : 0));
        o.add("list", list);
        return o;
    }
}

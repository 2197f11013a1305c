// Stand-in for the app's REST backend: what each request does to the Store and what it answers
// (the data of the envelope). Failures are thrown as Fail with the app's error code.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Api {

    private static final String[] PLACE_TEXT = {"name", "phone", "street", "streetNumber", "floor", "city", "province", "zip",
            "typeid", "webPage", "whyCome"};
    private static final String[] PLACE_LISTS = {"servicesid", "languages", "payForms"};
    private static final Comparator<JsonObject> NEWEST_FIRST = (a, b) -> Store.s(b, "createdAt").compareTo(Store.s(a, "createdAt"));

    private final Store st;

    Api(Store store) {
        this.st = store;
    }

    private static String text(JsonObject o, String key) {
        String v = Store.s(o, key);
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    private static Double number(String v) {
        try {
            return v == null ? null : Double.valueOf(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- session, configuration and the login service

    JsonElement configuration(Req r) {
        st.sessions.get(r.sid).add("device", r.body.deepCopy());
        if (r.account != null && r.body.has("notificationToken")) {
            r.account.add("notificationToken", r.body.get("notificationToken"));
        }
        JsonObject data = st.configuration.deepCopy();
        data.addProperty("badge", r.account == null ? 0 : st.badge(r.account));
        return data;
    }

    JsonElement logout(Req r) {
        st.sessions.remove(r.sid);
        r.sid = st.newSession(null);
        r.setCookie = true;
        return null;
    }

    private JsonObject accountByEmail(String email) {
        for (JsonElement a : st.accounts) {
            if (email != null && email.equalsIgnoreCase(Store.s(a.getAsJsonObject(), "email"))) {
                return a.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonElement signIn(Req r, JsonObject account) {
        r.sid = st.newSession(account);
        r.setCookie = true;
        return st.user(account);
    }

    JsonElement signin(Req r) {
        JsonObject account = accountByEmail(text(r.body, "email"));
        if (account == null || !Store.s(account, "password").equals(Store.s(r.body, "password"))) {
            throw new Fail(10002, "Wrong e-mail or password");
        }
        return signIn(r, account);
    }

    JsonElement signup(Req r) {
        String name = text(r.body, "name");
        String email = text(r.body, "email");
        String password = Store.s(r.body, "password");
        if (name == null || email == null || password == null || password.isEmpty()) {
            throw new Fail(10004, "Name, e-mail and password are required");
        }
        if (accountByEmail(email) != null) {
            throw new Fail(10003, "That e-mail is already registered");
        }
        JsonObject account = new JsonObject();
        account.addProperty("id", st.newId("acc"));
        account.addProperty("email", email);
        account.addProperty("password", password);
        account.addProperty("name", name);
        account.addProperty("nickname", name);
        account.add("companies", new JsonArray());
        st.accounts.add(account);
        return signIn(r, account);
    }

    // ---- profile

    JsonElement client(Req r) {
        return st.user(r.account);
    }

    JsonElement updateClient(Req r) {
        if (r.body.has("avatar")) {
            String image = st.saveImage(Store.s(r.body, "avatar"));
            if (image == null) {
                throw new Fail(10004, "The avatar is not a picture");
            }
            r.account.addProperty("avatar", image);
        }
        return st.user(r.account);
    }

    JsonElement editAccount(Req r) {
        JsonObject data = new JsonObject();
        data.add("edit_url", st.settings.get("editUrl"));
        return data;
    }

    // ---- companies

    JsonElement selectedCompany(Req r) {
        JsonObject company = st.selectedCompany(r.account);
        if (company == null) {
            throw new Fail(11020, "There is no selected company");
        }
        return st.business(r.account, company);
    }

    JsonElement selectCompany(Req r) {
        String id = r.params.get(0);
        if (st.role(r.account, id) == null) {
            throw new Fail(10004, "Unknown company");
        }
        r.account.addProperty("selectedCompany", id);
        return st.business(r.account, Store.find(st.companies, id));
    }

    JsonElement createCompany(Req r) {
        if (text(r.body, "name") == null) {
            throw new Fail(10004, "The company needs a name");
        }
        JsonObject company = Store.copy(r.body, "name", "identifier", "type", "phone");
        String id = st.newId("comp");
        company.addProperty("id", id);
        st.companies.add(company);
        JsonObject membership = new JsonObject();
        membership.addProperty("id", id);
        membership.addProperty("role", "ADMIN");
        r.account.getAsJsonArray("companies").add(membership);
        if (st.role(r.account, Store.s(r.account, "selectedCompany")) == null) {
            r.account.addProperty("selectedCompany", id);
        }
        return st.company(company);
    }

    JsonElement updateCompany(Req r) {
        String id = Store.s(r.body, "id");
        if (st.role(r.account, id) == null) {
            throw new Fail(10004, "Unknown company");
        }
        JsonObject company = Store.find(st.companies, id);
        for (String key : new String[] {"name", "identifier", "type", "phone"}) {
            if (Store.s(r.body, key) != null) {
                company.add(key, r.body.get(key));
            }
        }
        return st.company(company);
    }

    // ---- places

    JsonElement myPlaces(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject place : st.companyPlaces(st.selectedCompany(r.account))) {
            list.add(st.place(place));
        }
        return list;
    }

    JsonElement createPlace(Req r) {
        JsonObject company = st.selectedCompany(r.account);
        if (company == null) {
            throw new Fail(11020, "There is no selected company");
        }
        JsonObject place = new JsonObject();
        place.addProperty("id", st.newId("place"));
        place.addProperty("companyId", Store.s(company, "id"));
        place.addProperty("country", "España");
        JsonArray loc = new JsonArray();
        loc.add(0.0);
        loc.add(0.0);
        place.add("loc", loc);
        JsonObject schedule = new JsonObject();
        schedule.addProperty("stringDays", "1111111");
        schedule.addProperty("startHour", "00:00");
        schedule.addProperty("endHour", "23:59");
        place.add("schedule", schedule);
        for (String key : PLACE_LISTS) {
            place.add(key, new JsonArray());
        }
        JsonObject media = new JsonObject();
        media.add("images", new JsonArray());
        place.add("media", media);
        place.addProperty("verified", false);
        place.addProperty("active", true);
        applyPlace(place, r.body);
        st.places.add(place);
        return st.place(place);
    }

    JsonElement editPlace(Req r) {
        JsonObject place = st.ownPlace(r.account, r.params.get(0));
        if (place == null) {
            throw new Fail(10004, "Unknown place");
        }
        applyPlace(place, r.body);
        return st.place(place);
    }

    /** Copies the keys PlaceManager sends (absent keys keep their value); pictures arrive as base64. */
    private void applyPlace(JsonObject place, JsonObject body) {
        for (String key : PLACE_TEXT) {
            if (body.has(key)) {
                place.add(key, body.get(key));
            }
        }
        JsonObject schedule = place.getAsJsonObject("schedule");
        String[][] hours = {{"days", "stringDays"}, {"startHour", "startHour"}, {"endHour", "endHour"}};
        for (String[] key : hours) {
            if (body.has(key[0])) {
                schedule.add(key[1], body.get(key[0]));
            }
        }
        if (body.has("loc")) {
            JsonArray sent = body.getAsJsonArray("loc");
            Double lat = number(sent.get(0).getAsString());
            Double lon = number(sent.get(1).getAsString());
            if (lat != null && lon != null) {
                JsonArray loc = new JsonArray();
                loc.add(lat);
                loc.add(lon);
                place.add("loc", loc);
            }
        }
        for (String key : PLACE_LISTS) {
            if (body.has(key)) {
                place.add(key, body.get(key).deepCopy());
            }
        }
        JsonObject media = place.getAsJsonObject("media");
        String avatar = st.saveImage(Store.s(body, "avatar"));
        if (avatar != null) {
            media.addProperty("avatar", avatar);
        }
        if (body.has("images")) {
            JsonArray kept = new JsonArray();
            JsonArray removed = body.getAsJsonObject("images").getAsJsonArray("remove");
            for (JsonElement id : media.getAsJsonArray("images")) {
                if (removed == null || !removed.contains(id)) {
                    kept.add(id);
                }
            }
            for (JsonElement data : body.getAsJsonObject("images").getAsJsonArray("add")) {
                String id = st.saveImage(data.getAsString());
                if (id != null) {
                    kept.add(id);
                }
            }
            media.add("images", kept);
        }
    }

    // ---- reference lists

    JsonElement planTypes(Req r) {
        return st.planTypes.deepCopy();
    }

    JsonElement categories(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement c : st.categories) {
            list.add(st.category(Store.s(c.getAsJsonObject(), "id"), true));
        }
        return list;
    }

    JsonElement placeTypes(Req r) {
        return st.placeTypes.deepCopy();
    }

    /** {"servicios": [{child: services}], "others": [{child: languages}, {child: payments}]}. */
    JsonElement placeServices(Req r) {
        JsonObject data = new JsonObject();
        JsonArray servicios = new JsonArray();
        servicios.add(group(st.services));
        data.add("servicios", servicios);
        JsonArray others = new JsonArray();
        others.add(group(st.languages));
        others.add(group(st.payments));
        data.add("others", others);
        return data;
    }

    private static JsonObject group(JsonArray items) {
        JsonArray child = new JsonArray();
        for (JsonElement item : items) {
            JsonObject service = Store.copy(item.getAsJsonObject(), "id", "name", "description", "active");
            service.add("media", Store.media(null, null, null));
            child.add(service);
        }
        JsonObject group = new JsonObject();
        group.add("child", child);
        return group;
    }

    // ---- plans

    /** The first place of the selected company; 11020 when the registration is not complete. */
    private JsonObject firstPlace(JsonObject account) {
        List<JsonObject> own = st.companyPlaces(st.selectedCompany(account));
        if (own.isEmpty()) {
            throw new Fail(11020, "Complete your company and place first");
        }
        return own.get(0);
    }

    JsonElement home(Req r) {
        JsonObject place = firstPlace(r.account);
        Double lat = number(r.query.get("lat"));
        Double lon = number(r.query.get("lon"));
        if (lat == null || lon == null) {
            lat = place.getAsJsonArray("loc").get(0).getAsDouble();
            lon = place.getAsJsonArray("loc").get(1).getAsDouble();
        }
        double radius = st.settings.get("homeRadiusKm").getAsDouble();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement p : st.plans) {
            JsonObject shown = st.plan(p.getAsJsonObject(), lat, lon);
            if (!Store.expired(p.getAsJsonObject()) && shown.has("distance") && shown.get("distance").getAsDouble() <= radius) {
                found.add(shown);
            }
        }
        found.sort(Comparator.comparingDouble(p -> p.get("distance").getAsDouble()));
        JsonArray list = new JsonArray();
        found.forEach(list::add);
        return list;
    }

    JsonElement myPlans(Req r) {
        firstPlace(r.account);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject place : st.companyPlaces(st.selectedCompany(r.account))) {
            mine.addAll(Store.where(st.plans, "placeId", Store.s(place, "id")));
        }
        mine.sort(NEWEST_FIRST);
        JsonArray list = new JsonArray();
        for (JsonObject plan : mine) {
            list.add(st.plan(plan, null, null));
        }
        return list;
    }

    JsonElement createPlan(Req r) {
        JsonObject b = r.body;
        JsonArray ids = b.has("places") ? b.getAsJsonArray("places") : new JsonArray();
        String placeId = ids.size() > 0 && !ids.get(0).isJsonNull() ? ids.get(0).getAsString() : null;
        JsonObject place = placeId == null ? firstPlace(r.account) : st.ownPlace(r.account, placeId);
        if (place == null) {
            throw new Fail(11020, "Unknown place");
        }
        String start = Store.s(b, "startAt");
        String end = Store.s(b, "endAt");
        if (text(b, "title") == null || Store.parseDate(start + " 00:00:00") == null || Store.parseDate(end + " 23:59:59") == null) {
            throw new Fail(10004, "The plan needs a title and its dates");
        }
        if (Store.find(st.planTypes, Store.s(b, "planType")) == null || Store.find(st.categories, Store.s(b, "category")) == null) {
            throw new Fail(10004, "Unknown plan type or category");
        }
        int active = 0;
        for (JsonObject p : Store.where(st.plans, "placeId", Store.s(place, "id"))) {
            active += Store.expired(p) ? 0 : 1;
        }
        if (active >= st.settings.get("maxActivePlansPerPlace").getAsInt()) {
            throw new Fail(11300, "This place has reached its limit of active plans");
        }
        JsonObject plan = Store.copy(b, "title", "description", "over18", "stock", "urlPromo", "planType", "category", "onlyFans",
                "isRedeemable", "templateOrigin");
        for (String key : new String[] {"price", "discountPrice", "discountPercentage"}) {
            if (b.has(key) && b.get(key).getAsDouble() >= 0) {
                plan.add(key, b.get(key));
            }
        }
        plan.addProperty("id", st.newId("plan"));
        plan.addProperty("placeId", Store.s(place, "id"));
        plan.addProperty("createdAt", Store.now());
        plan.addProperty("startAt", start + " 00:00:00");
        plan.addProperty("endAt", end + " 23:59:59");
        plan.addProperty("area", 1);
        JsonObject schedule = new JsonObject();
        schedule.addProperty("stringDays", b.has("days") ? Store.s(b, "days") : "1111111");
        schedule.addProperty("startHour", b.has("startHour") ? Store.s(b, "startHour") : "00:00");
        schedule.addProperty("endHour", b.has("endHour") ? Store.s(b, "endHour") : "23:59");
        plan.add("schedule", schedule);
        JsonObject template = Store.find(st.templates, Store.s(b, "templateOrigin"));
        for (String key : new String[] {"urlPromoText", "urlBases", "urlBasesText"}) {
            if (template != null && template.has(key) && !plan.has(key)) {
                plan.add(key, template.get(key));
            }
        }
        String image = st.saveImage(Store.s(b, "image"));
        if (image != null) {
            plan.addProperty("image", image);
        }
        st.plans.add(plan);
        return st.plan(plan, null, null);
    }

    JsonElement deletePlan(Req r) {
        JsonObject plan = Store.find(st.plans, r.params.get(0));
        if (plan == null || st.ownPlace(r.account, Store.s(plan, "placeId")) == null) {
            throw new Fail(10004, "Unknown plan");
        }
        if (!Store.where(st.subscriptions, "planId", Store.s(plan, "id")).isEmpty()) {
            throw new Fail(11004, "The plan has subscribed users and cannot be removed");
        }
        Store.remove(st.plans, plan);
        return null;
    }

    JsonElement templates(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement t : st.templates) {
            list.add(st.plan(t.getAsJsonObject(), null, null));
        }
        return list;
    }

    // ---- redemption

    /** {qrdata} from a scan or {pincode} typed: a template to create, or a consumer's code to redeem. */
    JsonElement validateQr(Req r) {
        String field = r.body.has("qrdata") ? "qrdata" : "pincode";
        String code = Store.s(r.body, field);
        if (code == null || code.trim().isEmpty()) {
            throw new Fail(11100, "The code is empty");
        }
        JsonObject template = Store.first(st.templates, field, code);
        if (template != null) {
            JsonObject plan = st.plan(template, null, null);
            plan.addProperty("action", "TEMPLATE_PLAN");
            return plan;
        }
        JsonObject subscription = Store.first(st.subscriptions, field, code);
        if (subscription == null) {
            throw new Fail(11001, "Unknown code");
        }
        JsonObject plan = Store.find(st.plans, Store.s(subscription, "planId"));
        if (plan != null && st.ownPlace(r.account, Store.s(plan, "placeId")) == null) {
            throw new Fail(11010, "The code belongs to a plan of another place");
        }
        if (subscription.has("redeemedAt")) {
            throw new Fail(11002, "The code was already redeemed");
        }
        if (plan == null || Store.expired(plan) || !Store.started(plan) || (plan.has("stock") && plan.get("stock").getAsInt() <= 0)) {
            throw new Fail(11011, "The plan is not valid now");
        }
        subscription.addProperty("redeemedAt", Store.now());
        subscription.addProperty("redeemedBy", Store.s(r.account, "id"));
        if (plan.has("stock")) {
            plan.addProperty("stock", plan.get("stock").getAsInt() - 1);
        }
        JsonObject shown = st.plan(plan, null, null);
        shown.addProperty("action", "REDEMPTION");
        return shown;
    }

    // ---- statistics

    JsonElement stats(Req r) {
        JsonObject place = st.ownPlace(r.account, r.params.get(0));
        if (place == null) {
            firstPlace(r.account);
            throw new Fail(10004, "Unknown place");
        }
        String placeId = Store.s(place, "id");
        List<JsonObject> planList = Store.where(st.plans, "placeId", placeId);
        planList.sort(NEWEST_FIRST);
        JsonArray list = new JsonArray();
        int redemptions = 0;
        for (JsonObject plan : planList) {
            JsonObject shown = st.plan(plan, null, null);
            int redeemed = st.redemptions(plan);
            shown.addProperty("suscriptions", Store.where(st.subscriptions, "planId", Store.s(plan, "id")).size());
            shown.addProperty("redemptions", redeemed);
            shown.add("color", shown.getAsJsonObject("category").get("color"));
            list.add(shown);
            redemptions += redeemed;
        }
        JsonObject totals = new JsonObject();
        totals.addProperty("comments", Store.where(st.ratings, "placeId", placeId).size());
        totals.addProperty("plans", planList.size());
        totals.addProperty("favourites", Store.where(st.favourites, "placeId", placeId).size());
        totals.addProperty("redemptions", redemptions);
        JsonObject data = new JsonObject();
        data.add("place", totals);
        data.add("plans", list);
        return data;
    }

    // ---- messages, ratings, favourites, complaints

    private static int pageNumber(String page) {
        try {
            return Integer.parseInt(page);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    JsonElement activity(Req r) {
        int page = pageNumber(r.params.get(0));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject item : st.activity(r.account)) {
            items.add(st.notification(item));
        }
        if (page <= 1) {
            r.account.addProperty("seenActivityAt", Store.now());
        }
        return st.page(items, page);
    }

    JsonElement whatsred(Req r) {
        int page = pageNumber(r.params.get(0));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject w : st.platformMessages(r.account)) {
            items.add(st.whatsredMessage(w));
        }
        if (page <= 1) {
            r.account.addProperty("seenWhatsredAt", Store.now());
        }
        return st.page(items, page);
    }

    private List<JsonObject> placeRatings(String placeId) {
        List<JsonObject> list = Store.where(st.ratings, "placeId", placeId);
        list.sort(NEWEST_FIRST);
        return list;
    }

    /** Retrofit form: a plain array of the app's Gson Assessment (flat fields, "comment" for the body). */
    JsonElement ratings(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject rating : placeRatings(r.params.get(0))) {
            JsonObject consumer = st.consumer(Store.s(rating, "consumerId"));
            JsonObject o = Store.copy(rating, "rating", "title", "comment", "denounced");
            o.add("nameUser", consumer.get("name"));
            o.add("imageUser", consumer.getAsJsonObject("media").get("avatar"));
            Date date = Store.parseDate(Store.s(rating, "createdAt"));
            o.addProperty("date", new SimpleDateFormat("dd/MM/yyyy").format(date));
            o.addProperty("time", new SimpleDateFormat("HH:mm").format(date));
            o.add("placeId", rating.get("id"));
            list.add(o);
        }
        return list;
    }

    /** Legacy form read by AssessmentParser: {"ratingPlace": [{consumer, rating, title, comment, denounced, createdAt}]}. */
    JsonElement legacyRatings(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject rating : placeRatings(r.params.get(0))) {
            JsonObject o = Store.copy(rating, "rating", "title", "comment", "denounced");
            o.add("consumer", st.consumer(Store.s(rating, "consumerId")));
            o.add("createdAt", Store.date(Store.s(rating, "createdAt")));
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("ratingPlace", list);
        return data;
    }

    /** Read by FavouriteParser: {"list": [{name, createdAt, media}]}, with the paginator counts. */
    JsonElement favourites(Req r) {
        List<JsonObject> found = Store.where(st.favourites, "placeId", r.params.get(0));
        found.sort(NEWEST_FIRST);
        JsonArray list = new JsonArray();
        for (JsonObject favourite : found) {
            JsonObject consumer = st.consumer(Store.s(favourite, "consumerId"));
            JsonObject o = Store.copy(consumer, "name", "media");
            o.add("createdAt", Store.date(Store.s(favourite, "createdAt")));
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("totalItems", list.size());
        data.addProperty("nextPage", "0");
        data.add("list", list);
        return data;
    }

    /** complaint/client/[{clientId}/…/]{ratingId} with {"reason"}: the rating is marked denounced. */
    JsonElement complaint(Req r) {
        String ratingId = r.params.get(r.params.size() - 1);
        JsonObject rating = Store.find(st.ratings, ratingId);
        if (rating == null) {
            throw new Fail(10004, "Unknown rating");
        }
        if (text(r.body, "reason") == null) {
            throw new Fail(10004, "A reason is required");
        }
        rating.addProperty("denounced", true);
        JsonObject complaint = new JsonObject();
        complaint.addProperty("id", st.newId("complaint"));
        complaint.addProperty("accountId", Store.s(r.account, "id"));
        complaint.addProperty("clientId", r.params.size() > 2 ? r.params.get(0) : null);
        complaint.addProperty("ratingId", ratingId);
        complaint.addProperty("reason", text(r.body, "reason"));
        complaint.addProperty("createdAt", Store.now());
        st.complaints.add(complaint);
        return complaint;
    }

    /** One API request as the handlers see it; a handler may replace the session (sign-in, logout). */
    static final class Req {
        String method;
        String sid;
        boolean setCookie;
        JsonObject account;
        JsonObject body;
        Map<String, String> query;
        List<String> params;
    }

    /** A failure answered with the envelope status "KO" and the app's error code. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}

/*
 * Serves, on the loopback address, the JSON routes the app calls under index.php/service/, hosted
 * payment pages, static pages, generated PNG images, uploaded files, an object store and a push
 * send endpoint, all from in-memory maps seeded from a JSON file. Each request is handled under
 * the server's lock. handle passes the exchange to serve, which parses the query, form or
 * multipart body into a Req, checks the authToken header against tokens for each route outside
 * OPEN, runs the route and answers a Fail as status fail with HTTP 200. Each payment attempt it
 * records is marked declined.
 */
package com.cyvirix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's own backend (the paths under HttpBasicUrl.BASE_URL, see shared/backend-api.md), its static
 * pages and images, Firebase Storage's object store and the FCM send endpoint, written from what the app's code sends
 * and reads. State lives in memory, seeded from stubs/server/seed.json. Payments are billing: they always decline.
 * Run: {@code new StandInServer(0).start()} in a test, or {@link #main} with a port.
 */
public class StandInServer {
    interface Route { JSONObject run(Req r) throws Exception; }

    /** A refusal: answered as {"status":"fail","message":...}. */
    static class Fail extends RuntimeException { Fail(String m) { super(m); } }

    /** One request: query, form or multipart text parameters, uploaded files and the session user. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        byte[] body;
        JSONObject user;
        String s(String k) { String v = p.get(k); return v == null ? "" : v.trim(); }
        String need(String k) { String v = s(k); if (v.isEmpty()) throw new Fail("Please send " + k + "."); return v; }
        double num(String k) { try { return Double.parseDouble(need(k)); } catch (NumberFormatException e) { throw new Fail(k + " must be a number."); } }
        int id(String k) { return (int) num(k); }
    }

    static final Charset UTF8 = StandardCharsets.UTF_8, ISO = StandardCharsets.ISO_8859_1;
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd"), DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    static final Set<String> OPEN = new HashSet<>(Arrays.asList("registration/userLogin", "registration/checkSocialUser",
            "registration/socialRegistration", "registration/forgotPassword", "newchange/getServicesList"));
    static final String STORAGE = "storage/https://firebasestorage.googleapis.com/v0/b/standin/o/";
    static final String LAST_DATE = "You must have atleast one availability for being searched. Do you want to change availability?";

    public final JSONObject seed;
    /** Accounts by id: the registration fields plus authTokens-free state (prices, pkg, addOns, chatId, firebaseToken...). */
    public final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    public final Map<String, Integer> tokens = new HashMap<>();
    /** Artist addresses by id: artistId, address, latitude, longitude, perMilesCharge, coverDistance, slots{date: [slot]}. */
    public final Map<Integer, JSONObject> addresses = new LinkedHashMap<>();
    /** Avatars (imageType 2) and portfolio images (1) by id: artistId, images (URL), isPaidImg. */
    public final Map<Integer, JSONObject> images = new LinkedHashMap<>();
    /** Bookings by id, every value a string as the app's Appointment model reads them. */
    public final Map<Integer, JSONObject> appointments = new LinkedHashMap<>();
    public final List<JSONObject> reviews = new ArrayList<>();
    /** Push messages: those posted to fcm/send and those this backend sends on booking events. */
    public final List<JSONObject> fcmMessages = new ArrayList<>();
    /** Every payment attempt, each declined. */
    public final List<JSONObject> payments = new ArrayList<>();
    /** Uploaded files by served path ("files/f12.jpg") and Firebase Storage objects by their path. */
    public final Map<String, byte[]> files = new HashMap<>(), storage = new HashMap<>();
    final Map<Integer, JSONObject> nodes = new LinkedHashMap<>();
    final Map<String, Route> routes = new HashMap<>();
    final HttpServer http;
    final String root;
    int seq = 1000;

    public StandInServer(int port) throws Exception {
        seed = new JSONObject(new String(Files.readAllBytes(new File(System.getProperty("cyvirix.standin.seed", "stubs/server/seed.json")).toPath()), UTF8));
        JSONArray services = seed.getJSONArray("services");
        for (int i = 0; i < services.length(); i++) node(services.getJSONObject(i), 0, 0);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        http.createContext("/", this::handle);
        root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        route("registration/userLogin", this::login);
        route("registration/checkSocialUser", r -> { JSONObject u = find("socialId", r.need("social_id")); if (u == null) throw new Fail("User not registered."); return session(u, r, "Login successful."); });
        route("registration/socialRegistration", this::register);
        route("registration/forgotPassword", r -> { JSONObject u = find("email", r.need("email")); if (u == null) throw new Fail("No account uses this email.");
            u.put("passwordResetRequested", LocalDate.now().toString()); return ok("A link to reset your password has been sent to " + u.getString("email") + "."); });
        route("user/updateProfile", this::updateProfile);
        route("chat/updateChatInfo", r -> { set(r.user, "chatId", r.s("chatId")); set(r.user, "firebaseToken", r.s("firebaseToken")); return ok("Chat info updated."); });
        route("registration/savePaypalArtist", this::savePaypal);
        route("newchange/getServicesList", this::catalogue);
        route("category/getServicesList", this::catalogue);
        route("category/addArtistService", this::addArtistService);
        route("user/getartistService", this::artistServices);
        route("user/getArtistProfile", r -> ok("Profile found.").put("artistProfile", profile(other(r))));
        route("user/updateArtistProfile", this::updateArtistProfile);
        route("user/addPortfolio", this::addImage);
        route("user/deleteImage", r -> { JSONObject im = images.get(r.id("id")); if (im == null || im.getInt("artistId") != r.user.getInt("id")) throw new Fail("Image not found.");
            images.remove(im.getInt("id")); return ok("Image deleted."); });
        route("user/getPortfolioList", r -> ok("Portfolio found.").put("artistPortfolio", imagesOf(other(r), 1)));
        route("user/getArtistAddress", r -> ok("Addresses found.").put("artistAddresses", addressList(other(r))));
        route("user/addArtistAddress", this::saveAddress);
        route("user/editArtistAddress", this::saveAddress);
        route("user/deleteArtistAddress", this::deleteAddress);
        route("appointment/setDateAvailability", this::addSlot);
        route("appointment/removeDateSlot", this::removeSlot);
        route("appointment/removeAllSlots", this::removeDate);
        route("artist/setFullMonthAvailability", this::fullMonth);
        route("appointment/searchServices", this::search);
        route("appointment/sendRequest", this::book);
        route("appointment/getAppointmentList", this::appointmentList);
        route("appointment/getAppointmentDetail", r -> ok("Appointment found.").put("appointData", new JSONArray().put(item(appointment(r, "appointmentId"), r.user))));
        route("appointment/updateAppointmentStatus", this::updateStatus);
        route("appointment/saveReviewRating", this::saveReview);
        route("appointment/getReviewRating", this::getReviews);
        route("chat/getChatHistory", this::chatHistory);
        route("package/getAllPackages", r -> ok("Packages found.").put("packages", seed.getJSONArray("packages")).put("additionalPackages", seed.getJSONArray("addOns")));
        route("package/getAllArtistPkg", this::artistPackages);
        route("user/checkArtistPackage", this::checkPackage);
        route("package/applyCoupon", this::applyCoupon);
        route("package/promoPackage", this::userCoupons);
        route("package/getPromoPackages", this::promoPackages);
        route("package/stripeConnect", r -> ok("Connect your Stripe account.").put("userData", o("url", base() + "stripe/connect?userId=" + r.user.get("id"))));
        route("package/stripePaymentUser", r -> { JSONObject a = appointment(r, "appointmentId"); r.need("amount");
            return ok("Payment page ready.").put("userData", o("url", base() + "stripe/packagepayment/appointPayment?appointmentId=" + a.get("id") + "&amount=" + r.s("amount") + "&couponCode=" + r.s("couponCode"))); });
        route("stripes/pay", r -> { payments.add(o("kind", "bank", "userId", r.user.get("id"), "appointId", r.s("appointId"), "amount", r.s("amount"), "result", "declined"));
            throw new Fail("Payment declined: bank payments are not available."); });
    }

    void route(String name, Route r) { routes.put(name, r); }

    /** Starts serving; returns the port. */
    public int start() { http.start(); return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** http://127.0.0.1:port/ : Firebase Storage and FCM (system property cyvirix.standin.server). */
    public String root() { return root; }

    /** The app's base URL on this server (system property cyvirix.baseUrl). */
    public String baseUrl() { return base(); }

    String base() { return root + "index.php/"; }

    /** Points the app (cyvirix.baseUrl) and the Firebase stand-ins (cyvirix.standin.server) at this server. */
    public void setSystemProperties() {
        System.setProperty("cyvirix.baseUrl", base());
        System.setProperty("cyvirix.standin.server", root);
    }

    public synchronized JSONObject user(String email) { return find("email", email); }

    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println("Stand-in server on " + s.root() + " ; app base URL " + s.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (this) { serve(ex); }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", ("{\"status\":\"fail\",\"message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(UTF8));
        } finally {
            ex.close();
        }
    }

    void serve(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath().substring(1);
        Req r = request(ex);
        if (path.startsWith("index.php/service/")) {
            String name = path.substring(18).trim();
            Route route = routes.get(name);
            if (route == null) { json(ex, 404, o("status", "fail", "message", "Resource not found")); return; }
            if (!OPEN.contains(name)) {
                Integer id = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("authToken")));
                if (id == null) { json(ex, 400, o("status", "fail", "message", "Your session has expired.")); return; }
                r.user = users.get(id);
            }
            JSONObject out;
            try { out = route.run(r); } catch (Fail f) { out = o("status", "fail", "message", f.getMessage()); }
            json(ex, 200, out);
        } else if (path.startsWith("index.php/")) {
            payPage(ex, path.substring(10), r);
        } else if (path.startsWith("pages/")) {
            JSONObject page = null;
            JSONArray pages = seed.getJSONArray("pages");
            for (int i = 0; i < pages.length(); i++) if (pages.getJSONObject(i).getString("slug").equals(path.substring(6))) page = pages.getJSONObject(i);
            if (page == null) html(ex, 404, "Not found", "No such page."); else html(ex, 200, page.getString("title"), page.getString("body"));
        } else if (path.startsWith("images/")) {
            send(ex, 200, "image/png", png(path));
        } else if (path.startsWith("files/") && files.containsKey(path)) {
            send(ex, 200, "image/jpeg", files.get(path));
        } else if (path.equals("storage/upload")) {
            String key = r.need("path");
            storage.put(key, r.body);
            text(ex, 200, storageUrl(key));
        } else if (path.equals("storage/url")) {
            String key = r.need("path");
            if (storage.containsKey(key)) text(ex, 200, storageUrl(key)); else text(ex, 404, "Object does not exist at location.");
        } else if (path.startsWith(STORAGE)) {
            // The token query parameter of a download URL is not checked here, so any token serves
            // the object, unlike Firebase Storage, which refuses a download URL whose token does
            // not match.
            String raw = ex.getRequestURI().getRawPath();
            byte[] b = storage.get(URLDecoder.decode(raw.substring(raw.indexOf("/o/") + 3), "UTF-8"));
            if (b == null) text(ex, 404, "Not found"); else send(ex, 200, "image/jpeg", b);
        } else if (path.equals("fcm/send")) {
            json(ex, 200, fcm(new JSONObject(new String(r.body, UTF8))));
        } else {
            json(ex, 404, o("status", "fail", "message", "Resource not found"));
        }
    }

    Req request(HttpExchange ex) throws IOException {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r.p);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        r.body = b.toByteArray();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("multipart/")) multipart(r, ct.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
        else if (ct.contains("x-www-form-urlencoded")) form(new String(r.body, UTF8), r.p);
        return r;
    }

    static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            p.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
    }

    static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

    static void multipart(Req r, String boundary) {
        byte[] b = r.body, delim = ("--" + boundary).getBytes(ISO), blank = "\r\n\r\n".getBytes(ISO);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2, next = indexOf(b, delim, start), h = indexOf(b, blank, start);
            if (next < 0 || h < 0 || h > next) break;
            String head = new String(b, start, h - start, ISO);
            byte[] data = Arrays.copyOfRange(b, h + 4, next - 2);
            Matcher m = NAME.matcher(head);
            if (m.find()) {
                if (head.contains("filename=")) r.files.put(m.group(1), data); else r.p.put(m.group(1), new String(data, UTF8));
            }
            pos = next;
        }
    }

    static int indexOf(byte[] b, byte[] t, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - t.length; i++) {
            for (int j = 0; j < t.length; j++) if (b[i + j] != t[j]) continue outer;
            return i;
        }
        return -1;
    }

    static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) ex.getResponseBody().write(b);
    }

    static void json(HttpExchange ex, int code, JSONObject o) throws IOException { send(ex, code, "application/json; charset=utf-8", o.toString().getBytes(UTF8)); }

    static void text(HttpExchange ex, int code, String s) throws IOException { send(ex, code, "text/plain; charset=utf-8", s.getBytes(UTF8)); }

    static void html(HttpExchange ex, int code, String title, String body) throws IOException {
        send(ex, code, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + body + "</p></body></html>").getBytes(UTF8));
    }

    static void redirect(HttpExchange ex, String to) throws IOException {
        ex.getResponseHeaders().set("Location", to);
        ex.sendResponseHeaders(302, -1);
    }

    /** A plain 64x64 PNG whose colour follows its name. */
    static byte[] png(String name) throws IOException {
        int rgb = 0x808080 | (name.hashCode() & 0x7f7f7f), size = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), out = new ByteArrayOutputStream(), compressed = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8); raw.write(rgb); }
        }
        DeflaterOutputStream deflater = new DeflaterOutputStream(compressed);
        deflater.write(raw.toByteArray());
        deflater.close();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", compressed.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(ISO));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(ISO));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    String storageUrl(String key) throws Exception {
        // The token is a name-based UUID of the object's bytes, so equal contents share a token,
        // whereas Firebase Storage gives each stored object its own random download token.
        return root + STORAGE + URLEncoder.encode(key, "UTF-8") + "?alt=media&token=" + UUID.nameUUIDFromBytes(storage.get(key));
    }

    /** FCM's legacy send: keeps the message; a token no account holds is NotRegistered. */
    JSONObject fcm(JSONObject m) throws Exception {
        // No Authorization header is read, so any sender is accepted, unlike the FCM legacy send
        // endpoint, which refuses a request without a valid server key; whether a token counts as
        // registered is judged here only by the accounts in users.
        fcmMessages.add(m);
        boolean known = find("firebaseToken", m.optString("to")) != null;
        return o("multicast_id", fcmMessages.size(), "success", known ? 1 : 0, "failure", known ? 0 : 1, "canonical_ids", 0,
                "results", new JSONArray().put(known ? o("message_id", "0:" + fcmMessages.size()) : o("error", "NotRegistered")));
    }

    /** Hosted payment pages: every attempt is recorded and ends on the fail page. */
    void payPage(HttpExchange ex, String path, Req r) throws Exception {
        if (path.endsWith("/fail")) { html(ex, 200, "Payment declined", "No payment was taken."); return; }
        JSONObject attempt = o("kind", path, "params", new JSONObject(r.p), "result", "declined");
        if (path.startsWith("paypal/packagepayment/")) {
            double amount = 0;
            JSONObject pkg = r.p.containsKey("packageId") ? byId("packages", (int) dbl(r.s("packageId"))) : null;
            if (pkg != null) {
                JSONObject promo = byId("promoPackages", (int) dbl(r.s("promo_id")));
                amount = promo != null ? promo.getDouble("pkgPrice") * promo.getInt("monthOfPlan") * (100 - promo.getInt("discount")) / 100 : pkg.getDouble("pkgPrice");
            }
            for (String id : r.s("addPkgId").split(",")) {
                JSONObject add = id.trim().isEmpty() ? null : byId("addOns", (int) dbl(id));
                if (add != null) amount += add.getDouble("additionalPkgPrice");
            }
            JSONObject c = coupon(r.s("couponCode"));
            if (c != null) amount -= amount * c.getInt("discount") / 100;
            attempt.put("amount", money(amount));
            payments.add(attempt);
            redirect(ex, base() + "paypal/packagepayment/fail");
        } else if (path.startsWith("stripe/packagepayment/")) {
            payments.add(attempt.put("amount", r.s("amount")));
            redirect(ex, base() + "stripe/packagepayment/fail");
        } else if (path.equals("stripe/connect")) {
            payments.add(attempt);
            redirect(ex, base() + "stripe/connect/fail");
        } else {
            json(ex, 404, o("status", "fail", "message", "Resource not found"));
        }
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (Exception e) { throw new RuntimeException(e); }
        return o;
    }

    static JSONObject ok(String message) { return o("status", "success", "message", message); }

    static JSONObject pick(JSONObject from, String... keys) throws Exception {
        JSONObject o = new JSONObject();
        for (String k : keys) o.put(k, from.opt(k) == null ? "" : from.opt(k));
        return o;
    }

    static void set(JSONObject o, String k, String v) throws Exception { if (!v.isEmpty()) o.put(k, v); }

    static String money(double v) { return String.format(Locale.US, "%.2f", v); }

    static double round2(double v) { return Math.round(v * 100) / 100.0; }

    static double dbl(String s) { try { return Double.parseDouble(s.trim()); } catch (Exception e) { return 0; } }

    static LocalDate day(String s) {
        for (DateTimeFormatter f : new DateTimeFormatter[]{YMD, DMY}) {
            try { return LocalDate.parse(s.trim().split(" ")[0], f); } catch (Exception ignored) { }
        }
        throw new Fail("Invalid date: " + s);
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    int next() { return ++seq; }

    String img(String name) { return root + "images/" + name + ".png"; }

    String store(byte[] b) {
        String path = "files/f" + next() + ".jpg";
        files.put(path, b);
        return root + path;
    }

    JSONObject find(String key, String value) {
        for (JSONObject u : users.values()) if (u.optString(key).equalsIgnoreCase(value) && !value.isEmpty()) return u;
        return null;
    }

    JSONObject byId(String list, int id) throws Exception {
        JSONArray a = seed.getJSONArray(list);
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getInt("id") == id) return a.getJSONObject(i);
        return null;
    }

    JSONObject artist(int id) {
        JSONObject a = users.get(id);
        if (a == null || !"1".equals(a.optString("userType"))) throw new Fail("Artist not found.");
        return a;
    }

    static JSONObject artistOnly(Req r) {
        if (!"1".equals(r.user.optString("userType"))) throw new Fail("Only artists can do this.");
        return r.user;
    }

    /** The artist named by ?artistId=, else the session artist. */
    JSONObject other(Req r) { return r.s("artistId").isEmpty() ? artistOnly(r) : artist(r.id("artistId")); }

    List<JSONObject> addressesOf(JSONObject a) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject ad : addresses.values()) if (ad.optInt("artistId") == a.optInt("id")) l.add(ad);
        return l;
    }

    JSONObject ownAddress(Req r, String key) {
        JSONObject ad = addresses.get(r.id(key));
        if (ad == null || ad.optInt("artistId") != r.user.optInt("id")) throw new Fail("Address not found.");
        return ad;
    }

    static String dateKey(JSONObject ad, LocalDate d) {
        for (Iterator<String> it = ad.optJSONObject("slots").keys(); it.hasNext(); ) {
            String k = it.next();
            if (day(k).equals(d)) return k;
        }
        return null;
    }

    boolean availabilitySet(JSONObject a) {
        for (JSONObject ad : addressesOf(a)) if (ad.optJSONObject("slots").length() > 0) return true;
        return false;
    }

    boolean complete(JSONObject u) {
        if (!"1".equals(u.optString("userType"))) return true;
        List<JSONObject> l = addressesOf(u);
        return !l.isEmpty() && dbl(l.get(0).optString("coverDistance")) > 0 && availabilitySet(u) && u.optJSONObject("prices").length() > 0;
    }

    String rating(int artistId) {
        double sum = 0;
        int n = 0;
        for (JSONObject v : reviews) if (v.optInt("artistId") == artistId) { sum += v.optInt("rating"); n++; }
        return n == 0 ? "0" : String.format(Locale.US, "%.1f", sum / n);
    }

    boolean active(JSONObject a) { return "1".equals(a.optString("appointStatus")) || "2".equals(a.optString("appointStatus")) || "4".equals(a.optString("appointStatus")); }

    /** The backend's own push to a party of a booking (notificationType "2" opens its detail on the artist side). */
    void push(JSONObject to, String title, String message, JSONObject appt) throws Exception {
        if (!to.optString("firebaseToken").isEmpty()) fcmMessages.add(o("to", to.optString("firebaseToken"), "data", o("title", title, "message", message, "appointId", appt.getString("id"), "notificationType", "2")));
    }

    // ---------------------------------------------------------------- accounts

    JSONObject login(Req r) throws Exception {
        JSONObject u = find("email", r.need("email"));
        if (u == null || u.optString("password").isEmpty() || !u.optString("password").equals(r.s("password"))) throw new Fail("Invalid email or password.");
        if (!u.getString("userType").equals(r.need("userType")))
            throw new Fail("1".equals(u.getString("userType")) ? "This is an artist account: log in as an artist." : "This is a customer account: log in as a customer.");
        return session(u, r, "Login successful.");
    }

    JSONObject session(JSONObject u, Req r, String message) throws Exception {
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.getInt("id"));
        u.put("authToken", token);
        set(u, "deviceToken", r.s("deviceToken"));
        JSONObject d = pick(u, "id", "authToken", "profileImage", "contactNo", "fullName", "email", "userType", "countryCode", "paypalEmail");
        JSONArray pages = seed.getJSONArray("pages");
        for (int i = 0; i < pages.length(); i++) d.put(pages.getJSONObject(i).getString("key"), root + "pages/" + pages.getJSONObject(i).getString("slug"));
        JSONObject settings = seed.getJSONObject("settings");
        d.put("country_short_code", settings.getString("country_short_code")).put("curr_symbol", settings.getString("curr_symbol"));
        d.put("isProfileComplete", complete(u) ? "1" : "0").put("isServiceAdded", u.optJSONObject("prices").length() > 0 ? "1" : "0").put("email_verified", "1");
        int n = 0;
        for (JSONObject a : appointments.values()) if (a.optInt("artistId") == u.getInt("id") && !"3".equals(a.optString("appointStatus"))) n++;
        d.put("appointStatus", n > 0 ? 1 : 0);
        JSONObject pkg = artistPackage(u);
        if (pkg.has("pkgName")) d.put("packageDetail", pkg.put("expiryDate", pkg.getString("pkgEndDate")));
        return ok(message).put("userData", d);
    }

    JSONObject register(Req r) throws Exception {
        String email = r.need("email").toLowerCase(Locale.US), type = r.need("userType");
        if (!type.equals("1") && !type.equals("2")) throw new Fail("userType must be 1 or 2.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Please enter a valid email.");
        if (find("email", email) != null) throw new Fail("This email is already registered.");
        boolean social = !r.s("socialId").isEmpty();
        if (social && find("socialId", r.s("socialId")) != null) throw new Fail("This account is already registered.");
        if (!social) r.need("password");
        int id = next();
        String first = r.s("firstName"), last = r.s("lastName"), full = r.s("fullName").isEmpty() ? (first + " " + last).trim() : r.s("fullName");
        String image = r.files.containsKey("profileImage") ? store(r.files.get("profileImage"))
                : r.s("profileImage").startsWith(root) ? r.s("profileImage") : img("user-" + id);
        JSONObject u = o("id", id, "email", email, "password", r.s("password"), "userType", type, "firstName", first, "lastName", last,
                "fullName", full, "contactNo", r.s("contactNo"), "countryCode", r.s("countryCode"), "address", r.s("address"),
                "latitude", dbl(r.s("latitude")), "longitude", dbl(r.s("longitude")), "profileImage", image, "socialId", r.s("socialId"),
                "socialType", r.s("socialType"), "paypalEmail", "", "bio", "", "website", "", "noOfPerson", "1", "stripe_connect", "0",
                "prices", new JSONObject(), "addOns", new JSONArray());
        users.put(id, u);
        if (type.equals("1") && !r.s("address").isEmpty()) {
            int aid = next();
            addresses.put(aid, o("id", aid, "artistId", id, "address", r.s("address"), "latitude", dbl(r.s("latitude")), "longitude", dbl(r.s("longitude")),
                    "perMilesCharge", "0.00", "coverDistance", "0", "slots", new JSONObject()));
        }
        return session(u, r, "Registration successful.");
    }

    JSONObject updateProfile(Req r) throws Exception {
        JSONObject u = r.user;
        set(u, "firstName", r.s("firstName"));
        set(u, "lastName", r.s("lastName"));
        if (!r.s("firstName").isEmpty() || !r.s("lastName").isEmpty()) u.put("fullName", (u.optString("firstName") + " " + u.optString("lastName")).trim());
        set(u, "contactNo", r.s("contactNo"));
        set(u, "countryCode", r.s("countryCode"));
        if (r.files.containsKey("profileImage")) u.put("profileImage", store(r.files.get("profileImage")));
        return ok("Profile updated.").put("userData", pick(u, "fullName", "email", "countryCode", "contactNo", "paypalEmail", "profileImage"));
    }

    JSONObject savePaypal(Req r) throws Exception {
        JSONObject a = artistOnly(r);
        if (!r.s("artistId").isEmpty() && r.id("artistId") != a.getInt("id")) throw new Fail("You can change only your own account.");
        String email = r.need("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Please enter a valid PayPal email.");
        a.put("paypalEmail", email).put("paypalName", (r.s("firstname") + " " + r.s("lastname")).trim());
        return ok("PayPal account saved.").put("paypalEmail", email);
    }

    // ---------------------------------------------------------------- catalogue and services

    void node(JSONObject n, int parent, int level) throws Exception {
        nodes.put(n.getInt("id"), o("id", n.getInt("id"), "parentId", parent, "name", n.getString("name"), "image", n.optString("image"), "level", level));
        JSONArray kids = n.optJSONArray(level == 0 ? "categories" : "subs");
        for (int i = 0; kids != null && i < kids.length(); i++) node(kids.getJSONObject(i), n.getInt("id"), level + 1);
    }

    List<JSONObject> children(int id) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject n : nodes.values()) if (n.optInt("parentId") == id) l.add(n);
        return l;
    }

    boolean leaf(int id) { JSONObject n = nodes.get(id); return n != null && n.optInt("level") > 0 && children(id).isEmpty(); }

    JSONObject superOf(int id) { JSONObject n = nodes.get(id); while (n.optInt("level") > 0) n = nodes.get(n.optInt("parentId")); return n; }

    JSONObject catalogue(Req r) throws Exception {
        JSONObject prices = r.user == null ? new JSONObject() : r.user.optJSONObject("prices");
        JSONArray out = new JSONArray();
        for (JSONObject s : children(0)) {
            JSONObject so = o("id", s.getInt("id"), "parentId", "0", "serviceName", s.getString("name"), "isPrice", "", "parentServiceImg", img(s.getString("image")));
            JSONArray cats = new JSONArray();
            for (JSONObject c : children(s.getInt("id"))) {
                JSONObject co = o("id", c.getInt("id"), "parentId", s.getInt("id"), "serviceName", c.getString("name"), "isPrice", prices.optString(c.getString("id")));
                JSONArray subs = new JSONArray();
                for (JSONObject sc : children(c.getInt("id")))
                    subs.put(o("id", sc.getInt("id"), "parentId", c.getInt("id"), "serviceName", sc.getString("name"), "isPrice", prices.optString(sc.getString("id"))));
                if (subs.length() > 0) co.put("subCategory", subs);
                cats.put(co);
            }
            if (cats.length() > 0) so.put("subCategory", cats);
            out.put(so);
        }
        return ok("Services found.").put("serviceData", out);
    }

    JSONObject artistServices(Req r) throws Exception {
        JSONObject a = other(r), prices = a.optJSONObject("prices");
        JSONArray rows = new JSONArray(), sup = new JSONArray();
        Set<Integer> supers = new LinkedHashSet<>();
        for (JSONObject n : nodes.values()) {
            String price = prices.optString(n.getString("id"));
            if (price.isEmpty()) continue;
            boolean isCat = n.getInt("level") == 1;
            JSONObject cat = isCat ? n : nodes.get(n.getInt("parentId")), s = superOf(n.getInt("id"));
            JSONObject row = o("catId", cat.getInt("id"), "superCatId", s.getInt("id"), "catName", cat.getString("name"), "catPrice", isCat ? price : "", "subCatId", isCat ? "" : n.getInt("id"));
            if (!isCat) row.put("serviceName", n.getString("name")).put("servicePrice", price);
            rows.put(row);
            supers.add(s.getInt("id"));
        }
        for (int id : supers) {
            JSONObject s = nodes.get(id);
            sup.put(o("id", id, "parentId", "0", "categoryName", s.getString("name"), "parentServiceImg", img(s.getString("image")), "status", 1, "isPrice", ""));
        }
        JSONObject data = o("superCatData", sup);
        if (rows.length() > 0) data.put("serviceData", rows);
        return ok(rows.length() > 0 ? "Services found." : "No service added yet.").put("serviceData", data);
    }

    JSONObject addArtistService(Req r) throws Exception {
        JSONObject a = artistOnly(r), prices = a.getJSONObject("prices");
        if (!r.s("artistId").isEmpty() && r.id("artistId") != a.getInt("id")) throw new Fail("You can change only your own services.");
        String action = r.need("action").toLowerCase(Locale.US);
        JSONArray list = new JSONArray(r.need("service"));
        for (int i = 0; i < list.length(); i++) {
            String id = list.getJSONObject(i).optString("serviceId");
            if (!leaf((int) dbl(id))) throw new Fail("Service " + id + " cannot be priced.");
            if (action.equals("delete")) {
                if (prices.remove(id) == null) throw new Fail("This service is not in your list.");
                continue;
            }
            double price = dbl(list.getJSONObject(i).optString("servicePrice"));
            if (price <= 0) throw new Fail("Please enter a valid price.");
            if (action.equals("add") == prices.has(id)) throw new Fail(action.equals("add") ? "This service is already in your list." : "This service is not in your list.");
            prices.put(id, money(price));
        }
        return ok(action.equals("add") ? "Service added." : action.equals("edit") ? "Service updated." : "Service removed.");
    }

    // ---------------------------------------------------------------- artist profile, images, addresses, availability

    /** Limits of the artist's plan with its add-ons: addresses, portfolio images, avatars (the app's defaults without one). */
    int[] limits(JSONObject a) throws Exception {
        JSONObject p = artistPackage(a);
        if (!p.has("pkgName")) return new int[]{1, 3, 1};
        return new int[]{p.getInt("noOfAddress"), p.getInt("noOfPortfolio"), p.getInt("noOfAvatar")};
    }

    JSONObject profile(JSONObject a) throws Exception {
        JSONObject p = pick(a, "profileImage", "fullName", "bio", "email", "website", "noOfPerson", "stripe_connect");
        List<JSONObject> l = addressesOf(a);
        JSONObject pkg = artistPackage(a);
        p.put("address", l.isEmpty() ? a.optString("address") : l.get(0).getString("address")).put("isAvailabilitySet", availabilitySet(a))
                .put("isProfileComplete", complete(a) ? "1" : "0").put("packageId", pkg.has("pkgId") ? pkg.getString("pkgId") : "").put("avatar", imagesOf(a, 2));
        if (a.has("licenseUrl")) p.put("license", o("licenseUrl", a.getString("licenseUrl")));
        return p;
    }

    JSONObject updateArtistProfile(Req r) throws Exception {
        JSONObject a = artistOnly(r);
        if (r.files.containsKey("profileImage")) a.put("profileImage", store(r.files.get("profileImage")));
        if (r.p.containsKey("fullName")) a.put("fullName", r.need("fullName"));
        if (r.p.containsKey("bio")) a.put("bio", r.s("bio"));
        if (r.p.containsKey("website")) a.put("website", r.s("website"));
        if (r.p.containsKey("noOfPerson")) {
            if (r.num("noOfPerson") < 1) throw new Fail("noOfPerson must be at least 1.");
            a.put("noOfPerson", String.valueOf(r.id("noOfPerson")));
        }
        return ok("Profile updated.").put("artistProfile", profile(a));
    }

    JSONArray imagesOf(JSONObject a, int type) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject im : images.values())
            if (im.getInt("artistId") == a.getInt("id") && im.getInt("imageType") == type) out.put(pick(im, "id", "images", "isPaidImg"));
        return out;
    }

    JSONObject addImage(Req r) throws Exception {
        JSONObject a = artistOnly(r);
        byte[] b = r.files.get("images");
        if (b == null || b.length == 0) throw new Fail("Please choose an image.");
        int type = r.s("imageType").equals("2") ? 2 : 1;
        JSONObject im;
        if (!r.s("id").isEmpty()) {
            im = images.get(r.id("id"));
            if (im == null || im.getInt("artistId") != a.getInt("id") || im.getInt("imageType") != type) throw new Fail("Image not found.");
        } else {
            if (imagesOf(a, type).length() >= limits(a)[type == 2 ? 2 : 1]) throw new Fail("Your package allows no more " + (type == 2 ? "avatars." : "portfolio images."));
            im = o("id", next(), "artistId", a.getInt("id"), "imageType", type);
            images.put(im.getInt("id"), im);
        }
        im.put("images", store(b)).put("isPaidImg", (int) dbl(r.s("isPaidImg")));
        return ok("Image uploaded.").put("image", pick(im, "id", "images", "isPaidImg"));
    }

    JSONArray addressList(JSONObject a) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject ad : addressesOf(a)) {
            JSONObject o = pick(ad, "id", "address", "perMilesCharge", "coverDistance", "latitude", "longitude");
            JSONArray av = new JSONArray();
            JSONObject slots = ad.getJSONObject("slots");
            for (Iterator<String> it = slots.keys(); it.hasNext(); ) {
                String k = it.next();
                boolean booked = false;
                for (JSONObject ap : appointments.values())
                    booked |= ap.optInt("availabilityId") == ad.getInt("id") && active(ap) && day(ap.getString("appointDate")).equals(day(k));
                av.put(o("availableDate", k, "isAppointAvailable", booked ? "YES" : "NO", "availableTimeSlots", slots.getJSONArray(k)));
            }
            out.put(o.put("availability", av));
        }
        return out;
    }

    JSONObject saveAddress(Req r) throws Exception {
        JSONObject a = artistOnly(r), ad;
        if (r.p.containsKey("addressId")) ad = ownAddress(r, "addressId");
        else {
            if (addressesOf(a).size() >= limits(a)[0]) throw new Fail("Your package allows no more addresses.");
            ad = o("id", next(), "artistId", a.getInt("id"), "slots", new JSONObject());
            r.need("address");
            r.need("perMilesCharge");
            r.need("coverDistance");
        }
        if (!r.s("address").isEmpty()) ad.put("address", r.s("address")).put("latitude", r.num("latitude")).put("longitude", r.num("longitude"));
        if (!r.s("perMilesCharge").isEmpty()) {
            if (r.num("perMilesCharge") < 0) throw new Fail("perMilesCharge cannot be negative.");
            ad.put("perMilesCharge", money(r.num("perMilesCharge")));
        }
        if (!r.s("coverDistance").isEmpty()) {
            if (r.num("coverDistance") <= 0) throw new Fail("Please enter how many kilometres you travel.");
            ad.put("coverDistance", r.s("coverDistance"));
        }
        addresses.put(ad.getInt("id"), ad);
        return ok(r.p.containsKey("addressId") ? "Address updated." : "Address added.").put("artistAddresses", addressList(a));
    }

    JSONObject deleteAddress(Req r) throws Exception {
        JSONObject a = artistOnly(r), ad = ownAddress(r, "addressId");
        if (addressesOf(a).size() == 1) throw new Fail("You must keep at least one address.");
        for (JSONObject ap : appointments.values())
            if (ap.optInt("availabilityId") == ad.getInt("id") && active(ap)) throw new Fail("This address has open bookings.");
        addresses.remove(ad.getInt("id"));
        return ok("Address deleted.").put("artistAddresses", addressList(a));
    }

    JSONObject addSlot(Req r) throws Exception {
        artistOnly(r);
        JSONObject ad = ownAddress(r, "addressId");
        String key = r.need("availableDate");
        if (day(key).isBefore(LocalDate.now())) throw new Fail("You can not select previous date.");
        LocalTime start, end;
        try { start = LocalTime.parse(r.need("startTime")); end = LocalTime.parse(r.need("endTime")); } catch (java.time.DateTimeException e) { throw new Fail("Invalid time."); }
        if (!start.isBefore(end)) throw new Fail("The end time must be after the start time.");
        String k = dateKey(ad, day(key));
        JSONArray slots = k == null ? new JSONArray() : ad.getJSONObject("slots").getJSONArray(k);
        for (int i = 0; i < slots.length(); i++) {
            JSONObject s = slots.getJSONObject(i);
            if (start.isBefore(LocalTime.parse(s.getString("endTime"))) && LocalTime.parse(s.getString("startTime")).isBefore(end))
                throw new Fail("This time overlaps another slot on this date.");
        }
        JSONObject slot = o("id", String.valueOf(next()), "startTime", r.s("startTime"), "endTime", r.s("endTime"));
        ad.getJSONObject("slots").put(k == null ? key : k, slots.put(slot));
        return ok("Availability saved.").put("userData", o("id", slot.getString("id"), "start", r.s("startTime"), "end", r.s("endTime")));
    }

    JSONObject removeSlot(Req r) throws Exception {
        artistOnly(r);
        JSONObject ad = ownAddress(r, "addressId");
        String k = dateKey(ad, day(r.need("date")));
        JSONArray slots = k == null ? new JSONArray() : ad.getJSONObject("slots").getJSONArray(k);
        for (int i = 0; i < slots.length(); i++) {
            if (!slots.getJSONObject(i).getString("id").equals(r.s("slotId"))) continue;
            slots.remove(i);
            if (slots.length() == 0) ad.getJSONObject("slots").remove(k);
            return ok("Time slot removed.");
        }
        throw new Fail("Time slot not found.");
    }

    JSONObject removeDate(Req r) throws Exception {
        JSONObject a = artistOnly(r), ad = ownAddress(r, "addressId");
        String k = dateKey(ad, day(r.need("date")));
        if (k == null) throw new Fail("No availability on this date.");
        int dates = 0;
        for (JSONObject x : addressesOf(a)) dates += x.getJSONObject("slots").length();
        if (dates == 1) return ok(LAST_DATE);
        ad.getJSONObject("slots").remove(k);
        return ok("Availability removed.");
    }

    JSONObject fullMonth(Req r) throws Exception {
        artistOnly(r);
        JSONObject ad = ownAddress(r, "addressid");
        LocalDate d = LocalDate.of(r.id("year"), r.id("month"), 1);
        for (LocalDate x = d; x.getMonth() == d.getMonth(); x = x.plusDays(1))
            if (dateKey(ad, x) == null)
                ad.getJSONObject("slots").put(x.format(DMY), new JSONArray().put(o("id", String.valueOf(next()), "startTime", "09:00:00", "endTime", "18:00:00")));
        return ok("You are available every day of " + d.getMonth().getDisplayName(java.time.format.TextStyle.FULL, Locale.US) + " " + d.getYear() + ".");
    }

    // ---------------------------------------------------------------- search, bookings, reviews, chat

    static List<String> ids(String csv) {
        List<String> l = new ArrayList<>();
        for (String s : csv.split(",")) if (!s.trim().isEmpty()) l.add(String.valueOf((int) dbl(s)));
        return l;
    }

    JSONObject search(Req r) throws Exception {
        double lat = r.num("latitude"), lng = r.num("longitude");
        LocalDate d = day(r.need("availableDate"));
        List<String> wanted = ids(r.need("services"));
        JSONArray out = new JSONArray();
        for (JSONObject a : users.values()) {
            JSONObject prices = a.getJSONObject("prices");
            boolean offers = "1".equals(a.getString("userType"));
            for (String id : wanted) offers &= prices.has(id);
            if (!offers) continue;
            JSONObject best = null;
            double bestKm = 0;
            for (JSONObject ad : addressesOf(a)) {
                double k = km(lat, lng, ad.getDouble("latitude"), ad.getDouble("longitude"));
                if (k <= dbl(ad.getString("coverDistance")) && dateKey(ad, d) != null && (best == null || k < bestKm)) { best = ad; bestKm = k; }
            }
            if (best == null) continue;
            double sum = 0, dist = round2(bestKm);
            JSONArray sv = new JSONArray();
            for (String id : wanted) {
                sum += prices.getDouble(id);
                sv.put(o("serviceId", Integer.parseInt(id), "serviceName", nodes.get(Integer.parseInt(id)).getString("name"), "servicePrice", prices.getString(id)));
            }
            JSONObject main = addressesOf(a).get(0);
            out.put(o("artistId", a.getInt("id"), "status", 1, "featureArtist", "YES".equals(artistPackage(a).optString("featureArtist")) ? 1 : 0,
                    "noOfPerson", (int) dbl(a.getString("noOfPerson")), "address", best.getString("address"), "fullName", a.getString("fullName"),
                    "addressType", best == main ? "1" : "2", "mainAddress", main.getString("address"), "perMilesCharge", best.getString("perMilesCharge"),
                    "coverDistance", best.getString("coverDistance"), "distance", dist, "profileImage", a.getString("profileImage"),
                    "profileThumbImage", a.getString("profileImage"), "totalPrice", money(round2(sum) + round2(dist * dbl(best.getString("perMilesCharge")))),
                    "rating", rating(a.getInt("id")), "latitude", best.getDouble("latitude"), "longitude", best.getDouble("longitude"),
                    "availibilityId", best.getInt("id"), "chatId", a.optString("chatId"), "firebaseToken", a.optString("firebaseToken"), "services", sv));
        }
        if (out.length() == 0) throw new Fail("No artist offers these services at this place on this date.");
        return ok(out.length() + " artists found.").put("searchData", out);
    }

    JSONObject book(Req r) throws Exception {
        JSONObject u = r.user, a = artist(r.id("artistId")), ad = addresses.get(r.id("availabilityId"));
        if (!"2".equals(u.getString("userType"))) throw new Fail("Only customers can book.");
        if (ad == null || ad.getInt("artistId") != a.getInt("id")) throw new Fail("Address not found.");
        LocalDate d = day(r.need("appointDate"));
        String time = r.need("appointTime");
        if (d.isBefore(LocalDate.now())) throw new Fail("You can't book a past date.");
        if (dateKey(ad, d) == null) throw new Fail("The artist is not available on this date.");
        for (JSONObject ap : appointments.values())
            if (ap.getInt("artistId") == a.getInt("id") && active(ap) && day(ap.getString("appointDate")).equals(d) && ap.getString("appointTime").equalsIgnoreCase(time))
                throw new Fail("The artist already has a booking at this time.");
        JSONObject prices = a.getJSONObject("prices");
        List<String> ids = ids(r.need("serviceId")), names = new ArrayList<>(), amounts = new ArrayList<>();
        double sum = 0, dist = round2(dbl(r.s("distance"))), perKm = dbl(ad.getString("perMilesCharge"));
        for (String id : ids) {
            if (!prices.has(id)) throw new Fail("The artist does not offer service " + id + ".");
            sum += prices.getDouble(id);
            amounts.add(prices.getString(id));
            names.add(nodes.get(Integer.parseInt(id)).getString("name"));
        }
        if (ids.isEmpty()) throw new Fail("Please choose a service.");
        int id = next();
        JSONObject ap = o("id", String.valueOf(id), "userId", u.getString("id"), "artistId", a.getString("id"), "serviceId", String.join(",", ids),
                "servicePrices", String.join(",", amounts), "services", String.join(",", names), "pricePerKm", money(perKm), "distance", String.valueOf(dist),
                "totalAmount", money(round2(sum) + round2(dist * perKm)), "paidAmount", "0.00", "appointDate", d.format(DMY), "appointTime", time,
                "appointAddress", r.s("appointAddress"), "availabilityId", ad.getString("id"), "extra", r.s("extra"), "appointStatus", "2",
                "counterUpdStatus", "0", "isPaymentDone", "No", "is_partial_payment", "1", "paymentstatus", "0", "no_of_payments", "0", "artistCompleted", "0");
        appointments.put(id, ap);
        push(a, "New booking request", u.getString("fullName") + " sent you a booking request.", ap);
        return ok("Your request has been sent to " + a.getString("fullName") + ".").put("appointId", id);
    }

    JSONObject item(JSONObject ap, JSONObject viewer) throws Exception {
        JSONObject o = new JSONObject(ap.toString());
        boolean asArtist = ap.getInt("artistId") == viewer.getInt("id");
        JSONObject other = users.get(ap.getInt(asArtist ? "userId" : "artistId"));
        o.put("fullName", other.getString("fullName")).put("profileImage", other.getString("profileImage")).put("chatId", other.optString("chatId"))
                .put("firebaseToken", other.optString("firebaseToken")).put("status", "1").put("avgRating", rating(ap.getInt("artistId")))
                .put("pendingAmount", money(ap.getDouble("totalAmount") - ap.getDouble("paidAmount")));
        JSONArray main = new JSONArray();
        Set<Integer> seen = new HashSet<>();
        for (String id : ids(ap.getString("serviceId"))) {
            JSONObject s = superOf(Integer.parseInt(id));
            if (seen.add(s.getInt("id"))) main.put(o("categoryName", s.getString("name"), "parentServiceImg", img(s.getString("image"))));
        }
        return o.put("mainService", main);
    }

    JSONObject appointment(Req r, String key) {
        JSONObject ap = appointments.get(r.id(key));
        int me = r.user.optInt("id");
        if (ap == null || (ap.optInt("artistId") != me && ap.optInt("userId") != me)) throw new Fail("Appointment not found.");
        return ap;
    }

    JSONObject appointmentList(Req r) throws Exception {
        String as = r.s("userType").isEmpty() ? r.user.getString("userType") : r.s("userType");
        List<JSONObject> l = new ArrayList<>(appointments.values());
        JSONArray out = new JSONArray();
        for (int i = l.size() - 1; i >= 0; i--)
            if (l.get(i).getInt(as.equals("1") ? "artistId" : "userId") == r.user.getInt("id")) out.put(item(l.get(i), r.user));
        return ok(out.length() == 0 ? "No appointment found." : "Appointments found.").put("appointData", out).put("stripe_connect", r.user.optString("stripe_connect"));
    }

    JSONObject updateStatus(Req r) throws Exception {
        JSONObject ap = appointment(r, "appointId");
        boolean artist = ap.getInt("artistId") == r.user.getInt("id");
        String cur = ap.getString("appointStatus"), to = r.need("appointStatus"), counter = ap.getString("counterUpdStatus"), msg;
        if (artist && cur.equals("2") && to.equals("2") && r.s("counterUpdStatus").equals("1")) {
            LocalDate d = day(r.need("appointDate"));
            if (dateKey(addresses.get(ap.getInt("availabilityId")), d) == null) throw new Fail("You are not available on this date.");
            ap.put("appointDate", d.format(DMY)).put("appointTime", r.need("appointTime")).put("counterUpdStatus", "1");
            msg = "A new date and time has been proposed to the customer.";
        } else if (to.equals("3") && !cur.equals("3") && !cur.equals("4") && !cur.equals("5")) {
            ap.put("appointStatus", "3").put("counterUpdStatus", "0");
            msg = cur.equals("2") && (artist == counter.equals("0")) ? "The request has been rejected." : "The appointment has been cancelled.";
        } else if (to.equals("1") && cur.equals("2") && artist == counter.equals("0")) {
            ap.put("appointStatus", "1").put("counterUpdStatus", "0");
            msg = "The appointment has been accepted.";
        } else if (artist && to.equals("4") && cur.equals("1")) {
            if (!ap.getString("isPaymentDone").equalsIgnoreCase("Yes")) throw new Fail("The customer has not paid yet.");
            ap.put("appointStatus", "4");
            msg = "The appointment has started.";
        } else if (to.equals("5") && cur.equals("4")) {
            if (artist) ap.put("artistCompleted", "1"); else ap.put("appointStatus", "5");
            msg = artist ? "Marked as completed; waiting for the customer." : "The appointment is completed.";
        } else {
            throw new Fail("This change is not possible now.");
        }
        push(users.get(ap.getInt(artist ? "userId" : "artistId")), "Appointment update", msg, ap);
        return ok(msg);
    }

    JSONObject saveReview(Req r) throws Exception {
        JSONObject ap = appointment(r, "appointId");
        int rating = r.id("rating");
        if (ap.getInt("userId") != r.user.getInt("id")) throw new Fail("Only the customer can review.");
        if (!ap.getString("appointStatus").equals("5")) throw new Fail("You can review once the appointment is completed.");
        if (rating < 1 || rating > 5) throw new Fail("Please give 1 to 5 stars.");
        for (JSONObject v : reviews) if (v.getInt("appointId") == ap.getInt("id")) throw new Fail("You have already reviewed this appointment.");
        reviews.add(o("id", next(), "appointId", ap.getInt("id"), "artistId", ap.getInt("artistId"), "userId", r.user.getInt("id"), "rating", rating, "comments", r.s("comments")));
        return ok("Thank you for your review.");
    }

    JSONObject getReviews(Req r) throws Exception {
        JSONObject a = artist(r.id("artistId"));
        String appt = r.s("appointId");
        JSONArray out = new JSONArray();
        for (JSONObject v : reviews) {
            if (v.getInt("artistId") != a.getInt("id") || (!appt.isEmpty() && !appt.equals(v.getString("appointId")))) continue;
            JSONObject u = users.get(v.getInt("userId"));
            out.put(pick(v, "id", "comments", "rating").put("userName", u.getString("fullName")).put("userImage", u.getString("profileImage"))
                    .put("artistName", a.getString("fullName")).put("artistImage", a.getString("profileImage")));
        }
        return o("status", out.length() > 0 ? "success" : "fail", "message", out.length() > 0 ? "Reviews found." : "No review yet.", "ratingreview", out);
    }

    JSONObject chatHistory(Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (String id : r.need("chatIds").split(",")) {
            if (id.trim().isEmpty()) continue;
            JSONObject u = find("chatId", id.trim());
            out.put(u == null ? o("chatId", id.trim(), "fullName", "Unknown user", "profileImage", img("unknown"), "firebaseToken", "")
                    : pick(u, "chatId", "fullName", "profileImage", "firebaseToken"));
        }
        return ok("Chat users found.").put("chatUsers", out);
    }

    // ---------------------------------------------------------------- packages, coupons

    /** The artist's active plan as getAllArtistPkg's artistPackages ({} without one), its limits counting active add-ons. */
    JSONObject artistPackage(JSONObject a) throws Exception {
        JSONObject p = a.optJSONObject("pkg");
        if (p == null || LocalDate.parse(p.getString("pkgEndDate").substring(0, 10)).isBefore(LocalDate.now())) return new JSONObject();
        JSONObject base = byId("packages", p.getInt("pkgId")), promo = byId("promoPackages", p.getInt("promoId"));
        JSONObject out = pick(base, "pkgName", "pkgPrice", "noOfPortfolio", "noOfAvatar", "noOfAddress", "monthOfPlan", "commission");
        if (promo != null) for (String k : new String[]{"noOfAvatar", "noOfAddress"}) out.put(k, promo.getInt(k));
        boolean featured = false;
        JSONArray adds = a.getJSONArray("addOns");
        for (int i = 0; i < adds.length(); i++) {
            JSONObject ad = adds.getJSONObject(i);
            if (LocalDate.parse(ad.getString("pkgEndDate").substring(0, 10)).isBefore(LocalDate.now())) continue;
            featured |= ad.getInt("pkgId") == 1;
            if (ad.getInt("pkgId") == 2) out.put("noOfAddress", out.getInt("noOfAddress") + 1);
            if (ad.getInt("pkgId") == 3) out.put("noOfPortfolio", out.getInt("noOfPortfolio") + 3);
        }
        return out.put("pkgId", p.getInt("pkgId")).put("pkgStartDate", p.getString("pkgStartDate")).put("pkgEndDate", p.getString("pkgEndDate"))
                .put("artistPkgStatus", p.getString("artistPkgStatus")).put("featureArtist", featured ? "YES" : "NO");
    }

    JSONObject artistPackages(Req r) throws Exception {
        JSONObject a = artistOnly(r), p = artistPackage(a), out = ok(p.has("pkgName") ? "Package found." : "No active package.").put("artistPackages", p);
        JSONObject promo = p.has("pkgName") ? byId("promoPackages", a.getJSONObject("pkg").getInt("promoId")) : null;
        if (promo != null) out.put("is_promotional", "1").put("promo_data", pick(promo, "pkgName", "pkgPrice", "noOfAvatar", "monthOfPlan").put("noOfAddress", p.getInt("noOfAddress")));
        JSONArray adds = a.getJSONArray("addOns"), list = new JSONArray();
        for (int i = 0; i < adds.length(); i++) {
            JSONObject ad = adds.getJSONObject(i), def = byId("addOns", ad.getInt("pkgId"));
            JSONObject x = pick(def, "additionalPkgName", "additionalPkgPrice", "monthOfPlan").put("pkgId", def.getInt("id")).put("pkgStartDate", ad.getString("pkgStartDate"));
            list.put(def.getInt("id") == 3 ? x.put("addNoOfImages", 3) : x);
        }
        if (list.length() > 0) out.put("commingPkg", o("commingAddPkg", list));
        return out;
    }

    JSONObject checkPackage(Req r) throws Exception {
        JSONObject a = artistOnly(r), pkg = byId("packages", r.id("packageId")), cur = artistPackage(a);
        if (pkg == null) throw new Fail("Package not found.");
        if (!cur.has("pkgName")) return o("status", "success", "message", true, "reply", "");
        return o("status", "success", "message", false, "reply", "Your " + cur.getString("pkgName") + " package is active until "
                + cur.getString("pkgEndDate").substring(0, 10) + ". The " + pkg.getString("pkgName") + " package will start when it ends. Do you want to continue?");
    }

    JSONObject coupon(String code) throws Exception {
        JSONArray cs = seed.getJSONArray("coupons");
        for (int i = 0; i < cs.length(); i++) if (!code.isEmpty() && cs.getJSONObject(i).getString("code").equalsIgnoreCase(code)) return cs.getJSONObject(i);
        return null;
    }

    JSONObject applyCoupon(Req r) throws Exception {
        JSONObject c = coupon(r.s("couponCode")), u = r.user;
        int done = 0;
        for (JSONObject ap : appointments.values()) if (ap.getInt("userId") == u.getInt("id") && ap.getString("appointStatus").equals("5")) done++;
        String error = c == null ? "This coupon code is not valid." : !c.getString("userType").equals(u.getString("userType")) ? "This coupon is not for your account."
                : c.getString("audience").equals("fresh") && done > 0 ? "This coupon is for your first booking only."
                : c.getString("audience").equals("existing") && done == 0 ? "This coupon is for returning customers." : null;
        if (error != null) return o("status", "0", "message", error, "responseData", o("error", error));
        return o("status", "1", "message", "Coupon applied: " + c.getInt("discount") + "% off.", "responseData", o("discount", c.getInt("discount")));
    }

    JSONObject userCoupons(Req r) throws Exception {
        JSONObject out = new JSONObject();
        JSONArray cs = seed.getJSONArray("coupons");
        for (int i = 0; i < cs.length(); i++) {
            JSONObject c = cs.getJSONObject(i);
            String aud = c.getString("audience");
            if (c.getString("userType").equals("2") && !aud.isEmpty()) out.put(aud + "UserCouponData", pick(c, "id", "code", "discount", "content", "title"));
        }
        if (!out.has("freshUserCouponData") || !out.has("existingUserCouponData")) throw new Fail("No offers at the moment.");
        return ok("Offers found.").put("promopackages", out);
    }

    JSONObject promoPackages(Req r) throws Exception {
        JSONArray ps = seed.getJSONArray("promoPackages"), out = new JSONArray();
        for (int i = 0; i < ps.length(); i++) {
            JSONObject p = ps.getJSONObject(i), base = byId("packages", p.getInt("pkgId"));
            out.put(new JSONObject(p.toString()).put("basePkgName", base.getString("pkgName")).put("noOfPortfolio", base.getInt("noOfPortfolio")).put("commission", base.getString("commission")));
        }
        return ok("Promotional packages found.").put("promoPackages", out);
    }
}

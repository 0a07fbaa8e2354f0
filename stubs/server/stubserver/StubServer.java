/*
 * Stand-in for the app's own server (the High Hills back end that APP.path names), which is not to
 * be had. A small HTTP server on the JDK's com.sun.net.httpserver: it answers every endpoint the
 * app posts to in the app's protocol (form values in base64 of UTF-8 text; XML rows of base64
 * parts, plain text for get_address_details.php; lists split by "[##]" and "[#]"), computing each
 * answer from the request and stubs/server/data.json. Changes (accounts, requests, payments,
 * friendships) stay in memory for the run. The bank and the door controller are not rebuilt.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class StubServer {

    static HttpServer server;
    static JsonObject db;
    static String base;

    public static void main(String[] args) {
        start(args[0]);
        if (server != null)
            System.out.println("Stub server listening at " + base);
    }

    /** Listens on the host and port of baseUrl and serves the endpoints under its path; a second call does nothing. */
    public static synchronized void start(String baseUrl) {
        if (server != null)
            return;
        try {
            URI uri = URI.create(baseUrl);
            String ctx = uri.getPath().replaceAll("/+$", "");
            db = JsonParser.parseReader(new InputStreamReader(new FileInputStream("stubs/server/data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
            base = baseUrl.replaceAll("/+$", "");
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName(uri.getHost()), uri.getPort()), 0);
            s.createContext(ctx.isEmpty() ? "/" : ctx, ex -> handle(ex, ctx));
            s.start();
            server = s;
        } catch (BindException e) {
            // Already served in this JVM (the class loaded again by another class loader).
            System.err.println("stub server: " + baseUrl + " is already bound, using that one");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    static synchronized void handle(HttpExchange ex, String ctx) throws IOException {
        String path = ex.getRequestURI().getPath().substring(ctx.length()).replaceFirst("^/+", "");
        String type = "text/xml; charset=utf-8";
        int code = 200;
        byte[] body;
        try {
            if (path.endsWith(".png")) {
                body = png(path);
                type = "image/png";
            } else if (path.equals("privacy_policies/user_agreements.html")) {
                body = s(db, "agreement").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                String xml = answer(path, params(ex));
                if (xml == null) {
                    code = 404;
                    xml = "not found: " + path;
                    type = "text/plain";
                }
                body = xml.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** The form (and query) values, each decoded from base64. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        String q = out.toString("UTF-8");
        if (ex.getRequestURI().getRawQuery() != null)
            q = ex.getRequestURI().getRawQuery() + "&" + q;
        Map<String, String> m = new HashMap<>();
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) // a repeated name keeps its last value, as PHP does
                m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), dec(URLDecoder.decode(kv.substring(i + 1), "UTF-8")));
        }
        return m;
    }

    static String dec(String v) {
        try {
            return new String(Base64.getMimeDecoder().decode(v.trim().replace(' ', '+')), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return v;
        }
    }

    static String answer(String path, Map<String, String> p) {
        String p1 = p.getOrDefault("param1", ""), p2 = p.getOrDefault("param2", ""), p3 = p.getOrDefault("param3", "");
        JsonObject u = one("users", "id", p1);
        switch (path) {
            case "init_src.php":
                return init(u);
            case "get_address_details.php": {
                JsonObject site = db.getAsJsonObject("site");
                return xml(false, rec(site, "title", "snippet", "address", "phone", "call", "fax", "mail", "lat", "lon"), rec(site, "facebook", "twitter", "instagram"));
            }
            case "account_panel/login_in.php":
                return login(p1, p2);
            case "account_panel/new_account.php":
                return newAccount(p1, p2);
            case "door_services/open_door.php":
                if (u == null)
                    return xml(true, "FAIL", "Please log in to open the door.");
                if (suspended(u))
                    return xml(true, "FAIL", "Your account is suspended; the door stays closed.");
                return xml(true, "OK", "The " + s(db, "door") + " is open, " + s(u, "name") + ".");
            case "get_management_menu_data.php":
                return xml(true, list(where("management", null, null), "id", "title", "@image", "detail", "type", "pref"));
            case "get_our_solution_data_list.php":
                return xml(true, list(where("announcements", "sub_id", p1), "id", "title", "@image", "content", "badge", "status", "message"));
            case "get_apsiyon_data_list.php":
                return xml(true, list(where("finance", null, null), "id", "title", "@image", "detail", "type", "pref"));
            case "get_online_services.php":
                return xml(true, list(where("services", "main_id", p1), "id", "title", "@image", "type", "badge", "status", "message"));
            case "get_online_sub_services.php": {
                JsonObject sv = one("services", "id", p1);
                return xml(true, sv == null ? "" : list(objects(sv.getAsJsonArray("types")), "id", "title"));
            }
            case "send_common_request_android.php":
                return request(u, p);
            case "VPOS/get_flat_list_by_user.php":
                return xml(true, u == null ? "" : list(where("flats", "identity", s(u, "identity")), "id", "contact_id", "contact_name", "site_id", "site_name", "flat_id", "flat_name", "@image"));
            case "VPOS/get_flat_list_by_identitynumber.php": {
                List<String> r = new ArrayList<>();
                for (JsonObject f : where("flats", "identity", p2))
                    r.add(join("[#]", s(f, "id"), s(f, "flat_name"), s(f, "contact_name"), s(f, "site_name") + ", " + s(f, "flat_id") + ": debt " + money(flatDebt(f)) + " TL"));
                return xml(true, String.join("[##]", r));
            }
            case "save_excel_content/get_apsiyon_data_list_for_selection.php":
                return xml(true, selection(p2, p3));
            case "VPOS/Soap_GetExtractOfFlatAccount.php": {
                JsonObject f = one("flats", "id", p2);
                if (f == null)
                    return xml(true, "", "", "");
                List<String> r = new ArrayList<>();
                for (JsonObject pr : objects(f.getAsJsonArray("projects"))) {
                    double[] t = sums(pr);
                    r.add(join("[#]", s(pr, "id"), s(pr, "name"), money(t[2]), money(t[0]), money(t[1]), money(flatDebt(f)), lastPayment(pr), url(s(pr, "image"))));
                }
                return xml(true, String.join("[##]", r), money(flatDebt(f)), s(f, "ref"));
            }
            case "VPOS/get_accounting_details.php": {
                JsonObject f = one("flats", "id", p2), pr = f == null ? null : project(f, p.getOrDefault("param9", ""));
                if (pr == null)
                    return xml(true, "", "", "");
                StringBuilder h = new StringBuilder("<html><body><h3>" + esc(s(pr, "name")) + "</h3><table><tr><th>Date</th><th>Description</th><th>Debit</th><th>Credit</th></tr>");
                for (JsonObject m : objects(pr.getAsJsonArray("movements")))
                    h.append("<tr><td>").append(s(m, "date")).append("</td><td>").append(esc(s(m, "text"))).append("</td><td>")
                            .append(money(num(m, "debit"))).append("</td><td>").append(money(num(m, "credit"))).append("</td></tr>");
                double[] t = sums(pr);
                h.append("</table><p>Debt: ").append(money(t[2])).append(" TL</p></body></html>");
                return xml(true, h.toString(), money(t[2]), s(f, "ref"));
            }
            case "get_contract_data.php":
                return xml(true, fill(s(db, "contract"), u));
            case "VPOS/send_debt_cash_payment_request.php":
                return pay(u, p);
            case "friendship_services/remove_friend_request.php":
                for (Iterator<JsonElement> it = db.getAsJsonArray("friendships").iterator(); it.hasNext(); ) {
                    JsonElement fr = it.next();
                    if (s(fr, "request_id").equals(p1) && (s(fr, "user_id").equals(p2) || s(fr, "friend_id").equals(p2))) {
                        it.remove();
                        return xml(true, "OK", "The friend has been removed.");
                    }
                }
                return xml(true, "FAIL", "There is no such friendship.");
            case "friendship_services/send_blocked_user_request.php":
                for (JsonObject fr : where("friendships", null, null))
                    if (s(fr, "user_id").equals(p1) && s(fr, "friend_id").equals(p2) || s(fr, "user_id").equals(p2) && s(fr, "friend_id").equals(p1)) {
                        fr.addProperty("blocked", p3.equals("1") ? "1" : "0");
                        return xml(true, "OK", p3.equals("1") ? "The user has been blocked." : "The user has been unblocked.");
                    }
                return xml(true, "FAIL", "There is no such friendship.");
            case "get_notification_list.php":
                return xml(true, list(where("notifications", "user_id", p1), "id", "title", "text", "date", "check", "type", "request_id", "request_title"));
            default:
                return null;
        }
    }

    static String init(JsonObject u) {
        String[] r = new String[18];
        Arrays.fill(r, "");
        r[0] = list(where("tiles", null, null), "id", "title", "@image", "prep", "badge", "accountable", "message");
        r[2] = u == null ? "" : s(u, "message");
        r[3] = url(s(db, "ad"));
        List<String> cities = new ArrayList<>(), names = new ArrayList<>();
        for (JsonElement c : db.getAsJsonArray("cities"))
            cities.add(c.getAsString());
        r[6] = String.join("[#]", cities);
        StringBuilder h = new StringBuilder("<html><body><table><tr><th></th><th>Buy</th><th>Sell</th></tr>");
        for (JsonObject x : where("rates", null, null)) {
            names.add(s(x, "name"));
            h.append("<tr><td>").append(s(x, "name")).append("</td><td>").append(s(x, "buy")).append("</td><td>").append(s(x, "sell")).append("</td></tr>");
        }
        r[13] = h.append("</table></body></html>").toString();
        r[14] = String.join("[#]", names);
        r[16] = s(db, "web_site");
        r[17] = u != null && suspended(u) ? fill(s(db, "suspended_message"), u) : "";
        return xml(true, r);
    }

    static String login(String code, String pass) {
        JsonObject u = null;
        for (JsonObject x : where("users", null, null))
            if (!code.isEmpty() && (code.equals(s(x, "identity")) || code.equalsIgnoreCase(s(x, "email"))))
                u = x;
        if (u == null)
            return xml(true, "FAIL", "No account was found for " + code + ".");
        if (!s(u, "pass").equals(pass))
            return xml(true, "FAIL", "The password is wrong.");
        return xml(true, "OK", rec(u, "id", "name", "surname", "email", "phone", "@image", "gender", "identity"));
    }

    static String newAccount(String identity, String pass) {
        if (identity.trim().isEmpty() || pass.isEmpty())
            return xml(true, "FAIL", "The identity number and the password are needed.");
        if (one("users", "identity", identity) != null)
            return xml(true, "FAIL", "An account with this identity number already exists.");
        JsonObject n = new JsonObject();
        n.addProperty("id", nextId("users"));
        n.addProperty("identity", identity);
        n.addProperty("pass", pass);
        n.addProperty("suspended", false);
        db.getAsJsonArray("users").add(n);
        return xml(true, "OK", "Your account has been created. Welcome to " + s(db.getAsJsonObject("site"), "title") + "!", s(n, "id"));
    }

    static String request(JsonObject u, Map<String, String> p) {
        if (u == null)
            return xml(true, "FAIL", "Please log in to send a request.");
        boolean known = false;
        for (JsonObject sv : where("services", "main_id", p.get("param2")))
            for (JsonObject t : objects(sv.getAsJsonArray("types")))
                known |= s(t, "id").equals(p.get("param4"));
        if (!known)
            return xml(true, "FAIL", "The request type does not belong to this service.");
        JsonObject r = new JsonObject();
        r.addProperty("id", nextId("requests"));
        String[] keys = {"user_id", "main_id", "message", "type_id", "type_title", "service", "start", "finish", "", "", "image"};
        for (int i = 0; i < keys.length; i++)
            if (!keys[i].isEmpty())
                r.addProperty(keys[i], p.getOrDefault("param" + (i + 1), ""));
        r.addProperty("date", LocalDate.now().toString());
        db.getAsJsonArray("requests").add(r);
        return xml(true, "OK", "Your request has been received. Receipt number: " + s(r, "id"));
    }

    /** HTML of the identity's flats: type "1" their debts per project, any other type their movements. */
    static String selection(String identity, String type) {
        List<JsonObject> flats = where("flats", "identity", identity);
        if (flats.isEmpty())
            return "<html><body><p>No flat is registered to this identity number.</p></body></html>";
        boolean debts = type.equals("1");
        StringBuilder h = new StringBuilder("<html><body><table><tr><th>Flat</th><th>Project</th>"
                + (debts ? "<th>Debt</th>" : "<th>Date</th><th>Description</th><th>Debit</th><th>Credit</th>") + "</tr>");
        double total = 0;
        for (JsonObject f : flats)
            for (JsonObject pr : objects(f.getAsJsonArray("projects"))) {
                String row = "<tr><td>" + esc(s(f, "flat_name")) + "</td><td>" + esc(s(pr, "name")) + "</td>";
                if (debts) {
                    h.append(row).append("<td>").append(money(sums(pr)[2])).append("</td></tr>");
                    total += sums(pr)[2];
                } else
                    for (JsonObject m : objects(pr.getAsJsonArray("movements")))
                        h.append(row).append("<td>").append(s(m, "date")).append("</td><td>").append(esc(s(m, "text"))).append("</td><td>")
                                .append(money(num(m, "debit"))).append("</td><td>").append(money(num(m, "credit"))).append("</td></tr>");
            }
        return h.append("</table>").append(debts ? "<p>Total debt: " + money(total) + " TL</p>" : "").append("</body></html>").toString();
    }

    /** Cash payment by card: checks the flat, the projects and the amounts, then books a credit per project. */
    static String pay(JsonObject u, Map<String, String> p) {
        String card = p.getOrDefault("param3", "");
        for (int i = 0; i < 5; i++)
            card = dec(card);
        String[] c = card.split(",");
        if (c.length < 6 || !c[0].matches("\\d{12,19}"))
            return xml(true, "FAIL", "The card could not be read.", "");
        JsonObject f = one("flats", "id", p.get("param4"));
        if (u == null || f == null || !s(f, "identity").equals(s(u, "identity")))
            return xml(true, "FAIL", "Unknown flat:", p.getOrDefault("param10", ""));
        String[] ids = p.getOrDefault("param11", "").split(",", -1), amounts = p.getOrDefault("param13", "").split(",", -1);
        if (ids.length != amounts.length)
            return xml(true, "FAIL", "The amounts do not match the projects.", "");
        JsonObject[] pr = new JsonObject[ids.length];
        double[] a = new double[ids.length];
        double sum = 0, total = parse(p.get("param2"));
        for (int i = 0; i < ids.length; i++) {
            pr[i] = project(f, ids[i]);
            a[i] = amounts[i].trim().isEmpty() ? 0 : parse(amounts[i]);
            if (pr[i] == null)
                return xml(true, "FAIL", "Unknown project:", ids[i]);
            if (Double.isNaN(a[i]) || a[i] < 0)
                return xml(true, "FAIL", "Invalid amount:", amounts[i]);
            if (a[i] > sums(pr[i])[2] + 0.005)
                return xml(true, "FAIL", "The amount is above the project's debt.", s(pr[i], "name") + ": " + money(sums(pr[i])[2]) + " TL");
            sum += a[i];
        }
        if (!(total > 0))
            return xml(true, "FAIL", "There is no amount to pay.", "");
        if (Math.abs(sum - total) > 0.005)
            return xml(true, "FAIL", "The amounts do not add up to the total.", money(sum) + " / " + money(total) + " TL");
        String date = LocalDate.now().toString();
        for (int i = 0; i < ids.length; i++)
            if (a[i] > 0) {
                JsonObject m = new JsonObject();
                m.addProperty("date", date);
                m.addProperty("text", "Card payment ****" + c[5]);
                m.addProperty("debit", 0);
                m.addProperty("credit", a[i]);
                pr[i].getAsJsonArray("movements").add(m);
            }
        JsonObject r = new JsonObject();
        r.addProperty("id", nextId("payments"));
        r.addProperty("flat", s(f, "id"));
        r.addProperty("user_id", s(u, "id"));
        r.addProperty("amount", money(total));
        r.addProperty("date", date);
        db.getAsJsonArray("payments").add(r);
        return xml(true, "OK", "Your payment of " + money(total) + " TL has been received. Receipt number: " + s(r, "id"), "", "0", "");
    }

    // ---- helpers ----

    static String xml(boolean b64, String... parts) {
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><data><row>");
        for (int i = 0; i < parts.length; i++) {
            String v = b64 ? Base64.getEncoder().encodeToString(parts[i].getBytes(StandardCharsets.UTF_8)) : esc(parts[i]);
            x.append("<part").append(i + 1).append('>').append(v).append("</part").append(i + 1).append('>');
        }
        return x.append("</row></data>").toString();
    }

    static String esc(String v) {
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String s(JsonElement o, String k) {
        JsonElement e = o.getAsJsonObject().get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double num(JsonElement o, String k) {
        return s(o, k).isEmpty() ? 0 : Double.parseDouble(s(o, k));
    }

    static double parse(String v) {
        try {
            return Double.parseDouble(v.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static String url(String v) {
        return v.isEmpty() || v.contains("://") ? v : base + "/" + v;
    }

    static String fill(String template, JsonObject u) {
        return template.replace("{name}", u == null ? "Guest" : (s(u, "name") + " " + s(u, "surname")).trim());
    }

    static boolean suspended(JsonObject u) {
        return s(u, "suspended").equals("true");
    }

    static String join(String sep, String... v) {
        return String.join(sep, v);
    }

    /** The fields of o joined by "[#]"; a key starting with '@' is an address under the server's path. */
    static String rec(JsonObject o, String... keys) {
        String[] v = new String[keys.length];
        for (int i = 0; i < keys.length; i++)
            v[i] = keys[i].startsWith("@") ? url(s(o, keys[i].substring(1))) : s(o, keys[i]);
        return String.join("[#]", v);
    }

    static String list(List<JsonObject> items, String... keys) {
        List<String> r = new ArrayList<>();
        for (JsonObject o : items)
            r.add(rec(o, keys));
        return String.join("[##]", r);
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : a)
            r.add(e.getAsJsonObject());
        return r;
    }

    static List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : objects(db.getAsJsonArray(table)))
            if (field == null || s(o, field).equals(value))
                r.add(o);
        return r;
    }

    static JsonObject one(String table, String field, String value) {
        List<JsonObject> r = value == null || value.isEmpty() ? new ArrayList<JsonObject>() : where(table, field, value);
        return r.isEmpty() ? null : r.get(0);
    }

    static String nextId(String table) {
        long max = 0;
        for (JsonObject o : where(table, null, null))
            max = Math.max(max, Long.parseLong(s(o, "id")));
        return String.valueOf(max + 1);
    }

    static JsonObject project(JsonObject flat, String id) {
        for (JsonObject pr : objects(flat.getAsJsonArray("projects")))
            if (s(pr, "id").equals(id))
                return pr;
        return null;
    }

    /** Debit, credit and debt (debit less credit) of a project. */
    static double[] sums(JsonObject pr) {
        double d = 0, c = 0;
        for (JsonObject m : objects(pr.getAsJsonArray("movements"))) {
            d += num(m, "debit");
            c += num(m, "credit");
        }
        return new double[]{d, c, d - c};
    }

    static double flatDebt(JsonObject f) {
        double t = 0;
        for (JsonObject pr : objects(f.getAsJsonArray("projects")))
            t += sums(pr)[2];
        return t;
    }

    static String lastPayment(JsonObject pr) {
        String last = "";
        for (JsonObject m : objects(pr.getAsJsonArray("movements")))
            if (num(m, "credit") > 0 && s(m, "date").compareTo(last) > 0)
                last = s(m, "date");
        return last;
    }

    /** A small solid-colour PNG, its colour taken from the image's path. */
    static byte[] png(String path) throws IOException {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = java.awt.Color.HSBtoRGB((path.hashCode() & 0xff) / 256f, 0.55f, 0.85f);
        for (int x = 0; x < 32; x++)
            for (int y = 0; y < 32; y++)
                img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}

/*
 * Stand-in for the shop's PHP backend (folder QBQC), which cannot be had here. A small HTTP server
 * on the JDK's com.sun.net.httpserver that answers the backend's paths under /QBQC/ whatever the
 * host name, so the app reaches it through the JVM's http.proxyHost/http.proxyPort settings. Its
 * state lives in memory, in tables seeded from backend.json beside this file. The Firebase push
 * that the real backend sends is not rebuilt: a send records one delivery row per target customer.
 * Run alone: Backend [port], default 8080.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    private static final Gson gson = new Gson();
    private static final Pattern PART_NAME = Pattern.compile("; name=\"([^\"]*)\"");

    /** The backend's tables by name, each a list of rows of column to value. */
    public Map<String, List<Map<String, String>>> tables;
    /** Uploaded images by the name they are served under. */
    public final Map<String, byte[]> images = new HashMap<>();
    private final HttpServer server;
    private int nextId;

    public Backend(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/QBQC/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on 127.0.0.1:" + backend.port() + " (use it as the HTTP proxy)");
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Drops all changes: the tables go back to the seed and the images are removed. */
    public synchronized void reset() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("backend.json")) {
            tables = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, List<Map<String, String>>>>() { }.getType());
        }
        images.clear();
        nextId = 100;
    }

    /** The rows of a table whose column holds the value. */
    public synchronized List<Map<String, String>> where(String table, String column, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : tables.get(table)) {
            if (value != null && value.equals(row.get(column))) {
                found.add(row);
            }
        }
        return found;
    }

    private Map<String, String> find(String table, String column, String value) {
        List<Map<String, String>> found = where(table, column, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private Map<String, String> insert(String table, String... columnsAndValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        tables.get(table).add(row);
        return row;
    }

    private static String data(List<Map<String, String>> rows) {
        return gson.toJson(Collections.singletonMap("data", rows));
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/QBQC/".length());
        Map<String, List<String>> params = new HashMap<>();
        byte[] file = null;
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            file = parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }

        byte[] reply;
        int status = 200;
        if (images.containsKey(name)) {
            reply = images.get(name);
        } else {
            String text;
            try {
                text = answer(name, params, file);
            } catch (RuntimeException e) {
                text = "ERROR: " + e;
            }
            if (text == null) {
                status = 404;
                text = "Not Found";
            }
            reply = text.getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The reply to one backend page, or null when there is no such page. */
    private String answer(String page, Map<String, List<String>> p, byte[] file) {
        String v1 = first(p, "v1"), v2 = first(p, "v2"), v3 = first(p, "v3"), v4 = first(p, "v4"), v5 = first(p, "v5");
        Map<String, String> row;
        switch (page) {
            case "Login.php":
                row = find("shops", "email", v1);
                return row != null && row.get("password").equals(v2) ? "YES" : "Invalid Email or Password";
            case "GetShopDetails.php":
                List<Map<String, String>> shops = new ArrayList<>();
                for (Map<String, String> shop : where("shops", "email", first(p, "email"))) {
                    Map<String, String> copy = new LinkedHashMap<>(shop);
                    copy.remove("password");
                    shops.add(copy);
                }
                return data(shops);
            case "Update_Password.php":
                row = find("shops", "shop_id", v1);
                if (row == null || !row.get("password").equals(v2)) {
                    return "Old Password is wrong";
                }
                row.put("password", v3);
                return "YES";
            case "Add_Notification.php":
                if (find("shops", "shop_id", v1) == null) {
                    return "ERROR: no such shop";
                }
                String id = String.valueOf(nextId++);
                insert("notifications", "notification_id", id, "shop_id", v1, "title1", "", "desc1", "", "price1", "",
                        "image1", "", "image2", "", "image3", "", "image4", "", "pdate", "", "stamp", v2, "deleted", "0");
                return id;
            case "Add_Notification1.php":
                row = notification(v1);
                row.put("title1", v2);
                row.put("desc1", v3);
                row.put("price1", v4);
                row.put("pdate", v5);
                return "Added";
            case "Add_Notification_Image.php":
                row = notification(first(p, "nid"));
                String imageid = first(p, "imageid");
                if (file == null || !imageid.matches("image[1-4]")) {
                    return "ERROR: no image";
                }
                String imageName = "uploads/" + row.get("notification_id") + "_" + imageid;
                images.put(imageName, file);
                row.put(imageid, imageName);
                return "Image Uploaded";
            case "Get_Notifications.php":
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> n : where("notifications", "shop_id", first(p, "uid"))) {
                    if ("0".equals(n.get("deleted"))) {
                        list.add(n);
                    }
                }
                return data(list);
            case "Get_Notification_Detail.php":
                return data(where("notifications", "notification_id", first(p, "nid")));
            case "Delete_Notification.php":
                notification(v1).put("deleted", "1");
                return "Updated..!";
            case "Add_Firebase_Notification.php":
                return deliver(notification(v2), targets(v1, v3), "New");
            case "Add_Resend_Notification.php":
                return deliver(notification(v2), targets(v1, v3), "Resend");
            case "Add_Customer_Notification.php":
                return deliver(notification(v3), p.get("v1[]"), v4);
            case "Get_Shop_Customer.php":
                return data(where("customers", "shop_id", first(p, "shopid")));
            case "Get_Shop_Groups.php":
                return data(where("groups", "shop_id", first(p, "shopid")));
            case "Add_Group_Member.php":
                String gid = String.valueOf(nextId++);
                insert("groups", "group_id", gid, "shop_id", v2, "group_name", v3, "stamp", v4);
                addMembers(gid, p.get("v1[]"));
                return "Group Created";
            case "Get_Group_Customer.php":
                List<Map<String, String>> customers = new ArrayList<>();
                for (Map<String, String> member : where("members", "group_id", first(p, "gid"))) {
                    customers.addAll(where("customers", "customer_id", member.get("customer_id")));
                }
                return data(customers);
            case "Update_Group_Customer.php":
                addMembers(group(v2).get("group_id"), p.get("v1[]"));
                return "Group Updated";
            case "Delete_Group_Customer.php":
                List<Map<String, String>> gone = where("members", "group_id", group(v2).get("group_id"));
                gone.retainAll(where("members", "customer_id", v1));
                tables.get("members").removeAll(gone);
                return gone.isEmpty() ? "ERROR: not in the group" : "Customer Removed";
            case "Delete_Group.php":
                tables.get("groups").remove(group(v1));
                tables.get("members").removeAll(where("members", "group_id", v1));
                return "Group Deleted";
            case "Get_Shop_Inquiry.php":
                List<Map<String, String>> open = where("inquiries", "shop_id", first(p, "uid"));
                open.retainAll(where("inquiries", "shop_status", "open"));
                return data(open);
            case "Add_Inquiry_Response.php":
                inquiry(v1).put("response", v2);
                return "Response Sent";
            case "Update_shop_Inquiry.php":
                inquiry(v1).put("shop_status", "closed");
                return "Inquiry Closed";
            case "Delete_User_Promocode.php":
                List<Map<String, String>> codes = where("promocodes", "customer_id", v1);
                codes.retainAll(where("promocodes", "shop_id", v2));
                tables.get("promocodes").removeAll(codes);
                return codes.isEmpty() ? "ERROR: no such promo code" : "Promocode Deleted";
            default:
                return null;
        }
    }

    private Map<String, String> notification(String nid) {
        return existing("notifications", "notification_id", nid);
    }

    private Map<String, String> group(String gid) {
        return existing("groups", "group_id", gid);
    }

    private Map<String, String> inquiry(String cnid) {
        return existing("inquiries", "cnid", cnid);
    }

    private Map<String, String> existing(String table, String column, String value) {
        Map<String, String> row = find(table, column, value);
        if (row == null) {
            throw new IllegalArgumentException("no " + column + " " + value);
        }
        return row;
    }

    /** "All" is every customer of the shop, anything else a group id of that shop. */
    private List<String> targets(String shopid, String code) {
        List<Map<String, String>> rows = "All".equals(code) ? where("customers", "shop_id", shopid)
                : where("members", "group_id", existing("groups", "group_id", code).get("group_id"));
        List<String> ids = new ArrayList<>();
        for (Map<String, String> row : rows) {
            ids.add(row.get("customer_id"));
        }
        return ids;
    }

    private String deliver(Map<String, String> notification, List<String> customerIds, String ntype) {
        for (String customerId : customerIds) {
            insert("deliveries", "notification_id", notification.get("notification_id"), "customer_id", customerId,
                    "ntype", ntype);
        }
        return "Added";
    }

    private void addMembers(String gid, List<String> customerIds) {
        for (String customerId : customerIds) {
            List<Map<String, String>> same = where("members", "group_id", gid);
            same.retainAll(where("members", "customer_id", customerId));
            if (same.isEmpty()) {
                insert("members", "group_id", gid, "customer_id", customerId);
            }
        }
    }

    private static String first(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null ? null : values.get(0);
    }

    private static void parseForm(String form, Map<String, List<String>> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    /** Adds the text parts to params and returns the bytes of the file part, if there is one. */
    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, List<String>> params) {
        byte[] file = null;
        // ISO-8859-1 maps each byte to one char and back, so the file's bytes survive the split.
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (split < 0 || !name.find() || name.start() > split) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            if (head.contains("filename=")) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                params.computeIfAbsent(name.group(1), k -> new ArrayList<>())
                        .add(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

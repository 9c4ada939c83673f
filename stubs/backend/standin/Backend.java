/*
 * Stand-in for the shop's PHP backend (folder QBQC), which cannot be had here. A small HTTP server
 * on the JDK's com.sun.net.httpserver that answers the backend's paths under /QBQC/ whatever the
 * host name. The app speaks HTTPS, so it reaches the server through a proxy port here, set as the
 * JVM's https.proxyHost/https.proxyPort: each CONNECT gets TLS with a certificate for the asked
 * host, issued by this stand-in's own root CA (made with Bouncy Castle at start), which the app's
 * runs and tests trust. Its state lives in memory, in tables seeded from backend.json beside this
 * file. The Firebase push that the real backend sends is not rebuilt: a send records one delivery
 * row per target customer. Run alone: Backend [port], default 8080.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Serves the backend's pages from in-memory tables, reached through an HTTPS tunnel. A proxy
 * thread accepts each client, tunnel reads the CONNECT head and answers it, then wraps the socket
 * in server-side TLS from context(host). It pipes both directions to the loopback HttpServer on an
 * ephemeral port. handle gathers query, form or multipart parameters, serves a stored image when
 * the path names one, and otherwise lets answer pick the page. handle, reset and context are
 * synchronized on the instance, so requests change the tables one at a time.
 */
public class Backend {
    private static final Gson gson = new Gson();
    private static final Pattern PART_NAME = Pattern.compile("; name=\"([^\"]*)\"");
    private static final char[] KEY_PASSWORD = "standin".toCharArray();
    /** One key pair signs the root and each host's certificate, and serves as the hosts' key. */
    private static final KeyPair KEYS = keys();
    /** The root CA that a run or test trusts to reach this stand-in over HTTPS. */
    public static final X509Certificate CA = certificate(null);

    /** The backend's tables by name, each a list of rows of column to value. */
    public Map<String, List<Map<String, String>>> tables;
    /** Uploaded images by the name they are served under. */
    public final Map<String, byte[]> images = new HashMap<>();
    private final HttpServer server;
    private final ServerSocket proxy;
    private final Map<String, SSLContext> hosts = new HashMap<>();
    private int nextId;

    public Backend(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/QBQC/", this::handle);
        server.start();
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    daemon(() -> tunnel(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    public static void main(String[] args) throws IOException {
        Backend backend = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in on 127.0.0.1:" + backend.port() + " (use it as the HTTPS proxy)");
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException e) {
            // Already closed.
        }
        server.stop(0);
    }

    /** The proxy port, for https.proxyPort. */
    public int port() {
        return proxy.getLocalPort();
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    /** Answers one CONNECT host:port, then speaks TLS as that host and passes the bytes to the server. */
    private void tunnel(Socket client) {
        try (Socket raw = client; Socket plain = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = raw.getInputStream().read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            // The head splits on spaces, so request[1] is host:port, and cutting at the last colon
            // keeps only the host, as in "h:443" giving "h".
            String[] request = head.toString().split(" ");
            if (!request[0].equals("CONNECT")) {
                raw.getOutputStream().write("HTTP/1.1 405 Only CONNECT\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            raw.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            String host = request[1].substring(0, request[1].lastIndexOf(':'));
            // autoClose is true, so closing tls also closes raw; raw.getPort() is the client's own
            // port and serves only as the peer hint.
            SSLSocket tls = (SSLSocket) context(host).getSocketFactory().createSocket(raw, host, raw.getPort(), true);
            tls.setUseClientMode(false);
            daemon(() -> copy(tls, plain));
            copy(plain, tls);
        } catch (IOException | GeneralSecurityException e) {
            // The client went away or refused the certificate; its connection is closed.
        }
    }

    /** Copies from one socket to the other until the first ends, then closes the other. */
    private static void copy(Socket from, Socket to) {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = from.getInputStream().read(buffer)) > 0; ) {
                to.getOutputStream().write(buffer, 0, n);
                to.getOutputStream().flush();
            }
            to.close();
        } catch (IOException e) {
            // One side closed: the tunnel ends.
        }
    }

    /** The server side TLS context for a host, with a certificate for that name signed by CA. */
    private synchronized SSLContext context(String host) throws GeneralSecurityException, IOException {
        // Contexts are cached per host name, and each presents the chain of that host's
        // certificate and CA under the shared private key.
        SSLContext context = hosts.get(host);
        if (context == null) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setKeyEntry(host, KEYS.getPrivate(), KEY_PASSWORD, new Certificate[] {certificate(host), CA});
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, KEY_PASSWORD);
            context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            hosts.put(host, context);
        }
        return context;
    }

    private static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The root CA's certificate for a null host, else one for the host, signed by the root; valid for a day either side. */
    private static X509Certificate certificate(String host) {
        X500Name root = new X500Name("CN=QBQC backend stand-in");
        long now = System.currentTimeMillis();
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(root, BigInteger.valueOf(System.nanoTime()),
                new Date(now - 86400000L), new Date(now + 86400000L), host == null ? root : new X500Name("CN=" + host),
                KEYS.getPublic());
        try {
            if (host == null) {
                builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
            } else {
                builder.addExtension(Extension.subjectAlternativeName, false,
                        new GeneralNames(new GeneralName(GeneralName.dNSName, host)));
            }
            return new JcaX509CertificateConverter().getCertificate(
                    builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(KEYS.getPrivate())));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops all changes: the tables go back to the seed and the images are removed. */
    public synchronized void reset() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("backend.json")) {
            tables = gson.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, List<Map<String, String>>>>() { }.getType());
        }
        images.clear();
        // Notifications and groups draw ids from this one counter, so after a reset the first
        // Add_Notification returns "100" and a following new group gets "101".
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
        // Images are looked up before pages, so a path such as uploads/100_image1 returns the
        // uploaded bytes as they were stored.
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
                List<Map<String, String>> named = where("groups", "shop_id", v2);
                named.retainAll(where("groups", "group_name", v3));
                if (!named.isEmpty()) {
                    return "Group name already exists";
                }
                String gid = String.valueOf(nextId++);
                insert("groups", "group_id", gid, "shop_id", v2, "group_name", v3, "stamp", v4);
                for (String customerId : p.get("v1[]")) {
                    insert("members", "group_id", gid, "customer_id", customerId);
                }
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
        // Any code other than "All" must be an existing group id, else existing throws and the
        // reply becomes an ERROR text.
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
            // This drops the blank line after the part's head and the CRLF that comes before the
            // next boundary; when several parts carry a filename, the last one wins.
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

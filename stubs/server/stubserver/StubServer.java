/*
 * Stand-in for the app's backend servers (coursestore, lessonhub, coursehub, app-backend, studyapp),
 * which cannot be had. One HTTPS server on 127.0.0.1:443 answers for all of them; the JVM maps their
 * names here with -Djdk.net.hosts.file=stubs/server/hosts and trusts target/stub-keystore.p12's
 * certificate. Every answer is computed from stubs/server/backend.json and the request; the contract
 * is /work/shared/BACKEND.md. Nobody has bought anything until a test calls buy().
 *
 * Robolectric loads test classes once per sandbox class loader, so this class may exist more than
 * once in a JVM. The one running server is registered as a platform MBean, and every public call goes
 * through it, so all copies share one server and one state.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    static final String DATA = "stubs/server/backend.json", KEYSTORE = "target/stub-keystore.p12", PASS = "changeit";
    static final MBeanServer MBS = ManagementFactory.getPlatformMBeanServer();
    static final ObjectName NAME = name("stubserver:type=StubServer");

    /** What the running server offers to every copy of this class (JDK types only). */
    public interface Control {
        void buy(String email, int courseId);
        List<String> received(String kind);
        void reset();
        void stop();
    }

    private StubServer() {}

    /** Starts the one server of this JVM; does nothing when it already runs. */
    public static synchronized void start() {
        if (MBS.isRegistered(NAME)) return;
        Backend b = new Backend();
        try {
            MBS.registerMBean(new StandardMBean(b, Control.class), NAME);
        } catch (javax.management.InstanceAlreadyExistsException e) {
            return; // another class loader's copy won the race
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        try {
            b.open();
        } catch (Exception e) {
            try { MBS.unregisterMBean(NAME); } catch (Exception ignored) {}
            throw new IllegalStateException("stub server could not start", e);
        }
    }

    public static synchronized void stop() { if (MBS.isRegistered(NAME)) call("stop", new Object[0], new String[0]); }

    /** Records that email bought the course (a combo also unlocks the courses it includes). */
    public static void buy(String email, int courseId) {
        call("buy", new Object[]{email, courseId}, new String[]{String.class.getName(), int.class.getName()});
    }

    /** What the stub got for kind "feedback", "app_log", "coupon" or "referral", oldest first, as JSON. */
    @SuppressWarnings("unchecked")
    public static List<String> received(String kind) {
        return (List<String>) call("received", new Object[]{kind}, new String[]{String.class.getName()});
    }

    /** Forgets purchases and everything received. */
    public static void reset() { call("reset", new Object[0], new String[0]); }

    private static Object call(String op, Object[] args, String[] sig) {
        start();
        try {
            return MBS.invoke(NAME, op, args, sig);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static ObjectName name(String n) {
        try { return new ObjectName(n); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    // ---------------------------------------------------------------- the data file

    static class Data { String content_key, validity; List<Lang> languages; List<Course> courses; List<Material> study_materials; }
    static class Lang { String name; List<Integer> courses; }
    static class Course {
        int id, exam_id, price, mrp; String exam, title, description;
        List<Integer> includes = new ArrayList<>(); List<Section> sections; List<Item> items;
    }
    static class Section { int id, parent; String title; }
    static class Item { int id, section, size, views; String type, title, description = "", duration = ""; boolean free; }
    static class Material { int exam_id; String name, url; List<String> typ; }

    // ---------------------------------------------------------------- the running server

    static final class Backend implements Control {
        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        final Set<String> bought = Collections.synchronizedSet(new HashSet<>());
        final Map<String, List<String>> got = Collections.synchronizedMap(new HashMap<>());
        Data data;
        HttpsServer server;

        void open() throws Exception {
            try (Reader r = Files.newBufferedReader(Paths.get(DATA), StandardCharsets.UTF_8)) {
                data = gson.fromJson(r, Data.class);
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(KEYSTORE)) { ks.load(in, PASS.toCharArray()); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, PASS.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE"); // not Robolectric's Conscrypt
            ssl.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", this::handle);
            server.start();
        }

        public void stop() {
            if (server != null) server.stop(0);
            server = null;
            try { MBS.unregisterMBean(NAME); } catch (Exception ignored) {}
        }

        public void buy(String email, int courseId) { bought.add(email + "\n" + courseId); }

        public List<String> received(String kind) {
            List<String> l = got.get(kind);
            if (l == null) return new ArrayList<>();
            synchronized (l) { return new ArrayList<>(l); }
        }

        public void reset() { bought.clear(); got.clear(); }

        void keep(String kind, String what) { got.computeIfAbsent(kind, k -> Collections.synchronizedList(new ArrayList<>())).add(what); }

        boolean owns(String email, Course c) {
            if (bought.contains(email + "\n" + c.id)) return true;
            for (Course o : data.courses)
                if (o.includes.contains(c.id) && bought.contains(email + "\n" + o.id)) return true;
            return false;
        }

        Course course(String id) {
            for (Course c : data.courses) if (String.valueOf(c.id).equals(id)) return c;
            return null;
        }

        Item item(String id) {
            for (Course c : data.courses) for (Item i : c.items) if (String.valueOf(i.id).equals(id)) return i;
            return null;
        }

        // ------------------------------------------------------------ requests

        void handle(HttpExchange ex) {
            try {
                String path = ex.getRequestURI().getPath();
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                String host = ex.getRequestHeaders().getFirst("Host");
                String base = "https://" + (host == null ? "www.coursestore.example" : host.replaceFirst(":443$", ""));
                String em = q.getOrDefault("em", "na");
                Matcher m;
                if (path.equals("/online_courses/all_courses.json")) {
                    List<Object> out = new ArrayList<>();
                    for (Course c : data.courses)
                        if (String.valueOf(c.exam_id).equals(q.get("exam_id")))
                            out.add(map("url", base + "/online_courses/" + c.id + "/course_file.db?em=" + urlEncode(em), "course_id", c.id));
                    json(ex, 200, out);
                } else if (path.equals("/online_courses/filtered_courses.json")) {
                    List<Object> out = new ArrayList<>();
                    for (Lang l : data.languages) {
                        List<Object> cs = new ArrayList<>();
                        for (int id : l.courses) {
                            Course c = course(String.valueOf(id));
                            if (c != null && String.valueOf(c.exam_id).equals(q.get("exam_id")))
                                cs.add(map("name", c.title, "course_id", c.id, "price", c.price, "mrp", c.mrp));
                        }
                        out.add(map("name", l.name, "courses", cs));
                    }
                    json(ex, 200, out);
                } else if ((m = Pattern.compile("/online_courses/(\\d+)/(course_file\\.db|course_contents\\.json|sub_sections\\.json)").matcher(path)).matches()) {
                    Course c = course(m.group(1));
                    if (c == null) { json(ex, 404, map("error", "no course " + m.group(1))); return; }
                    if (m.group(2).equals("course_file.db")) send(ex, 200, "application/octet-stream", courseFile(c, em));
                    else if (m.group(2).equals("course_contents.json")) {
                        List<Object> out = new ArrayList<>();
                        for (Section s : c.sections) if (s.parent == 0) out.add(map("id", s.id, "title", s.title));
                        json(ex, 200, out);
                    } else {
                        int sid = Integer.parseInt(q.getOrDefault("course_section_id", "0"));
                        boolean owned = owns(em, c);
                        List<Object> secs = new ArrayList<>(), vids = new ArrayList<>();
                        for (Section s : c.sections) if (s.parent == sid) secs.add(map("id", s.id, "title", s.title));
                        for (Item i : c.items)
                            if (i.section == sid)
                                vids.add(map("id", i.id, "video_title", i.title, "video_description", i.description,
                                        "video_duration", i.duration, "video_url", owned || i.free ? fileUrl(i) : "",
                                        "thumb_url", thumb("item_" + i.id), "video_size", i.size, "content_type", i.type,
                                        "is_pro", owned ? 1 : 0, "video_readable_size", readable(i.size)));
                        json(ex, 200, map("course_sections", secs, "video_contents", vids));
                    }
                } else if ((m = Pattern.compile("/content_files/(\\d+)\\.\\w+").matcher(path)).matches() && item(m.group(1)) != null) {
                    Item i = item(m.group(1));
                    send(ex, 200, i.type.equalsIgnoreCase("pdf") ? "application/pdf" : "video/mp4", filler(i.title, i.size, i.type.equalsIgnoreCase("pdf")));
                } else if (path.startsWith("/materials/")) {
                    send(ex, 200, "application/pdf", filler(path, 2048, true));
                } else if (path.startsWith("/thumbs/")) {
                    send(ex, 200, "image/png", png(path));
                } else if ((m = Pattern.compile("/online_exams/(\\d+)/study_materials\\.json").matcher(path)).matches()) {
                    List<Object> out = new ArrayList<>();
                    for (Material s : data.study_materials)
                        if (String.valueOf(s.exam_id).equals(m.group(1)) && s.typ.contains(q.getOrDefault("typ", "")))
                            out.add(map("name", s.name, "encoded_data", Base64.getEncoder().encodeToString(s.url.getBytes(StandardCharsets.UTF_8))));
                    json(ex, 200, out);
                } else if (path.equals("/app_feedback.json") && ex.getRequestMethod().equals("POST")) {
                    String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    Map<?, ?> f = null;
                    try { f = gson.fromJson(body, Map.class); } catch (Exception ignored) {}
                    if (f == null || blank(f.get("user_email")) || blank(f.get("feedback"))) {
                        json(ex, 422, map("errors", "user_email and feedback are required"));
                        return;
                    }
                    keep("feedback", body);
                    json(ex, 201, map("id", received("feedback").size(), "user_email", f.get("user_email"),
                            "feedback", f.get("feedback"), "from_app", f.get("from_app"), "status", "created"));
                } else if (path.equals("/app_log.json") || path.equals("/send_coupon_communications.json") || path.equals("/log_referral.json")) {
                    String kind = path.equals("/app_log.json") ? "app_log" : path.startsWith("/send_coupon") ? "coupon" : "referral";
                    keep(kind, gson.toJson(q));
                    Map<String, Object> out = new LinkedHashMap<>(q);
                    out.put("status", "ok");
                    out.put("count", received(kind).size());
                    json(ex, 200, out);
                } else {
                    json(ex, 404, map("error", "no route " + ex.getRequestMethod() + " " + path));
                }
            } catch (Exception e) {
                e.printStackTrace();
                try { json(ex, 500, map("error", String.valueOf(e))); } catch (Exception ignored) {}
            } finally {
                ex.close();
            }
        }

        /** The course file for this email: an SQLite database with the tables NewCourseDatabaseHelper reads. */
        byte[] courseFile(Course c, String email) throws Exception {
            boolean owned = owns(email, c);
            String general = data.content_key;
            Path f = Files.createTempFile("stubcourse", ".db");
            Files.delete(f);
            try {
                try (Connection db = new org.sqlite.JDBC().connect("jdbc:sqlite:" + f, new Properties())) {
                    try (Statement st = db.createStatement()) {
                        st.execute("create table courses (course_id INTEGER, course_title TEXT, course_description TEXT, exam TEXT, thumb_url TEXT, vd TEXT)");
                        st.execute("create table course_sections (course_id INTEGER, course_section_id INTEGER, parent_id INTEGER, title TEXT)");
                        st.execute("create table course_contents (course_id INTEGER, course_section_id INTEGER, video_content_id INTEGER, video_title TEXT, video_duration TEXT, video_url TEXT, video_signature TEXT, thumb_url TEXT, video_size INTEGER, video_readable_size TEXT, content_type TEXT, views_count INTEGER)");
                    }
                    // not bought: an empty vd, which decrypts to "" under any key
                    insert(db, "courses", c.id, c.title, c.description, c.exam, thumb("course_" + c.id), owned ? encrypt(data.validity, email) : "");
                    for (Section s : c.sections) insert(db, "course_sections", c.id, s.id, s.parent, s.title);
                    for (Item i : c.items) {
                        String key = owned ? email : general;
                        insert(db, "course_contents", c.id, i.section, i.id, i.title, i.duration, encrypt(fileUrl(i), key),
                                encrypt(i.id + (i.free ? "_1" : "_0"), key), thumb("item_" + i.id), i.size, readable(i.size), i.type, i.views);
                    }
                }
                return Files.readAllBytes(f);
            } finally {
                Files.deleteIfExists(f);
            }
        }

        static void insert(Connection db, String table, Object... values) throws Exception {
            String marks = String.join(",", Collections.nCopies(values.length, "?"));
            try (PreparedStatement ps = db.prepareStatement("insert into " + table + " values (" + marks + ")")) {
                for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
                ps.executeUpdate();
            }
        }

        static String fileUrl(Item i) {
            return "https://www.coursestore.example/content_files/" + i.id + (i.type.equalsIgnoreCase("pdf") ? ".pdf" : ".mp4");
        }

        static String thumb(String name) { return "https://www.coursestore.example/thumbs/" + name + ".png"; }

        static String readable(int size) { return String.format(java.util.Locale.ROOT, "%.1f KB", size / 1024.0); }

        /** Exactly size bytes: a PDF header for PDFs, then the title repeated. */
        static byte[] filler(String title, int size, boolean pdf) {
            byte[] out = new byte[size];
            byte[] pat = ("stub content: " + title + "\n").getBytes(StandardCharsets.UTF_8);
            for (int k = 0; k < size; k++) out[k] = pat[k % pat.length];
            byte[] head = "%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII);
            if (pdf) System.arraycopy(head, 0, out, 0, Math.min(head.length, size));
            return out;
        }

        static byte[] png(String name) throws Exception {
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            int rgb = name.hashCode() & 0xffffff;
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bos);
            return bos.toByteArray();
        }

        // ------------------------------------------------------------ the app's cipher, server side

        /** NewCourseDatabaseHelper.makeSHA1Hash: SHA-1 hex, characters 1 to 16. */
        static String sha1Key(String s) throws Exception {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b & 0xff));
            return hex.substring(1, 17);
        }

        /** Base64 of AES/CBC/PKCS5Padding with IV "RandomInitVector", keyed by sha1Key(keyText). */
        static String encrypt(String plain, String keyText) throws Exception {
            Cipher ci = Cipher.getInstance("AES/CBC/PKCS5Padding");
            ci.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sha1Key(keyText).getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec("RandomInitVector".getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(ci.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        }

        // ------------------------------------------------------------ small helpers

        /** Decodes %XX but keeps '+' (the app puts raw emails into its URLs). */
        static Map<String, String> query(String raw) {
            Map<String, String> q = new LinkedHashMap<>();
            if (raw == null) return q;
            for (String part : raw.split("&")) {
                if (part.isEmpty()) continue;
                int eq = part.indexOf('=');
                q.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
            }
            return q;
        }

        static String decode(String s) {
            try { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); } catch (Exception e) { return s; }
        }

        static String urlEncode(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20"); }

        static boolean blank(Object o) { return o == null || o.toString().trim().isEmpty(); }

        static Map<String, Object> map(Object... kv) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
            return m;
        }

        void json(HttpExchange ex, int code, Object body) throws Exception {
            send(ex, code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
        }

        static void send(HttpExchange ex, int code, String type, byte[] body) throws Exception {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(body); }
        }
    }
}

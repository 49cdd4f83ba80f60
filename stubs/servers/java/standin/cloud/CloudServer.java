/*
 * Stand-in for the app's cloud web service, which can't be had here: the V4 account API, the
 * legacy REST API (salt + SHA-1 login, profile, forgot/change password), the 3D gallery (lists,
 * detail, tag and keyword search, collections, categories, file and thumbnail downloads), product
 * registration, the software banner service and the usage-log upload. One JDK HTTP server on
 * loopback; its data comes from stubs/servers/cloud-data/ (CloudData) and is kept in memory.
 *
 * Paths follow the app's settings (src/main/res/values/settings.xml): REST calls at "/<api path>",
 * banner calls at "/banner/<api path>", the V4 account API at "/v4/", thumbnails and model files
 * at "/blob/<last 3 chars of the owner's memberId><kind>/<file>" (kind: thumbnail, or model for
 * STL, .3cp and colour files; .3w files come from download_3w_file), banner images at
 * "/banner/images/<file>", web pages (sign-up, share, registration, ...) at "/web/...".
 * Start in-process: new CloudServer(port).start() ... stop(); port 0 picks a free one (getPort()).
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CloudServer {

    public static final int DEFAULT_PORT = 18600;
    private static final int NO_DATA = 20303001, ACCESS_DENIED = 30802003, TOKEN_EXPIRED = 30802004,
            NO_MEMBER = 30803001, WRONG_PASSWORD = 30812002, NOT_ACTIVE = 30812004;
    // a printer's serial as it reports it (15 characters) or as its label's QR code holds it (longer)
    private static final String SERIAL_FORMAT = "3F[0-9A-Z]{13,}";

    interface Handler {
        void handle(Call c) throws IOException;
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final CloudData data;
    private final Map<String, Handler> routes = new HashMap<>();

    public CloudServer(int port) throws IOException {
        this(port, new File(System.getProperty("user.dir"), "stubs/servers/cloud-data"));
    }

    public CloudServer(int port, File dataDir) throws IOException {
        data = new CloudData(dataDir);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        routes.put("/v4/", this::v4);
        routes.put("/send_login_request", this::sendLoginRequest);
        routes.put("/login", this::login);
        routes.put("/forgot_password", this::forgotPassword);
        routes.put("/find_member_profile_by_token", this::profile);
        routes.put("/change_password_by_token", this::changePassword);
        routes.put("/get_access_key", this::accessKey);
        routes.put("/banner/get_access_key", this::accessKey);
        routes.put("/banner/get_software_banner", this::banners);
        routes.put("/banner/get_view_software_banner", c -> bannerCount(c, 0));
        routes.put("/banner/display_software_banner", c -> bannerCount(c, 1));
        routes.put("/get_gallery_home_v2", c -> listModels(c, filter(c, null, null), order(c.intParam(1, "orderID"))));
        routes.put("/get_gallery_Artist_v2", c -> listModels(c, filter(c, c.param("artistID"), null),
                c.intParam(0, "orderBy") == 1 ? order(1).reversed() : order(1)));
        routes.put("/gallery_search_model_by_tag", c -> listModels(c,
                filter(c, null, String.valueOf(c.param("tagName")).trim().toLowerCase(Locale.ROOT)), order(c.intParam(1, "orderID"))));
        routes.put("/get_gallery_detail_v2", this::galleryDetail);
        routes.put("/gallery_search_keyword", this::searchKeyword);
        routes.put("/gallery_add_search_keyword", this::addSearchKeyword);
        routes.put("/get_gallery_category", this::categories);
        routes.put("/get_member_collection_id", this::collectionId);
        routes.put("/collection_model", this::collectionModel);
        routes.put("/get_member_collection_list", this::collectionList);
        routes.put("/download_3w_file", this::download3w);
        routes.put("/download_gallery_all_files", this::downloadAll);
        routes.put("/registration_check_serial_number", c -> registration(c, false));
        routes.put("/registration_redirect", c -> registration(c, true));
        routes.put("/api/log/slicing", c -> uploadLog(c, "slicing"));
        routes.put("/api/log/machine", c -> uploadLog(c, "machine"));
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The service's state, for tests that look at what a job changed. */
    public CloudData data() {
        return data;
    }

    /** Start command: java standin.cloud.CloudServer [port [data folder]]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        CloudServer s = args.length > 1 ? new CloudServer(port, new File(args[1])) : new CloudServer(port);
        s.start();
        System.out.println("stand-in cloud on http://127.0.0.1:" + s.getPort() + "/");
    }

    private void dispatch(HttpExchange ex) {
        try {
            Call c = new Call(ex);
            String path = c.path();
            Handler h = routes.get(path);
            if (h == null && path.startsWith("/blob/")) h = this::blob;
            if (h == null && path.startsWith("/banner/images/")) h = this::bannerImage;
            if (h == null && path.startsWith("/web/")) h = this::web;
            if (h == null) {
                c.send(404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                synchronized (data) {
                    h.handle(c);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** A JSON object from key, value pairs (a value is a JsonElement, a Number or else text). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else o.addProperty((String) kv[i], v == null ? null : String.valueOf(v));
        }
        return o;
    }

    /** The REST reply envelope {retCode, retMessage} with more key, value pairs. */
    static JsonObject ret(int code, String message, Object... kv) {
        JsonObject o = obj(kv);
        JsonObject r = obj("retCode", code, "retMessage", message);
        for (Map.Entry<String, JsonElement> e : o.entrySet()) r.add(e.getKey(), e.getValue());
        return r;
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    private static String str(JsonObject o, String key) {
        return CloudData.str(o, key);
    }

    private static int num(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    // ---- V4 account API: one URL, POST JSON, dispatched on the body; replies {code, message} on failure

    private void v4(Call c) throws IOException {
        JsonObject body = c.json();
        String method = str(body, "request_method");
        CloudData.Member m;
        if ("profile".equals(method)) {
            m = data.memberByToken(str(body, "token"));
            c.json(m == null ? obj("code", 801, "message", "token is invalid or expired") : v4Member(m, str(body, "token")));
        } else if ("logout".equals(method)) {
            String token = c.param("token");
            c.json(token != null && data.sessions.remove(token) != null ? obj("code", 0, "message", "logged out")
                    : obj("code", 801, "message", "no session to log out"));
        } else if (!body.has("identity")) {
            c.json(obj("code", 400, "message", "unknown request"));
        } else if ((m = data.memberByEmail(str(body, "identity"))) == null) {
            c.json(obj("code", 310, "message", "user not found"));
        } else if (!m.password.equals(str(body, "verify_key"))) {
            c.json(obj("code", 311, "message", "wrong password"));
        } else if (!m.active) {
            c.json(obj("code", 312, "message", "account not activated"));
        } else {
            c.json(v4Member(m, data.issueToken(m, body.has("keep_time") ? body.get("keep_time").getAsLong() : 3600)));
        }
    }

    private static JsonObject v4Member(CloudData.Member m, String token) {
        return obj("email", m.email, "nickname", m.nickname, "member_id", m.memberId, "token", token, "profile_image_url", "");
    }

    // ---- legacy account API (key header; salt + SHA-1 login)

    private boolean denied(Call c, String keyHeader, int code) throws IOException {
        if (data.keyValid(c.header(keyHeader))) return false;
        c.json(ret(code, "access denied"));
        return true;
    }

    private void sendLoginRequest(Call c) throws IOException {
        if (denied(c, "key", ACCESS_DENIED)) return;
        CloudData.Member m = data.memberByEmail(c.header("EMAIL"));
        if (m == null) {
            c.json(ret(NO_MEMBER, "member not found"));
        } else if (!m.active) {
            c.json(ret(NOT_ACTIVE, "member not activated"));
        } else {
            String salt = data.randomHex(8);
            data.salts.put(m.email.toLowerCase(Locale.ROOT), salt);
            c.json(ret(0, salt));
        }
    }

    private void login(Call c) throws IOException {
        if (denied(c, "key", ACCESS_DENIED)) return;
        CloudData.Member m = data.memberByEmail(c.header("EMAIL"));
        String salt = m == null ? null : data.salts.remove(m.email.toLowerCase(Locale.ROOT));
        if (m == null) {
            c.json(ret(NO_MEMBER, "member not found"));
        } else if (salt == null) {
            c.json(ret(ACCESS_DENIED, "no login request for this member"));
        } else if (!sha1(m.password + salt).equalsIgnoreCase(String.valueOf(c.header("PASS")))) {
            c.json(ret(WRONG_PASSWORD, "incorrect email or password"));
        } else {
            c.json(ret(0, data.issueToken(m, 30 * 24 * 3600)));
        }
    }

    private static String sha1(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void forgotPassword(Call c) throws IOException {
        if (denied(c, "key", ACCESS_DENIED)) return;
        CloudData.Member m = data.memberByEmail(c.param("EMAIL"));
        if (m == null) {
            c.json(ret(NO_MEMBER, "member not found"));
        } else if (!m.active) {
            c.json(ret(NOT_ACTIVE, "member not activated"));
        } else {
            data.resetMails.add(m.email);
            c.json(ret(0, "A password reset mail was sent to " + m.email));
        }
    }

    private void profile(Call c) throws IOException {
        if (denied(c, "key", ACCESS_DENIED)) return;
        CloudData.Member m = data.memberByToken(c.header("token"));
        c.json(m == null ? ret(TOKEN_EXPIRED, "token expired") : ret(0, "ok", "memberList", arr(Collections.singletonList(
                obj("memberId", m.memberId, "email", m.email, "firstName", m.firstName, "lastName", m.lastName,
                        "nickname", m.nickname, "profileImageURL", "")))));
    }

    private void changePassword(Call c) throws IOException {
        if (denied(c, "key", ACCESS_DENIED)) return;
        CloudData.Member m = data.memberByToken(c.header("token"));
        String password = str(c.json(), "password");
        if (m == null) {
            c.json(ret(TOKEN_EXPIRED, "token expired"));
        } else if (password == null || password.isEmpty()) {
            c.json(ret(WRONG_PASSWORD, "no new password given"));
        } else {
            m.password = password;
            c.json(ret(0, "password updated"));
        }
    }

    // ---- access key and software banners

    private void accessKey(Call c) throws IOException {
        boolean group = data.bannerGroups.contains(c.header("groupid")) && c.header("sourcename") != null;
        if (!group && !data.appKeys.contains(c.header("key"))) {
            c.json(ret(ACCESS_DENIED, "unknown group"));
            return;
        }
        String key = group ? CloudData.groupKey(c.header("groupid")) : data.randomHex(12);
        data.issuedKeys.add(key);
        c.json(ret(0, key));
    }

    /** Banners of the asked type, language, region and app type now showing, grouped by imageGroup. */
    private void banners(Call c) throws IOException {
        if (denied(c, "key", ACCESS_DENIED)) return;
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.ENGLISH);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date now = new Date();
        Map<Integer, List<JsonObject>> groups = new HashMap<>();
        for (JsonObject b : data.banners) {
            if (!String.valueOf(c.param("bannerType")).equals(str(b, "bannerType"))
                    || !String.valueOf(c.param("targetlang")).equals(str(b, "targetLang"))
                    || !String.valueOf(c.param("region")).equals(str(b, "region"))
                    || c.intParam(0, "appType") != num(b, "appType")
                    || !gmt.parse(str(b, "startDatetime"), new ParsePosition(0)).before(now)
                    || gmt.parse(str(b, "endDatetime"), new ParsePosition(0)).before(now)) continue;
            JsonObject o = b.deepCopy();
            o.remove("image");
            o.remove("region");
            o.remove("link");
            String link = str(b, "link");
            for (Map.Entry<String, JsonElement> e : obj("imageFile", c.base() + "/banner/images/" + str(b, "image"),
                    "imageLink", link.startsWith("/") ? c.base() + link : link, "subbanner", "").entrySet())
                o.add(e.getKey(), e.getValue());
            groups.computeIfAbsent(num(b, "imageGroup"), k -> new ArrayList<>()).add(o);
        }
        List<List<JsonObject>> sorted = new ArrayList<>(groups.values());
        sorted.sort(Comparator.comparingInt(g -> num(g.get(0), "bannerOrder")));
        List<JsonArray> list = new ArrayList<>();
        for (List<JsonObject> g : sorted) {
            g.sort(Comparator.comparingInt(o -> num(o, "imageLayer")));
            list.add(arr(g));
        }
        c.json(list.isEmpty() ? ret(1, "no banners") : ret(0, "ok", "bannerImageList", arr(list)));
    }

    private void bannerCount(Call c, int which) throws IOException {
        if (denied(c, "key", ACCESS_DENIED)) return;
        int group = c.intParam(-1, "imageGroup");
        boolean known = false;
        for (JsonObject b : data.banners) known |= num(b, "imageGroup") == group;
        if (known) data.bannerCounts.computeIfAbsent(group, k -> new int[2])[which]++;
        c.json(known ? ret(0, "ok") : ret(1, "no such banner group"));
    }

    private void bannerImage(Call c) throws IOException {
        String name = c.path().substring("/banner/images/".length());
        boolean known = false;
        for (JsonObject b : data.banners) known |= name.equalsIgnoreCase(str(b, "image"));
        if (known) c.file(new File(data.filesDir, name.toLowerCase(Locale.ROOT)));
        else c.send(404, "text/plain", new byte[0]);
    }

    // ---- gallery

    /** Models matching the request's category, extension and price filters, an artist and a search term. */
    private List<JsonObject> filter(Call c, String artist, String term) {
        int category = c.intParam(0, "category", "categoryID"), price = c.intParam(0, "priceID");
        String ext = c.param("extension");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : data.models) {
            float p = m.get("price").getAsFloat();
            if ((category > 0 && num(m, "categoryId") != category) || (price == 1 && p > 0) || (price == 2 && p <= 0)
                    || (artist != null && !artist.equals(str(m, "memberId")))) continue;
            boolean any = ext == null || ext.isEmpty();
            if (!any) for (String e : ext.split(",")) {
                String list = "obj".equals(e) ? "colours" : e + "s";
                any |= m.has(list) && m.getAsJsonArray(list).size() > 0;
            }
            if (any && (term == null || matches(m, term))) found.add(m);
        }
        return found;
    }

    /** A search term matches part of the model's name or of one of its tags. */
    private static boolean matches(JsonObject m, String term) {
        boolean found = !term.isEmpty() && str(m, "modelName").toLowerCase(Locale.ROOT).contains(term);
        for (JsonElement t : m.getAsJsonArray("tags")) found |= !term.isEmpty() && t.getAsString().toLowerCase(Locale.ROOT).contains(term);
        return found;
    }

    /** orderID: 1 newest, 2 most watched, 3 most collected, 4 most downloaded, 5 best rated. */
    private Comparator<JsonObject> order(int orderId) {
        Comparator<JsonObject> newest = Comparator.comparing((JsonObject m) -> str(m, "createTime")).reversed();
        Comparator<JsonObject> key;
        switch (orderId) {
            case 2: key = Comparator.comparingInt(m -> -num(m, "viewedTimes")); break;
            case 3: key = Comparator.comparingInt(m -> -data.collectionCount(str(m, "modelId"))); break;
            case 4: key = Comparator.comparingInt(m -> -num(m, "download")); break;
            case 5: key = Comparator.comparingDouble(m -> -m.get("averageScore").getAsDouble()); break;
            default: return newest;
        }
        return key.thenComparing(newest);
    }

    /**
     * One page (currentPage from 1, pageItems) of the models as a GalleryModelList; none is 20303001.
     * A memberID whose sessions have all ended is answered token expired.
     */
    private void listModels(Call c, List<JsonObject> found, Comparator<JsonObject> order) throws IOException {
        if (denied(c, "key", ACCESS_DENIED)) return;
        CloudData.Member viewer = data.memberById(c.header("memberID"));
        if (viewer != null && !data.signedIn(viewer)) {
            c.json(ret(TOKEN_EXPIRED, "token expired"));
            return;
        }
        int page = Math.max(1, c.intParam(1, "currentPage")), items = c.intParam(20, "pageItems");
        if (items <= 0) items = 20;
        found.sort(order);
        List<JsonObject> list = new ArrayList<>();
        for (int i = (page - 1) * items; i < Math.min(found.size(), page * items); i++)
            list.add(summary(found.get(i), viewer, c.param("region")));
        c.json(ret(list.isEmpty() ? NO_DATA : 0, list.isEmpty() ? "no data" : "ok", "currentPage", page,
                "pageItems", items, "totalCount", found.size(), "modellist", arr(list)));
    }

    private JsonObject summary(JsonObject m, CloudData.Member viewer, String lang) {
        String id = str(m, "modelId");
        CloudData.Member author = data.memberById(str(m, "memberId"));
        JsonObject size = m.getAsJsonObject("size");
        return obj("modelId", id, "memberId", author.memberId, "fullMemberId", author.memberId,
                "member", obj("memberId", author.memberId, "nickname", author.nickname),
                "modelName", str(m, "modelName"), "authorName", author.nickname,
                "averageRate", m.get("averageScore").getAsFloat(), "download", num(m, "download"),
                "viewedTimes", num(m, "viewedTimes"), "collectionCount", data.collectionCount(id),
                "collectionstatus", viewer != null && viewer.collected.containsKey(id) ? 1 : 0,
                "modelHeigh", str(size, "height"), "modellength", str(size, "length"), "modelWidth", str(size, "width"),
                "categoryId", num(m, "categoryId"), "categoryName", data.categoryName(num(m, "categoryId"), lang),
                "thumbnailFilename", m.getAsJsonArray("thumbnails").get(0).getAsString(), "reviewerStatusNew", 1);
    }

    /** A model's detail (GalleryModelDetailResult); each call counts a view. */
    private void galleryDetail(Call c) throws IOException {
        if (denied(c, "key", ACCESS_DENIED)) return;
        JsonObject m = data.model(String.valueOf(c.param("modelID")));
        if (m == null) {
            c.json(ret(NO_DATA, "no such model"));
            return;
        }
        m.addProperty("viewedTimes", num(m, "viewedTimes") + 1);
        CloudData.Member viewer = data.memberById(c.header("memberID"));
        String lang = c.param("region"), id = str(m, "modelId"), owner = str(m, "memberId");
        String first = m.getAsJsonArray("thumbnails").get(0).getAsString(), created;
        try {
            created = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.US).format(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(str(m, "createTime")));
        } catch (java.text.ParseException e) {
            throw new IOException(e);
        }
        List<String> tags = new ArrayList<>();
        for (JsonElement t : m.getAsJsonArray("tags")) tags.add(t.getAsString());
        List<JsonObject> thumbnails = new ArrayList<>(), keywords = new ArrayList<>(), configs = new ArrayList<>();
        for (JsonElement t : m.getAsJsonArray("thumbnails"))
            thumbnails.add(obj("thumbnailFilename", t.getAsString(), "thumbnailFilenameSs", CloudData.smallThumbnail(t.getAsString())));
        for (int i = 0; i < tags.size(); i++) keywords.add(obj("id", id + "-" + (i + 1), "tagName", tags.get(i)));
        if (m.has("config")) {
            configs.add(m.getAsJsonObject("config").deepCopy());
            configs.get(0).addProperty("id", id + "-1");
        }
        boolean purchased = viewer != null && viewer.purchased.contains(id);
        List<JsonObject> stls = new ArrayList<>(), dot3ws = new ArrayList<>(), dot3cps = new ArrayList<>(), colours = new ArrayList<>();
        for (JsonElement e : m.getAsJsonArray("stls")) {
            String file = str(e.getAsJsonObject(), "file");
            stls.add(obj("stlFilename", file, "thumbnailFilename", first, "fileSize", data.fileSize(file),
                    "stlShowName", str(e.getAsJsonObject(), "name"), "thumbnailCreated", 1));
        }
        for (JsonElement e : m.getAsJsonArray("dot3ws")) {
            String file = str(e.getAsJsonObject(), "file");
            dot3ws.add(obj("dot3wFilename", file, "thumbnailFilename", first, "fileSize", data.fileSize(file), "fileHeader", "",
                    "slicingMachine", str(e.getAsJsonObject(), "machine"), "isFullPackage", 0, "isPurchased", purchased ? 1 : 0,
                    "dot3wShowname", str(e.getAsJsonObject(), "name"), "isReadyDownload", 1));
        }
        for (JsonElement e : m.getAsJsonArray("dot3cps")) {
            String file = str(e.getAsJsonObject(), "file");
            dot3cps.add(obj("dot3cpFilename", file, "thumbnailFilename", first, "fileSize", data.fileSize(file),
                    "dot3cpShowName", str(e.getAsJsonObject(), "name")));
        }
        for (JsonElement e : m.getAsJsonArray("colours")) {
            String file = str(e.getAsJsonObject(), "file");
            int colour = num(e.getAsJsonObject(), "id");
            colours.add(obj("id", colour, "showName", str(e.getAsJsonObject(), "name"), "filename", file, "fileSize",
                    data.fileSize(file), "objUrl", c.base() + "/blob/" + CloudData.last3(str(m, "memberId")) + "model/" + file));
        }
        JsonObject s = summary(m, viewer, lang), size = m.getAsJsonObject("size");
        JsonObject o = obj("description", str(m, "description"), "averageScore", m.get("averageScore").getAsFloat(),
                "createTime", created, "modelHeight", str(size, "height"), "modelLength", str(size, "length"),
                "modelWidth", str(size, "width"), "reviewerStatus", obj("id", id, "memberId", owner, "reviewedResult", 1),
                "price", m.get("price").getAsFloat(), "softwareName", str(m, "softwareName"),
                "softwareVersion", str(m, "softwareVersion"), "taginfo", String.join(",", tags),
                "xyzcategory", category(num(m, "categoryId"), lang), "thumbnails", arr(thumbnails),
                "xyzmodelTags", arr(keywords), "xyzmodelConfigs", arr(configs), "stls", arr(stls), "plys", new JsonArray(),
                "dot3cps", arr(dot3cps), "dot3ws", arr(dot3ws), "colourModel", arr(colours));
        for (String k : new String[]{"modelId", "memberId", "modelName", "authorName", "viewedTimes", "download",
                "collectionCount", "collectionstatus", "reviewerStatusNew"}) o.add(k, s.get(k));
        c.json(ret(0, "ok", "model", o));
    }

    private JsonObject category(int id, String lang) {
        int n = 0;
        for (JsonObject m : data.models) if (num(m, "categoryId") == id) n++;
        return obj("id", id, "categoryName", data.categoryName(id, lang), "modelCount", n);
    }

    private void categories(Call c) throws IOException {
        if (denied(c, "key", ACCESS_DENIED)) return;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject cat : data.categories) list.add(category(num(cat, "id"), c.param("region", "language")));
        c.json(ret(0, "ok", "categoryList", arr(list)));
    }

    /** Suggestions for a keyword: saved keywords (most searched first), then tags, then model names. */
    private void searchKeyword(Call c) throws IOException {
        if (denied(c, "key", ACCESS_DENIED)) return;
        String term = String.valueOf(c.param("keyword")).trim().toLowerCase(Locale.ROOT);
        List<String> saved = new ArrayList<>(data.keywords.keySet());
        saved.sort(Comparator.comparingInt(k -> -data.keywords.get(k)));
        Set<String> seen = new LinkedHashSet<>();
        List<JsonObject> titles = new ArrayList<>();
        for (String k : saved) if (k.contains(term) && seen.add(k)) titles.add(obj("type", "keyword", "title", k));
        for (JsonObject m : data.models)
            for (JsonElement t : m.getAsJsonArray("tags"))
                if (t.getAsString().contains(term) && seen.add(t.getAsString())) titles.add(obj("type", "tag", "title", t.getAsString()));
        for (JsonObject m : data.models)
            if (str(m, "modelName").toLowerCase(Locale.ROOT).contains(term) && seen.add(str(m, "modelName")))
                titles.add(obj("type", "model", "title", str(m, "modelName")));
        titles = titles.subList(0, Math.min(10, titles.size()));
        c.json(ret(titles.isEmpty() ? NO_DATA : 0, titles.isEmpty() ? "no data" : "ok", "titles", arr(titles)));
    }

    private void addSearchKeyword(Call c) throws IOException {
        if (denied(c, "key", ACCESS_DENIED)) return;
        String k = c.param("keyword");
        if (k != null && !k.trim().isEmpty()) data.keywords.merge(k.trim().toLowerCase(Locale.ROOT), 1, Integer::sum);
        c.json(k != null && !k.trim().isEmpty() ? ret(0, "ok") : ret(1, "no keyword"));
    }

    // ---- collections: one folder per member, "C<memberId>"

    private CloudData.Member collector(Call c) {
        return data.memberById(c.param("memberID", "memberId"));
    }

    private void collectionId(Call c) throws IOException {
        if (denied(c, "key", ACCESS_DENIED)) return;
        CloudData.Member m = collector(c);
        c.json(m == null ? ret(NO_MEMBER, "member not found") : ret(0, "ok", "memberId", m.memberId, "collectionList",
                arr(Collections.singletonList(obj("memberId", m.memberId, "collectionId", "C" + m.memberId, "collectionName", "My collection")))));
    }

    /** POST {memberId, collectionId, modelId} collects a model; DELETE ?memberID&modelID drops it. */
    private void collectionModel(Call c) throws IOException {
        if (denied(c, "key", ACCESS_DENIED)) return;
        CloudData.Member m = collector(c);
        String folder = c.param("collectionID", "collectionId"), model = c.param("modelID", "modelId");
        boolean delete = "DELETE".equals(c.method);
        if (m == null) {
            c.json(ret(NO_MEMBER, "member not found"));
        } else if (!delete && folder != null && !folder.equals("C" + m.memberId)) {
            c.json(ret(ACCESS_DENIED, "not this member's collection"));
        } else if (model == null || data.model(model) == null || (delete && m.collected.remove(model) == null)) {
            c.json(ret(NO_DATA, delete ? "model not in the collection" : "no such model"));
        } else {
            if (!delete && !m.collected.containsKey(model)) m.collected.put(model, System.currentTimeMillis());
            c.json(ret(0, "ok", "collectionCount", data.collectionCount(model)));
        }
    }

    /** A page of the member's collected models (CollectModelList); orderBy 0 newest collected first, 1 oldest. */
    private void collectionList(Call c) throws IOException {
        if (denied(c, "key", ACCESS_DENIED)) return;
        CloudData.Member m = collector(c);
        String folder = c.param("collectionID", "collectionId");
        if (m == null || (folder != null && !folder.equals("C" + m.memberId))) {
            c.json(ret(m == null ? NO_MEMBER : ACCESS_DENIED, "no such collection"));
            return;
        }
        int category = c.intParam(0, "categoryID", "category");
        List<String> ids = new ArrayList<>();
        for (String id : m.collected.keySet())
            if (category <= 0 || num(data.model(id), "categoryId") == category) ids.add(id);
        if (c.intParam(0, "orderBy") != 1) Collections.reverse(ids);
        int page = Math.max(1, c.intParam(1, "currentPage")), items = c.intParam(20, "pageItems");
        if (items <= 0) items = 20;
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        List<JsonObject> list = new ArrayList<>();
        for (int i = (page - 1) * items; i < Math.min(ids.size(), page * items); i++) {
            JsonObject model = data.model(ids.get(i)), s = summary(model, m, c.param("region"));
            list.add(obj("memberId", str(model, "memberId"), "collectionId", "C" + m.memberId, "collectionName", "My collection",
                    "collectionTime", fmt.format(new Date(m.collected.get(ids.get(i)))), "modelId", s.get("modelId"),
                    "modelName", s.get("modelName"), "viewedTimes", s.get("viewedTimes"), "download", s.get("download"),
                    "averageScore", s.get("averageRate"), "authorName", s.get("authorName"),
                    "modelCreateTime", str(model, "createTime"), "thumbnailName", s.get("thumbnailFilename"),
                    "collectionCount", s.get("collectionCount")));
        }
        c.json(ret(list.isEmpty() ? NO_DATA : 0, list.isEmpty() ? "no data" : "ok", "collectionId", "C" + m.memberId,
                "currentPage", page, "pageItems", items, "totalCount", ids.size(), "modelCollectionList", arr(list)));
    }

    // ---- files

    /** /blob/<last3 of owner memberId>{thumbnail|model}/<file>: thumbnails and (but .3w) model files. */
    private void blob(Call c) throws IOException {
        String[] p = c.path().substring("/blob/".length()).split("/", 2);
        for (JsonObject m : data.models) {
            String kind = p.length == 2 ? data.files(m).get(p[1]) : null;
            String folder = kind == null || kind.equals("dot3w") ? null : kind.equals("thumbnail") ? kind : "model";
            if (folder != null && p[0].equals(CloudData.last3(str(m, "memberId")) + folder)) {
                if (folder.equals("model")) m.addProperty("download", num(m, "download") + 1);
                c.file(new File(data.filesDir, p[1]));
                return;
            }
        }
        c.send(404, "text/plain", new byte[0]);
    }

    /** GET with headers key and dot3wFileName (DownloadHttpFileAsyncTask's three-argument form). */
    private void download3w(Call c) throws IOException {
        String name = c.param("dot3wFileName");
        for (JsonObject m : data.models) {
            if (data.keyValid(c.header("key")) && name != null && "dot3w".equals(data.files(m).get(name))) {
                m.addProperty("download", num(m, "download") + 1);
                c.file(new File(data.filesDir, name));
                return;
            }
        }
        c.send(data.keyValid(c.header("key")) ? 404 : 403, "text/plain", new byte[0]);
    }

    /** A zip of the model's files: STL, .3cp, colour and, when free or bought by memberID, .3w. */
    private void downloadAll(Call c) throws IOException {
        JsonObject m = data.model(String.valueOf(c.param("modelID")));
        if (m == null || !data.keyValid(c.header("key"))) {
            c.send(m == null ? 404 : 403, "text/plain", new byte[0]);
            return;
        }
        CloudData.Member viewer = data.memberById(c.param("memberID"));
        String id = str(m, "modelId");
        boolean paidFor = m.get("price").getAsFloat() <= 0
                || (viewer != null && viewer.purchased.contains(id));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, String> f : data.files(m).entrySet()) {
                if (f.getValue().equals("thumbnail") || (f.getValue().equals("dot3w") && !paidFor)) continue;
                zip.putNextEntry(new ZipEntry(f.getKey()));
                zip.write(Files.readAllBytes(new File(data.filesDir, f.getKey()).toPath()));
                zip.closeEntry();
            }
        }
        m.addProperty("download", num(m, "download") + 1);
        c.send(200, "application/zip", out.toByteArray());
    }

    // ---- product registration: serial format, already registered; the redirect hands out a page ticket

    private void registration(Call c, boolean redirect) throws IOException {
        if (denied(c, "access_key", 30102003)) return;
        String serial = String.valueOf(c.header("serial_number")).trim();
        CloudData.Member m = data.memberByToken(c.header("member_token"));
        if (!serial.matches(SERIAL_FORMAT)) {
            c.json(ret(30103001, "invalid serial number"));
        } else if (data.registrations.containsKey(serial)) {
            c.json(ret(30103003, "this printer is already registered"));
        } else if (!redirect) {
            c.json(ret(0, "serial number can be registered"));
        } else if (m == null) {
            c.json(ret(TOKEN_EXPIRED, "token expired"));
        } else {
            String ticket = data.randomHex(8);
            data.tickets.put(ticket, new String[]{serial, m.memberId});
            c.json(ret(0, "ok", "returnURL", c.base() + "/web/registration?ticket=" + ticket));
        }
    }

    // ---- usage logs: POST {"log": "<encrypted text>"}, kept as they arrive

    private void uploadLog(Call c, String kind) throws IOException {
        String log = "POST".equals(c.method) ? str(c.json(), "log") : null;
        if (log != null && !log.isEmpty()) data.logs.computeIfAbsent(kind, k -> new ArrayList<>()).add(log);
        c.json(log != null && !log.isEmpty() ? ret(0, "log received") : ret(1, "no log"));
    }

    // ---- web pages (sign-up, privacy, shop, help, model share page, registration)

    private void web(Call c) throws IOException {
        String page = c.path().substring("/web/".length());
        JsonObject m = page.startsWith("gallery/") ? data.model(page.substring("gallery/".length())) : null;
        if (page.equals("registration")) {
            String[] t = data.tickets.get(String.valueOf(c.param("ticket")));
            if (t != null && "POST".equals(c.method)) {
                data.tickets.remove(c.param("ticket"));
                data.registrations.put(t[0], t[1]);
            }
            c.html("Product registration", t == null ? "This registration link is not valid." : "POST".equals(c.method)
                    ? "Printer " + t[0] + " is now registered." : "<form method='post' action='registration?ticket="
                    + c.param("ticket") + "'>Printer serial number: " + t[0] + " <input type='submit' value='Register'></form>");
        } else if (page.equals("gallery/")) {
            StringBuilder list = new StringBuilder();
            for (JsonObject model : data.models)
                list.append("<a href='").append(str(model, "modelId")).append("'>").append(str(model, "modelName")).append("</a> ");
            c.html("3D gallery", list.toString());
        } else if (page.startsWith("gallery/") && m != null) {
            c.html(str(m, "modelName"), str(m, "description"));
        } else if (page.startsWith("gallery/")) {
            c.send(404, "text/plain", new byte[0]);
        } else {
            c.html(page.isEmpty() ? "Home" : page.replace('_', ' '), "Stand-in page: " + page);
        }
    }

    /** One request: its query (names matched without case), headers, body and the reply. */
    static class Call {
        final HttpExchange ex;
        final String method;
        final Map<String, String> query = new HashMap<>();
        final String body;
        private JsonObject json;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) query.put(decode(pair.substring(0, eq)).toLowerCase(Locale.ROOT), decode(pair.substring(eq + 1)));
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            body = new String(out.toByteArray(), StandardCharsets.UTF_8);
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (Exception e) {
                return s;
            }
        }

        String path() {
            return ex.getRequestURI().getPath();
        }

        /** A header's value; an empty one (the client's null header) counts as absent. */
        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null || v.isEmpty() ? null : v;
        }

        /** The first of the names found in the query, the headers or the JSON body. */
        String param(String... names) {
            for (String n : names) {
                String v = query.get(n.toLowerCase(Locale.ROOT));
                if (v == null) v = header(n);
                if (v == null && json().has(n) && json().get(n).isJsonPrimitive()) v = json().get(n).getAsString();
                if (v != null) return v;
            }
            return null;
        }

        int intParam(int def, String... names) {
            try {
                return Integer.parseInt(param(names).trim());
            } catch (Exception e) {
                return def;
            }
        }

        JsonObject json() {
            if (json == null) {
                try {
                    JsonElement e = new JsonParser().parse(body);
                    json = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
                } catch (Exception e) {
                    json = new JsonObject();
                }
            }
            return json;
        }

        /** http://host:port as the client addressed this server. */
        String base() {
            String host = header("Host");
            return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        }

        void send(int status, String type, byte[] bytes) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            if (bytes.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(bytes);
                }
            }
        }

        void json(JsonObject o) throws IOException {
            send(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }

        void html(String title, String content) throws IOException {
            send(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><p>" + content + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        }

        void file(File f) throws IOException {
            if (!f.isFile()) {
                send(404, "text/plain", new byte[0]);
                return;
            }
            String n = f.getName();
            String type = n.endsWith(".png") ? "image/png" : n.endsWith(".zip") || n.endsWith(".3cp") ? "application/zip"
                    : n.endsWith(".stl") ? "model/stl" : "application/octet-stream";
            send(200, type, Files.readAllBytes(f.toPath()));
        }
    }
}

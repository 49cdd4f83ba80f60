/*
 * Stand-in for the cloud service's data store (members, sessions, gallery models and their files,
 * collections, categories, banners, product registrations, search keywords, uploaded logs). It is
 * loaded from the data folder (stubs/servers/cloud-data/) when the stand-in cloud starts and then
 * kept in memory only; CloudServer reads and changes it under its lock.
 */
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CloudData {

    static class Member {
        String memberId, email, password, nickname, firstName, lastName;
        boolean active;
        /** Collected model ids with the time each was collected (ms), in collecting order. */
        final LinkedHashMap<String, Long> collected = new LinkedHashMap<>();
        final Set<String> purchased = new HashSet<>();
    }

    final File filesDir;
    final List<Member> members = new ArrayList<>();
    final List<JsonObject> models = new ArrayList<>();
    final List<JsonObject> categories = new ArrayList<>();
    final List<JsonObject> banners = new ArrayList<>();
    /** Registered serial number -> member id. */
    final Map<String, String> registrations = new HashMap<>();
    /** Saved search keyword -> times searched. */
    final Map<String, Integer> keywords = new HashMap<>();
    final Set<String> appKeys = new HashSet<>();
    final Set<String> bannerGroups = new HashSet<>();
    final Set<String> issuedKeys = new HashSet<>();
    /** Token -> {member id, expiry time in ms}. */
    final Map<String, Object[]> sessions = new HashMap<>();
    /** E-mail (lower case) -> salt handed out by send_login_request, used once by login. */
    final Map<String, String> salts = new HashMap<>();
    /** Registration page ticket -> {serial number, member id}. */
    final Map<String, String[]> tickets = new HashMap<>();
    /** imageGroup -> {views, displays}. */
    final Map<Integer, int[]> bannerCounts = new HashMap<>();
    final List<String> resetMails = new ArrayList<>();
    final Map<String, List<String>> logs = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    CloudData(File dir) throws IOException {
        filesDir = new File(dir, "files");
        for (JsonElement e : read(dir, "users.json").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Member m = new Member();
            m.memberId = str(o, "memberId");
            m.email = str(o, "email");
            m.password = str(o, "password");
            m.nickname = str(o, "nickname");
            m.firstName = str(o, "firstName");
            m.lastName = str(o, "lastName");
            m.active = o.get("active").getAsBoolean();
            // the given collections were made a minute apart, the last one a minute before the start
            JsonArray collected = o.getAsJsonArray("collected");
            for (int i = 0; i < collected.size(); i++)
                m.collected.put(collected.get(i).getAsString(), System.currentTimeMillis() - (collected.size() - i) * 60000L);
            for (JsonElement id : o.getAsJsonArray("purchased")) m.purchased.add(id.getAsString());
            members.add(m);
        }
        for (JsonElement e : read(dir, "models.json").getAsJsonArray()) models.add(e.getAsJsonObject());
        for (JsonElement e : read(dir, "categories.json").getAsJsonArray()) categories.add(e.getAsJsonObject());
        for (JsonElement e : read(dir, "banners.json").getAsJsonArray()) banners.add(e.getAsJsonObject());
        for (JsonElement e : read(dir, "registrations.json").getAsJsonArray())
            registrations.put(str(e.getAsJsonObject(), "serialNumber"), str(e.getAsJsonObject(), "memberId"));
        for (JsonElement e : read(dir, "keywords.json").getAsJsonArray())
            keywords.put(str(e.getAsJsonObject(), "keyword"), e.getAsJsonObject().get("count").getAsInt());
        JsonObject keys = read(dir, "keys.json").getAsJsonObject();
        for (JsonElement e : keys.getAsJsonArray("appKeys")) appKeys.add(e.getAsString());
        for (JsonElement e : keys.getAsJsonArray("bannerGroups")) {
            bannerGroups.add(e.getAsString());
            issuedKeys.add(groupKey(e.getAsString()));
        }
    }

    private static JsonElement read(File dir, String name) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    String randomHex(int bytes) {
        StringBuilder sb = new StringBuilder();
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    // ---- members and sessions

    Member memberByEmail(String email) {
        for (Member m : members) if (email != null && m.email.equalsIgnoreCase(email.trim())) return m;
        return null;
    }

    Member memberById(String id) {
        for (Member m : members) if (m.memberId.equals(id)) return m;
        return null;
    }

    String issueToken(Member m, long seconds) {
        String token = randomHex(16);
        sessions.put(token, new Object[]{m.memberId, System.currentTimeMillis() + seconds * 1000});
        return token;
    }

    /** The member a live token belongs to, or null for an unknown or expired token. */
    Member memberByToken(String token) {
        Object[] s = token == null ? null : sessions.get(token);
        if (s == null) return null;
        if ((Long) s[1] < System.currentTimeMillis()) {
            sessions.remove(token);
            return null;
        }
        return memberById((String) s[0]);
    }

    /**
     * The key a banner group is given: the same on every request and after a restart, as a
     * service's key outlives the app process that caches it (SoftwareBannerService keeps it in a
     * static field for the life of the process).
     */
    static String groupKey(String group) {
        try {
            StringBuilder sb = new StringBuilder();
            byte[] d = java.security.MessageDigest.getInstance("SHA-1").digest(("banner:" + group).getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < 12; i++) sb.append(String.format("%02x", d[i] & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether one of the member's sessions is still live. */
    boolean signedIn(Member m) {
        for (Object[] s : sessions.values())
            if (m.memberId.equals(s[0]) && (Long) s[1] >= System.currentTimeMillis()) return true;
        return false;
    }

    /** Lets the time of every session of the member run out, as if the member stayed away too long. */
    public synchronized void expireSessions(String email) {
        Member m = memberByEmail(email);
        for (Object[] s : sessions.values()) if (m != null && m.memberId.equals(s[0])) s[1] = 0L;
    }

    boolean keyValid(String key) {
        return key != null && (appKeys.contains(key) || issuedKeys.contains(key));
    }

    // ---- models

    JsonObject model(String id) {
        for (JsonObject m : models) if (str(m, "modelId").equals(id)) return m;
        return null;
    }

    int collectionCount(String modelId) {
        int n = 0;
        for (Member m : members) if (m.collected.containsKey(modelId)) n++;
        return n;
    }

    String categoryName(int id, String lang) {
        for (JsonObject c : categories) {
            if (c.get("id").getAsInt() != id) continue;
            JsonObject names = c.getAsJsonObject("names");
            return names.has(lang) ? str(names, lang) : str(names, "en-US");
        }
        return "";
    }

    /** Each of a model's files by name, with its kind: thumbnail, stl, dot3w, dot3cp or colour. */
    Map<String, String> files(JsonObject model) {
        Map<String, String> f = new LinkedHashMap<>();
        for (JsonElement t : model.getAsJsonArray("thumbnails")) {
            f.put(t.getAsString(), "thumbnail");
            f.put(smallThumbnail(t.getAsString()), "thumbnail");
        }
        String[][] lists = {{"stls", "stl"}, {"dot3ws", "dot3w"}, {"dot3cps", "dot3cp"}, {"colours", "colour"}};
        for (String[] l : lists)
            if (model.has(l[0])) for (JsonElement e : model.getAsJsonArray(l[0])) f.put(str(e.getAsJsonObject(), "file"), l[1]);
        return f;
    }

    static String smallThumbnail(String name) {
        int dot = name.lastIndexOf('.');
        return name.substring(0, dot) + "_s" + name.substring(dot);
    }

    /** Size in MB as the app compares it (bytes / 1 000 000, two decimals). */
    String fileSize(String name) {
        return String.format(Locale.US, "%.2f", new File(filesDir, name).length() / 1000000f);
    }

    static String last3(String memberId) {
        return memberId.length() > 3 ? memberId.substring(memberId.length() - 3) : memberId;
    }

    // ---- state the tests and the start command may look at

    public synchronized String passwordOf(String email) {
        Member m = memberByEmail(email);
        return m == null ? null : m.password;
    }

    public synchronized boolean isRegistered(String serialNumber) {
        return registrations.containsKey(serialNumber);
    }

    public synchronized List<String> collectedModels(String memberId) {
        Member m = memberById(memberId);
        return m == null ? new ArrayList<String>() : new ArrayList<>(m.collected.keySet());
    }

    /** How often a search keyword (lower case) was recorded. */
    public synchronized int keywordCount(String keyword) {
        Integer n = keywords.get(keyword);
        return n == null ? 0 : n;
    }

        /** E-mail addresses a password reset was sent to, in order. */
    public synchronized List<String> resetMailsSent() {
        return new ArrayList<>(resetMails);
    }

    /** The log texts uploaded to a log path ("slicing" or "machine"), in order of arrival. */
    public synchronized List<String> uploadedLogs(String kind) {
        List<String> l = logs.get(kind);
        return l == null ? new ArrayList<String>() : new ArrayList<>(l);
    }

    /** {views, displays} reported for a banner image group. */
    public synchronized int[] bannerCounts(int imageGroup) {
        int[] c = bannerCounts.get(imageGroup);
        return c == null ? new int[2] : c.clone();
    }
}

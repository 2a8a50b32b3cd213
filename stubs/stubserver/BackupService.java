// Stand-in server: replacement for the app's backup service (sign-in, activity log, device profiles).
package stubserver;

import static stubserver.Call.obj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONObject;

public final class BackupService {
    private record Profile(String data, String customEncrypt, String displayName) {
    }

    private record Activity(String hardwareId, String kind) {
    }

    private static final class User {
        final String id;
        final Set<String> sessions = new HashSet<>();
        final Map<String, String> hardware = new LinkedHashMap<>();
        final Map<String, Profile> profiles = new LinkedHashMap<>();
        final List<Activity> activities = new ArrayList<>();

        User(String id) {
            this.id = id;
        }
    }

    private final OAuthServer oauth;
    /** Users by "social_type social account id", and by UserID. */
    private final Map<String, User> bySocial = new HashMap<>(), byId = new HashMap<>();

    BackupService(OAuthServer oauth) {
        this.oauth = oauth;
    }

    /** The backups and restores logged by a user, oldest first, e.g. "backup android_1". */
    public synchronized List<String> activities(String userId) {
        List<String> list = new ArrayList<>();
        User u = byId.get(userId);
        if (u != null) for (Activity a : u.activities) list.add(a.kind() + " " + a.hardwareId());
        return list;
    }

    /** The UserID the service gave a social account, or null if it never signed in. */
    public synchronized String userId(String socialType, String account) {
        User u = bySocial.get(socialType + " " + account);
        return u == null ? null : u.id;
    }

    /** The stored Profile text of a user's device, or null. */
    public synchronized String profile(String userId, String hardwareId) {
        User u = byId.get(userId);
        Profile p = u == null ? null : u.profiles.get(hardwareId);
        return p == null ? null : p.data();
    }

    synchronized void handle(Call c) throws Exception {
        if (c.path.equals("/authed.jsp")) {
            authed(c);
            return;
        }
        if (!c.path.startsWith("/cbf/") || !c.method.equals("POST")) {
            throw new Call.Reply(404, answer(5, "Unknown call " + c.method + " " + c.path));
        }
        String call = c.path.substring(5);
        JSONObject a = c.json();
        User u = byId.get(a.optString("UserID"));
        if (u == null || !u.sessions.contains(a.optString("SessionKey"))) {
            c.json(200, obj("ResponseCode", 2, "ErrorMessage", "Invalid session",
                    "HardwareResponse", call.equals("GetHardwareList") ? "Invalid session" : null));
            return;
        }
        String hw = a.optString("HardwareID", null), key = a.optString("CustomEncrypt", null);
        c.json(200, switch (call) {
            case "LogActivity" -> {
                String kind = a.optString("LogBackup").equals("true") ? "backup"
                        : a.optString("LogRestore").equals("true") ? "restore" : null;
                if (hw == null || kind == null) yield answer(5, "HardwareID and LogBackup or LogRestore are required");
                u.activities.add(new Activity(hw, kind));
                yield answer(0, "");
            }
            case "SetProfile" -> {
                if (hw == null || !a.has("Profile")) yield answer(5, "HardwareID and Profile are required");
                u.profiles.put(hw, new Profile(a.optString("Profile"), key == null ? "N" : key,
                        a.optString("HardwareDisplayName", u.hardware.getOrDefault(hw, hw))));
                yield answer(0, "");
            }
            case "GetProfile" -> {
                Profile p = profile(u, hw, key);
                yield Call.set(Call.set(answer(0, ""), "Profile", p.data()), "CustomEncrypt", p.customEncrypt());
            }
            case "GetHardwareList" -> {
                JSONArray list = new JSONArray();
                u.profiles.forEach((id, p) -> list.put(obj("HardwareID", id, "HardwareDisplayName", p.displayName(),
                        "CustomEncrypt", p.customEncrypt())));
                yield Call.set(answer(0, ""), "HardwareResponse", list);
            }
            case "CopyProfile" -> {
                Profile p = profile(u, a.optString("OldHardwareID"), key);
                String to = a.optString("NewHardwareID", null);
                if (to == null) yield answer(5, "NewHardwareID is required");
                String name = u.hardware.getOrDefault(to, p.displayName());
                u.profiles.put(to, new Profile(p.data(), p.customEncrypt(), name));
                yield answer(0, "");
            }
            default -> throw new Call.Reply(404, answer(5, "Unknown call " + call));
        });
    }

    /** A user's profile of a device; throws the answer "No profile" (3) or "Wrong key" (4). */
    private static Profile profile(User u, String hardwareId, String customEncrypt) {
        Profile p = u.profiles.get(hardwareId);
        if (p == null) throw new Call.Reply(200, answer(3, "No profile"));
        if (!p.customEncrypt().equals(customEncrypt)) throw new Call.Reply(200, answer(4, "Wrong key"));
        return p;
    }

    private void authed(Call c) throws IOException {
        Map<String, String> q = c.query;
        String type = q.get("social_type"), account = oauth.accountOf(q.get("access_token"));
        if (account == null) throw new Call.Reply(401, answer(1, "Invalid or expired access token"));
        if (type == null || type.isEmpty()) throw new Call.Reply(400, answer(5, "social_type is required"));
        User u = bySocial.computeIfAbsent(type + " " + account, k -> new User(String.valueOf(100001 + byId.size())));
        byId.put(u.id, u);
        String session = Call.random(16);
        u.sessions.add(session);
        u.hardware.put(q.get("hardware_id"), q.get("hardware_name"));
        c.json(200, obj("UserID", u.id, "SessionKey", session));
    }

    private static JSONObject answer(int code, String error) {
        return obj("ResponseCode", code, "ErrorMessage", error);
    }
}

package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN: the game's server behind {@link StandInServer}'s /api. A test or run puts into it what
 * the server would hold; each service answers from that and from what the request carries.
 */
public class GameServer {
    private final StandInServer server;

    /** base.channel.check answers these when set */
    public volatile String channelId = null;
    public volatile String flChannelId = null;

    /** sys.config.get: the system configuration, e.g. {"aliveTime":60,"disableMsgPush":false} */
    public volatile JSONObject systemConfig = new JSONObject();

    /** msg.list.get: the messages for every user */
    public final JSONArray messages = new JSONArray();

    /** res.msgtempl.get: {"etag":..,"templ_data":[..]}, or null for none */
    public volatile JSONObject templates = null;

    /** res.pkginfo.get and sdk.module.check: package name to {"ver":versionCode,"url":download} */
    public final Map<String, JSONObject> packages = new HashMap<String, JSONObject>();

    GameServer(StandInServer server) {
        this.server = server;
    }

    /** Holds a newer package: version and the file served for it. */
    public void putPackage(String packageName, int versionCode, String fileName, byte[] apk) {
        JSONObject info = new JSONObject();
        try {
            info.put("ver", versionCode);
            info.put("url", server.putFile(fileName, apk));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        synchronized (packages) {
            packages.put(packageName, info);
        }
    }

    JSONObject answer(String service, JSONObject data, JSONObject client) {
        try {
            JSONObject out = new JSONObject();
            if ("base.channel.check".equals(service)) {
                out.putOpt("channelId", channelId);
                out.putOpt("flChannelId", flChannelId);
            } else if ("sys.config.get".equals(service)) {
                String md5 = md5(systemConfig.toString());
                if (!md5.equals(data.optString("md5"))) {
                    out.put("md5", md5);
                    out.put("config", systemConfig);
                }
            } else if ("msg.list.get".equals(service)) {
                synchronized (messages) {
                    out.put("msgs", new JSONArray(messages.toString()));
                }
            } else if ("res.msgtempl.get".equals(service)) {
                JSONObject held = templates;
                if (held != null && !held.optString("etag").equals(data.optString("etag"))) {
                    out = held;
                }
            } else if ("res.pkginfo.get".equals(service) || "sdk.module.check".equals(service)) {
                JSONObject held;
                synchronized (packages) {
                    held = packages.get(data.optString("pkg_name"));
                }
                boolean newer = held != null && held.optInt("ver") > data.optInt("pkg_ver");
                out.put("upd_type", newer ? 1 : 0);
                out.put("pkg_addr", newer ? held.optString("url") : "");
            } else if (!"stat.upload".equals(service) && !"log.upload".equals(service)) {
                return StandInServer.answer(-1, "unknown service " + service, null);
            }
            return StandInServer.answer(1, "ok", out);
        } catch (Exception e) {
            return StandInServer.answer(-1, e.toString(), null);
        }
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}

/*
 * Stand-in for the park's visitor web service, its content file server and its VR service, which
 * can't be had here. It serves the records, notifications and path graph of data.json over HTTPS
 * on 127.0.0.1:443 with the certificate in ../visitorservice.jks, keeps session keys and visits in
 * memory, draws each image as one plain colour and each audio file as silence of its length.
 *
 * Run: java -cp <classes with org.json> VisitorService <data.json> <keystore> <password>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VisitorService {

    private final JSONObject data;
    private final Map<String, JSONObject> contents = new HashMap<>();
    /** device id to session key, and session key to that device's visited content ids */
    private final Map<String, String> sessionKeys = new HashMap<>();
    private final Map<String, List<Integer>> visits = new HashMap<>();

    VisitorService(JSONObject data) throws JSONException {
        this.data = data;
        JSONArray list = data.getJSONArray("contents");
        for (int i = 0; i < list.length(); i++) {
            JSONObject content = list.getJSONObject(i);
            contents.put(String.valueOf(content.getInt("Id")), content);
        }
    }

    public static void main(String[] args) throws Exception {
        VisitorService service = new VisitorService(new JSONObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8)));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keyStore.load(in, args[2].toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, args[2].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", service::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("VisitorService listening on 127.0.0.1:443");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/webapi/visitorservice.asmx/")) {
                Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                api(exchange, path.substring(path.lastIndexOf('/') + 1), form);
            } else if (path.equals("/miniaturk/v1/vr/check") || path.equals("/miniaturk/v1/vr/image")) {
                boolean exists = hasPanorama(query.get("imageId"));
                if (!exists)
                    send(exchange, 404, "text/plain", "no panorama".getBytes(StandardCharsets.UTF_8));
                else if (path.endsWith("check"))
                    send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
                else
                    send(exchange, 200, "image/png", png(contents.get(query.get("imageId")).getString("Colour"), 200, 100));
            } else if (path.startsWith("/images/")) {
                image(exchange, path);
            } else if (path.startsWith("/audio/")) {
                // /audio/<id>-<language>.wav
                String[] name = path.substring(7, path.length() - 4).split("-");
                JSONObject audio = contents.containsKey(name[0]) ? contents.get(name[0]).getJSONObject("Audio") : new JSONObject();
                if (!audio.has(name[1]))
                    send(exchange, 404, "text/plain", new byte[0]);
                else
                    send(exchange, 200, "audio/wav", silence(audio.getInt(name[1])));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "application/json", new JSONArray().put("error").put(String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange exchange, String action, Map<String, String> form) throws Exception {
        Object answer;
        switch (action) {
            case "GetSessionKey":
                answer = JSONObject.quote(sessionKey(form.get("DeviceId")));
                break;
            case "GetClientVisitHistory":
                answer = history(form.get("SessionKey"));
                break;
            case "PostClientVisit":
                if (!visits.containsKey(form.get("SessionKey"))) {
                    error(exchange, "Unknown session key");
                    return;
                }
                synchronized (this) {
                    visits.get(form.get("SessionKey")).add(Integer.parseInt(form.get("ContentId")));
                }
                answer = history(form.get("SessionKey"));
                break;
            case "GetContentListByContentTypeId": {
                String language = language(form.get("AppLanguageId"));
                JSONArray list = new JSONArray();
                for (int i = 0; i < data.getJSONArray("contents").length(); i++)
                    list.put(listRecord(data.getJSONArray("contents").getJSONObject(i), language));
                answer = list;
                break;
            }
            case "GetContentDetailResponseByContentId": {
                JSONObject content = contents.get(form.get("ContentId"));
                if (content == null) {
                    error(exchange, "Content not found");
                    return;
                }
                answer = new JSONArray().put(detail(content, language(form.get("AppLanguageId")), form.get("AudioGuideLanguageId")));
                break;
            }
            case "GetAllNotifications":
            case "GetPushNotifications": {
                JSONArray all = data.getJSONArray("notifications");
                JSONArray list = new JSONArray();
                for (int i = 0; i < all.length(); i++) {
                    JSONObject n = all.getJSONObject(i);
                    if (action.equals("GetAllNotifications") || n.getBoolean("Pushed"))
                        list.put(new JSONObject().put("Id", n.getInt("Id")).put("CreatedDate", n.getString("CreatedDate"))
                                .put("Description", n.getString("Description")).put("NotificationTitle", n.getString("NotificationTitle")));
                }
                answer = list;
                break;
            }
            case "GetRouteResponse":
                answer = route(form.get("SourceContentId"), form.get("DestinationContentId"));
                break;
            default:
                error(exchange, "Unknown action " + action);
                return;
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private synchronized String sessionKey(String deviceId) {
        String key = sessionKeys.get(deviceId);
        if (key == null) {
            key = UUID.randomUUID().toString();
            sessionKeys.put(deviceId, key);
            visits.put(key, new ArrayList<Integer>());
        }
        return key;
    }

    private synchronized JSONArray history(String sessionKey) throws JSONException {
        JSONArray list = new JSONArray();
        for (int id : visits.getOrDefault(sessionKey, new ArrayList<Integer>()))
            list.put(new JSONObject().put("ContentId", id));
        return list;
    }

    /** AppLanguageId 2 is English; 1 or none is Turkish. */
    private static String language(String appLanguageId) {
        return "2".equals(appLanguageId) ? "en" : "tr";
    }

    private JSONObject listRecord(JSONObject content, String language) throws JSONException {
        JSONObject texts = content.getJSONObject(language);
        int id = content.getInt("Id");
        boolean located = content.getDouble("Lattitude") != 0;
        return new JSONObject().put("Id", id).put("Guid", guid(id))
                .put("ContentTitle", texts.getString("ContentTitle")).put("ShortDescription", texts.getString("ShortDescription"))
                .put("LongDescription", texts.getString("LongDescription")).put("ContentURL", "content/" + id)
                .put("ContentWords", texts.getString("ContentWords")).put("MainLocationName", texts.getString("MainLocationName"))
                .put("ListImagePath", "images/list/" + id + ".png").put("ContentTypeId", content.getInt("ContentTypeId"))
                .put("CreatedUserId", 1).put("StatusId", 1)
                .put("Lattitude", content.getDouble("Lattitude")).put("Longtitude", content.getDouble("Longtitude"))
                .put("LatLng", located ? content.getDouble("Lattitude") + ", " + content.getDouble("Longtitude") : "");
    }

    private JSONObject detail(JSONObject content, String language, String audioLanguageId) throws JSONException {
        int id = content.getInt("Id");
        JSONArray images = new JSONArray();
        for (int i = 0; i < content.getJSONArray("Images").length(); i++) {
            String name = id + "-" + (i + 1) + ".png";
            images.put(new JSONObject().put("Id", id * 100 + i + 1).put("OriginalImagePath", "images/original/" + name)
                    .put("BigImagePath", "images/big/" + name).put("SmallImagePath", "images/small/" + name)
                    .put("ImageX", "0").put("ImageY", "0").put("ImageX2", "0").put("ImageY2", "0")
                    .put("CreatedUserId", 1).put("StatusId", 1));
        }
        Object audio = JSONObject.NULL;
        if (audioLanguageId != null && content.getJSONObject("Audio").has(audioLanguageId)) {
            audio = new JSONObject().put("Id", id * 10 + Integer.parseInt(audioLanguageId)).put("Guid", guid(id * 10 + Integer.parseInt(audioLanguageId)))
                    .put("Description", content.getJSONObject(language).getString("ContentTitle"))
                    .put("AudioPath", "audio/" + id + "-" + audioLanguageId + ".wav").put("LanguageId", Integer.parseInt(audioLanguageId))
                    .put("CreatedUserId", 1).put("StatusId", 1);
        }
        // The miniatures form a ring, so each has a next and a previous one; any other record gets
        // the miniatures that follow and precede it in data.json's order.
        int position = 0;
        while (data.getJSONArray("contents").getJSONObject(position).getInt("Id") != id)
            position++;
        boolean event = content.getInt("ContentTypeId") == 4;
        return new JSONObject().put("contentDetail", listRecord(content, language)).put("contentImages", images).put("contentAudio", audio)
                .put("StartDate", event ? content.getString("StartDate") : "").put("EndDate", event ? content.getString("EndDate") : "")
                .put("NextContentId", miniatureFrom(position, 1)).put("PreviousContentId", miniatureFrom(position, -1));
    }

    /** The first miniature met stepping from the record at position through the records, wrapping round. */
    private Object miniatureFrom(int position, int step) throws JSONException {
        JSONArray list = data.getJSONArray("contents");
        for (int i = 1; i <= list.length(); i++) {
            JSONObject content = list.getJSONObject(Math.floorMod(position + step * i, list.length()));
            if (content.getInt("ContentTypeId") == 1)
                return content.getInt("Id");
        }
        return JSONObject.NULL;
    }

    /**
     * Shortest walk over the park's roads (Dijkstra on the metres between their ends), as one
     * segment per road in walking order; an empty array when either end is off the roads or no
     * road joins them.
     */
    private JSONArray route(String source, String destination) throws JSONException {
        JSONObject points = data.getJSONObject("paths").getJSONObject("points");
        JSONArray roads = data.getJSONObject("paths").getJSONArray("roads");
        JSONArray segments = new JSONArray();
        if (!points.has(String.valueOf(source)) || !points.has(String.valueOf(destination)))
            return segments;
        Map<String, Double> distance = new HashMap<>();
        Map<String, Integer> cameBy = new HashMap<>();
        PriorityQueue<Object[]> queue = new PriorityQueue<>((a, b) -> Double.compare((Double) a[1], (Double) b[1]));
        distance.put(source, 0.0);
        queue.add(new Object[]{source, 0.0});
        while (!queue.isEmpty()) {
            Object[] head = queue.poll();
            String node = (String) head[0];
            if ((Double) head[1] > distance.get(node))
                continue;
            for (int r = 0; r < roads.length(); r++) {
                String a = roads.getJSONArray(r).getString(0), b = roads.getJSONArray(r).getString(1);
                String next = a.equals(node) ? b : b.equals(node) ? a : null;
                if (next == null)
                    continue;
                double d = distance.get(node) + metres(points.getString(node), points.getString(next));
                if (d < distance.getOrDefault(next, Double.MAX_VALUE)) {
                    distance.put(next, d);
                    cameBy.put(next, r);
                    queue.add(new Object[]{next, d});
                }
            }
        }
        if (!distance.containsKey(destination) || source.equals(destination))
            return segments;
        List<String[]> walk = new ArrayList<>();
        for (String node = destination; !node.equals(source); ) {
            int r = cameBy.get(node);
            String a = roads.getJSONArray(r).getString(0), b = roads.getJSONArray(r).getString(1);
            String previous = a.equals(node) ? b : a;
            walk.add(0, new String[]{previous, node, String.valueOf(r + 1)});
            node = previous;
        }
        for (int i = 0; i < walk.size(); i++) {
            String[] step = walk.get(i);
            segments.put(new JSONObject().put("Id", i + 1).put("StartPoint", points.getString(step[0])).put("EndPoint", points.getString(step[1]))
                    .put("Length", String.format(java.util.Locale.ROOT, "%.1f", metres(points.getString(step[0]), points.getString(step[1]))))
                    .put("RoadId", step[2]).put("SortOrder", i + 1));
        }
        return segments;
    }

    private static double metres(String from, String to) {
        String[] a = from.split(", "), b = to.split(", ");
        double lat1 = Math.toRadians(Double.parseDouble(a[0])), lat2 = Math.toRadians(Double.parseDouble(b[0]));
        double dLat = lat2 - lat1, dLng = Math.toRadians(Double.parseDouble(b[1]) - Double.parseDouble(a[1]));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private boolean hasPanorama(String id) throws JSONException {
        JSONArray panoramas = data.getJSONArray("panoramas");
        for (int i = 0; i < panoramas.length(); i++)
            if (String.valueOf(panoramas.getInt(i)).equals(id))
                return true;
        return false;
    }

    /** /images/list/<id>.png, or /images/{big,small,original}/<id>-<n>.png */
    private void image(HttpExchange exchange, String path) throws Exception {
        String[] parts = path.split("/");
        String[] name = parts[parts.length - 1].replace(".png", "").split("-");
        JSONObject content = contents.get(name[0]);
        String colour = null;
        if (content != null && parts[2].equals("list"))
            colour = content.getString("Colour");
        else if (content != null && name.length == 2 && Integer.parseInt(name[1]) <= content.getJSONArray("Images").length())
            colour = content.getJSONArray("Images").getString(Integer.parseInt(name[1]) - 1);
        if (colour == null)
            send(exchange, 404, "text/plain", new byte[0]);
        else
            send(exchange, 200, "image/png", png(colour, parts[2].equals("small") || parts[2].equals("list") ? 64 : 320, parts[2].equals("small") || parts[2].equals("list") ? 64 : 200));
    }

    private static byte[] png(String colour, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(colour));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** 8-bit mono WAV at 1000 samples a second, silent. */
    private static byte[] silence(int millis) {
        int samples = millis;
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(1000).putInt(1000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
        for (int i = 0; i < samples; i++)
            wav.put((byte) 128);
        return wav.array();
    }

    private static String guid(int id) {
        return UUID.nameUUIDFromBytes(String.valueOf(id).getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static void error(HttpExchange exchange, String text) throws IOException {
        send(exchange, 500, "application/json", new JSONArray().put("error").put(text).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (body == null)
            return fields;
        for (String pair : body.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            fields.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

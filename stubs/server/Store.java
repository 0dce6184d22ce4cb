/*
 * Stand-in for the app's backend services: the state behind ShopServer, in memory. Loaded from
 * seed.json, where a time written "D HH:mm" means D days ago at that hour (so "0 09:30" is today),
 * a shop holds only what differs from "newShop" (a newly booked shop), and every path listed under
 * "images" is served as a small generated picture.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final JsonObject seed;
    final String base;
    final Map<String, JsonObject> sessions = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    /** Mobiles whose code was checked for a password reset, until the reset is done. */
    final Set<String> verified = new HashSet<>();
    final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 100000;

    Store(Path seedFile, String base) throws IOException {
        this.base = base;
        seed = times(JsonParser.parseString(Files.readString(seedFile))).getAsJsonObject();
        // A seeded shop states what differs from a newly booked one.
        for (JsonObject a : rows(seed, "accounts")) {
            if (!a.has("shop")) continue;
            JsonObject shop = seed.getAsJsonObject("newShop").deepCopy();
            a.getAsJsonObject("shop").entrySet().forEach(e -> shop.add(e.getKey(), e.getValue()));
            a.add("shop", shop);
        }
        for (JsonElement path : seed.getAsJsonArray("images")) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics g = img.getGraphics();
            g.setColor(new Color(path.getAsString().hashCode() & 0xffffff));
            g.fillRect(0, 0, 64, 64);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            files.put(path.getAsString(), out.toByteArray());
        }
    }

    private static JsonElement times(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) en.setValue(times(en.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, times(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsString().matches("\\d+ \\d\\d:\\d\\d")) {
            String[] p = e.getAsString().split(" ");
            return new JsonPrimitive(LocalDate.now().minusDays(Integer.parseInt(p[0])).atTime(LocalTime.parse(p[1])).format(TIME));
        }
        return e;
    }

    int newId() {
        return nextId++;
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static boolean today(String time) {
        return time.startsWith(LocalDate.now().toString());
    }

    /** A path on this server as a full URL; "" and full URLs stay as they are. */
    String url(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : base + path;
    }

    JsonObject account(String mobile) {
        for (JsonObject a : rows(seed, "accounts")) {
            if (a.get("mobile").getAsString().equals(mobile)) return a;
        }
        return null;
    }

    /** The objects of the array o[key], live: changing one changes the store. */
    static List<JsonObject> rows(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(key)) list.add(e.getAsJsonObject());
        return list;
    }

    static JsonObject byId(JsonObject o, String key, String idKey, int id) {
        for (JsonObject r : rows(o, key)) {
            if (r.get(idKey).getAsInt() == id) return r;
        }
        throw new ShopServer.Fail("记录不存在");
    }

    static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    static int num(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    /** Lower-case hex MD5, as the app's MD5Utils.encode sends passwords. */
    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Stand-in for the app's backend services: what each path of ShopServer answers, read from and
 * written to the Store. Request keys and answer keys are the ones the app's callers send and read.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import server.ShopServer.Fail;
import server.ShopServer.Req;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static server.ShopServer.obj;
import static server.ShopServer.ok;
import static server.ShopServer.page;
import static server.Store.byId;
import static server.Store.num;
import static server.Store.rows;
import static server.Store.str;

class Routes {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Message type of system notices; the other kinds are 12 to 15 (infoType 0) and 16 to 19 (infoType 1, author). */
    private static final int SYSTEM = 11;
    private static final Comparator<JsonObject> NEWEST = Comparator.comparing((JsonObject o) -> str(o, "createdDate")).reversed();

    private final Store st;
    private final JsonObject seed;

    Routes(ShopServer s, Store st) {
        this.st = st;
        seed = st.seed;
        // accounts, codes, sessions
        s.open("/", this::login);
        s.open("/logoutAjax", this::logout);
        s.open("/app/sendVerificationCode", r -> sendCode(r, true));
        s.open("/app/reserve/sendVerificationCode", r -> sendCode(r, false));
        s.open("/app/verificationCode", this::checkResetCode);
        s.open("/app/reserve/regist", this::register);
        s.open("/setting/setForgetPwd", this::resetPwd);
        s.guarded("/app/modifyPwd", this::modifyPwd);
        s.guarded("/app/getAccountInfo", this::accountInfo);
        s.guarded("/app/addSuggest", this::suggest);
        // the same for everyone
        s.open("/app/getNewVersion", r -> ok(urls(seed.getAsJsonObject("version"), "url")));
        s.open("/show/getShopList", r -> ok(map(rows(seed, "experiences"), e -> urls(e, "cover", "shareImage", "shareUrl"))));
        s.guarded("/app/business/getList", r -> ok(map(rows(seed, "business"), b -> urls(b, "thumb", "detail"))));
        s.guarded("/plugin/selectUserByKeyword", r -> ok(urls(salesman(r.get("keyword")), "avatar")));
        s.guarded("/file/fileUpload", this::upload);
        // booking and the production stages
        s.guarded("/app/reserve/reserve", this::reserve);
        s.guarded("/app/getAPPStage", this::stage);
        s.guarded("/app/info/bindPano", this::bindPano);
        // the shop
        s.guarded("/app/getShop", r -> ok(r.account.has("shop") ? shopView(r.account) : null));
        s.guarded("/app/updateShop", this::updateShop);
        s.guarded("/app/getMusic", this::music);
        s.guarded("/app/getShopSwitch", r -> switches(r, "shopSwitch"));
        s.guarded("/app/updateDefaultSwitch", r -> setSwitch(r, "shopSwitch", "defaultSwitch"));
        s.guarded("/app/getInfoSwitch", r -> switches(r, "infoSwitch"));
        s.guarded("/app/updateInfoSwitch", r -> setSwitch(r, "infoSwitch", "infoSwitch"));
        s.guarded("/app/share/getShareContent", this::shareContent);
        s.guarded("/app/share/saveShare", this::saveShare);
        s.guarded("/app/getBrandStory", r -> ok(obj("content", content(shop(r), "brand"))));
        s.guarded("/app/saveBrandStory", r -> {
            saveContent(shop(r), "brand", r.get("contentJson"));
            return ok(null);
        });
        // goods
        s.guarded("/app/goods/getAllGoods", this::goods);
        s.guarded("/app/goods/getGoodsDetail", this::goodsDetail);
        s.guarded("/app/goods/addGoods", this::saveGoods);
        s.guarded("/app/goods/deleteGoods", r -> delete(shop(r), "goods", r.num("id")));
        s.guarded("/app/goods/setSortIndexMAX", this::goodsToTop);
        // activities
        s.guarded("/app/getActivityList", this::activities);
        s.guarded("/app/getActivity", r -> ok(activity(byId(shop(r), "activities", "id", r.num("id")), true)));
        s.guarded("/app/addActivity", r -> saveActivity(r, null));
        s.guarded("/app/updateActivity", r -> saveActivity(r, byId(shop(r), "activities", "id", r.num("id"))));
        s.guarded("/app/deleteActivity", r -> delete(shop(r), "activities", r.num("id")));
        // labels and notes left by visitors
        s.guarded("/app/appeal/tagList", r -> search(r, "labels", "comment"));
        s.guarded("/app/appeal/insert", this::appeal);
        s.guarded("/app/demand/getAllDemand", r -> search(r, "notes", "demand"));
        s.guarded("/app/demand/deleteDemand", r -> delete(shop(r), "notes", r.num("id")));
        s.guarded("/app/demand/deleteAllByShopId", r -> {
            shop(r).add("notes", new JsonArray());
            return ok(null);
        });
        // messages
        s.guarded("/app/info/userGetSystemList", this::messages);
        s.guarded("/app/info/getList", this::messages);
        s.guarded("/app/info/detail", this::messageDetail);
        s.guarded("/app/info/deleteInfo", this::deleteMessage);
        s.guarded("/app/info/deleteSystemInfo", this::deleteMessage);
        s.guarded("/app/info/deleteAllSystemInfo", this::deleteMessages);
        s.guarded("/app/info/deleteAllOtherInfo", this::deleteMessages);
        // statistics
        s.guarded("/app/comprehensive/getcomprehensive", r -> ok(totals(shop(r), t -> true)));
        s.guarded("/app/comprehensive/getcomprehensiveByToday", r -> ok(totals(shop(r), Store::today)));
        s.guarded("/app/comprehensive/getcomprehensiveByList", this::praiseList);
        s.guarded("/app/comprehensive/getBrowseByList", this::browseChart);
    }

    // ---- helpers ----

    private JsonObject shop(Req r) {
        if (!r.account.has("shop")) throw new Fail("您暂未开启店铺,请先预约拍摄");
        return r.account.getAsJsonObject("shop");
    }

    /** A copy of o whose keys hold full URLs instead of paths on this server. */
    private JsonObject urls(JsonObject o, String... keys) {
        JsonObject c = o.deepCopy();
        for (String k : keys) c.addProperty(k, st.url(str(o, k)));
        return c;
    }

    private static List<JsonObject> map(List<JsonObject> rows, Function<JsonObject, JsonObject> f) {
        return rows.stream().map(f).collect(Collectors.toList());
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String required(Req r, String key, String msg) {
        String v = r.opt(key, "").trim();
        if (v.isEmpty()) throw new Fail(msg);
        return v;
    }

    private static JsonObject delete(JsonObject holder, String key, int id) {
        holder.getAsJsonArray(key).remove(byId(holder, key, "id", id));
        return ok(null);
    }

    // ---- accounts ----

    private JsonObject login(Req r) {
        String mobile = r.get("username").trim();
        JsonObject acc = st.account(mobile);
        if ("1".equals(r.opt("loginType", "0"))) {
            if (acc == null) throw new Fail("该手机号未注册");
            checkCode(mobile, r.get("code"));
        } else if (acc == null || !Store.md5(r.get("password")).equals(str(acc, "password"))) {
            throw new Fail("账号或密码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        st.sessions.put(token, acc);
        r.ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + token + "; Path=/");
        return ok(obj("userName", mobile));
    }

    private JsonObject logout(Req r) {
        String token = ShopServer.cookie(r.ex, "SESSION");
        if (token != null) st.sessions.remove(token);
        r.ex.getResponseHeaders().add("Set-Cookie", "SESSION=; Path=/; Max-Age=0");
        return ok(null);
    }

    /** Codes for login and password reset go to registered mobiles, codes to register to new ones. */
    private JsonObject sendCode(Req r, boolean registered) {
        String mobile = r.get("mobile").trim();
        if (!mobile.matches("1\\d{10}")) throw new Fail("请输入合法手机号");
        if (registered != (st.account(mobile) != null)) throw new Fail(registered ? "该手机号未注册" : "该手机号已注册");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        st.codes.put(mobile, code);
        System.out.println("code " + mobile + " " + code);
        System.out.flush();
        return ok(null);
    }

    private void checkCode(String mobile, String code) {
        if (!code.trim().equals(st.codes.get(mobile))) throw new Fail("验证码错误");
        st.codes.remove(mobile);
    }

    private static String password(Req r, String key1, String key2) {
        String p = r.get(key1);
        if (!p.equals(r.get(key2))) throw new Fail("两次输入的密码不相同");
        if (p.length() < 6 || p.length() > 16) throw new Fail("请输入6-16位密码");
        return Store.md5(p);
    }

    private JsonObject register(Req r) {
        String mobile = r.get("mobile").trim();
        if (st.account(mobile) != null) throw new Fail("该手机号已注册");
        String pwd = password(r, "pwd1", "pwd2");
        checkCode(mobile, r.get("code"));
        seed.getAsJsonArray("accounts").add(obj("mobile", mobile, "password", pwd, "messages", new JsonArray()));
        return ok(null);
    }

    private JsonObject checkResetCode(Req r) {
        String mobile = r.get("mobile").trim();
        if (st.account(mobile) == null) throw new Fail("该手机号未注册");
        checkCode(mobile, r.get("code"));
        st.verified.add(mobile);
        return ok(null);
    }

    private JsonObject resetPwd(Req r) {
        String mobile = r.get("account").trim();
        if (!st.verified.contains(mobile)) throw new Fail("请先验证手机号");
        st.account(mobile).addProperty("password", password(r, "newPwd1", "newPwd2"));
        st.verified.remove(mobile);
        return ok(null);
    }

    private JsonObject modifyPwd(Req r) {
        if (!Store.md5(r.get("oldPwd")).equals(str(r.account, "password"))) throw new Fail("原密码错误");
        r.account.addProperty("password", password(r, "newPwd1", "newPwd2"));
        return ok(null);
    }

    private JsonObject accountInfo(Req r) {
        JsonObject o = ok(null);
        o.addProperty("userName", str(r.account, "mobile"));
        return o;
    }

    private JsonObject suggest(Req r) {
        if (!r.account.has("suggestions")) r.account.add("suggestions", new JsonArray());
        r.account.getAsJsonArray("suggestions").add(obj("content", required(r, "content", "请填写反馈内容"), "createdDate", Store.now()));
        return ok(null);
    }

    /** The first salesman whose name contains the keyword or whose mobile is the keyword. */
    private JsonObject salesman(String keyword) {
        String k = keyword.trim();
        if (k.isEmpty()) throw new Fail("请输入业务员姓名/手机号");
        for (JsonObject s : rows(seed, "salesmen")) {
            if (str(s, "name").contains(k) || str(s, "mobile").equals(k)) return s;
        }
        throw new Fail("未找到该业务员");
    }

    private JsonObject upload(Req r) {
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!bm.find()) throw new Fail("请上传文件");
        byte[] b = r.body;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        for (int at = indexOf(b, delim, 0), next; at >= 0; at = next) {
            next = indexOf(b, delim, at + delim.length);
            int split = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            if (next < 0 || split < 0) break;
            String headers = new String(b, at, split - at, StandardCharsets.UTF_8);
            if (headers.contains("name=\"file\"")) {
                Matcher fm = Pattern.compile("filename=\"[^\"]*?(\\.\\w+)?\"").matcher(headers);
                String ext = fm.find() && fm.group(1) != null ? fm.group(1) : ".jpg";
                String path = "/upload/" + r.opt("cloudFolderId", "0") + "/" + st.newId() + ext;
                st.files.put(path, Arrays.copyOfRange(b, split + 4, next - 2));
                return obj("isSuccess", true, "errMsg", "", "files", List.of(obj("url", path, "thumbnail", path, "staticUrl", st.base)));
            }
        }
        throw new Fail("请上传文件");
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- booking and stages: 1 applied, 2 taken by a photographer, 3 shooting, 4 waiting for the
    // owner's check, 5 online, 7 the photographer asks to take the work offline ----

    private JsonObject reserve(Req r) {
        if (r.account.has("shop")) throw new Fail("您已预约过拍摄");
        JsonObject sh = seed.getAsJsonObject("newShop").deepCopy();
        for (String k : new String[]{"name", "address", "shootTimeStart"}) sh.addProperty(k, required(r, k, "预约信息未填写完全"));
        String mobile = r.get("mobile").trim();
        if (!mobile.matches("1\\d{10}")) throw new Fail("请输入合法手机号");
        String author = r.opt("authorName", "").trim();
        sh.addProperty("salesmanId", author.isEmpty() ? 0 : num(salesman(author), "id"));
        int id = st.newId();
        sh.addProperty("id", id);
        sh.addProperty("shareId", id);
        sh.addProperty("shopId", "S" + id);
        sh.addProperty("tel", mobile);
        sh.addProperty("title", str(sh, "name"));
        sh.addProperty("lngLat", r.opt("lngLat", ""));
        sh.addProperty("reservedAt", Store.now());
        r.account.add("shop", sh);
        return ok(obj("shopId", "S" + id));
    }

    private JsonObject stage(Req r) {
        JsonObject sh = shop(r);
        if (!str(sh, "shopId").equals(r.get("id"))) throw new Fail("店铺不存在");
        return ok(obj("stageId", sh.get("stageId"), "authorId", sh.get("authorId"), "avatar", st.url(str(sh, "avatar")),
                "hasRefused", sh.get("hasRefused"), "reason", sh.get("reason"), "isComplete", sh.get("isComplete")));
    }

    /** bindType 1 accept the work, 2 refuse it (with refuseMsg), 3 agree to take it offline, 4 refuse that. */
    private JsonObject bindPano(Req r) {
        JsonObject sh = shop(r);
        int type = r.num("bindType");
        if (type < 1 || type > 4) throw new Fail("参数错误");
        if (num(sh, "stageId") != (type <= 2 ? 4 : 7)) throw new Fail("当前进度不能进行此操作");
        String reason = r.opt("refuseMsg", "").trim();
        if (type % 2 == 0 && reason.isEmpty()) throw new Fail("请填写拒绝理由");
        if (type % 2 == 0 && r.num("authorId") != num(sh, "authorId")) throw new Fail("作者不存在");
        sh.addProperty("stageId", type == 2 ? 3 : 5);
        if (type == 1) {
            sh.addProperty("panoOpen", 1);
            sh.addProperty("hasRefused", false);
        } else if (type == 2) {
            sh.addProperty("hasRefused", true);
            sh.addProperty("reason", reason);
        } else if (type == 3) {
            sh.addProperty("isComplete", true);
        } else {
            sh.addProperty("offlineRefusal", reason);
        }
        return ok(null);
    }

    // ---- the shop ----

    private JsonObject shopView(JsonObject acc) {
        JsonObject sh = acc.getAsJsonObject("shop"), v = new JsonObject();
        for (String k : new String[]{"id", "name", "address", "isExpe", "introduce", "panoOpen", "tel", "shareId", "shopId", "title", "type"}) {
            v.add(k, sh.get(k));
        }
        v.addProperty("logo", st.url(str(sh, "logo")));
        v.addProperty("imagePath", str(sh, "logo"));
        v.addProperty("image", st.url(str(sh, "image")));
        v.addProperty("preview", st.url(str(sh, "preview")));
        v.addProperty("shareUrl", st.url(str(sh, "shareUrl")));
        v.addProperty("newInfo", rows(acc, "messages").stream().anyMatch(m -> !m.get("isRead").getAsBoolean()));
        return v;
    }

    /** Sets the music (musicId), or the logo path and telephone (logo, tel). */
    private JsonObject updateShop(Req r) {
        JsonObject sh = shop(r);
        if (r.p.containsKey("musicId")) sh.addProperty("musicId", num(byId(seed, "music", "id", r.num("musicId")), "id"));
        if (r.p.containsKey("logo")) sh.addProperty("logo", r.get("logo"));
        if (r.p.containsKey("tel")) sh.addProperty("tel", r.get("tel"));
        return ok(shopView(r.account));
    }

    private JsonObject music(Req r) {
        int chosen = num(shop(r), "musicId");
        return ok(map(rows(seed, "music"), m -> {
            JsonObject c = urls(m, "thumb");
            c.addProperty("isCheck", num(m, "id") == chosen);
            return c;
        }));
    }

    private JsonObject switches(Req r, String key) {
        List<JsonObject> list = new ArrayList<>();
        JsonArray values = shop(r).getAsJsonArray(key);
        for (int i = 0; i < values.size(); i++) list.add(obj("key", i + 1, "value", values.get(i)));
        return ok(obj("switch", list));
    }

    /** param is "<position from 1>_<0 or 1>". */
    private JsonObject setSwitch(Req r, String key, String param) {
        String[] p = r.get(param).split("_");
        JsonArray values = shop(r).getAsJsonArray(key);
        int pos = Integer.parseInt(p[0]), value = Integer.parseInt(p[1]);
        if (pos < 1 || pos > values.size()) throw new Fail("参数错误");
        values.set(pos - 1, new JsonPrimitive(value));
        return ok(null);
    }

    private JsonObject shareContent(Req r) {
        JsonObject sh = shop(r);
        return ok(obj("title", sh.get("title"), "introduce", sh.get("introduce"), "image", st.url(str(sh, "image")), "shareUrl", st.url(str(sh, "shareUrl"))));
    }

    private JsonObject saveShare(Req r) {
        JsonObject sh = shop(r);
        sh.addProperty("title", r.get("title"));
        sh.addProperty("introduce", r.get("introduce"));
        sh.addProperty("image", r.get("image"));
        return ok(null);
    }

    // ---- text and picture items (brand story, activity content) ----

    /** Items by sortIndex as Brand: text (sort 2) URL-encoded, as the app decodes it; pictures (sort 1) with a full URL. */
    private List<JsonObject> content(JsonObject holder, String key) {
        return rows(holder, key).stream().sorted(Comparator.comparingInt(i -> num(i, "sortIndex"))).map(i -> obj(
                "id", i.get("id"), "sort", i.get("sort"), "sortIndex", String.valueOf(num(i, "sortIndex")),
                "content", URLEncoder.encode(str(i, "content"), StandardCharsets.UTF_8),
                "image", st.url(str(i, "image")), "imagePath", i.get("image"))).collect(Collectors.toList());
    }

    /** Applies a list of UpBrand: id 0 adds an item, isDelete 1 removes one, others are updated. */
    private void saveContent(JsonObject holder, String key, String json) {
        JsonArray items = holder.getAsJsonArray(key);
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject up = e.getAsJsonObject();
            int id = up.has("id") ? up.get("id").getAsInt() : 0;
            if (id != 0 && up.has("isDelete") && up.get("isDelete").getAsInt() == 1) {
                items.remove(byId(holder, key, "id", id));
                continue;
            }
            JsonObject item = id == 0 ? obj("id", st.newId()) : byId(holder, key, "id", id);
            if (id == 0) items.add(item);
            String image = text(up, "image");
            item.addProperty("sort", image.isEmpty() ? 2 : 1);
            item.addProperty("sortIndex", up.get("sortIndex").getAsInt());
            item.addProperty("content", image.isEmpty() ? text(up, "content") : "");
            item.addProperty("image", image);
        }
    }

    // ---- goods ----

    private JsonObject goods(Req r) {
        String search = r.opt("search", "");
        List<JsonObject> list = rows(shop(r), "goods").stream().filter(g -> str(g, "name").contains(search))
                .sorted(Comparator.comparingInt((JsonObject g) -> num(g, "sortIndex")).reversed())
                .map(g -> {
                    List<JsonObject> norms = rows(g, "norms");
                    String price = str(norms.get(0), "normsPrice");
                    if (norms.size() > 1) price += "~" + str(norms.get(norms.size() - 1), "normsPrice");
                    return obj("id", g.get("id"), "name", g.get("name"), "thumb", st.url(str(g, "thumb")), "price", price);
                }).collect(Collectors.toList());
        return page(list, Integer.parseInt(r.opt("pageIndex", "1")));
    }

    private JsonObject goodsDetail(Req r) {
        JsonObject g = byId(shop(r), "goods", "id", r.num("id"));
        return ok(obj("id", g.get("id"), "name", g.get("name"), "thumbURL", g.get("thumb"), "thumb", st.url(str(g, "thumb")), "norms", g.get("norms")));
    }

    /** Adds goods, or changes them when id is sent; normsJson is a list of UpGood {name, price}. */
    private JsonObject saveGoods(Req r) {
        JsonObject sh = shop(r);
        JsonArray norms = new JsonArray();
        for (JsonElement e : JsonParser.parseString(r.get("normsJson")).getAsJsonArray()) {
            norms.add(obj("normsName", text(e.getAsJsonObject(), "name"), "normsPrice", text(e.getAsJsonObject(), "price")));
        }
        if (norms.size() == 0) throw new Fail("请完善规格信息");
        JsonObject g;
        if (r.p.containsKey("id")) {
            g = byId(sh, "goods", "id", r.num("id"));
        } else {
            g = obj("id", st.newId(), "sortIndex", topSortIndex(sh));
            sh.getAsJsonArray("goods").add(g);
        }
        g.addProperty("name", required(r, "name", "请填写商品名称"));
        g.addProperty("thumb", required(r, "thumb", "请添加商品图片"));
        g.add("norms", norms);
        return ok(null);
    }

    private JsonObject goodsToTop(Req r) {
        JsonObject sh = shop(r);
        byId(sh, "goods", "id", r.num("goodsId")).addProperty("sortIndex", topSortIndex(sh));
        return ok(null);
    }

    private static int topSortIndex(JsonObject sh) {
        return rows(sh, "goods").stream().mapToInt(g -> num(g, "sortIndex")).max().orElse(0) + 1;
    }

    // ---- activities ----

    private JsonObject activities(Req r) {
        String name = r.opt("name", "");
        List<JsonObject> list = rows(shop(r), "activities").stream().filter(a -> str(a, "name").contains(name))
                .sorted(Comparator.comparingInt((JsonObject a) -> num(a, "id")).reversed())
                .map(a -> activity(a, false)).collect(Collectors.toList());
        JsonObject o = page(list, Integer.parseInt(r.opt("pageIndex", "1")));
        o.add("pagination", obj("current", o.remove("currentPage"), "totalPage", o.remove("totalPage")));
        return o;
    }

    /** An activity with its content, or for a list row with its first picture as cover. */
    private JsonObject activity(JsonObject a, boolean withContent) {
        List<JsonObject> content = content(a, "content");
        JsonObject o = obj("id", a.get("id"), "name", a.get("name"), "startTime", a.get("startTime"), "endTime", a.get("endTime"));
        if (withContent) {
            o.add("content", ShopServer.GSON.toJsonTree(content));
        } else {
            o.addProperty("cover", content.stream().map(i -> str(i, "image")).filter(s -> !s.isEmpty()).findFirst().orElse(""));
        }
        return o;
    }

    private JsonObject saveActivity(Req r, JsonObject a) {
        JsonObject sh = shop(r);
        if (a == null) {
            a = obj("id", st.newId(), "content", new JsonArray());
            sh.getAsJsonArray("activities").add(a);
        }
        a.addProperty("name", required(r, "name", "请填写活动标题"));
        a.addProperty("startTime", required(r, "StartTime", "请完善时间信息"));
        a.addProperty("endTime", required(r, "EndTime", "请完善时间信息"));
        saveContent(a, "content", r.get("imageContents"));
        return ok(null);
    }

    // ---- labels and notes ----

    /** A page of the shop's rows[key], newest first, those whose field contains the sent text. */
    private JsonObject search(Req r, String key, String field) {
        String text = r.opt(field, "");
        List<JsonObject> list = rows(shop(r), key).stream().filter(o -> str(o, field).contains(text)).sorted(NEWEST).collect(Collectors.toList());
        return page(list, Integer.parseInt(r.opt("pageIndex", "1")));
    }

    private JsonObject appeal(Req r) {
        JsonObject label = byId(shop(r), "labels", "id", r.num("tagId"));
        if (label.get("isAppeal").getAsBoolean()) throw new Fail("该标签已申诉");
        label.addProperty("isAppeal", true);
        return ok(null);
    }

    // ---- messages: of the account; a list or a detail marks what it shows as read ----

    /** The kind asked for: type (12 to 15), infoType (1, author notices), or neither: system notices. */
    private static Predicate<JsonObject> kind(Req r) {
        if (r.p.containsKey("type")) {
            int type = r.num("type");
            return m -> num(m, "type") == type;
        }
        if (r.p.containsKey("infoType")) {
            int infoType = r.num("infoType");
            return m -> num(m, "infoType") == infoType;
        }
        return m -> num(m, "type") == SYSTEM;
    }

    private JsonObject messages(Req r) {
        List<JsonObject> list = rows(r.account, "messages").stream().filter(kind(r)).sorted(NEWEST).collect(Collectors.toList());
        JsonObject o = ok(map(list, JsonObject::deepCopy));
        list.forEach(m -> m.addProperty("isRead", true));
        return o;
    }

    private JsonObject messageDetail(Req r) {
        JsonObject m = byId(r.account, "messages", "infoId", r.num("infoId"));
        JsonObject o = ok(m.deepCopy());
        m.addProperty("isRead", true);
        return o;
    }

    private JsonObject deleteMessage(Req r) {
        r.account.getAsJsonArray("messages").remove(byId(r.account, "messages", "infoId", r.num("infoId")));
        return ok(null);
    }

    private JsonObject deleteMessages(Req r) {
        Predicate<JsonObject> kind = kind(r);
        JsonArray kept = new JsonArray();
        rows(r.account, "messages").stream().filter(kind.negate()).forEach(kept::add);
        r.account.add("messages", kept);
        return ok(null);
    }

    // ---- statistics: browse and praise records of visitors; "brand" counts the labels they left ----

    private static JsonObject totals(JsonObject sh, Predicate<String> when) {
        long browse = sh.getAsJsonArray("browse").asList().stream().filter(t -> when.test(t.getAsString())).count();
        return obj("browse", browse, "praise", rows(sh, "praise").stream().filter(p -> when.test(str(p, "createdDate"))).count(),
                "brand", rows(sh, "labels").stream().filter(l -> when.test(str(l, "createdDate"))).count());
    }

    /** type 1 every praise, type 2 today's. */
    private JsonObject praiseList(Req r) {
        boolean todayOnly = r.num("type") == 2;
        return ok(rows(shop(r), "praise").stream().filter(p -> !todayOnly || Store.today(str(p, "createdDate")))
                .sorted(NEWEST).map(p -> urls(p, "avatar")).collect(Collectors.toList()));
    }

    /** date "Y-M-D": browses per hour of that day; "Y-M": per day of that month; "Y": per month of that year. */
    private JsonObject browseChart(Req r) {
        String[] d = r.get("date").trim().split("-");
        int[] ymd = Arrays.stream(d).mapToInt(Integer::parseInt).toArray();
        int count = d.length == 3 ? 24 : d.length == 2 ? YearMonth.of(ymd[0], ymd[1]).lengthOfMonth() : 12;
        int[] nums = new int[count];
        for (JsonElement e : shop(r).getAsJsonArray("browse")) {
            LocalDateTime t = LocalDateTime.parse(e.getAsString(), Store.TIME);
            int[] at = {t.getYear(), t.getMonthValue(), t.getDayOfMonth()};
            if (!Arrays.equals(at, 0, d.length, ymd, 0, d.length)) continue;
            nums[d.length == 3 ? t.getHour() : d.length == 2 ? t.getDayOfMonth() - 1 : t.getMonthValue() - 1]++;
        }
        List<JsonObject> data = new ArrayList<>();
        for (int i = 0; i < count; i++) data.add(obj("time", d.length == 3 ? i : i + 1, "num", nums[i]));
        JsonObject o = ok(data);
        o.addProperty("count", count);
        return o;
    }
}

/*
 * Registers the handlers for accounts, regions, delivery addresses, adverts, the nearby
 * recommendations and the seller dashboard into the shared path map. It answers them from static
 * in-memory maps filled at registration from the seed rows, so unlike a server backed by a
 * database, every user, password, photo and address is lost when the process stops. Some content
 * is made up locally: advert pictures are painted, weather is computed and SMS codes are only
 * printed.
 */
package com.velvatec.niupai.standin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Part of the backend stand-in: the paths of its area (users and their passwords, SMS codes, ID-card photos and
 * avatars, regions, weather, adverts, version, delivery addresses, the 周边 tab's recommended goods, resources and
 * shops, the seller dashboard's counts and role). A user record is the JSON user object the app reads.
 */
@SuppressWarnings("unchecked")
final class Core {
    /** The area's main records by id; each record is the JSON object the app reads. */
    static final Map<String, Map<String, Object>> USERS = new LinkedHashMap<>();
    /** Delivery addresses by id (the JSON object the app reads). */
    static final Map<String, Map<String, Object>> ADDRESSES = new LinkedHashMap<>();
    /** Regions by id: {id, parentId, xh, haschildren, name, areaid}, from seed.txt. */
    static final Map<String, Map<String, Object>> REGIONS = new LinkedHashMap<>();
    private static final Map<String, String> PASSWORDS = new HashMap<>();
    /** The last SMS code sent to each phone. */
    private static final Map<String, String> CODES = new HashMap<>();
    /** ID-card photos by yhId + "/" + type, avatars by yhId. */
    private static final Map<String, byte[]> ID_PHOTOS = new HashMap<>(), AVATARS = new HashMap<>();
    private static final List<Map<String, Object>> ADVERTS = new ArrayList<>();
    private static final Random RANDOM = new SecureRandom();
    private static final ZoneId CHINA = ZoneId.of("Asia/Shanghai");
    /** The user and the city the app last asked for (the weather call names neither). */
    private static String lastYhId = "", lastCity = "";
    private static String version = "";

    private Core() {}

    static void register(Map<String, StandInServer.Handler> m) throws Exception {
        // The version is read from the app's own manifest, relative to the working directory, so
        // registration throws when the process starts anywhere that file cannot be found.
        Matcher v = Pattern.compile("versionName=\"([^\"]*)\"").matcher(Files.readString(Paths.get("src/main/AndroidManifest.xml")));
        version = v.find() ? v.group(1) : "";
        for (String[] g : Seed.rows("region")) {
            int xh = 1;
            for (Map<String, Object> o : REGIONS.values()) if (o.get("parentId").equals(g[1])) xh++;
            REGIONS.put(g[0], Json.obj("id", g[0], "parentId", g[1], "xh", String.valueOf(xh), "haschildren", "0", "name", g[2], "areaid", g[3]));
            if (REGIONS.containsKey(g[1])) REGIONS.get(g[1]).put("haschildren", "1");
        }
        for (String[] a : Seed.rows("advert")) {
            // Each advert picture is a plain 750x420 JPEG filled with the seed row's hexadecimal
            // colour from column 6, kept in the shared file map rather than a real photo.
            BufferedImage img = new BufferedImage(750, 420, BufferedImage.TYPE_INT_RGB);
            Graphics g = img.getGraphics();
            g.setColor(new Color(Integer.parseInt(a[6], 16)));
            g.fillRect(0, 0, 750, 420);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            String file = "/np/att/advert-" + a[0] + ".jpg";
            synchronized (StandInServer.FILES) {
                StandInServer.FILES.put(file, out.toByteArray());
            }
            Map<String, Object> city = byName(a[1]);
            ADVERTS.add(Json.obj("content", a[4], "id", a[0], "time", a[3], "attPath", file, "xh", a[2],
                    "proName", city == null ? "" : province(city).get("name"), "cityName", a[1], "path", file,
                    "href", "http://app.market.example/np/web/np-advert-detail?id=" + a[0], "size", "750*420", "text", a[5]));
        }

        m.put("np-version-getVersion", r -> Goods.ok("version", Json.obj("content", "最新版本 " + version + "。", "version", version)));

        // account
        m.put("np-user-validate", r -> {
            String phone = r.p("phone"), yhDm = r.p("yhDm");
            if (phone == null && yhDm == null) return List.of(Json.obj("result", "0"));
            return byLogin(phone != null ? phone : yhDm) == null ? Goods.ok() : List.of(Json.obj("result", "0"));
        });
        m.put("np-user-sns", r -> {
            String phone = r.p("phone");
            if (phone == null || !phone.matches("1\\d{10}")) return Goods.fail();
            // No SMS is sent: the four-digit code, 0000 to 9999, is only written to standard
            // error, and a new request replaces the previous code for that phone.
            String code = String.format("%04d", RANDOM.nextInt(10000));
            CODES.put(phone, code);
            // The app's SMS reader takes characters 10-13 of the text as the code.
            System.err.println("SMS to " + phone + ": 您本次操作的验证码是" + code + "，请勿告诉他人。");
            return Goods.ok();
        });
        m.put("np-user-regist", r -> {
            String phone = r.p("yhDm"), mm = r.p("mm");
            if (phone == null || mm == null || mm.length() < 6) return List.of(Json.obj("result", "0"));
            if (byLogin(phone) != null) return List.of(Json.obj("result", "2"));
            if (r.p("code") == null || !r.p("code").equals(CODES.get(phone))) return List.of(Json.obj("result", "3"));
            CODES.remove(phone);
            String id = StandInServer.newId();
            Map<String, Object> u = Json.obj("yhId", id, "yhDm", phone, "yhMc", "", "mm", "", "xb", 2, "yhSr", "", "phone", phone,
                    "yhLx", 1, "xh", USERS.size() + 1, "yxBj", 1, "scBj", 0, "yhSfzh", "", "la", 0.0, "lo", 0.0, "email", "", "bz", "",
                    "regionId", "", "regionName", "", "appId", "", "code", "", "photoPath", "/np/restf/np-user-getPhoto?yhId=" + id,
                    "shopName", "", "ztdz", "", "isFullId", false);
            USERS.put(id, u);
            PASSWORDS.put(id, mm);
            lastYhId = id;
            return Goods.ok("user", u);
        });
        m.put("np-user-login", r -> {
            Map<String, Object> u = r.p("yhDm") == null ? null : byLogin(r.p("yhDm"));
            if (u == null) return List.of(Json.obj("result", "2"));
            if (!PASSWORDS.get(u.get("yhId")).equals(r.p("mm"))) return List.of(Json.obj("result", "0"));
            lastYhId = (String) u.get("yhId");
            return Goods.ok("user", u);
        });
        m.put("np-user-reset", r -> {
            String phone = r.p("phone");
            Map<String, Object> u = phone == null ? null : byLogin(phone);
            if (u == null || r.p("newmm") == null || r.p("code") == null || !r.p("code").equals(CODES.get(phone))) return Goods.fail();
            CODES.remove(phone);
            PASSWORDS.put((String) u.get("yhId"), r.p("newmm"));
            return Goods.ok();
        });
        m.put("np-user-updateMM", r -> {
            Map<String, Object> u = USERS.get(r.s("yhId"));
            if (u == null || r.p("newmm") == null) return List.of(Json.obj("result", "2"));
            if (!PASSWORDS.get(u.get("yhId")).equals(r.p("mm"))) return List.of(Json.obj("result", "-1"));
            PASSWORDS.put((String) u.get("yhId"), r.p("newmm"));
            return Goods.ok();
        });
        m.put("np-user-update", r -> {
            Map<String, Object> u = USERS.get(r.s("yhId"));
            if (u == null) return Goods.fail();
            // Only the fields sent with a value: a cancelled region pick sends them empty. cityName comes
            // with every sex change as a constant, so it is not taken.
            for (String f : new String[] {"yhMc", "yhDm", "yhSfzh", "email", "bz"}) if (r.p(f) != null) u.put(f, r.p(f));
            if (r.p("yhSr") != null && !r.p("yhSr").equals("null")) u.put("yhSr", r.p("yhSr"));
            String xb = r.p("xb");
            if (xb != null && xb.matches("[012]")) u.put("xb", Integer.parseInt(xb));
            String region = r.p("regionId") != null ? r.p("regionId") : r.p("districtId");
            // the bundled district list names a district by its area code
            for (Map<String, Object> g : REGIONS.values()) if (g.get("areaid").equals(region)) region = (String) g.get("id");
            if (region != null && REGIONS.containsKey(region)) {
                u.put("regionId", region);
                u.put("regionName", REGIONS.get(region).get("name"));
            }
            if (r.p("la") != null && r.p("lo") != null) {
                u.put("la", Goods.dbl(r.p("la")));
                u.put("lo", Goods.dbl(r.p("lo")));
            }
            // A completed profile (name and region) moves a new user on to setting up his shop.
            if (Integer.valueOf(1).equals(u.get("yhLx")) && !Goods.str(u.get("yhMc")).isEmpty() && !Goods.str(u.get("regionId")).isEmpty()) u.put("yhLx", 2);
            lastYhId = (String) u.get("yhId");
            return Goods.ok("user", u);
        });
        m.put("np-user-uploadYhID", r -> {
            Map<String, Object> u = USERS.get(r.s("yhId"));
            if (u == null || r.files.get("imgFile") == null || !r.s("type").matches("[01]")) return Goods.fail();
            ID_PHOTOS.put(u.get("yhId") + "/" + r.s("type"), r.files.get("imgFile"));
            u.put("isFullId", ID_PHOTOS.containsKey(u.get("yhId") + "/1") && ID_PHOTOS.containsKey(u.get("yhId") + "/0"));
            return Goods.ok();
        });
        m.put("np-user-getYhID", r -> ID_PHOTOS.getOrDefault(r.s("yhId") + "/" + r.s("type"), new byte[0]));
        m.put("np-user-uploadPhoto", r -> {
            if (!USERS.containsKey(r.s("yhId")) || r.files.get("imgFile") == null) return Goods.fail();
            AVATARS.put(r.s("yhId"), r.files.get("imgFile"));
            return Goods.ok("photoPath", USERS.get(r.s("yhId")).get("photoPath"));
        });
        m.put("np-user-getPhoto", r -> AVATARS.getOrDefault(r.s("yhId"), new byte[0]));

        // regions
        m.put("np-region-list", r -> Goods.ok("region", children("0")));
        m.put("np-region-getChildren", r -> Goods.ok("regions", children(r.s("id"))));

        // delivery addresses
        m.put("np-address-list", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> a : ADDRESSES.values()) if (!r.s("yhId").isEmpty() && r.s("yhId").equals(a.get("yhId"))) l.add(a);
            return Goods.ok("addressList", l);
        });
        m.put("np-address-default", r -> {
            for (Map<String, Object> a : ADDRESSES.values()) {
                if (r.s("yhId").equals(a.get("yhId")) && Integer.valueOf(1).equals(a.get("isEnable"))) return Goods.ok("address", a);
            }
            return Goods.fail();
        });
        m.put("np-address-add", r -> {
            if (!USERS.containsKey(r.s("yhId"))) return Goods.fail();
            String id = StandInServer.newId();
            Map<String, Object> a = Json.obj("isEnable", 0, "other", "", "id", id, "shrPhone", "", "time", Goods.now(), "districtName", "",
                    "districtId", "", "shrName", "", "shrXxdz", "", "shrYb", "", "yhId", r.s("yhId"));
            ADDRESSES.put(id, a);
            address(a, r);
            return Goods.ok("id", id);
        });
        m.put("np-address-update", r -> {
            Map<String, Object> a = ADDRESSES.get(r.s("id"));
            if (a == null) return Goods.fail();
            address(a, r);
            return Goods.ok();
        });
        m.put("np-address-delete", r -> ADDRESSES.remove(r.s("id")) == null ? Goods.fail() : Goods.ok());

        // 周边 tab
        m.put("np-advert-list", r -> {
            if (r.p("cityName") != null) lastCity = r.p("cityName");
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> a : ADVERTS) {
                if (!"".equals(a.get("cityName")) && !a.get("cityName").equals(r.p("cityName"))) continue;
                Map<String, Object> c = new LinkedHashMap<>(a);
                c.remove("text");
                l.add(c);
            }
            return Goods.ok("adverts", l);
        });
        m.put("np-advert-detail", r -> {
            for (Map<String, Object> a : ADVERTS) {
                if (!a.get("id").equals(r.s("id"))) continue;
                return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + Goods.html(a.get("content")) + "</h3><img width=\"100%\" src=\""
                        + a.get("attPath") + "\"><p>" + Goods.html(a.get("text")) + "</p></body></html>";
            }
            return "<html><body><p>广告不存在</p></body></html>";
        });
        // the user agreement the register mode's terms box opens (OtherWebActivity tag 110)
        m.put("np-xy-detail", r -> textPage("用户协议", "xy"));
        // the study page the 开店 tab's 开店学习 opens (OtherWebActivity tag 108)
        m.put("np-xt-detail", r -> textPage("学堂", "xt"));
        m.put("np-goods-recommends", r -> {
            if (r.p("cityName") != null) lastCity = r.p("cityName");
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> g : Goods.GOODS.values()) {
                Map<String, Object> seller = Goods.seller(Goods.str(g.get("yhId")));
                if (!Integer.valueOf(2).equals(g.get("state")) || seller == null || !inCity(g, r.p("cityName"))) continue;
                Map<String, Object> c = new LinkedHashMap<>(g);
                c.putAll(Json.obj("distance", "0", "tXtYh", seller));
                l.add(0, c);
            }
            return Goods.page(l, r, 10);
        });
        m.put("np-goods-recommends-distance", r -> {
            double la = Goods.dbl(r.p("la")), lo = Goods.dbl(r.p("lo"));
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> g : Goods.GOODS.values()) {
                Map<String, Object> seller = Goods.seller(Goods.str(g.get("yhId")));
                if (!Integer.valueOf(2).equals(g.get("state")) || seller == null) continue;
                Map<String, Object> c = new LinkedHashMap<>(g);
                double km = km(la, lo, g);
                c.putAll(Json.obj("distance", km < 0 ? "0" : String.format("%.1f", km), "tXtYh", seller, "km", km < 0 ? Double.MAX_VALUE : km));
                l.add(c);
            }
            l.sort(Comparator.comparingDouble(c -> (Double) c.get("km")));
            return Goods.page(l, r, 10);
        });
        m.put("np-zy-zb-recommends", r -> {
            if (r.p("cityName") != null) lastCity = r.p("cityName");
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> z : Resources.RESOURCES.values()) {
                if (!"3".equals(z.get("shzt")) || !inCity(z, r.p("cityName"))) continue;
                Map<String, Object> c = new LinkedHashMap<>(z);
                c.put("favorite", Resources.favorite(r.s("yhId"), Goods.str(z.get("zyId"))));
                l.add(0, c);
            }
            return Goods.page(l, r, 10);
        });
        m.put("np-shop-list-new", r -> {
            double la = Goods.dbl(r.p("la")), lo = Goods.dbl(r.p("lo"));
            LinkedHashSet<String> owners = new LinkedHashSet<>();
            for (Map<String, Object> u : USERS.values()) if (!Goods.str(u.get("shopName")).isEmpty() || Integer.valueOf(5).equals(u.get("yhLx"))) owners.add((String) u.get("yhId"));
            for (Map<String, Object> g : Goods.GOODS.values()) if (Integer.valueOf(2).equals(g.get("state")) && USERS.containsKey(Goods.str(g.get("yhId")))) owners.add(Goods.str(g.get("yhId")));
            List<Map<String, Object>> l = new ArrayList<>();
            for (String o : owners) {
                Map<String, Object> u = USERS.get(o);
                String title = Goods.str(u.get(!Goods.str(u.get("shopName")).isEmpty() ? "shopName" : !Goods.str(u.get("yhMc")).isEmpty() ? "yhMc" : "yhDm"));
                Map<String, Object> city = REGIONS.get(cityId(Goods.str(u.get("regionId"))));
                String region = city == null || city.get("name").equals(u.get("regionName")) ? Goods.str(u.get("regionName")) : city.get("name") + " " + u.get("regionName");
                double km = km(la, lo, u);
                l.add(Json.obj("title", title, "regionName", region, "tags", new ArrayList<>(), "tXtYh", Goods.seller(o), "km", km < 0 ? Double.MAX_VALUE : km));
            }
            l.sort(Comparator.comparingDouble(c -> (Double) c.get("km")));
            return Goods.page(l, r, 10);
        });

        // seller dashboard
        m.put("np-wether-getWether", r -> Goods.ok("weatherInfo", Json.obj("weatherInfs", weather())));
        m.put("np-shop-state-new", r -> {
            String yhId = r.s("yhId");
            if (USERS.containsKey(yhId)) lastYhId = yhId;
            int dfh = 0, sqtk = 0;
            for (Map<String, Object> o : Orders.ORDERS.values()) {
                if (yhId.isEmpty() || !yhId.equals(Goods.str(o.get("shopId")))) continue;
                int status = (int) Goods.dbl(o.get("status"));
                if (status == 1) dfh++;
                if (status == 4) sqtk++;
            }
            // resource uses waiting for this owner's consent, and his tasks, as np-ZyOrder-forSrue-list and np-persion-task-getTask list them
            int dqr = 0, wdrw = 0;
            for (Map<String, Object> t : Goods.RULES.values()) {
                String own = Goods.str(t.get("ownYhId"));
                if (yhId.isEmpty() || !yhId.equals(own) || Goods.str(t.get("goodsId")).isEmpty()) continue;
                if (!own.equals(t.get("yhId")) && Integer.valueOf(0).equals(t.get("state"))) dqr++;
                if (own.equals(t.get("yhId")) || Integer.valueOf(1).equals(t.get("state")) || Integer.valueOf(3).equals(t.get("state"))) wdrw++;
            }
            return List.of(Json.obj("result", "1", "dfh", dfh, "sqtk", sqtk, "dqr", dqr, "wdrw", wdrw));
        });
        // An authorised dealer (授权店) is a user whose shop is set up.
        m.put("np-sqd-getRole", r -> Goods.ok("isSqd", USERS.containsKey(r.s("yhId")) && Integer.valueOf(5).equals(USERS.get(r.s("yhId")).get("yhLx"))));
        m.put("np-goodsAtt-update", r -> {
            Map<String, Object> a = Goods.ATTS.get(r.s("id"));
            if (a == null) return Goods.fail();
            if (r.p("xh") != null) a.put("xh", r.p("xh"));
            if (r.p("path") != null) a.put("path", r.p("path"));
            if (r.p("isGt") != null) a.put("isGt", r.i("isGt", 0));
            if (r.p("isSj") != null) a.put("isSj", r.i("isSj", 0));
            return Goods.ok();
        });
    }

    /** A page with the given heading and a paragraph for each of the seed's rows of that section. */
    private static String textPage(String heading, String section) {
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>" + heading + "</h3>");
        for (String[] x : Seed.rows(section)) b.append("<p>").append(Goods.html(x[0])).append("</p>");
        return b.append("</body></html>").toString();
    }

    /** The user whose login name or phone this is. */
    private static Map<String, Object> byLogin(String name) {
        for (Map<String, Object> u : USERS.values()) if (name.equals(u.get("yhDm")) || name.equals(u.get("phone"))) return u;
        return null;
    }

    private static List<Object> children(String parent) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> g : REGIONS.values()) if (g.get("parentId").equals(parent)) l.add(g);
        return l;
    }

    private static Map<String, Object> byName(String name) {
        for (Map<String, Object> g : REGIONS.values()) if (g.get("name").equals(name) && !"0".equals(g.get("parentId"))) return g;
        return null;
    }

    private static Map<String, Object> province(Map<String, Object> g) {
        while (REGIONS.containsKey(g.get("parentId"))) g = REGIONS.get(g.get("parentId"));
        return g;
    }

    /** The city (the level below the province) a region lies in, or "" when it is none of the seeded ones. */
    static String cityId(String regionId) {
        Map<String, Object> g = REGIONS.get(regionId);
        while (g != null && REGIONS.containsKey(g.get("parentId")) && !"0".equals(REGIONS.get(g.get("parentId")).get("parentId"))) g = REGIONS.get(g.get("parentId"));
        return g == null ? "" : (String) g.get("id");
    }

    /** The name of that city, as the 周边 tab names the city it shows ("" when unknown). */
    static String cityOf(String regionId) {
        return REGIONS.containsKey(cityId(regionId)) ? (String) REGIONS.get(cityId(regionId)).get("name") : "";
    }

    /** A region's name with those above it, e.g. 河北省石家庄市长安区, 北京市朝阳区 ("" when unknown). */
    private static String fullName(String id) {
        String s = "";
        for (Map<String, Object> g = REGIONS.get(id); g != null; g = REGIONS.get(g.get("parentId"))) if (!s.startsWith((String) g.get("name"))) s = g.get("name") + s;
        return s;
    }

    private static void address(Map<String, Object> a, Req r) {
        for (String f : new String[] {"shrName", "shrPhone", "shrXxdz", "shrYb", "other"}) if (r.params.containsKey(f)) a.put(f, r.s(f));
        if (r.p("districtId") != null) {
            a.put("districtId", r.p("districtId"));
            a.put("districtName", fullName(r.p("districtId")));
        }
        if (r.p("isEnable") != null) a.put("isEnable", r.i("isEnable", 0));
        if (Integer.valueOf(1).equals(a.get("isEnable"))) {
            for (Map<String, Object> o : ADDRESSES.values()) if (o != a && o.get("yhId").equals(a.get("yhId"))) o.put("isEnable", 0);
        }
    }

    /** Whether a goods or resource lies in the city the 周边 tab shows (its cityName, or the city of its region). */
    private static boolean inCity(Map<String, Object> rec, String city) {
        return Goods.inCity(rec, city) || city.equals(cityOf(Goods.str(rec.get("regionId"))));
    }

    /** Kilometres from (la, lo) to a record's la/lo, or -1 when either place is unknown (0, 0). */
    private static double km(double la, double lo, Map<String, Object> rec) {
        double la2 = Goods.dbl(rec.get("la")), lo2 = Goods.dbl(rec.get("lo"));
        if (la == 0 && lo == 0 || la2 == 0 && lo2 == 0) return -1;
        double a = Math.pow(Math.sin(Math.toRadians(la2 - la) / 2), 2)
                + Math.cos(Math.toRadians(la)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(Math.toRadians(lo2 - lo) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    // ---- weather: computed per city and date from the seeded monthly means, kinds of weather, winds and PM2.5

    private static List<Object> weather() {
        // The forecast is not fetched from any weather service. It is computed from the seed's
        // weather row for the last user's city, or else the last city asked for, or else the first
        // row. A Random seeded by city and date drives it, so the same city and day always give
        // the same four days; only the current temperature changes, following the hour.
        Map<String, Object> u = USERS.get(lastYhId);
        String city = u == null ? "" : cityOf(Goods.str(u.get("regionId")));
        if (city.isEmpty()) city = lastCity;
        String[] w = null;
        for (String[] row : Seed.rows("weather")) if (w == null || row[0].equals(city) && !w[0].equals(city)) w = row;
        List<Object> days = new ArrayList<>();
        if (w == null) return days;
        String[] means = w[1].split(","), kinds = w[3].split(","), winds = w[4].split(",");
        LocalDateTime now = LocalDateTime.now(CHINA);
        String[] names = {"今天", "明天", "后天", "大后天"};
        for (int i = 0; i < 4; i++) {
            LocalDate d = now.toLocalDate().plusDays(i);
            Random rnd = new Random((w[0] + d).hashCode());
            // the mean of the day, between the means of the months around it (each taken at mid-month)
            double pos = d.getMonthValue() - 1 + (d.getDayOfMonth() - 15.5) / d.lengthOfMonth();
            int m0 = (int) Math.floor(pos);
            double mean = Double.parseDouble(means[(m0 + 12) % 12]) * (1 - (pos - m0)) + Double.parseDouble(means[(m0 + 13) % 12]) * (pos - m0)
                    + rnd.nextGaussian() * 2;
            double half = Double.parseDouble(w[2]) / 2;
            long high = Math.round(mean + half), low = Math.round(mean - half);
            String kind = kinds[rnd.nextInt(kinds.length)];
            if (high <= 2) kind = kind.replace("雨", "雪");
            int level = 1 + rnd.nextInt(4);
            String now1 = i > 0 ? "" : Math.round(mean + half * Math.cos(2 * Math.PI * (now.getHour() - 14) / 24)) + "℃";
            days.add(Json.obj("wind", level == 1 ? "微风" : winds[rnd.nextInt(winds.length)] + level + "级", "tempertureNow", now1,
                    "dayPictureUrl", "", "location", w[0], "pmTwoPointFive", String.valueOf(Math.round(Double.parseDouble(w[5]) * (0.5 + rnd.nextDouble()))),
                    "tempertureOfDay", high + " ~ " + low + "℃", "weather", kind, "nightPictureUrl", "",
                    "date", d.getMonthValue() + "月" + d.getDayOfMonth() + "日", "dayName", names[i],
                    "nlDate", lunar(d), "week", "星期" + "一二三四五六日".charAt(d.getDayOfWeek().getValue() - 1)));
        }
        return days;
    }

    /** Chinese calendar years 2020-2049: bits 15..4 = months 1..12 have 30 days, bits 3..0 = leap month, bit 16 = it has 30. */
    private static final int[] LUNAR = {0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
        0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
        0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0};

    /** The lunar date as "农历" + month + day, e.g. 农历冬月初五 (the app shows its last four characters). */
    static String lunar(LocalDate d) {
        // Only lunar years from 2020-01-25 through the table's thirty years are covered; earlier
        // dates and dates past the last year give 农历日期不详.
        long off = ChronoUnit.DAYS.between(LocalDate.of(2020, 1, 25), d);
        for (int y = 0; off >= 0 && y < LUNAR.length; y++) {
            int leap = LUNAR[y] & 0xf;
            for (int mo = 1; mo <= 12; mo++) {
                for (int l = 0; l < (mo == leap ? 2 : 1); l++) {
                    int len = l == 0 ? ((LUNAR[y] & (0x10000 >> mo)) != 0 ? 30 : 29) : ((LUNAR[y] & 0x10000) != 0 ? 30 : 29);
                    if (off < len) {
                        String[] ms = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
                        String num = "一二三四五六七八九十";
                        int day = (int) off + 1;
                        String dn = day == 10 ? "初十" : day == 20 ? "二十" : day == 30 ? "三十"
                                : "初十廿三".charAt((day - 1) / 10) + "" + num.charAt((day - 1) % 10);
                        return "农历" + (l == 1 ? "闰" : "") + ms[mo - 1] + "月" + dn;
                    }
                    off -= len;
                }
            }
        }
        return "农历日期不详";
    }
}

package com.velvatec.niupai.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in: the paths of its area (resources and their photos, resource types and units,
 * favourites of resources, the surround resource lists). A resource record is the JSON object the app reads
 * (zyId, yhId, title, zytd, zjhj, dw, zydj, isMianyi, shzt, la/lo, cityName, attacheList...).
 */
@SuppressWarnings("unchecked")
final class Resources {
    /** The area's main records by id; each record is the JSON object the app reads. */
    static final Map<String, Map<String, Object>> RESOURCES = new LinkedHashMap<>();
    /** Resource photos by zyAttId (each also in its resource's attacheList). */
    static final Map<String, Map<String, Object>> ATTS = new LinkedHashMap<>();
    /** Favourites {id, yhId, zyId} by id. */
    static final Map<String, Map<String, Object>> FAVORITES = new LinkedHashMap<>();

    private static final String[] TEXT = {"title", "zytd", "zjhjId", "zjhjName", "typeId", "typeName", "dw", "xh"};

    private Resources() {}

    /** Whether user yhId has resource zyId among his favourites. */
    static boolean favorite(String yhId, String zyId) {
        for (Map<String, Object> f : FAVORITES.values()) if (f.get("yhId").equals(yhId) && f.get("zyId").equals(zyId)) return true;
        return false;
    }

    static void register(Map<String, StandInServer.Handler> m) {
        m.put("np-zy-add", r -> {
            Map<String, Object> z = r.p("zyId") == null ? null : RESOURCES.get(r.p("zyId"));
            if (z == null || !z.get("yhId").equals(r.s("yhId"))) {
                String id = StandInServer.newId();
                z = Json.obj("zyId", id, "yhId", r.s("yhId"), "title", "", "zytd", "", "zjhjId", "", "zjhjName", "", "typeId", "", "typeName", "",
                        "dw", "", "xh", "0", "zydj", 0, "isMianyi", 1, "shzt", "0", "shTime", "", "scbj", "0", "la", 0.0, "lo", 0.0,
                        "cityName", "", "regionId", "", "addTime", Goods.now(), "attacheList", new ArrayList<>());
                RESOURCES.put(id, z);
                Goods.locate(z);
            }
            update(z, r);
            if (Goods.dbl(r.p("la")) != 0 || Goods.dbl(r.p("lo")) != 0) z.putAll(Json.obj("la", Goods.dbl(r.p("la")), "lo", Goods.dbl(r.p("lo"))));
            return Goods.ok("npZy", z);
        });
        m.put("np-zy-update", r -> {
            Map<String, Object> z = RESOURCES.get(r.s("zyId"));
            if (z == null) return Goods.fail();
            update(z, r);
            if (r.params.containsKey("zydj")) z.put("zydj", Goods.num(r.s("zydj")));
            if (r.params.containsKey("isMianyi")) z.put("isMianyi", r.i("isMianyi", 1));
            return Goods.ok();
        });
        m.put("np-zy-getById", r -> RESOURCES.containsKey(r.s("zyId")) ? Goods.ok("npZy", RESOURCES.get(r.s("zyId"))) : Goods.fail());
        m.put("np-zyAtt-upload", r -> {
            Map<String, Object> z = RESOURCES.get(r.s("zyId"));
            byte[] bytes = r.files.get("imgFile");
            if (z == null || bytes == null) return Goods.fail();
            String id = StandInServer.newId(), file = "/np/att/" + id + ".jpg";
            synchronized (StandInServer.FILES) {
                StandInServer.FILES.put(file, bytes);
            }
            List<Object> atts = (List<Object>) z.get("attacheList");
            Map<String, Object> a = Json.obj("zyAttId", id, "zyId", z.get("zyId"), "yhId", r.s("yhId"), "attPath", file + "?zyAttId=" + id,
                    "path", "", "content", "", "time", Goods.now(), "xh", String.valueOf(atts.size() + 1), "size", String.valueOf(bytes.length),
                    "isGt", r.i("isGt", 1), "isSj", r.i("isSj", 0));
            atts.add(a);
            ATTS.put(id, a);
            return Goods.ok("zyAttId", id, "attPath", a.get("attPath"));
        });
        m.put("np-zyAtt-delete", r -> {
            Map<String, Object> a = ATTS.remove(r.s("zyAttId"));
            if (a == null) return Goods.fail();
            Map<String, Object> z = RESOURCES.get(Goods.str(a.get("zyId")));
            if (z != null) ((List<?>) z.get("attacheList")).remove(a);
            synchronized (StandInServer.FILES) {
                StandInServer.FILES.remove("/np/att/" + a.get("zyAttId") + ".jpg");
            }
            return Goods.ok();
        });
        m.put("np-dw-list", r -> {
            List<Object> l = new ArrayList<>();
            for (String[] u : Seed.rows("dw")) l.add(Json.obj("id", u[0], "xh", u[1], "name", u[2]));
            return Goods.ok("danweiList", l);
        });
        m.put("np-zy-types-list", r -> Goods.ok("zyTypes", types("0")));
        m.put("np-zy-types-getChildren", r -> Goods.ok("zyTypes", types(r.s("id"))));
        m.put("np-zy-list", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> z : RESOURCES.values()) if (!r.s("yhId").isEmpty() && r.s("yhId").equals(z.get("yhId"))) l.add(0, z);
            return Goods.page(l, r, r.i("pageSize", 10));
        });
        m.put("np-zy-delete", r -> RESOURCES.remove(r.s("zyId")) == null ? Goods.fail() : Goods.ok());
        m.put("np-zy-put-on", r -> shzt(r, "3"));
        m.put("np-zy-put-off", r -> shzt(r, "4"));
        m.put("np-zy-detail", r -> {
            Map<String, Object> z = RESOURCES.get(r.s("id"));
            if (z == null) return "<html><body><p>资源不存在</p></body></html>";
            StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>").append(Goods.html(z.get("title")))
                    .append("</h3><p>").append(Goods.html(z.get("zjhjName"))).append("</p><p>").append(Goods.html(z.get("zytd"))).append("</p><p>")
                    .append(Integer.valueOf(1).equals(z.get("isMianyi")) ? "面议" : "￥" + z.get("zydj") + "/" + Goods.html(z.get("dw"))).append("</p>");
            for (Object a : (List<?>) z.get("attacheList")) b.append("<img width=\"100%\" src=\"").append(Goods.html(((Map<?, ?>) a).get("attPath"))).append("\">");
            return b.append("</body></html>").toString();
        });

        // favourites
        m.put("np-favorite-list", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> f : FAVORITES.values()) {
                if (!r.s("yhId").equals(f.get("yhId"))) continue;
                Map<String, Object> c = new LinkedHashMap<>(f);
                c.put("npZy", RESOURCES.get(Goods.str(f.get("zyId"))));
                l.add(0, c);
            }
            int size = r.i("pageSize", 10), cur = Math.max(1, r.i("currentPage", 1));
            return Goods.ok("favorites", new ArrayList<>(l.subList(Math.min(l.size(), (cur - 1) * size), Math.min(l.size(), cur * size))));
        });
        m.put("np-favorite-add", r -> {
            if (r.p("yhId") == null || !RESOURCES.containsKey(r.s("zyId"))) return Goods.fail();
            if (!favorite(r.s("yhId"), r.s("zyId"))) {
                String id = StandInServer.newId();
                FAVORITES.put(id, Json.obj("id", id, "yhId", r.s("yhId"), "zyId", r.s("zyId")));
            }
            return Goods.ok();
        });
        m.put("np-favorite-delete", r -> FAVORITES.remove(r.s("id")) == null ? Goods.fail() : Goods.ok());
        m.put("np-favorite-delete_byZyId", r -> {
            FAVORITES.values().removeIf(f -> f.get("yhId").equals(r.s("yhId")) && f.get("zyId").equals(r.s("zyId")));
            return Goods.ok();
        });

        // surround: listed resources of a city
        m.put("np-zy-zb-news", r -> Goods.page(listed(r.p("cityName"), null, r.s("yhId")), r, 10));
        m.put("np-zy-zb-search", r -> Goods.page(listed(r.p("cityName"), r.p("key"), ""), r, 10));
    }

    /** Partial update: only the fields sent; a new category brings its name when the name isn't sent. */
    private static void update(Map<String, Object> z, Req r) {
        for (String f : TEXT) if (r.params.containsKey(f)) z.put(f, r.s(f));
        Map<String, Object> zjhj = Goods.ZJHJ.get(r.s("zjhjId"));
        if (r.p("zjhjName") == null && zjhj != null) z.put("zjhjName", zjhj.get("name"));
    }

    private static List<Object> shzt(Req r, String state) {
        Map<String, Object> z = RESOURCES.get(r.s("zyId"));
        if (z == null) return Goods.fail();
        z.put("shzt", state);
        Goods.locate(z);
        z.put("shTime", Goods.now());
        return Goods.ok();
    }

    private static List<Object> types(String parent) {
        List<Object> l = new ArrayList<>();
        for (String[] t : Seed.rows("zytype")) {
            if (!t[1].equals(parent)) continue;
            boolean children = false;
            for (String[] c : Seed.rows("zytype")) children |= c[1].equals(t[0]);
            l.add(Json.obj("id", t[0], "parentId", t[1], "haschildren", children ? "1" : "0", "xh", t[2], "name", t[3]));
        }
        return l;
    }

    /** Listed resources (shzt 3) of a city matching key, newest first, with the viewer's favourite flag. */
    private static List<Map<String, Object>> listed(String city, String key, String yhId) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> z : RESOURCES.values()) {
            if (!"3".equals(z.get("shzt")) || !Goods.inCity(z, city)) continue;
            if (key != null && !Goods.str(z.get("title")).contains(key) && !Goods.str(z.get("zytd")).contains(key)) continue;
            Map<String, Object> c = new LinkedHashMap<>(z);
            c.put("favorite", favorite(yhId, Goods.str(z.get("zyId"))));
            l.add(0, c);
        }
        return l;
    }
}

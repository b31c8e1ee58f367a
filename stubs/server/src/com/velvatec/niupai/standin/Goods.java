/*
 * Registers the goods handlers and keeps every record in static in-memory maps, so nothing
 * outlives the process. These cover the seller's list, the product form, pictures, delivery
 * settings, link types, resource and order links, task rules, previews, and the nearby and restock
 * lists. Pictures are held as byte arrays in the shared file map and served from there.
 */
package com.velvatec.niupai.standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in: the paths of its area (goods (products), their pictures, delivery settings,
 * links to resources and orders with their link types (zjhj) and task rules, shops as the surround and restock
 * lists show them). A goods record is the JSON object the app reads; its shop is its owner (shopId = yhId).
 */
@SuppressWarnings("unchecked")
final class Goods {
    /** The area's main records by id; each record is the JSON object the app reads. */
    static final Map<String, Map<String, Object>> GOODS = new LinkedHashMap<>();
    /** Goods pictures by id (each also in its goods' attacheFiles). */
    static final Map<String, Map<String, Object>> ATTS = new LinkedHashMap<>();
    /** Link types / service categories {id, xh, name, yhId}: seeded ones (yhId "") and users' own. */
    static final Map<String, Map<String, Object>> ZJHJ = new LinkedHashMap<>();
    /** Resources linked to goods {id, goodsId, zyId, zjhjId ("" from the old wizard), yhId}. */
    static final Map<String, Map<String, Object>> ZY_LINKS = new LinkedHashMap<>();
    /** Orders linked to goods {id, goodsId, orderId, zjhjId, yhId}. */
    static final Map<String, Map<String, Object>> ORDER_LINKS = new LinkedHashMap<>();
    /** Task rules {id, goodsId, zyId, zjhjId, refId, state, perTime, content, title, startTime, endTime, yhId, ownYhId}. */
    static final Map<String, Map<String, Object>> RULES = new LinkedHashMap<>();

    private static final String[] TEXT = {"title", "discription", "dw", "jldw", "gg", "gybz", "startTime", "endTime", "typeId", "typeName"};
    private static final String[] NUM = {"jg", "cl", "discut", "sortXh"};

    private Goods() {}

    static void register(Map<String, StandInServer.Handler> m) {
        for (String[] z : Seed.rows("zjhj")) ZJHJ.put(z[0], Json.obj("id", z[0], "xh", z[1], "name", z[2], "yhId", ""));

        // A. the seller's own list
        m.put("np-person-goods-list", r -> {
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> g : GOODS.values()) if (!r.s("yhId").isEmpty() && r.s("yhId").equals(g.get("yhId"))) mine.add(g);
            mine.sort(Comparator.comparingDouble(g -> -dbl(g.get("sortXh"))));
            return page(mine, r, 10);
        });
        m.put("np-person-goods-new-copy", r -> {
            Map<String, Object> g = GOODS.get(r.s("id"));
            if (g == null) return fail();
            Map<String, Object> c = new LinkedHashMap<>(g);
            String id = StandInServer.newId();
            c.putAll(Json.obj("id", id, "state", 0, "sortXh", top(), "addTime", now(), "attacheFiles", new ArrayList<>()));
            GOODS.put(id, c);
            for (Object a : (List<?>) g.get("attacheFiles")) {
                Map<?, ?> att = (Map<?, ?>) a;
                byte[] bytes;
                synchronized (StandInServer.FILES) {
                    bytes = StandInServer.FILES.get(file(str(att.get("id"))));
                }
                addAtt(c, bytes, str(att.get("yhId")), str(att.get("xh")), (Integer) att.get("isGt"), (Integer) att.get("isSj"));
            }
            if (g.get("goodsDelivery") != null) {
                Map<String, Object> d = new LinkedHashMap<>((Map<String, Object>) g.get("goodsDelivery"));
                d.putAll(Json.obj("id", StandInServer.newId(), "goodsId", id));
                c.put("goodsDelivery", d);
            }
            return ok("goodsId", id);
        });
        m.put("np-person-goods-delete", r -> {
            return GOODS.remove(r.s("id")) == null ? fail() : ok();
        });
        m.put("np-person-goods-state", r -> {
            Map<String, Object> g = GOODS.get(r.s("id"));
            if (g == null) return List.of(Json.obj("result", "-4", "msg", "商品不存在"));
            int state = r.i("state", 0);
            if (state == 2 && g.get("goodsDelivery") == null) return List.of(Json.obj("result", "-2", "msg", "请先设置配送方式"));
            if (state == 2 && ((List<?>) g.get("attacheFiles")).isEmpty()) return List.of(Json.obj("result", "-3", "msg", "请先添加产品图片"));
            g.put("state", state);
            locate(g);
            return List.of(Json.obj("result", "1", "msg", state == 2 ? "上架成功" : "下架成功"));
        });

        // B. the one-page form
        m.put("np-person-goods-new-getId", r -> ok("goodsId", create(StandInServer.newId(), null).get("id")));
        m.put("np-person-goods-new-add", r -> {
            Map<String, Object> g = r.p("id") == null ? null : GOODS.get(r.p("id"));
            if (g == null) g = create(r.p("id") == null ? StandInServer.newId() : r.p("id"), null);
            own(g, r.p("yhId"));
            update(g, r);
            return ok("msg", "ok", "goodsId", g.get("id"));
        });
        m.put("np-person-goods-new-update", r -> {
            Map<String, Object> g = GOODS.get(r.s("id"));
            if (g == null) return fail();
            own(g, r.p("yhId"));
            update(g, r);
            return ok("msg", "ok", "goodsId", g.get("id"));
        });
        m.put("np-person-goods-update", m.get("np-person-goods-new-update"));
        m.put("np-goods-new-getById", r -> {
            Map<String, Object> g = GOODS.get(r.s("goodsId"));
            if (g == null) return fail();
            Map<String, Object> c = new LinkedHashMap<>(g);
            List<Object> sj = new ArrayList<>(), zjhjs = new ArrayList<>();
            for (Object a : (List<?>) g.get("attacheFiles")) {
                if (!Integer.valueOf(1).equals(((Map<?, ?>) a).get("isGt")) && Integer.valueOf(1).equals(((Map<?, ?>) a).get("isSj"))) sj.add(a);
            }
            for (String z : linkTypes(str(g.get("id")))) zjhjs.add(Json.obj("id", z, "name", str(ZJHJ.get(z).get("name"))));
            c.put("attacheFilesSj", sj);
            c.put("zjhjs", zjhjs);
            return ok("msg", "ok", "goods", c);
        });
        m.put("np-goodsGt-getByGoodsId", r -> {
            Map<String, Object> g = GOODS.get(r.s("goodsId"));
            if (g == null) return fail();
            List<Map<String, Object>> gt = new ArrayList<>();
            for (Object a : (List<?>) g.get("attacheFiles")) if (Integer.valueOf(1).equals(((Map<?, ?>) a).get("isGt"))) gt.add((Map<String, Object>) a);
            gt.sort(Comparator.comparingDouble(a -> dbl(a.get("xh"))));
            return ok("goodsAttacheFiles", gt);
        });
        m.put("np-goodsAtt-upload", r -> {
            Map<String, Object> g = GOODS.get(r.s("goodsId"));
            byte[] bytes = r.files.get("imgFile");
            if (g == null || bytes == null) return fail();
            Map<String, Object> a = addAtt(g, bytes, r.s("yhId"), r.s("xh"), r.i("isGt", 0), r.i("isSj", 0));
            return ok("msg", "ok", "id", a.get("id"), "attPath", a.get("attPath"));
        });
        m.put("np-goodsAtt-downloadPhoto", r -> {
            synchronized (StandInServer.FILES) {
                byte[] b = StandInServer.FILES.get(file(r.s("goodsAttId")));
                return b == null ? fail() : b;
            }
        });
        m.put("np-goodsAtt-delete", r -> {
            Map<String, Object> a = ATTS.remove(r.s("id"));
            if (a == null) return fail();
            Map<String, Object> g = GOODS.get(str(a.get("goodsId")));
            if (g != null) ((List<?>) g.get("attacheFiles")).remove(a);
            synchronized (StandInServer.FILES) {
                StandInServer.FILES.remove(file(str(a.get("id"))));
            }
            return ok();
        });
        m.put("np-jl-list", r -> ok("danweiList", units("jl")));
        m.put("np-gg-list", r -> ok("danweiList", units("gg")));
        m.put("np-goodsDelivery-get", r -> {
            Map<String, Object> g = GOODS.get(r.s("goodsId"));
            return Json.obj("result", "1", "goodsDelivery", g == null ? null : g.get("goodsDelivery"));
        });
        m.put("np-goodsDelivery-add", r -> {
            Map<String, Object> g = GOODS.get(r.s("goodsId"));
            if (g == null) return fail();
            Map<String, Object> d = (Map<String, Object>) g.get("goodsDelivery");
            if (d == null) d = Json.obj("id", StandInServer.newId(), "goodsId", g.get("id"), "psfw", "", "tsyf", 0);
            int self = r.i("isSelf", 0), send = r.i("isSend", 0), tc = r.i("isTcDelivery", 0), qg = r.i("isqgDelivery", 0);
            d.putAll(Json.obj("isSelf", self, "isSend", send, "isTcDelivery", tc, "isqgDelivery", qg,
                    "addressSelf", self == 1 ? r.s("addressSelf") : "", "pssm", send == 1 ? r.s("pssm") : "",
                    "tcyf", tc == 1 ? num(r.s("tcyf")) : 0, "qgyf", qg == 1 ? num(r.s("qgyf")) : 0));
            g.put("goodsDelivery", d);
            g.put("addressSelf", d.get("addressSelf"));
            return ok("msg", "ok");
        });
        m.put("np-goodsDelivery-update", m.get("np-goodsDelivery-add"));

        // C. link types, links, task rules
        m.put("np-zjhj-list", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> z : ZJHJ.values()) if ("".equals(z.get("yhId")) || r.s("yhId").equals(z.get("yhId"))) l.add(z);
            return ok("zjhjList", l);
        });
        m.put("np-zjhj-add", r -> {
            if (r.p("name") == null) return fail();
            String id = StandInServer.newId();
            ZJHJ.put(id, Json.obj("id", id, "xh", String.valueOf(ZJHJ.size() + 1), "name", r.s("name"), "yhId", r.s("yhId")));
            return ok("id", id);
        });
        m.put("np-goods-zjhj-person-list", r -> {
            String gid = r.s("goodsId");
            List<Object> groups = new ArrayList<>();
            for (String z : linkTypes(gid)) {
                List<Object> or = new ArrayList<>(), zy = new ArrayList<>();
                for (Map<String, Object> l : ORDER_LINKS.values()) {
                    Map<String, Object> o = Orders.ORDERS.get(str(l.get("orderId")));
                    if (gid.equals(l.get("goodsId")) && z.equals(l.get("zjhjId")) && o != null) or.add(Json.obj("id", l.get("id"), "personOrder", o));
                }
                for (Map<String, Object> l : ZY_LINKS.values()) {
                    Map<String, Object> zr = Resources.RESOURCES.get(str(l.get("zyId")));
                    if (gid.equals(l.get("goodsId")) && z.equals(l.get("zjhjId")) && zr != null) zy.add(Json.obj("zyId", l.get("zyId"), "title", zr.get("title")));
                }
                Map<String, Object> t = ZJHJ.get(z);
                groups.add(Json.obj("id", z, "name", t.get("name"), "xh", t.get("xh"), "orList", or, "zyList", zy));
            }
            return ok("zjhjs", groups);
        });
        m.put("np-taskRule-get", r -> {
            String gid = r.s("goodsId"), zyId = r.s("zyId");
            Map<String, Object> cur = null;
            List<Object> select = new ArrayList<>();
            for (Map<String, Object> t : RULES.values()) {
                if (!zyId.equals(t.get("zyId")) || "".equals(t.get("goodsId"))) continue;
                if (gid.equals(t.get("goodsId"))) cur = t;
                Map<String, Object> s = new LinkedHashMap<>(t);
                s.put("startTime", date(str(t.get("startTime"))));
                s.put("endTime", date(str(t.get("endTime"))));
                select.add(s);
            }
            Map<String, Object> rule = new LinkedHashMap<>(cur != null ? cur : Json.obj("id", "", "goodsId", gid, "zyId", zyId,
                    "zjhjId", "", "refId", "", "state", 0, "perTime", 0, "content", "", "title", "", "yhId", r.s("yhId"), "ownYhId", owner(zyId, r.s("yhId"))));
            rule.put("selectList", select);
            return Json.obj("result", "1", "taskRule", rule);
        });
        m.put("np-taskRule-add", r -> {
            Map<String, Object> t = r.p("id") == null ? null : RULES.get(r.p("id"));
            if (t == null) {
                t = Json.obj("id", StandInServer.newId(), "goodsId", r.s("goodsId"), "zyId", r.s("zyId"), "zjhjId", r.s("zjhjId"),
                        "refId", r.s("refId"), "state", 0, "yhId", r.s("yhId"), "ownYhId", owner(r.s("zyId"), r.s("yhId")));
                RULES.put((String) t.get("id"), t);
            }
            t.putAll(Json.obj("perTime", r.i("perTime", 7), "content", r.s("content"), "title", r.s("title"),
                    "startTime", r.s("startTime"), "endTime", r.s("endTime")));
            return ok("id", t.get("id"));
        });
        m.put("np-taskRule-delete", r -> {
            RULES.values().removeIf(t -> r.s("goodsId").equals(t.get("goodsId")) && r.s("zyId").equals(t.get("zyId"))
                    && (r.p("zjhjId") == null || r.s("zjhjId").equals(t.get("zjhjId"))));
            return ok();
        });
        m.put("np-person-goods-add", r -> {
            Map<String, Object> g = r.p("id") == null ? null : GOODS.get(r.p("id"));
            if (g == null) {
                g = create(StandInServer.newId(), r.p("yhId"));
                if (dbl(r.p("la")) != 0 || dbl(r.p("lo")) != 0) g.putAll(Json.obj("la", dbl(r.p("la")), "lo", dbl(r.p("lo"))));
            }
            return ok("goods", g);
        });
        m.put("np-goodsZy-add", r -> link(r.s("goodsId"), r.s("zyId"), "", r.s("yhId")));
        m.put("np-goods-zjhj-zy-add", r -> {
            Map<String, Object> g = GOODS.get(r.s("goodsId"));
            return g == null ? fail() : link(r.s("goodsId"), r.s("zyId"), r.s("zjhjId"), str(g.get("yhId")));
        });
        m.put("np-goodsZy-get", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> z : ZY_LINKS.values()) {
                if (!r.s("goodsId").equals(z.get("goodsId"))) continue;
                Map<String, Object> zr = Resources.RESOURCES.get(str(z.get("zyId")));
                Map<String, Object> c = new LinkedHashMap<>(z);
                c.put("npZy", Json.obj("title", zr == null ? "" : zr.get("title"), "zjhjName", zr == null ? "" : zr.get("zjhjName"),
                        "typeName", zr == null ? "" : zr.get("typeName")));
                l.add(c);
            }
            return Json.obj("result", "1", "goodsZyList", l);
        });
        m.put("np-goodsZy-delete", r -> ZY_LINKS.remove(r.s("id")) == null ? fail() : ok());
        m.put("np-goods-zjhj-zy-delete", r -> {
            ZY_LINKS.values().removeIf(z -> r.s("goodsId").equals(z.get("goodsId")) && r.s("zyId").equals(z.get("zyId")) && r.s("zjhjId").equals(z.get("zjhjId")));
            return ok();
        });
        m.put("np-goodsOrder-add", r -> {
            String orderId = r.s("orderId");
            Map<String, Object> g = GOODS.get(r.s("goodsId"));
            if (g == null || orderId.isEmpty()) return fail();
            String id = StandInServer.newId();
            ORDER_LINKS.put(id, Json.obj("id", id, "goodsId", g.get("id"), "orderId", orderId, "zjhjId", r.s("zjhjId"), "yhId", r.s("yhId")));
            return ok("id", id);
        });
        m.put("np-goodsOrder-get", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> o : ORDER_LINKS.values()) {
                if (!r.s("goodsId").equals(o.get("goodsId"))) continue;
                Map<String, Object> order = Orders.ORDERS.get(str(o.get("orderId")));
                Object shop = order == null ? null : order.get("shop");
                String title = (shop instanceof Map ? str(((Map<?, ?>) shop).get("title")) : "") + "订单 " + o.get("orderId");
                l.add(Json.obj("id", o.get("id"), "goods", Json.obj("title", title)));
            }
            return Json.obj("result", "1", "goodsOrderList", l);
        });
        m.put("np-goodsOrder-delete", r -> ORDER_LINKS.remove(r.s("id")) == null ? fail() : ok());

        // D. preview and page
        m.put("np-goods-getById", r -> {
            Map<String, Object> g = GOODS.get(r.s("goodsId"));
            if (g == null) return fail();
            Map<String, Object> c = new LinkedHashMap<>(g);
            c.put("tXtYh", seller(str(g.get("yhId"))));
            return ok("msg", "请求成功！", "goods", c);
        });
        m.put("np-goods-detail", r -> {
            Map<String, Object> g = GOODS.get(r.s("id"));
            if (g == null) return "<html><body><p>商品不存在</p></body></html>";
            StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>").append(html(g.get("title")))
                    .append("</h3><p>").append(html(g.get("discription"))).append("</p><p>￥").append(g.get("jg")).append('/').append(html(g.get("dw")))
                    .append("</p><p>").append(html(g.get("gybz"))).append(html(g.get("gg"))).append("，供应期 ").append(html(g.get("startTime")))
                    .append(" ~ ").append(html(g.get("endTime"))).append("</p>");
            for (Object a : (List<?>) g.get("attacheFiles")) b.append("<img width=\"100%\" src=\"").append(html(((Map<?, ?>) a).get("attPath"))).append("\">");
            Map<String, Object> u = Core.USERS.get(str(g.get("yhId")));
            if (u != null) b.append("<p><a href=\"http://market.example/np/restf/np-map-navigation?la=").append(dbl(u.get("la")))
                    .append("&lo=").append(dbl(u.get("lo"))).append("\">导航到卖家</a></p>");
            return b.append("</body></html>").toString();
        });
        m.put("np-shop-get", r -> {
            Map<String, Object> u = Core.USERS.get(r.s("yhId"));
            if (u == null) return "<html><body><p>店铺不存在</p></body></html>";
            StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>").append(html(shopTitle(u)))
                    .append("</h3><p>").append(html(u.get("regionName"))).append(' ').append(html(u.get("phone"))).append("</p>");
            for (Map<String, Object> g : onSale(null, null)) {
                if (r.s("yhId").equals(g.get("yhId"))) b.append("<p><a href=\"/np/person/web/np-goods-detail?id=").append(g.get("id")).append("\">")
                        .append(html(g.get("title"))).append("</a> ￥").append(g.get("jg")).append('/').append(html(g.get("dw"))).append("</p>");
            }
            return b.append("</body></html>").toString();
        });

        // E. restock from other shops
        m.put("np-sqd-getShops", r -> {
            Map<String, Map<String, Object>> shops = new LinkedHashMap<>();
            double la = dbl(r.p("la")), lo = dbl(r.p("lo"));
            for (Map<String, Object> g : GOODS.values()) {
                String owner = str(g.get("yhId"));
                Map<String, Object> u = Core.USERS.get(owner);
                if (u == null || owner.equals(r.s("yhId")) || !Integer.valueOf(2).equals(g.get("state")) || shops.containsKey(owner)) continue;
                // Distance is great-circle, from an Earth diameter of 12742 km. A caller without a
                // position (0, 0) gets 0 for every shop, which shows as an empty distance and
                // keeps the shops in the order they were found.
                double km = la == 0 && lo == 0 ? 0 : km(la, lo, dbl(u.get("la")), dbl(u.get("lo")));
                shops.put(owner, Json.obj("id", owner, "title", shopTitle(u), "distance", km == 0 ? "" : String.format("%.1fkm", km), "yhId", owner, "km", km));
            }
            List<Map<String, Object>> l = new ArrayList<>(shops.values());
            l.sort(Comparator.comparingDouble(s -> (Double) s.get("km")));
            return page(l, r, 10);
        });
        m.put("np-sqd-shop-goods", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> g : GOODS.values()) {
                if (!r.s("id").equals(g.get("yhId")) || !Integer.valueOf(2).equals(g.get("state")) || ((List<?>) g.get("attacheFiles")).isEmpty()) continue;
                Map<String, Object> c = new LinkedHashMap<>(g);
                if (c.get("goodsDelivery") == null) c.put("goodsDelivery", Json.obj("isSend", 0, "isSelf", 0, "isTcDelivery", 0, "isqgDelivery", 0));
                double d = dbl(g.get("discut"));
                c.put("discut", Integer.valueOf(1).equals(g.get("isGh")) && d > 0 ? d : 1.0);
                l.add(c);
            }
            return ok("goodsList", l);
        });

        // surround (nearby) goods lists and search, shop search
        for (String name : new String[] {"np-goods-hots", "np-goods-news", "np-goods-special", "np-goods-fresh"}) {
            m.put(name, r -> {
                List<Map<String, Object>> l = onSale(r.p("cityName"), null);
                if (name.equals("np-goods-special")) l.sort(Comparator.comparingDouble(g -> dbl(g.get("jg")) * eff(g)));
                return page(l, r, 10);
            });
        }
        m.put("np-goods-search", r -> {
            List<Map<String, Object>> l = onSale(r.p("cityName"), r.p("key"));
            boolean asc = "asc".equals(r.p("orderString"));
            if ("1".equals(r.p("flag")) && asc) Collections.reverse(l);
            if ("2".equals(r.p("flag"))) l.sort(Comparator.comparingDouble(g -> (asc ? 1 : -1) * dbl(g.get("jg")) * eff(g)));
            return page(l, r, 10);
        });
        m.put("np-shop-search", r -> {
            LinkedHashSet<String> owners = new LinkedHashSet<>();
            for (Map<String, Object> u : Core.USERS.values()) if (!str(u.get("shopName")).isEmpty()) owners.add(str(u.get("yhId")));
            for (Map<String, Object> g : GOODS.values()) if (Core.USERS.containsKey(str(g.get("yhId")))) owners.add(str(g.get("yhId")));
            List<Map<String, Object>> l = new ArrayList<>();
            for (String o : owners) {
                Map<String, Object> u = Core.USERS.get(o);
                if (r.p("key") != null && !shopTitle(u).contains(r.p("key"))) continue;
                l.add(Json.obj("title", shopTitle(u), "regionName", str(u.get("regionName")), "tags", new ArrayList<>(), "tXtYh", seller(o)));
            }
            return page(l, r, 10);
        });
    }

    // ---- records

    static Map<String, Object> create(String id, String yhId) {
        Map<String, Object> g = Json.obj("id", id, "yhId", "", "shopId", "", "title", "", "discription", "", "jg", 0, "dw", "", "jldw", "",
                "cl", 0, "gg", "", "gybz", "", "startTime", "", "endTime", "", "typeId", "", "typeName", "", "cityName", "", "regionId", "",
                "la", 0.0, "lo", 0.0, "state", 0, "scBj", 0, "addressSelf", "", "isGh", 0, "discut", 0.0, "isDiscut", 0, "sortXh", top(),
                "addTime", now(), "attacheFiles", new ArrayList<>(), "goodsDelivery", null);
        GOODS.put(id, g);
        own(g, yhId);
        return g;
    }

    /** Gives a goods that has no owner yet (a reserved id) its owner and his place. */
    private static void own(Map<String, Object> g, String yhId) {
        if (yhId == null || !"".equals(g.get("yhId"))) return;
        g.put("yhId", yhId);
        g.put("shopId", yhId);
        locate(g);
    }

    /** A goods or resource lies where its owner is (his position and region, as Core keeps them). */
    static void locate(Map<String, Object> g) {
        Map<String, Object> u = Core.USERS.get(str(g.get("yhId")));
        if (u == null) return;
        if (dbl(u.get("la")) != 0 || dbl(u.get("lo")) != 0) g.putAll(Json.obj("la", dbl(u.get("la")), "lo", dbl(u.get("lo"))));
        String city = Core.cityOf(str(u.get("regionId")));
        if (!str(u.get("regionName")).isEmpty()) g.putAll(Json.obj("cityName", city.isEmpty() ? str(u.get("regionName")) : city, "regionId", str(u.get("regionId"))));
    }

    /** Partial update: only the fields sent (an empty one still overwrites). */
    private static void update(Map<String, Object> g, Req r) {
        for (String f : TEXT) if (r.params.containsKey(f)) g.put(f, r.s(f));
        for (String f : NUM) if (r.params.containsKey(f)) g.put(f, num(r.s(f)));
        if (r.params.containsKey("isGh")) {
            g.put("isGh", r.i("isGh", 0));
            g.put("isDiscut", r.i("isGh", 0));
        }
        locate(g);
    }

    private static double top() {
        double max = 0;
        for (Map<String, Object> g : GOODS.values()) max = Math.max(max, dbl(g.get("sortXh")));
        return max + 1000;
    }

    /** The stored picture's file path; it is served from there (attPath = that path plus a query). */
    private static String file(String attId) {
        return "/np/att/" + attId + ".jpg";
    }

    private static Map<String, Object> addAtt(Map<String, Object> g, byte[] bytes, String yhId, String xh, int isGt, int isSj) {
        String id = StandInServer.newId();
        synchronized (StandInServer.FILES) {
            // The bytes are stored unchanged in memory under the picture's file path; when a
            // copied goods' source picture is gone, an empty picture is stored instead.
            StandInServer.FILES.put(file(id), bytes == null ? new byte[0] : bytes);
        }
        Map<String, Object> a = Json.obj("id", id, "goodsId", g.get("id"), "yhId", yhId, "xh", xh, "isGt", isGt, "isSj", isSj,
                "attPath", file(id) + "?goodsAttId=" + id, "path", "", "content", "", "time", now());
        ATTS.put(id, a);
        ((List<Object>) g.get("attacheFiles")).add(a);
        return a;
    }

    private static List<Object> units(String section) {
        List<Object> l = new ArrayList<>();
        for (String[] u : Seed.rows(section)) l.add(Json.obj("id", u[0], "name", u[1]));
        return l;
    }

    /** The link types that have a resource or an order linked to this goods. */
    private static LinkedHashSet<String> linkTypes(String goodsId) {
        LinkedHashSet<String> s = new LinkedHashSet<>();
        for (Map<String, Object> l : ZY_LINKS.values()) if (goodsId.equals(l.get("goodsId")) && ZJHJ.containsKey(str(l.get("zjhjId")))) s.add(str(l.get("zjhjId")));
        for (Map<String, Object> l : ORDER_LINKS.values()) if (goodsId.equals(l.get("goodsId")) && ZJHJ.containsKey(str(l.get("zjhjId")))) s.add(str(l.get("zjhjId")));
        return s;
    }

    private static List<Object> link(String goodsId, String zyId, String zjhjId, String yhId) {
        for (Map<String, Object> l : ZY_LINKS.values()) {
            if (goodsId.equals(l.get("goodsId")) && zyId.equals(l.get("zyId")) && zjhjId.equals(l.get("zjhjId"))) return ok("id", l.get("id"));
        }
        String id = StandInServer.newId();
        ZY_LINKS.put(id, Json.obj("id", id, "goodsId", goodsId, "zyId", zyId, "zjhjId", zjhjId, "yhId", yhId));
        return ok("id", id);
    }

    private static String owner(String zyId, String def) {
        Map<String, Object> z = Resources.RESOURCES.get(zyId);
        return z == null ? def : str(z.get("yhId"));
    }

    /** A date sent as yyyy-M-d as the task list reads it: year since 1900, month as is, day. */
    private static Map<String, Object> date(String s) {
        // When fewer than three numbers are found, the result is year 100, month 1, day 1, which
        // the task list reads as 2000-1-1.
        String[] p = s.replaceAll("[^0-9]+", " ").trim().split(" ");
        if (p.length < 3) return Json.obj("year", "100", "month", "1", "date", "1");
        return Json.obj("year", String.valueOf(Integer.parseInt(p[0]) - 1900), "month", String.valueOf(Integer.parseInt(p[1])),
                "date", String.valueOf(Integer.parseInt(p[2])));
    }

    /** Goods on shelf in a city (all when none is given), matching key, newest first, each with its seller. */
    private static List<Map<String, Object>> onSale(String city, String key) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> g : GOODS.values()) {
            Map<String, Object> seller = seller(str(g.get("yhId")));
            if (!Integer.valueOf(2).equals(g.get("state")) || seller == null || !inCity(g, city)) continue;
            if (key != null && !str(g.get("title")).contains(key) && !str(g.get("discription")).contains(key)) continue;
            Map<String, Object> c = new LinkedHashMap<>(g);
            c.put("tXtYh", seller);
            l.add(0, c);
        }
        return l;
    }

    private static double eff(Map<String, Object> g) {
        double d = dbl(g.get("discut"));
        return Integer.valueOf(1).equals(g.get("isGh")) && d > 0 ? d : 1;
    }

    private static String shopTitle(Map<String, Object> u) {
        return !str(u.get("shopName")).isEmpty() ? str(u.get("shopName")) : !str(u.get("yhMc")).isEmpty() ? str(u.get("yhMc")) : str(u.get("yhDm"));
    }

    private static double km(double la1, double lo1, double la2, double lo2) {
        double a = Math.pow(Math.sin(Math.toRadians(la2 - la1) / 2), 2)
                + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    // ---- helpers shared with Resources

    /** The seller as goods and resource rows carry him (tXtYh), or null when he is unknown. */
    static Map<String, Object> seller(String yhId) {
        Map<String, Object> u = Core.USERS.get(yhId);
        if (u == null) return null;
        String photo = str(u.get("photoPath"));
        return Json.obj("yhId", yhId, "yhDm", str(u.get("yhDm")), "phone", str(u.get("phone")), "la", dbl(u.get("la")), "lo", dbl(u.get("lo")),
                "photoPath", photo.isEmpty() ? "/np/restf/np-user-getPhoto?yhId=" + yhId : photo);
    }

    static boolean inCity(Map<String, Object> rec, String city) {
        return city == null || str(rec.get("cityName")).isEmpty() || city.equals(rec.get("cityName"));
    }

    /** One page of a list as the app's lists read it ("page" with every paging key). */
    static List<Object> page(List<? extends Map<String, Object>> all, Req r, int size) {
        // For 23 rows and size 10, pages is 3 and page 3 holds rows 20 to 22. A page number past
        // the last gives an empty results list with end true.
        int cur = Math.max(1, r.i("currentPage", 1)), pages = (all.size() + size - 1) / size;
        List<Object> res = new ArrayList<>(all.subList(Math.min(all.size(), (cur - 1) * size), Math.min(all.size(), cur * size)));
        return ok("page", Json.obj("currentPage", cur, "pageSize", size, "totalRows", all.size(), "totalPages", pages,
                "nextPage", cur < pages, "end", cur >= pages, "results", res));
    }

    static List<Object> ok(Object... kv) {
        Map<String, Object> o = Json.obj("result", "1");
        o.putAll(Json.obj(kv));
        return List.of(o);
    }

    static List<Object> fail() {
        return List.of(Json.obj("result", "0", "msg", "not found"));
    }

    /** A number as sent (2, 35.5, 1.7E7); 0 when empty or not a number. */
    static Number num(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            // Whole values below 1e15 come back as long, so "35" is kept as 35 and "35.5" as 35.5;
            // an empty, null or unparsable string gives 0 instead of an error.
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Number) (long) d : (Number) d;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double dbl(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : o == null ? 0 : num(o.toString()).doubleValue();
    }

    static String str(Object o) {
        return o == null ? "" : o.toString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String html(Object o) {
        return str(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

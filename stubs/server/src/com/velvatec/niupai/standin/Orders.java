package com.velvatec.niupai.standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Part of the backend stand-in: the paths of its area (carts, orders and their payment, sales orders,
 * resource-use orders, tasks and their records, shop settings and photos, receiving accounts, income and
 * withdrawals). A shop is its owner: shop id = the owner's yhId. An order record is the JSON object the
 * lists read; the current and the older order screens read the same records (status = state).
 */
@SuppressWarnings("unchecked")
final class Orders {
    /** Orders by id: {id, yhId (buyer), shopId, shop, status, totalPrice, yf, typeId, tradeStatus, personOrderGoodsList...}. */
    static final Map<String, Map<String, Object>> ORDERS = new LinkedHashMap<>();
    /** Cart lines {id, yhId, shopId, goodsId, num}. */
    static final Map<String, Map<String, Object>> CART = new LinkedHashMap<>();
    /** Shop settings by owner yhId {id, title, content, ztdz}. */
    static final Map<String, Map<String, Object>> SHOPS = new LinkedHashMap<>();
    /** Shop photos {id, shopId, yhId, attPath, path}. */
    static final Map<String, Map<String, Object>> SHOP_ATTS = new LinkedHashMap<>();
    /** Receiving accounts {id, yhId, accountTypeId, accountNo, accountName, bankId, bank, isSelected}. */
    static final Map<String, Map<String, Object>> ACCOUNTS = new LinkedHashMap<>();
    /** Withdrawal requests {id, yhId, money, state, accountTypeId, bankId, accountNo, accountName, totalMoney, time}. */
    static final Map<String, Map<String, Object>> WITHDRAWALS = new LinkedHashMap<>();
    /** Orders paid together: merge id -> order ids. */
    static final Map<String, List<String>> MERGES = new LinkedHashMap<>();
    /** Task records {id, taskInstanceId, time, yhId, content} (text) or {..., attPath, path} (picture). */
    static final Map<String, Map<String, Object>> TASK_ATTS = new LinkedHashMap<>();

    private Orders() {}

    static void register(Map<String, StandInServer.Handler> m) {
        // cart
        StandInServer.Handler cart = r -> {
            Map<String, Map<String, Object>> stores = new LinkedHashMap<>();
            int total = 0;
            double price = 0;
            for (Map<String, Object> l : CART.values()) {
                Map<String, Object> g = Goods.GOODS.get(str(l.get("goodsId")));
                if (!r.s("yhId").equals(l.get("yhId")) || g == null) continue;
                Map<String, Object> s = stores.computeIfAbsent(str(l.get("shopId")),
                        k -> Json.obj("shop", shopRef(k), "totalGoodsNum", 0, "goodsStoreList", new ArrayList<>()));
                int n = (Integer) l.get("num");
                s.put("totalGoodsNum", (Integer) s.get("totalGoodsNum") + n);
                ((List<Object>) s.get("goodsStoreList")).add(Json.obj("id", l.get("id"), "num", n, "goods", goods(g)));
                total += n;
                price += n * dbl(g.get("jg")) * eff(g);
            }
            return ok("purchaseStore", Json.obj("totalShopGoodsNum", total, "totalPrice", price, "shopStoreList", new ArrayList<>(stores.values())));
        };
        m.put("np-purchase-get", cart);
        m.put("np-purchase-getState", cart);
        m.put("np-purchase-add", r -> {
            Map<String, Object> g = Goods.GOODS.get(r.s("goodsId"));
            if (r.p("yhId") == null || g == null) return fail();
            Map<String, Object> line = null;
            for (Map<String, Object> l : CART.values()) if (r.s("yhId").equals(l.get("yhId")) && r.s("goodsId").equals(l.get("goodsId"))) line = l;
            int num = r.i("num", 0);
            if (num <= 0) {
                if (line != null) CART.remove(str(line.get("id")));
                return ok();
            }
            if (line == null) {
                line = Json.obj("id", StandInServer.newId(), "yhId", r.s("yhId"), "shopId", str(g.get("shopId")), "goodsId", r.s("goodsId"));
                CART.put(str(line.get("id")), line);
            }
            line.put("num", num);
            return ok("id", line.get("id"));
        });
        m.put("np-purchase-delete", r -> {
            if (r.p("id") != null) return CART.remove(r.s("id")) == null ? fail() : ok();
            CART.values().removeIf(l -> r.s("yhId").equals(l.get("yhId")) && r.s("goodsId").equals(l.get("goodsId")));
            return ok();
        });
        m.put("np-purchase-list", r -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> c : CART.values()) {
                Map<String, Object> g = Goods.GOODS.get(str(c.get("goodsId")));
                if (r.s("yhId").equals(c.get("yhId")) && g != null) l.add(Json.obj("id", c.get("id"), "goodsId", c.get("goodsId"), "num", c.get("num"), "goods", goods(g)));
            }
            return page(l, r);
        });

        // orders: creation (cart, buy now, the older one-goods form), lists, status
        m.put("np-orders-add", r -> {
            if (r.p("yhId") == null) return fail();
            if (r.p("goodsId") == null) {
                if (r.p("shopId") == null) return fail();
                Map<String, Object> o = order(r.s("yhId"), r.s("shopId"));
                o.putAll(Json.obj("totalNum", r.i("totalNum", 0), "totalPrice", Goods.num(r.s("totalPrice"))));
                return ok("personOrder", o);
            }
            Map<String, Object> g = Goods.GOODS.get(r.s("goodsId"));
            if (g == null) return fail();
            Map<String, Object> o = order(r.s("yhId"), str(g.get("shopId")));
            line(o, g, r.i("num", 1), Goods.num(r.s("price")));
            int state = r.i("state", 0);
            o.putAll(Json.obj("status", state, "state", state, "totalNum", r.i("num", 1), "typeId", r.s("payTypeId"), "payTypeId", r.s("payTypeId"),
                    "totalPrice", Goods.num(r.s("totalPrice")), "yf", Goods.num(r.s("yf")), "money", dbl(r.s("totalPrice"))));
            address(o, r, "address", "tryq");
            return ok("orders", Json.obj("goodsId", r.s("goodsId"), "id", o.get("id"), "totalPrice", r.s("totalPrice"), "payTypeId", r.s("payTypeId")));
        });
        m.put("np-orders-goods-add", r -> {
            Map<String, Object> o = ORDERS.get(r.s("orderId")), g = Goods.GOODS.get(r.s("goodsId"));
            if (o == null || g == null) return fail();
            line(o, g, r.i("num", 1), Goods.num(r.s("price")));
            totals(o);
            return ok();
        });
        m.put("np-orders-list", r -> page(find(o -> r.s("yhId").equals(o.get("yhId")) && Integer.valueOf(0).equals(o.get("scBj")) && status(r, o), false), r));
        m.put("np-sqd-orders-list", r -> page(find(o -> r.s("yhId").equals(o.get("yhId")) && Integer.valueOf(0).equals(o.get("scBj")), false), r));
        m.put("np-shop-orders-list", r -> page(find(o -> r.s("yhId").equals(o.get("shopId")) && status(r, o), true), r));
        m.put("np-orders-update-status", r -> {
            Map<String, Object> o = ORDERS.get(r.s("id"));
            if (o == null || r.p("status") == null) return fail();
            o.putAll(Json.obj("status", r.i("status", 0), "state", r.i("status", 0)));
            if (r.i("status", 0) == 2) o.put("fhTime", Goods.now());
            return ok();
        });
        m.put("np-orders-delete", r -> {
            Map<String, Object> o = ORDERS.get(r.s("id"));
            if (o == null) return fail();
            // never paid: gone; otherwise it leaves the buyer's lists and stays in the seller's books
            if (Integer.valueOf(0).equals(o.get("status")) || Integer.valueOf(8).equals(o.get("status"))) ORDERS.remove(r.s("id"));
            else o.put("scBj", 1);
            return ok();
        });
        m.put("np-orders-synchro", r -> {
            for (String pair : all(r, "ids")) {
                String[] p = pair.split(",");
                Map<String, Object> o = p.length < 2 ? null : ORDERS.get(p[1]), g = p.length < 2 ? null : Goods.GOODS.get(p[0]);
                if (o == null || g == null || !Integer.valueOf(0).equals(o.get("status"))) continue;
                for (Object x : (List<?>) o.get("personOrderGoodsList")) {
                    Map<String, Object> l = (Map<String, Object>) x;
                    if (p[0].equals(l.get("goodsId"))) l.putAll(Json.obj("price", g.get("jg"), "title", g.get("title"), "dw", g.get("dw")));
                }
                totals(o);
            }
            return ok();
        });

        // checkout and payment
        m.put("np-orders-forsure", r -> {
            List<Object> l = new ArrayList<>();
            List<String> ids = new ArrayList<>();
            for (String id : all(r, "ids")) {
                if (!ORDERS.containsKey(id)) continue;
                l.add(view(ORDERS.get(id), true));
                ids.add(id);
            }
            if (ids.isEmpty()) return fail();
            String mergeId = StandInServer.newId();
            MERGES.put(mergeId, ids);
            return ok("mergeId", mergeId, "personOrders", l);
        });
        m.put("np-orders-getSHFS", r -> {
            List<Object> l = new ArrayList<>();
            for (String id : all(r, "orderIds")) if (ORDERS.containsKey(id)) l.add(shfs(ORDERS.get(id), r.s("districtId")));
            return ok("personOrderSHFSs", l);
        });
        m.put("np-orders-goods-address-add", r -> {
            Map<String, Object> o = ORDERS.get(r.s("orderId"));
            if (o == null) return fail();
            address(o, r, "shAddress", "tsyq");
            return ok("id", ((Map<String, Object>) o.get("personGoodsAddress")).get("id"));
        });
        m.put("np-orders-update", r -> {
            Map<String, Object> o = ORDERS.get(r.s("id"));
            if (o == null) return fail();
            if (r.p("totalPrice") != null) o.put("totalPrice", Goods.num(r.s("totalPrice")));
            if (r.p("yf") != null) o.put("yf", Goods.num(r.s("yf")));
            if (r.p("typeId") != null) o.putAll(Json.obj("typeId", r.s("typeId"), "payTypeId", r.s("typeId")));
            if (r.p("status") != null) o.putAll(Json.obj("status", r.i("status", 0), "state", r.i("status", 0)));
            o.put("money", dbl(o.get("totalPrice")) + dbl(o.get("yf")));
            return ok();
        });
        // both /np/restf/ (one order) and /np/new/restf/ (merged orders) end here
        m.put("np-alipay-notify", r -> {
            List<String> ids = MERGES.containsKey(r.s("id")) ? MERGES.get(r.s("id")) : ORDERS.containsKey(r.s("id")) ? List.of(r.s("id")) : null;
            if (ids == null) return fail();
            for (String id : ids) {
                Map<String, Object> o = ORDERS.get(id);
                if (o == null) continue;
                o.putAll(Json.obj("tradeStatus", r.s("tradeStatus"), "tradeNo", r.s("tradeNo")));
                if ("TRADE_SUCCESS".equals(r.p("tradeStatus")) && Integer.valueOf(0).equals(o.get("status"))) o.putAll(Json.obj("status", 1, "state", 1));
            }
            return ok();
        });
        m.put("np-pay-type-list", r -> ok("payTypes", seeded("paytype")));
        m.put("np-orders-limit", r -> {
            Map<String, Object> g = Goods.GOODS.get(r.s("goodsId"));
            if (g == null) return ok("perNum", -1, "ordered", -1, "msg", "商品不存在");
            int mine = 0, sold = 0;
            for (Map<String, Object> o : ORDERS.values()) {
                if (Integer.valueOf(8).equals(o.get("status"))) continue;
                for (Object x : (List<?>) o.get("personOrderGoodsList")) {
                    Map<?, ?> l = (Map<?, ?>) x;
                    if (!r.s("goodsId").equals(l.get("goodsId"))) continue;
                    sold += (Integer) l.get("num");
                    if (r.s("yhId").equals(o.get("yhId"))) mine += (Integer) l.get("num");
                }
            }
            boolean out = dbl(g.get("cl")) > 0 && sold >= dbl(g.get("cl"));
            return ok("perNum", -1, "ordered", out ? -1 : mine, "msg", out ? "已售罄" : "");
        });
        m.put("np-goodsDeliveryPrice-get", r -> {
            Map<String, Object> g = Goods.GOODS.get(r.s("goodsId"));
            Map<String, Object> d = g == null ? null : (Map<String, Object>) g.get("goodsDelivery");
            if (d != null && flag(d, "isTcDelivery") == 1 && sameCity(r.s("regionId"), str(g.get("regionId")))) return Json.obj("result", "1", "yf", d.get("tcyf"));
            if (d != null && flag(d, "isqgDelivery") == 1) return Json.obj("result", "1", "yf", d.get("qgyf"));
            return Json.obj("result", "-2", "msg", "该商品不能快递到此地区");
        });

        // resource-use orders = task rules that use another user's resource; tasks and their day records
        m.put("np-ZyOrder-list", r -> page(zyOrders(t -> r.s("yhId").equals(t.get("yhId"))), r));
        m.put("np-ZyOrder-forSrue-list", r -> page(zyOrders(t -> r.s("yhId").equals(t.get("ownYhId")) && Integer.valueOf(0).equals(t.get("state"))), r));
        m.put("np-ZyOrder-forSrue-set", r -> {
            Map<String, Object> t = Goods.RULES.get(r.s("id"));
            if (t == null || r.p("state") == null) return fail();
            t.put("state", r.i("state", 0));
            return ok();
        });
        m.put("np-persion-task-getTask", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> t : Goods.RULES.values()) {
                String owner = str(t.get("ownYhId"));
                boolean agreed = owner.equals(t.get("yhId")) || Integer.valueOf(1).equals(t.get("state")) || Integer.valueOf(3).equals(t.get("state"));
                if (r.p("yhId") == null || !r.s("yhId").equals(owner) || str(t.get("goodsId")).isEmpty() || !agreed) continue;
                boolean started = false;
                for (Map<String, Object> a : TASK_ATTS.values()) started |= t.get("id").equals(a.get("taskInstanceId"));
                l.add(Json.obj("startTime", str(t.get("startTime")), "id", t.get("id"), "content", str(t.get("content")), "dutyYhId", owner,
                        "zyId", str(t.get("zyId")), "goodsId", str(t.get("goodsId")), "title", str(t.get("title")), "endTime", str(t.get("endTime")),
                        "ownYhId", owner, "state", started ? 1 : 0, "taskRuleId", t.get("id")));
            }
            return ok("taskNewInstanceList", l);
        });
        m.put("np-taskAtt-upload", r -> {
            byte[] bytes = r.files.get("imgFile");
            Map<String, Object> a = null;
            if (bytes == null) {
                for (Map<String, Object> t : TASK_ATTS.values()) {
                    if (t.containsKey("content") && r.s("taskInstanceId").equals(t.get("taskInstanceId")) && r.s("time").equals(t.get("time"))) a = t;
                }
            }
            if (a == null) {
                a = Json.obj("id", StandInServer.newId(), "taskInstanceId", r.s("taskInstanceId"), "time", r.s("time"), "yhId", r.s("yhId"));
                TASK_ATTS.put(str(a.get("id")), a);
            }
            if (bytes == null) {
                a.put("content", r.s("content"));
                return ok("id", a.get("id"));
            }
            synchronized (StandInServer.FILES) {
                StandInServer.FILES.put(file(str(a.get("id"))), bytes);
            }
            a.putAll(Json.obj("attPath", file(str(a.get("id"))) + "?taskAttId=" + a.get("id"), "path", ""));
            return ok("id", a.get("id"), "attPath", a.get("attPath"));
        });
        m.put("np-taskAtt-update", r -> {
            Map<String, Object> a = TASK_ATTS.get(r.s("id"));
            if (a == null || !a.containsKey("content")) return fail();
            a.put("content", r.s("content"));
            return ok();
        });
        m.put("np-taskAtt-delete", r -> {
            if (TASK_ATTS.remove(r.s("id")) == null) return fail();
            synchronized (StandInServer.FILES) {
                StandInServer.FILES.remove(file(r.s("id")));
            }
            return ok();
        });
        m.put("np-taskAtt-getByTaskInstanceId", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> a : TASK_ATTS.values()) if (a.containsKey("attPath") && r.s("taskInstanceId").equals(a.get("taskInstanceId"))) l.add(a);
            return ok("taskResultAttacheFiles", l);
        });
        m.put("np-taskAtt-getByTaskInstanceId-list", r -> {
            Map<String, Map<String, Object>> days = new LinkedHashMap<>();
            for (Map<String, Object> a : TASK_ATTS.values()) {
                if (!r.s("taskInstanceId").equals(a.get("taskInstanceId"))) continue;
                Map<String, Object> d = days.computeIfAbsent(str(a.get("time")),
                        k -> Json.obj("time", k, "id", null, "content", null, "taskResultAttacheFiles", new ArrayList<>()));
                if (a.containsKey("content")) d.putAll(Json.obj("id", a.get("id"), "content", a.get("content")));
                else ((List<Object>) d.get("taskResultAttacheFiles")).add(a);
            }
            List<Map<String, Object>> l = new ArrayList<>(days.values());
            l.sort(Comparator.comparing((Map<String, Object> d) -> str(d.get("time"))).reversed());
            return ok("taskResults", l);
        });

        // shop settings and photos
        m.put("np-shop-list", r -> {
            if (r.p("yhId") == null) return fail();
            String yhId = r.s("yhId");
            List<Object> photos = photos(yhId);
            Map<String, Object> u = Core.USERS.get(yhId), acc = null;
            for (Map<String, Object> a : ACCOUNTS.values()) if (yhId.equals(a.get("yhId")) && Integer.valueOf(1).equals(a.get("isSelected"))) acc = a;
            return ok("npShop", Json.obj("id", yhId, "yhId", yhId, "content", str(shop(yhId).get("content")), "title", title(yhId),
                    "regionName", u == null ? "" : str(u.get("regionName")), "ztdz", ztdz(yhId), "shopAttacheFiles", photos, "attacheCount", photos.size(),
                    "defaultAccount", acc == null ? null : Json.obj("accountNo", acc.get("accountNo"), "accountTypeId", acc.get("accountTypeId"),
                            "bankId", acc.get("bankId"), "accountName", acc.get("accountName"))));
        });
        m.put("np-shop-update", r -> {
            String id = r.p("id") != null ? r.s("id") : r.s("yhId");
            if (id.isEmpty()) return fail();
            Map<String, Object> s = shop(id), u = Core.USERS.get(id);
            for (String f : new String[] {"title", "content", "ztdz"}) {
                if (!r.params.containsKey(f)) continue;
                s.put(f, r.s(f));
                if (u != null && !f.equals("content")) u.put(f.equals("title") ? "shopName" : f, r.s(f));
            }
            return ok();
        });
        m.put("np-shop-attfile-list", r -> ok("shopAttacheFiles", photos(r.s("shopId"))));
        m.put("np-shopAtt-upload", r -> {
            byte[] bytes = r.files.get("imgFile");
            String shopId = r.p("shopId") != null ? r.s("shopId") : r.s("yhId");
            if (bytes == null || shopId.isEmpty()) return fail();
            String id = StandInServer.newId();
            synchronized (StandInServer.FILES) {
                StandInServer.FILES.put(file(id), bytes);
            }
            SHOP_ATTS.put(id, Json.obj("id", id, "shopId", shopId, "yhId", r.s("yhId"), "attPath", file(id) + "?shopAttId=" + id, "path", ""));
            // a shop with a photo is a set-up shop (the app sets yhLx 5 itself on success)
            Map<String, Object> u = Core.USERS.get(shopId);
            if (u != null) u.put("yhLx", 5);
            return ok("id", id);
        });
        m.put("np-shopAtt-delete", r -> {
            if (SHOP_ATTS.remove(r.s("id")) == null) return fail();
            synchronized (StandInServer.FILES) {
                StandInServer.FILES.remove(file(r.s("id")));
            }
            return ok();
        });

        // receiving accounts
        m.put("np-account-type-list", r -> ok("accountTypes", seeded("accounttype")));
        m.put("np-bank-list", r -> {
            List<Object> l = new ArrayList<>();
            for (String[] b : Seed.rows("bank")) l.add(Json.obj("id", b[0], "name", b[1]));
            return ok("banks", l);
        });
        m.put("np-account-list", r -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> a : ACCOUNTS.values()) {
                if (r.s("yhId").equals(a.get("yhId")) && (r.p("accountTypeId") == null || r.s("accountTypeId").equals(a.get("accountTypeId")))) l.add(a);
            }
            return ok("accountList", l);
        });
        m.put("np-account-add", r -> {
            if (r.p("yhId") == null || r.p("accountNo") == null || r.p("accountTypeId") == null) return fail();
            String id = StandInServer.newId();
            Map<String, Object> a = Json.obj("id", id, "yhId", r.s("yhId"), "isSelected", 0);
            ACCOUNTS.put(id, a);
            account(a, r);
            if (!r.params.containsKey("isSelected")) select(a, 1);
            return ok("id", id);
        });
        m.put("np-account-update", r -> {
            Map<String, Object> a = ACCOUNTS.get(r.s("id"));
            if (a == null) return fail();
            account(a, r);
            return ok();
        });

        // income and withdrawals
        m.put("np-account-count", r -> List.of(Json.obj("total", income(r.s("yhId")), "cash", cash(r.s("yhId")))));
        m.put("np-account-cash", r -> ok("cash", cash(r.s("yhId"))));
        m.put("np-withdraw-add", r -> {
            double money = dbl(r.p("money"));
            if (r.p("yhId") == null || r.p("accountNo") == null || money <= 0 || money > cash(r.s("yhId")) + 1e-9) {
                return List.of(Json.obj("result", "0", "msg", "提现失败"));
            }
            String id = StandInServer.newId();
            WITHDRAWALS.put(id, Json.obj("id", id, "yhId", r.s("yhId"), "money", Goods.num(r.s("money")), "state", r.i("state", 1),
                    "accountTypeId", r.s("accountTypeId"), "bankId", r.s("bankId"), "accountNo", r.s("accountNo"), "accountName", r.s("accountName"),
                    "totalMoney", Goods.num(r.s("totalMoney")), "time", Goods.now()));
            return ok("id", id);
        });
    }

    // ---- orders

    private static Map<String, Object> order(String yhId, String shopId) {
        String id = StandInServer.newId();
        Map<String, Object> o = Json.obj("id", id, "yhId", yhId, "shopId", shopId, "shop", shopRef(shopId), "status", 0, "state", 0,
                "totalNum", 0, "totalPrice", 0, "yf", 0, "money", 0.0, "typeId", null, "payTypeId", null, "tradeStatus", "", "tradeNo", "",
                "time", Goods.now(), "fhTime", "", "scBj", 0, "personOrderGoodsList", new ArrayList<>(), "personGoodsAddress", null,
                "shrName", "", "shrPhone", "", "address", "", "addressSelf", "", "tryq", "", "other", "", "isSelf", 0, "isSend", 0, "isDelivery", 0);
        ORDERS.put(id, o);
        return o;
    }

    private static void line(Map<String, Object> o, Map<String, Object> g, int num, Number price) {
        ((List<Object>) o.get("personOrderGoodsList")).add(Json.obj("id", StandInServer.newId(), "orderId", o.get("id"), "goodsId", g.get("id"),
                "num", num, "price", price, "title", g.get("title"), "dw", g.get("dw")));
    }

    /** Count and goods total (discounted, freight excluded) from the order's lines. */
    private static void totals(Map<String, Object> o) {
        int n = 0;
        double sum = 0;
        for (Object x : (List<?>) o.get("personOrderGoodsList")) {
            Map<?, ?> l = (Map<?, ?>) x;
            Map<String, Object> g = Goods.GOODS.get(str(l.get("goodsId")));
            n += (Integer) l.get("num");
            sum += (Integer) l.get("num") * dbl(l.get("price")) * (g == null ? 1 : eff(g));
        }
        o.putAll(Json.obj("totalNum", n, "totalPrice", Goods.num(String.valueOf(sum)), "money", sum + dbl(o.get("yf"))));
    }

    /** The consignee and delivery choice, as the checkout (personGoodsAddress) and the older lists (flat keys) read it. */
    private static void address(Map<String, Object> o, Req r, String addressKey, String tsyqKey) {
        Map<String, Object> a = (Map<String, Object>) o.get("personGoodsAddress");
        if (a == null) {
            a = Json.obj("id", StandInServer.newId(), "orderId", o.get("id"));
            o.put("personGoodsAddress", a);
        }
        Map<String, Object> v = Json.obj("shrName", r.s("shrName"), "shrPhone", r.s("shrPhone"), "isSelf", r.i("isSelf", 0), "isSend", r.i("isSend", 0),
                "isDelivery", r.i("isDelivery", 0), "addressSelf", r.s("addressSelf"));
        a.putAll(v);
        a.putAll(Json.obj("shAddress", r.s(addressKey), "tsyq", r.s(tsyqKey)));
        o.putAll(v);
        o.putAll(Json.obj("address", r.s(addressKey), "tryq", r.s(tsyqKey)));
    }

    private static boolean status(Req r, Map<String, Object> o) {
        return r.p("status") == null || r.s("status").equals(str(o.get("status")));
    }

    /** Matching orders, newest first, as the lists read them. */
    private static List<Map<String, Object>> find(Predicate<Map<String, Object>> p, boolean seller) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> o : ORDERS.values()) if (p.test(o)) l.add(0, view(o, seller));
        return l;
    }

    /**
     * An order with its shop and its goods lines, each with its goods as it is now (null when the goods is gone,
     * or, where the screen needs one, the goods as it was ordered); the first line also as the older flat keys.
     */
    private static Map<String, Object> view(Map<String, Object> o, boolean goodsRequired) {
        o.put("shop", shopRef(str(o.get("shopId"))));
        Map<String, Object> v = new LinkedHashMap<>(o);
        List<Object> lines = new ArrayList<>();
        for (Object x : (List<?>) o.get("personOrderGoodsList")) {
            Map<String, Object> l = new LinkedHashMap<>((Map<String, Object>) x);
            Map<String, Object> g = Goods.GOODS.get(str(l.get("goodsId")));
            l.put("goods", g != null ? goods(g) : !goodsRequired ? null : Json.obj("id", l.get("goodsId"), "title", l.get("title"), "dw", l.get("dw"),
                    "jg", l.get("price"), "discription", "", "discut", 1, "isDiscut", 0, "attacheFiles", null, "goodsDelivery", delivery(null)));
            lines.add(l);
        }
        v.put("personOrderGoodsList", lines);
        Map<String, Object> first = lines.isEmpty() ? Json.obj("goodsId", "", "num", 0, "price", 0, "goods", null) : (Map<String, Object>) lines.get(0);
        v.putAll(Json.obj("goodsId", first.get("goodsId"), "num", first.get("num"), "price", first.get("price"), "goods", first.get("goods")));
        return v;
    }

    /** A goods as order and cart rows read it: effective discount factor, a delivery record, its seller. */
    private static Map<String, Object> goods(Map<String, Object> g) {
        Map<String, Object> c = new LinkedHashMap<>(g);
        c.put("discut", eff(g));
        c.put("isDiscut", Integer.valueOf(1).equals(g.get("isDiscut")) ? 1 : 0);
        if (((List<?>) g.get("attacheFiles")).isEmpty()) c.put("attacheFiles", null);
        c.put("goodsDelivery", delivery((Map<String, Object>) g.get("goodsDelivery")));
        Map<String, Object> s = Goods.seller(str(g.get("yhId")));
        c.put("tXtYh", s != null ? s : Json.obj("yhId", "", "yhDm", "", "phone", "", "photoPath", ""));
        return c;
    }

    private static Map<String, Object> delivery(Map<String, Object> d) {
        return d != null ? d : Json.obj("isSend", 0, "isSelf", 0, "isTcDelivery", 0, "isqgDelivery", 0, "tcyf", 0, "qgyf", 0, "addressSelf", "");
    }

    private static double eff(Map<String, Object> g) {
        double d = dbl(g.get("discut"));
        return Integer.valueOf(1).equals(g.get("isDiscut")) && d > 0 ? d : 1;
    }

    private static int flag(Map<String, Object> d, String k) {
        return (int) dbl(d.get(k));
    }

    /** The delivery ways all goods of an order allow; express in the shop's city at the same-city freight. */
    private static Map<String, Object> shfs(Map<String, Object> o, String districtId) {
        int self = 1, send = 1, tc = 1, qg = 1;
        double tcyf = 0, qgyf = 0;
        String selfAddress = "", region = "";
        List<?> lines = (List<?>) o.get("personOrderGoodsList");
        for (Object x : lines) {
            Map<String, Object> g = Goods.GOODS.get(str(((Map<?, ?>) x).get("goodsId")));
            Map<String, Object> d = delivery(g == null ? null : (Map<String, Object>) g.get("goodsDelivery"));
            self &= flag(d, "isSelf");
            send &= flag(d, "isSend");
            tc &= flag(d, "isTcDelivery");
            qg &= flag(d, "isqgDelivery");
            tcyf = Math.max(tcyf, dbl(d.get("tcyf")));
            qgyf = Math.max(qgyf, dbl(d.get("qgyf")));
            if (selfAddress.isEmpty() && flag(d, "isSelf") == 1) selfAddress = str(d.get("addressSelf"));
            if (region.isEmpty() && g != null) region = str(g.get("regionId"));
        }
        if (lines.isEmpty()) self = send = tc = qg = 0;
        if (!sameCity(districtId, region)) tc = 0;
        if (selfAddress.isEmpty()) selfAddress = ztdz(str(o.get("shopId")));
        return Json.obj("orderId", o.get("id"), "isQgDelivery", qg, "isTcDelivery", tc, "qgyf", qgyf, "tcyf", tcyf,
                "isSelf", self, "isSend", send, "isSelfAddress", selfAddress);
    }

    /** Two region ids in one city: the same, one inside the other, or with the same parent (seed rows region|id|parentId|...). */
    private static boolean sameCity(String a, String b) {
        if (a.isEmpty() || b.isEmpty()) return false;
        String pa = parent(a), pb = parent(b);
        return a.equals(b) || b.equals(pa) || a.equals(pb) || (pa != null && pa.equals(pb));
    }

    private static String parent(String id) {
        for (String[] row : Seed.rows("region")) if (row.length > 1 && row[0].equals(id)) return row[1];
        return null;
    }

    // ---- resource-use orders

    private static List<Map<String, Object>> zyOrders(Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> t : Goods.RULES.values()) {
            if (str(t.get("goodsId")).isEmpty() || str(t.get("ownYhId")).equals(t.get("yhId")) || !p.test(t)) continue;
            Map<String, Object> u = Core.USERS.get(str(t.get("yhId"))), g = Goods.GOODS.get(str(t.get("goodsId"))),
                    z = Resources.RESOURCES.get(str(t.get("zyId")));
            String name = u == null ? "" : !str(u.get("yhMc")).isEmpty() ? str(u.get("yhMc")) : str(u.get("yhDm"));
            l.add(0, Json.obj("goodsId", t.get("goodsId"), "state", t.get("state"), "endTime", str(t.get("endTime")), "perTime", t.get("perTime"),
                    "content", str(t.get("content")), "id", t.get("id"), "startTime", str(t.get("startTime")), "zyId", str(t.get("zyId")),
                    "time", str(t.get("startTime")), "title", str(t.get("title")), "ownYhId", str(t.get("ownYhId")), "yhName", name,
                    "goodsName", g == null ? "" : str(g.get("title")), "zyName", z == null ? "" : str(z.get("title")),
                    "yhPhone", u == null ? "" : str(u.get("phone"))));
        }
        return l;
    }

    // ---- shops, accounts, money

    private static Map<String, Object> shop(String yhId) {
        return SHOPS.computeIfAbsent(yhId, k -> Json.obj("id", k, "title", "", "content", "", "ztdz", ""));
    }

    /** The shop as orders and carts carry it. */
    private static Map<String, Object> shopRef(String yhId) {
        return Json.obj("id", yhId, "yhId", yhId, "title", title(yhId));
    }

    private static String title(String yhId) {
        Map<String, Object> u = Core.USERS.get(yhId);
        for (String t : new String[] {u == null ? "" : str(u.get("shopName")), str(shop(yhId).get("title")),
                u == null ? "" : str(u.get("yhMc")), u == null ? "" : str(u.get("yhDm"))}) if (!t.isEmpty()) return t;
        return "";
    }

    private static String ztdz(String yhId) {
        Map<String, Object> u = Core.USERS.get(yhId);
        String z = str(shop(yhId).get("ztdz"));
        return !z.isEmpty() || u == null ? z : str(u.get("ztdz"));
    }

    private static List<Object> photos(String shopId) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> a : SHOP_ATTS.values()) if (shopId.equals(a.get("shopId"))) l.add(a);
        return l;
    }

    /** Sets the fields sent; a selected account is the user's only selected one. */
    private static void account(Map<String, Object> a, Req r) {
        for (String f : new String[] {"accountNo", "accountName", "accountTypeId"}) if (r.p(f) != null) a.put(f, r.s(f));
        if (r.params.containsKey("bankId") || !a.containsKey("bankId")) {
            String bankId = "2".equals(a.get("accountTypeId")) && r.p("bankId") != null && !"null".equals(r.p("bankId")) ? r.s("bankId") : null;
            String name = "";
            for (String[] b : Seed.rows("bank")) if (b[0].equals(bankId)) name = b[1];
            a.putAll(Json.obj("bankId", bankId, "bank", bankId == null ? null : Json.obj("id", bankId, "name", name)));
        }
        if (r.p("isSelected") != null) select(a, r.i("isSelected", 0));
    }

    private static void select(Map<String, Object> a, int selected) {
        if (selected == 1) for (Map<String, Object> o : ACCOUNTS.values()) if (a.get("yhId").equals(o.get("yhId"))) o.put("isSelected", 0);
        a.put("isSelected", selected);
    }

    /** Income of a seller: what buyers paid for his received orders. */
    private static double income(String yhId) {
        double sum = 0;
        for (Map<String, Object> o : ORDERS.values()) if (yhId.equals(o.get("shopId")) && Integer.valueOf(3).equals(o.get("status"))) sum += dbl(o.get("money"));
        return sum;
    }

    private static double cash(String yhId) {
        double sum = income(yhId);
        for (Map<String, Object> w : WITHDRAWALS.values()) if (yhId.equals(w.get("yhId"))) sum -= dbl(w.get("money"));
        return Math.round(sum * 100) / 100.0;
    }

    // ---- helpers

    /** The non-empty values of a repeated parameter (ids=5&ids=9). */
    private static List<String> all(Req r, String name) {
        List<String> l = new ArrayList<>();
        for (String v : r.all.getOrDefault(name, new ArrayList<>())) if (!v.isEmpty()) l.add(v);
        return l;
    }

    private static List<Object> seeded(String section) {
        List<Object> l = new ArrayList<>();
        for (String[] t : Seed.rows(section)) l.add(Json.obj("id", t[0], "xh", t[1], "name", t[2]));
        return l;
    }

    private static String file(String id) {
        return "/np/att/" + id + ".jpg";
    }

    /** One page of 10 as the order lists read it; totalPages is at least 1 (lists end on currentPage == totalPages). */
    private static List<Object> page(List<? extends Map<String, Object>> all, Req r) {
        int cur = Math.max(1, r.i("currentPage", 1)), pages = Math.max(1, (all.size() + 9) / 10);
        List<Object> res = new ArrayList<>(all.subList(Math.min(all.size(), (cur - 1) * 10), Math.min(all.size(), cur * 10)));
        return ok("page", Json.obj("currentPage", cur, "pageSize", 10, "totalRows", all.size(), "totalPages", pages,
                "nextPage", cur < pages, "end", cur >= pages, "results", res));
    }

    private static List<Object> ok(Object... kv) {
        return Goods.ok(kv);
    }

    private static List<Object> fail() {
        return Goods.fail();
    }

    private static double dbl(Object o) {
        return Goods.dbl(o);
    }

    private static String str(Object o) {
        return Goods.str(o);
    }
}

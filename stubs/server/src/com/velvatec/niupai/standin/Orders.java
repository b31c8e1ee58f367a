package com.velvatec.niupai.standin;

import java.util.LinkedHashMap;
import java.util.Map;

/** Part of the backend stand-in: the paths of its area (carts, orders, shop settings, accounts, withdrawals, tasks). */
final class Orders {
    /** The area's main records by id; each record is the JSON object the app reads. */
    static final Map<String, Map<String, Object>> ORDERS = new LinkedHashMap<>();

    private Orders() {}

    static void register(Map<String, StandInServer.Handler> m) {
    }
}

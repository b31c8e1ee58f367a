package com.velvatec.niupai.standin;

import java.util.LinkedHashMap;
import java.util.Map;

/** Part of the backend stand-in: the paths of its area (goods (products), their pictures, links and tasks, favourites of goods, shops). */
final class Goods {
    /** The area's main records by id; each record is the JSON object the app reads. */
    static final Map<String, Map<String, Object>> GOODS = new LinkedHashMap<>();

    private Goods() {}

    static void register(Map<String, StandInServer.Handler> m) {
    }
}

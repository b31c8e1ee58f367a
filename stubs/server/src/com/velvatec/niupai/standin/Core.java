package com.velvatec.niupai.standin;

import java.util.LinkedHashMap;
import java.util.Map;

/** Part of the backend stand-in: the paths of its area (users, SMS codes, regions, weather, adverts, version, addresses). */
final class Core {
    /** The area's main records by id; each record is the JSON object the app reads. */
    static final Map<String, Map<String, Object>> USERS = new LinkedHashMap<>();

    private Core() {}

    static void register(Map<String, StandInServer.Handler> m) {
    }
}

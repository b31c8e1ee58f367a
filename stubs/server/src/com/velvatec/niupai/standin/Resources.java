package com.velvatec.niupai.standin;

import java.util.LinkedHashMap;
import java.util.Map;

/** Part of the backend stand-in: the paths of its area (resources, resource types and units, favourites of resources). */
final class Resources {
    /** The area's main records by id; each record is the JSON object the app reads. */
    static final Map<String, Map<String, Object>> RESOURCES = new LinkedHashMap<>();

    private Resources() {}

    static void register(Map<String, StandInServer.Handler> m) {
    }
}

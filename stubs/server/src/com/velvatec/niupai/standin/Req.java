package com.velvatec.niupai.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Part of the backend stand-in: one request's parameters (query and form or multipart body) and files. */
final class Req {
    /** Parameter values; a parameter sent as a name alone (or empty) maps to null. */
    final Map<String, String> params = new HashMap<>();
    /** Every value of each parameter, in order (a list such as ids=5&ids=9 is sent as a repeated name). */
    final Map<String, List<String>> all = new HashMap<>();
    /** Uploaded files by part name. */
    final Map<String, byte[]> files = new HashMap<>();

    Req(HttpExchange ex) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) form(query);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9));
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8));
        }
    }

    private void form(String s) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            put(name, value);
        }
    }

    private void put(String name, String value) {
        params.put(name, value.isEmpty() ? null : value);
        all.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private void multipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end);
            int n = head.indexOf("name=\"");
            if (n < 0) continue;
            String name = head.substring(n + 6, head.indexOf('"', n + 6));
            String data = part.substring(end + 4, part.length() - 2);
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                files.put(name, bytes);
            } else {
                put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** The value of a parameter, or null. */
    String p(String name) {
        return params.get(name);
    }

    /** The value of a parameter, or "" when it is missing. */
    String s(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** A whole-number parameter, or def when it is missing or not a number. */
    int i(String name, int def) {
        try {
            return Integer.parseInt(params.get(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }
}

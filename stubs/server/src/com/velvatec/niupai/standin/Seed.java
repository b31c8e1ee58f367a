package com.velvatec.niupai.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in: the seed data of stubs/server/seed.txt, one row a line,
 * "section|field|field...", read once at start. Lines starting with # are comments.
 */
final class Seed {
    private static final Map<String, List<String[]>> ROWS = new HashMap<>();

    private Seed() {}

    static void load() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/server/seed.txt"), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            ROWS.computeIfAbsent(f[0], k -> new ArrayList<>()).add(java.util.Arrays.copyOfRange(f, 1, f.length));
        }
    }

    /** The rows of a section (empty when it has none). */
    static List<String[]> rows(String section) {
        return ROWS.getOrDefault(section, new ArrayList<>());
    }
}

// Stand-in for the framework's Resources: reads the app's resource file, a plain text file in the
// stand-in's own format. Top-level lines open a section: "theme <name>" and "l10n <name>" hold
// "key=value" lines; "form <name>" and "container <name>" hold one component per line,
// "<Type> <Name> [key=value ...]", nested by two more spaces of indentation. Values with spaces are
// quoted; '#' starts a comment line.
package com.codename1.q.j;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class e_2 {
    private final Map<String, Hashtable> themes = new LinkedHashMap<>();
    private final Map<String, Hashtable> l10n = new LinkedHashMap<>();
    private final Map<String, Element> roots = new LinkedHashMap<>();

    /** One component of a form or container as the resource file describes it */
    public static class Element {
        public final String type;
        public final String name;
        public final Map<String, String> attributes;
        public final List<Element> children = new ArrayList<>();

        Element(String type, String name, Map<String, String> attributes) {
            this.type = type;
            this.name = name;
            this.attributes = attributes;
        }
    }

    /** openLayered: the name without its ".res" extension */
    public static e_2 c(String name) throws IOException {
        return d(name + ".res");
    }

    /** open */
    public static e_2 d(String name) throws IOException {
        InputStream in = e_2.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
        if (in == null) {
            throw new IOException("Resource not found: " + name);
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            e_2 res = new e_2();
            res.parse(r);
            return res;
        }
    }

    private void parse(BufferedReader r) throws IOException {
        Hashtable table = null;
        List<Element> stack = new ArrayList<>();
        String line;
        while ((line = r.readLine()) != null) {
            String text = line.trim();
            if (text.isEmpty() || text.startsWith("#")) {
                continue;
            }
            int depth = (line.length() - line.replaceAll("^ +", "").length()) / 2;
            if (depth == 0) {
                String[] head = text.split("\\s+", 3);
                table = null;
                stack.clear();
                if (head[0].equals("theme")) {
                    themes.put(head[1], table = new Hashtable());
                } else if (head[0].equals("l10n")) {
                    l10n.put(head[1], table = new Hashtable());
                } else {
                    Element root = new Element(head[0].equals("form") ? "Form" : "Container", head[1],
                            attributes(head.length > 2 ? head[2] : ""));
                    roots.put(head[1], root);
                    stack.add(root);
                }
            } else if (table != null) {
                int eq = text.indexOf('=');
                table.put(text.substring(0, eq).trim(), text.substring(eq + 1).trim());
            } else {
                String[] parts = text.split("\\s+", 3);
                Element e = new Element(parts[0], parts[1], attributes(parts.length > 2 ? parts[2] : ""));
                while (stack.size() > depth) {
                    stack.remove(stack.size() - 1);
                }
                stack.get(stack.size() - 1).children.add(e);
                stack.add(e);
            }
        }
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        int i = 0;
        while (i < text.length()) {
            int eq = text.indexOf('=', i);
            if (eq < 0) {
                break;
            }
            String key = text.substring(i, eq).trim();
            int end;
            String value;
            if (eq + 1 < text.length() && text.charAt(eq + 1) == '"') {
                end = text.indexOf('"', eq + 2);
                value = text.substring(eq + 2, end);
                end++;
            } else {
                end = text.indexOf(' ', eq);
                if (end < 0) {
                    end = text.length();
                }
                value = text.substring(eq + 1, end);
            }
            out.put(key, value);
            i = end;
        }
        return out;
    }

    /** getThemeResourceNames */
    public String[] c() {
        return themes.keySet().toArray(new String[0]);
    }

    /** getTheme */
    public Hashtable h(String name) {
        return themes.get(name);
    }

    /** getL10N: the texts of one localisation table (one locale only) */
    public Hashtable getL10N(String id, String locale) {
        return l10n.get(id);
    }

    /** The form or container of that name, as the resource file describes it; null when absent */
    public Element getRoot(String name) {
        return roots.get(name);
    }
}

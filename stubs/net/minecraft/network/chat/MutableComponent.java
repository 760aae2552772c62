// Stand-in for the host (Minecraft/NeoForge): a component with appended siblings; keys resolve via assets/<ns>/lang/en_us.json.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Renders literal text, or a key translated from one lang file, then appends each sibling's text.
 */
public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args == null ? new Object[0] : args;
    }

    public MutableComponent append(Component c) { siblings.add(c); return this; }
    public MutableComponent append(String s) { return append(Component.literal(s)); }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(text != null ? text : format(Lang.get(key), args));
        for (Component s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    private static String format(String pattern, Object[] args) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) { out.append(c); continue; }
            int j = i + 1, explicit = -1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
            if (j > i + 1 && j < pattern.length() && pattern.charAt(j) == '$') { explicit = Integer.parseInt(pattern.substring(i + 1, j)) - 1; j++; }
            else j = i + 1;
            char conv = j < pattern.length() ? pattern.charAt(j) : 0;
            if (conv == '%') { out.append('%'); i = j; continue; }
            // Accepts d and prints a missing argument as empty, whereas Minecraft allows only s
            // and %% and treats those cases as format errors.
            if (conv != 's' && conv != 'd') { out.append(c); continue; }
            int idx = explicit >= 0 ? explicit : next++;
            Object a = idx < args.length ? args[idx] : null;
            out.append(a instanceof Component comp ? comp.getString() : a == null ? "" : String.valueOf(a));
            i = j;
        }
        return out.toString();
    }

    @Override public String toString() { return getString(); }

    private static final class Lang {
        private static Map<String, String> table;

        static synchronized String get(String key) {
            if (table == null) table = load();
            return table.getOrDefault(key, key);
        }

        private static Map<String, String> load() {
            Map<String, String> map = new HashMap<>();
            try {
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                if (cl == null) cl = MutableComponent.class.getClassLoader();
                // Only this mod's English file is read, once, so keys from Minecraft itself come
                // back unchanged.
                Enumeration<URL> urls = cl.getResources("assets/inheritance/lang/en_us.json");
                while (urls.hasMoreElements()) {
                    try (Reader r = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject obj = JsonParser.parseReader(r).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : obj.entrySet()) map.putIfAbsent(e.getKey(), e.getValue().getAsString());
                    }
                }
            } catch (Exception e) {
                System.err.println("[host] could not read lang file: " + e);
            }
            return map;
        }
    }
}

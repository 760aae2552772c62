// Stand-in for the host (Minecraft/NeoForge): a config specification built by paths; values start at their defaults and can be set.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.lang3.tuple.Pair;

public class ModConfigSpec {
    private ModConfigSpec() { }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private String comment = "";

        public Builder comment(String... lines) { this.comment = String.join("\n", lines); return this; }
        public Builder push(String name) { path.add(name); return this; }
        public Builder pop() {
            if (path.isEmpty()) throw new IllegalStateException("pop() without push()");
            path.remove(path.size() - 1);
            return this;
        }

        private <T, V extends ConfigValue<T>> V add(String name, V v) {
            String full = path.isEmpty() ? name : String.join(".", path) + "." + name;
            if (values.containsKey(full)) throw new IllegalArgumentException("Duplicate config value " + full);
            v.path = full; v.comment = comment; comment = "";
            values.put(full, v);
            return v;
        }

        public BooleanValue define(String name, boolean def) { return add(name, new BooleanValue(def)); }
        public ConfigValue<String> define(String name, String def) { return add(name, new ConfigValue<>(def, o -> o instanceof String)); }
        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(name, new IntValue(def, o -> o instanceof Integer i && i >= min && i <= max));
        }
        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(name, new DoubleValue(def, o -> o instanceof Double d && d >= min && d <= max));
        }
        public LongValue defineInRange(String name, long def, long min, long max) {
            return add(name, new LongValue(def, o -> o instanceof Long l && l >= min && l <= max));
        }
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> def, Predicate<Object> elementValidator) {
            return add(name, new ConfigValue<>(def, o -> o instanceof List<?> l && l.stream().allMatch(elementValidator)));
        }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T t = consumer.apply(this);
            return Pair.of(t, build());
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) throw new IllegalStateException("Unclosed push: " + path);
            // This spec keeps none of the defined values, unlike NeoForge's, which loads and saves
            // them.
            return new ModConfigSpec();
        }
    }

    public static class ConfigValue<T> implements java.util.function.Supplier<T> {
        private final T def;
        private final Predicate<Object> validator;
        private T value;
        String path = "";
        String comment = "";

        ConfigValue(T def, Predicate<Object> validator) { this.def = def; this.value = def; this.validator = validator; }

        /**
         * Returns the value at once; NeoForge throws here before the config file is loaded.
         */
        @Override public T get() { return value; }
        public T getDefault() { return def; }
        public void set(T v) {
            if (!validator.test(v)) throw new IllegalArgumentException("Invalid value for " + path + ": " + v);
            this.value = v;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean def) { super(def, o -> o instanceof Boolean); }
    }
    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int def, Predicate<Object> v) { super(def, v); }
    }
    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double def, Predicate<Object> v) { super(def, v); }
    }
    public static class LongValue extends ConfigValue<Long> {
        LongValue(long def, Predicate<Object> v) { super(def, v); }
    }
}

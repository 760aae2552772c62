// Stand-in for the host (Minecraft/NeoForge): reads data/<ns>/... files from every class-path directory and jar.
package net.minecraft.server.packs.resources;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

/**
 * Lists data files from class-path directories and jars, found both through the class loader's
 * data folders and through java.class.path, instead of from data packs.
 */
public class ResourceManager {
    private final ClassLoader loader;

    public ResourceManager() { this(ResourceManager.class.getClassLoader()); }
    public ResourceManager(ClassLoader loader) { this.loader = loader; }

    /** Files under data/<ns>/<dir>/, keyed ns:<dir>/<relative path> (extension kept), accepted by the filter. */
    public Map<ResourceLocation, Resource> listResources(String dir, Predicate<ResourceLocation> filter) {
        // The TreeMap sorts by this stub's ResourceLocation order, namespace first, unlike the
        // game's path-first order.
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        for (Path root : dataRoots()) {
            try {
                if (Files.isDirectory(root)) scanDirectory(root.resolve("data"), dir, filter, out);
                else if (Files.isRegularFile(root)) scanJar(root, dir, filter, out);
            } catch (IOException e) {
                System.err.println("[host] cannot read data from " + root + ": " + e);
            }
        }
        return out;
    }

    private Set<Path> dataRoots() {
        Set<Path> roots = new LinkedHashSet<>();
        try {
            Enumeration<URL> urls = loader.getResources("data");
            while (urls.hasMoreElements()) {
                URL u = urls.nextElement();
                if ("file".equals(u.getProtocol())) roots.add(Paths.get(u.toURI()).getParent());
                else if ("jar".equals(u.getProtocol())) {
                    URLConnection c = u.openConnection();
                    if (c instanceof JarURLConnection jc) roots.add(Paths.get(jc.getJarFileURL().toURI()));
                }
            }
        } catch (Exception e) {
            System.err.println("[host] class-path lookup failed: " + e);
        }
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isBlank()) roots.add(Paths.get(entry).toAbsolutePath());
        }
        return roots;
    }

    private static void scanDirectory(Path data, String dir, Predicate<ResourceLocation> filter, Map<ResourceLocation, Resource> out) throws IOException {
        if (!Files.isDirectory(data)) return;
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path nsDir : (Iterable<Path>) namespaces::iterator) {
                Path base = nsDir.resolve(dir);
                if (!Files.isDirectory(base)) continue;
                String ns = nsDir.getFileName().toString();
                try (Stream<Path> files = Files.walk(base)) {
                    for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                        String rel = base.relativize(f).toString().replace(File.separatorChar, '/');
                        add(ns, dir + "/" + rel, f.toUri().toURL(), filter, out);
                    }
                }
            }
        }
    }

    private static void scanJar(Path jar, String dir, Predicate<ResourceLocation> filter, Map<ResourceLocation, Resource> out) throws IOException {
        if (!jar.toString().endsWith(".jar")) return;
        try (JarFile jf = new JarFile(jar.toFile())) {
            for (Enumeration<JarEntry> en = jf.entries(); en.hasMoreElements(); ) {
                JarEntry e = en.nextElement();
                String name = e.getName();
                if (e.isDirectory() || !name.startsWith("data/")) continue;
                int slash = name.indexOf('/', 5);
                if (slash < 0 || !name.startsWith(dir + "/", slash + 1)) continue;
                URL url = new URL("jar:" + jar.toUri().toURL() + "!/" + name);
                add(name.substring(5, slash), name.substring(slash + 1), url, filter, out);
            }
        }
    }

    private static void add(String ns, String path, URL url, Predicate<ResourceLocation> filter, Map<ResourceLocation, Resource> out) {
        ResourceLocation id = ResourceLocation.tryParse(ns + ":" + path);
        if (id == null) {
            System.err.println("[host] skipping data file with invalid id: " + ns + ":" + path);
            return;
        }
        // The first root to supply an id keeps it, whereas in the game a later pack overrides an
        // earlier one.
        if (filter.test(id)) out.putIfAbsent(id, new Resource(url));
    }
}

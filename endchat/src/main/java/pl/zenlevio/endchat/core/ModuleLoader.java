package pl.zenlevio.endchat.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import pl.zenlevio.endchat.api.EndChatAPI;
import pl.zenlevio.endchat.api.EndChatModule;

/**
 * Loads module jars. Each jar names its module class in the descriptor
 * META-INF/services/pl.zenlevio.endchat.api.EndChatModule and gets its own class loader over the
 * core's.
 */
public class ModuleLoader {
    private static final String DESCRIPTOR = "META-INF/services/" + EndChatModule.class.getName();
    private final EndChatAPI api;
    private final ModuleRegistry registry;

    public ModuleLoader(EndChatAPI api, ModuleRegistry registry) {
        this.api = api;
        this.registry = registry;
    }

    /**
     * Jars load in file name order. A module switched off in modules.yml
     * (modules.<name in lower case>.enabled) is skipped; one that fails is logged and skipped.
     */
    public void loadAll(File folder) {
        folder.mkdirs();
        // The suffix match ignores case, so .JAR files load too. The result is null if the path is
        // not a readable directory.
        File[] jars = folder.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".jar"));
        if (jars == null) return;
        // Sorting by path gives a repeatable load order.
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                // The core's loader is the parent, so modules share the API classes with the core.
                // Enabled modules keep their loader open because their classes load lazily.
                URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader());
                // This needs a no-argument constructor. A class that is not an EndChatModule fails
                // the cast and is caught below.
                EndChatModule module = (EndChatModule) loader.loadClass(mainClass(jar)).getDeclaredConstructor().newInstance();
                // The check follows instantiation because the key comes from getName(). Modules
                // absent from modules.yml are enabled.
                if (!api.configs().file("modules.yml").getBoolean("modules." + module.getName().toLowerCase(Locale.ROOT) + ".enabled", true)) {
                    api.plugin().getLogger().info("Module " + module.getName() + " is disabled in modules.yml.");
                    loader.close();
                    continue;
                }
                module.onLoad(api);
                module.onEnable();
                // A module is registered only after onLoad and onEnable both succeed, so
                // disableAll never reaches one that failed.
                registry.register(module);
                api.plugin().getLogger().info("Enabled module " + module.getName() + " v" + module.getVersion() + ".");
            } catch (Throwable t) {
                api.plugin().getLogger().warning("Could not load module " + jar.getName() + ": " + t);
            }
        }
    }

    /**
     * The first line of the descriptor that is neither blank nor a # comment, read from this jar
     * only.
     */
    private String mainClass(File jar) throws IOException {
        try (JarFile file = new JarFile(jar)) {
            JarEntry entry = file.getJarEntry(DESCRIPTOR);
            if (entry == null) throw new IOException("missing " + DESCRIPTOR);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(file.getInputStream(entry), StandardCharsets.UTF_8))) {
                return reader.lines().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).findFirst().orElseThrow(() -> new IOException("empty " + DESCRIPTOR));
            }
        }
    }

    public void disableAll() {
        for (EndChatModule module : registry.all()) {
            // Each module is guarded separately, so one failing onDisable doesn't skip the others.
            try { module.onDisable(); } catch (Throwable t) { api.plugin().getLogger().warning("Could not disable module " + module.getName() + ": " + t); }
        }
    }
}

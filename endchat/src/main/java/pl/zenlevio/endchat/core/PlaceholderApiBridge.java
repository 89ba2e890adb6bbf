package pl.zenlevio.endchat.core;

import org.bukkit.Bukkit;

import pl.zenlevio.endchat.api.EndChatAPI;
import pl.zenlevio.endchat.core.papi.EndChatPlaceholderExpansion;

/**
 * Registers the endchat PlaceholderAPI expansion when PlaceholderAPI is installed. Without it the
 * expansion class is never touched, so EndChat runs on without PlaceholderAPI.
 */
public final class PlaceholderApiBridge {
    /**
     * Static state shared by all callers. Once registered is true, every later tryRegister call
     * returns at once.
     */
    private static boolean registered;
    private static String lastError = "not attempted yet";

    private PlaceholderApiBridge() {}

    /**
     * Does nothing once registered; otherwise records in lastError why it did not register.
     */
    public static void tryRegister(EndChatAPI api) {
        if (registered) return;
        // The setting is read on every call, so turning it on and calling again can still
        // register.
        if (!api.configs().file("config.yml").getBoolean("placeholderapi.enabled", true)) { lastError = "disabled by placeholderapi.enabled in config.yml"; return; }
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") == null) { lastError = "PlaceholderAPI is not installed"; return; }
        try {
            registered = new EndChatPlaceholderExpansion(api).register();
            lastError = registered ? "registered" : "PlaceholderAPI refused the expansion";
        } catch (Throwable t) {
            lastError = t.toString();
        }
    }

    public static boolean isRegistered() { return registered; }
    public static String lastError() { return lastError; }
}

package pl.zenlevio.endchat.api;

import java.io.File;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import pl.zenlevio.endchat.core.ConfigManager;
import pl.zenlevio.endchat.core.LogService;
import pl.zenlevio.endchat.core.MessageService;
import pl.zenlevio.endchat.core.ModuleRegistry;
import pl.zenlevio.endchat.core.NotificationService;
import pl.zenlevio.endchat.core.PlaceholderService;

/**
 * What the core hands to every module: the plugin, its folder and the shared core services.
 */
public interface EndChatAPI {
    JavaPlugin plugin();
    File dataFolder();
    ConfigManager configs();
    NotificationService notifications();
    PlaceholderService placeholders();
    LogService logs();
    ModuleRegistry modules();

    /**
     * Texts from messages.yml; the service keeps no state of its own, so a new one per call reads
     * the same files.
     */
    default MessageService messages() { return new MessageService(configs()); }

    /*
     * The public calls for other plugins answer from the placeholders the modules register; with
     * the module switched off the id is unknown, which gives false, 0 or "".
     */
    default boolean isMuted(Player player) { return Boolean.parseBoolean(placeholder(player, "muted")); }
    default boolean isBanned(Player player) { return Boolean.parseBoolean(placeholder(player, "banned")); }
    default int getWarnings(Player player) { return number(placeholder(player, "warns")); }
    default int getReputation(Player player) { return number(placeholder(player, "reputation")); }
    default String getTrustLevel(Player player) { return placeholder(player, "trust_level"); }
    /**
     * Ids are given without the endchat_ prefix, as in "warns".
     */
    default String placeholder(Player player, String id) { return placeholders().resolve(player, id); }
    /**
     * Relational ids are unprefixed here as well, as in "relation_is_staff".
     */
    default String relationalPlaceholder(Player viewer, Player target, String id) { return placeholders().resolveRelational(viewer, target, id); }

    /**
     * Surrounding spaces are trimmed, so " 3 " gives 3, while "" or "2.5" gives 0.
     */
    private static int number(String value) {
        try { return Integer.parseInt(value.trim()); } catch (NumberFormatException e) { return 0; }
    }
}

package pl.zenlevio.endchat.api;

import java.io.File;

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
}

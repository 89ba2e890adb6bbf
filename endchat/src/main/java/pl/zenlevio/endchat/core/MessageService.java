package pl.zenlevio.endchat.core;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * User-facing texts from messages.yml. Callers pass a fallback text and name/value pairs; %name%
 * in the text is replaced by the value.
 */
public class MessageService {
    private final ConfigManager configs;

    public MessageService(ConfigManager configs) { this.configs = configs; }

    /**
     * Sends the text with the messages.yml prefix in front while
     * messages.apply-prefix-by-default is on.
     */
    public void send(CommandSender sender, String key, String fallback, String... replacements) {
        // Both files are read on every send, so reloaded settings apply at once. The flag defaults
        // to on, and a missing prefix adds nothing.
        String prefix = configs.file("config.yml").getBoolean("messages.apply-prefix-by-default", true) ? Text.color(configs.file("messages.yml").getString("prefix", "")) : "";
        sender.sendMessage(prefix + format(key, fallback, replacements));
    }

    public void line(CommandSender sender, String key, String fallback, String... replacements) { sender.sendMessage(format(key, fallback, replacements)); }

    /**
     * Sends the text, without prefix, to every online player and the console.
     */
    public void broadcast(String key, String fallback, String... replacements) {
        String text = format(key, fallback, replacements);
        for (Player player : Bukkit.getOnlinePlayers()) player.sendMessage(text);
        Bukkit.getConsoleSender().sendMessage(text);
    }

    /**
     * A key missing from messages.yml gives the fallback, or the key itself when
     * messages.missing-key-policy is show-key. A trailing unpaired replacement is ignored.
     */
    public String format(String key, String fallback, String... replacements) {
        String text = configs.file("messages.yml").getString(key, null);
        // Any other policy value, or none, gives the fallback.
        if (text == null) text = "show-key".equalsIgnoreCase(configs.file("config.yml").getString("messages.missing-key-policy", "use-default")) ? key : fallback;
        // Pairs apply in order, so ("player", "A", "count", "3") turns "%player% has %count%" into
        // "A has 3". A value holding a later %name% is replaced too, and a null value becomes
        // "null".
        for (int i = 0; i + 1 < replacements.length; i += 2) text = text.replace("%" + replacements[i] + "%", String.valueOf(replacements[i + 1]));
        // Colour codes are translated after replacement, so codes inside values are translated as
        // well.
        return Text.color(text);
    }
}

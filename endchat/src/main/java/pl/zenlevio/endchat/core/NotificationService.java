package pl.zenlevio.endchat.core;

import java.util.Locale;
import java.util.Map;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Player;

/**
 * Title, action bar, sound and boss bar notifications configured per action type in
 * notifications.yml under "<type>.<channel>.".
 */
public class NotificationService {
    /**
     * Channels are checked and sent in this order. Each one has its own enabled flag and player
     * toggle, so any combination can go out.
     */
    private static final String[] CHANNELS = {"title", "actionbar", "sound", "bossbar"};
    private final ConfigManager configs;

    public NotificationService(ConfigManager configs) { this.configs = configs; }

    /**
     * A channel goes out when "<type>.<channel>.enabled" is true (config.yml
     * notifications.default.<channel> where it is not set) and, while
     * notifications.per-player-toggle.enabled is on, the player has not switched it off with
     * /notify. %key% in the texts is replaced from values. A channel that fails, such as an
     * unknown sound name, leaves the others going out.
     */
    public void send(Player player, String type, Map<String, ?> values) {
        if (player == null) return;
        YamlFile n = configs.file("notifications.yml");
        YamlFile config = configs.file("config.yml");
        YamlFile toggles = configs.file("data/utility.yml");
        for (String channel : CHANNELS) {
            // The config.yml default applies only where notifications.yml has no enabled key for
            // this type and channel.
            if (!n.getBoolean(type + "." + channel + ".enabled", config.getBoolean("notifications.default." + channel, false))) continue;
            // Toggles live in data/utility.yml under "<uuid>.notify.<channel>". A missing entry
            // counts as on, and switching per-player-toggle off ignores every stored toggle.
            if (config.getBoolean("notifications.per-player-toggle.enabled", true) && !toggles.getBoolean(player.getUniqueId() + ".notify." + channel, true)) continue;
            try {
                switch (channel) {
                    // Timings are in ticks: 10 fade in, 60 stay and 20 fade out, which is 0.5, 3
                    // and 1 seconds at 20 ticks per second.
                    case "title" -> player.sendTitle(text(n, type + ".title.text", values), text(n, type + ".title.subtitle", values), 10, 60, 20);
                    case "actionbar" -> player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(text(n, type + ".actionbar.text", values)));
                    // An empty or unknown sound name makes Sound.valueOf throw, and the catch
                    // below logs it. Volume and pitch come from config.yml and are the same for
                    // every type.
                    case "sound" -> player.playSound(player, Sound.valueOf(n.getString(type + ".sound.name", "").toUpperCase(Locale.ROOT)), (float) config.getDouble("notifications.sound.default-volume", 1.0), (float) config.getDouble("notifications.sound.default-pitch", 1.0));
                    // Any channel other than the first three ends up here, which with CHANNELS as
                    // given is only bossbar.
                    default -> showBossBar(player, text(n, type + ".bossbar.text", values));
                }
            } catch (RuntimeException ex) {
                Bukkit.getLogger().warning("Notification " + type + "." + channel + " failed: " + ex);
            }
        }
    }

    private String text(YamlFile n, String key, Map<String, ?> values) {
        String text = n.getString(key, "");
        // A null values map throws here, so only this channel fails. A missing text key gives "".
        for (Map.Entry<String, ?> entry : values.entrySet()) text = text.replace("%" + entry.getKey() + "%", String.valueOf(entry.getValue()));
        return Text.color(text);
    }

    /**
     * The bar is removed again after five seconds (100 ticks).
     */
    private void showBossBar(Player player, String title) {
        // Each call creates a new bar, so overlapping notifications show as separate bars.
        BossBar bar = Bukkit.createBossBar(title, BarColor.PURPLE, BarStyle.SOLID);
        bar.addPlayer(player);
        Bukkit.getScheduler().scheduleSyncDelayedTask(Bukkit.getPluginManager().getPlugin("EndChat"), bar::removeAll, 100L);
    }
}

package pl.zenlevio.endchat.core.papi;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.clip.placeholderapi.expansion.Relational;

import org.bukkit.entity.Player;

import pl.zenlevio.endchat.api.EndChatAPI;

public class EndChatPlaceholderExpansion extends PlaceholderExpansion implements Relational {
    private final EndChatAPI api;

    public EndChatPlaceholderExpansion(EndChatAPI api) { this.api = api; }
    public String getIdentifier() { return "endchat"; }
    public String getAuthor() { return "ExampleAuthor"; }
    public String getVersion() { return "2.3.3"; }
    public boolean persist() { return true; }
    public boolean canRegister() { return true; }
    public String getRequiredPlugin() { return "EndChat"; }

    @Override
    public String onPlaceholderRequest(Player player, String params) {
        if (params == null) return null;
        String key = params.trim().toLowerCase(Locale.ROOT);
        // Accepts params with or without a leading "endchat_" prefix, so both forms map to the
        // same key.
        if (key.startsWith("endchat_")) key = key.substring("endchat_".length());
        // Returning null tells PlaceholderAPI the placeholder is unknown, leaving the original
        // text in place.
        if (!api.placeholders().has(key)) return null;
        return api.placeholders().resolve(player, key);
    }

    @Override
    public String onPlaceholderRequest(Player viewer, Player target, String params) {
        if (params == null) return null;
        String key = params.trim().toLowerCase(Locale.ROOT);
        if (key.startsWith("endchat_")) key = key.substring("endchat_".length());
        if (api.placeholders().hasRelational(key)) return api.placeholders().resolveRelational(viewer, target, key);
        // Non-relational keys used relationally are resolved for the target player.
        if (api.placeholders().has(key)) return api.placeholders().resolve(target, key);
        return null;
    }
}

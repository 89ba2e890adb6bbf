/* Stand-in for PlaceholderAPI (no registry serves it): expansions registered by identifier and the papi parse commands. */
package me.clip.placeholderapi.expansion;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import me.clip.placeholderapi.PlaceholderAPI;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();
    public abstract String getAuthor();
    public abstract String getVersion();
    public boolean persist() { return false; }
    public boolean canRegister() { return true; }
    public String getRequiredPlugin() { return null; }
    public String onPlaceholderRequest(Player player, String params) { return null; }

    /**
     * Registers this expansion under its identifier when it can register and its required plugin
     * is loaded.
     */
    public boolean register() {
        String required = getRequiredPlugin();
        if (!canRegister() || (required != null && Bukkit.getPluginManager().getPlugin(required) == null)) return false;
        return PlaceholderAPI.registerExpansion(this);
    }
}

/* Stand-in for PlaceholderAPI (no registry serves it): expansions registered by identifier and the papi parse commands. */
package me.clip.placeholderapi.expansion;

import org.bukkit.entity.Player;

public interface Relational {
    String onPlaceholderRequest(Player one, Player two, String identifier);
}

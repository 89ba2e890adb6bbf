/* Stand-in for the Bukkit API (no registry serves it): only the members EndChat calls, same kinds and signatures. */
package org.bukkit.boss;

import org.bukkit.entity.Player;

public interface BossBar {
    void addPlayer(Player player);
    void removeAll();
}

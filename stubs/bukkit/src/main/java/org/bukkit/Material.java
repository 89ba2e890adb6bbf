/* Stand-in for the Bukkit API (no registry serves it): only the members EndChat calls, same kinds and signatures. */
package org.bukkit;

public enum Material {
    ANVIL, CHEST, CLOCK, COMPASS, GRAY_STAINED_GLASS_PANE, NETHER_STAR, PAPER, PLAYER_HEAD
}

/* Stand-in for the Bukkit API (no registry serves it): only the members EndChat calls, same kinds and signatures. */
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING, ENTITY_ENDERMAN_TELEPORT, ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_VILLAGER_NO, ENTITY_WITHER_SPAWN
}

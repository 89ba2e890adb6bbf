/* Stand-in for the Bukkit API (no registry serves it): only the members EndChat calls, same kinds and signatures. */
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/**
 * An inventory a player has open, with the title shown above it.
 */
public abstract class InventoryView {
    public abstract Inventory getTopInventory();
    public abstract HumanEntity getPlayer();
    public abstract String getTitle();
}

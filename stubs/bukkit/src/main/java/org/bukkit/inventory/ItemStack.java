/* Stand-in for the Bukkit API (no registry serves it): only the members EndChat calls, same kinds and signatures. */
package org.bukkit.inventory;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private ItemMeta meta = new Meta();

    /**
     * Ignores the type, unlike Bukkit, which keeps it.
     */
    public ItemStack(Material type) {}

    public ItemMeta getItemMeta() { return meta.clone(); }
    public boolean setItemMeta(ItemMeta itemMeta) { meta = itemMeta.clone(); return true; }

    /**
     * Display name of a stack; nothing in the stand-in shows lore, so it is not kept.
     */
    private static final class Meta implements ItemMeta {
        private String name = "";

        public String getDisplayName() { return name; }
        public void setDisplayName(String name) { this.name = name; }
        public void setLore(List<String> lore) {}
        public Meta clone() { Meta copy = new Meta(); copy.name = name; return copy; }
    }
}

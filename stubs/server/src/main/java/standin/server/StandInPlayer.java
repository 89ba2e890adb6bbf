/*
 * Stand-in for a Minecraft server (no registry serves one): an online player. What the player
 * receives is printed, prefixed with the player's name.
 */
package standin.server;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final boolean op;
    private final InetSocketAddress address;
    private final Set<String> permissions = new HashSet<>();
    private StandInServer.View view;

    StandInPlayer(StandInServer server, String name, UUID id, boolean op, InetSocketAddress address) {
        this.server = server;
        this.name = name;
        this.id = id;
        this.op = op;
        this.address = address;
    }

    void grant(String node) { permissions.add(node); }
    StandInServer.View view() { return view; }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public InetSocketAddress getAddress() { return address; }

    /**
     * An op has every node; others only the nodes granted to them.
     */
    @Override public boolean hasPermission(String node) { return op || permissions.contains(node); }

    @Override public void sendMessage(String message) { StandInServer.print(name, message); }
    @Override public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) { StandInServer.print(name, "title: " + title + " | " + subtitle); }
    @Override public void playSound(Entity entity, Sound sound, float volume, float pitch) { StandInServer.print(name, "sound: " + sound + " " + volume + " " + pitch); }

    @Override public Spigot spigot() {
        return new Spigot() {
            @Override public void sendMessage(ChatMessageType position, BaseComponent... components) {
                StandInServer.print(name, (position == ChatMessageType.ACTION_BAR ? "actionbar: " : "") + BaseComponent.toLegacyText(components));
            }
        };
    }

    /**
     * Only PlayerQuitEvent follows a kick here, whereas Bukkit first fires PlayerKickEvent, which
     * a plugin can cancel.
     */
    @Override public void kickPlayer(String message) {
        StandInServer.print(name, "kicked: " + message);
        server.quit(this);
    }

    /**
     * No InventoryOpenEvent is fired, unlike Bukkit, and because of the cast only inventories made
     * by this server's createInventory can be opened.
     */
    @Override public InventoryView openInventory(Inventory inventory) {
        view = new StandInServer.View((StandInServer.ChestInventory) inventory, this);
        StandInServer.print(name, "inventory: " + inventory);
        return view;
    }

    /**
     * No InventoryCloseEvent is fired here, unlike Bukkit.
     */
    @Override public void closeInventory() { view = null; }
}

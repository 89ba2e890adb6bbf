/* Stand-in for the Bukkit API (no registry serves it): only the members EndChat calls, same kinds and signatures. */
package org.bukkit.entity;

import java.net.InetSocketAddress;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;

public interface Player extends HumanEntity, OfflinePlayer {
    void kickPlayer(String message);
    InetSocketAddress getAddress();
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
    void playSound(Entity entity, Sound sound, float volume, float pitch);
    Spigot spigot();

    /**
     * Spigot's component messages; the host overrides what it supports.
     */
    class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}

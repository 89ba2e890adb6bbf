/* Stand-in for the Bukkit API (no registry serves it): only the members EndChat calls, same kinds and signatures. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;

public interface Entity extends CommandSender {
    UUID getUniqueId();
}

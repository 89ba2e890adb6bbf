/* Stand-in for PlaceholderAPI (no registry serves it): expansions registered by identifier and the papi parse commands. */
package me.clip.placeholderapi;

import java.util.Arrays;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * /papi parse <player> <text> and /papi parserel <player> <player> <text>.
 */
public class PlaceholderAPIPlugin extends JavaPlugin implements CommandExecutor {
    @Override
    public void onEnable() {
        getCommand("papi").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        boolean rel = args.length > 0 && args[0].equalsIgnoreCase("parserel");
        int textStart = rel ? 3 : 2;
        if (args.length <= textStart || !(rel || args[0].equalsIgnoreCase("parse"))) {
            sender.sendMessage("Usage: /papi parse <player> <text> | /papi parserel <player> <player> <text>");
            return true;
        }
        // A name resolves only to an online player here, while real /papi parse also accepts me
        // for the sender.
        Player one = Bukkit.getPlayerExact(args[1]);
        String text = String.join(" ", Arrays.copyOfRange(args, textStart, args.length));
        sender.sendMessage(rel ? PlaceholderAPI.setRelationalPlaceholders(one, Bukkit.getPlayerExact(args[2]), text) : PlaceholderAPI.setPlaceholders(one, text));
        return true;
    }
}

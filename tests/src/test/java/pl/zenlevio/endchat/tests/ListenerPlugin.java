/*
 * A small third-party plugin that ApiTest packs into a jar. It subscribes to three EndChat event
 * types on the event bus and logs each event it receives. It answers /apicheck by querying the
 * EndChat plugin as an EndChatAPI and logging every answer on one line.
 */
package pl.zenlevio.endchat.tests;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import pl.zenlevio.endchat.api.EndChatAPI;
import pl.zenlevio.endchat.api.EndChatEventBus;
import pl.zenlevio.endchat.api.event.EndChatApiReadyEvent;
import pl.zenlevio.endchat.api.event.EndChatBanEvent;
import pl.zenlevio.endchat.api.event.EndChatMentionEvent;

/**
 * Another plugin, as a server owner would install it: it registers EndChat API listeners and
 * logs the events they receive; /apicheck <player> logs what the API's calls answer.
 */
public class ListenerPlugin extends JavaPlugin implements CommandExecutor {
    @Override public void onLoad() {
        // This listener is registered in onLoad rather than onEnable, so it is in place before
        // this plugin enables.
        EndChatEventBus.register(EndChatApiReadyEvent.class, e -> getLogger().info("EndChat API ready"));
    }

    @Override public void onEnable() {
        // until is logged as-is; ApiTest expects -1 for a ban given without a duration.
        EndChatEventBus.register(EndChatBanEvent.class, e -> getLogger().info("ban " + e.target() + " by " + e.actor() + ": " + e.reason() + " until " + e.until()));
        EndChatEventBus.register(EndChatMentionEvent.class, e -> getLogger().info("mention " + e.target() + " from " + e.sender() + " (" + e.type() + ")"));
    }

    /**
     * args[0] is read without a length check, so the command expects a player name.
     */
    @Override public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The EndChat plugin instance itself is cast to EndChatAPI and used as the API object.
        EndChatAPI api = (EndChatAPI) Bukkit.getPluginManager().getPlugin("EndChat");
        // The lookup needs the player's exact name; for a player who is not online it yields null,
        // which is passed to the API calls unchanged.
        Player player = Bukkit.getPlayerExact(args[0]);
        // relation_same_player is asked with the same player on both sides, which ApiTest expects
        // to report true.
        getLogger().info(args[0] + " muted=" + api.isMuted(player) + " banned=" + api.isBanned(player) + " warnings=" + api.getWarnings(player) + " reputation=" + api.getReputation(player)
                + " trust=" + api.getTrustLevel(player) + " player=" + api.placeholder(player, "player") + " same=" + api.relationalPlaceholder(player, player, "relation_same_player"));
        return true;
    }
}

package pl.zenlevio.endchat.tests;

import org.bukkit.plugin.java.JavaPlugin;

import pl.zenlevio.endchat.api.EndChatEventBus;
import pl.zenlevio.endchat.api.event.EndChatBanEvent;
import pl.zenlevio.endchat.api.event.EndChatMentionEvent;

/**
 * Another plugin, as a server owner would install it: it registers EndChat API listeners and
 * logs the events they receive.
 */
public class ListenerPlugin extends JavaPlugin {
    @Override public void onEnable() {
        EndChatEventBus.register(EndChatBanEvent.class, e -> getLogger().info("ban " + e.target() + " by " + e.actor() + ": " + e.reason() + " until " + e.until()));
        EndChatEventBus.register(EndChatMentionEvent.class, e -> getLogger().info("mention " + e.target() + " from " + e.sender() + " (" + e.type() + ")"));
    }
}

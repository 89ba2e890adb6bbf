/* Stand-in for the Bukkit API (no registry serves it): only the members EndChat calls, same kinds and signatures. */
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/**
 * A command a plugin declares in its plugin.yml; the host runs it through its executor.
 */
public final class PluginCommand extends Command {
    private final Plugin owner;
    /**
     * Starts null; Bukkit falls back to the owning plugin.
     */
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String permission, Plugin owner) {
        super(name, permission);
        this.owner = owner;
    }

    public Plugin getPlugin() { return owner; }
    public CommandExecutor getExecutor() { return executor; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public TabCompleter getTabCompleter() { return completer; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
}

/* Stand-in for the Bukkit API (no registry serves it): only the members EndChat calls, same kinds and signatures. */
package org.bukkit.plugin.java;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

/**
 * A plugin loaded from a jar; the host calls init with what its plugin.yml declares, then onLoad,
 * and onEnable once every plugin is loaded.
 */
public abstract class JavaPlugin implements Plugin {
    private String name;
    private File dataFolder;
    private Map<String, PluginCommand> commands;

    public final void init(String name, File dataFolder, Map<String, PluginCommand> commands) {
        this.name = name;
        this.dataFolder = dataFolder;
        this.commands = commands;
    }

    public String getName() { return name; }
    public File getDataFolder() { return dataFolder; }
    /**
     * Plain named logger; Bukkit's PluginLogger also prefixes the plugin name.
     */
    public Logger getLogger() { return Logger.getLogger(name); }
    public PluginCommand getCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }
    public void onLoad() {}
    public void onEnable() {}
    public void onDisable() {}
}

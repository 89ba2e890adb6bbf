/* Stand-in for the Bukkit API (no registry serves it): only the members EndChat calls, same kinds and signatures. */
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
    String getName();
    File getDataFolder();
    Logger getLogger();
    void onEnable();
    void onDisable();
}

/*
 * Starts the EndChat core on a Bukkit server and exposes it to modules. onEnable builds the shared
 * services in dependency order (configs, notifications, placeholders, logs, module registry,
 * loader). It then registers built-in, YAML-defined and relational placeholders, announces API
 * readiness on the event bus, wires up commands and finally loads modules from the configured
 * folder. The same object is the EndChatAPI implementation, so modules get these service instances
 * through its accessors. Every command it registers is routed into onCommand, which dispatches
 * first on the command name and then on the first argument of /endchat.
 */
package pl.zenlevio.endchat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import pl.zenlevio.endchat.api.EndChatAPI;
import pl.zenlevio.endchat.api.EndChatEventBus;
import pl.zenlevio.endchat.api.event.EndChatApiReadyEvent;
import pl.zenlevio.endchat.core.ConfigManager;
import pl.zenlevio.endchat.core.LogService;
import pl.zenlevio.endchat.core.ModuleLoader;
import pl.zenlevio.endchat.core.ModuleRegistry;
import pl.zenlevio.endchat.core.NotificationService;
import pl.zenlevio.endchat.core.PlaceholderApiBridge;
import pl.zenlevio.endchat.core.PlaceholderService;
import pl.zenlevio.endchat.core.YamlFile;

/**
 * EndChat core entry point.
 * Keeps the core generic and lets every feature live in an optional module.
 */
public class EndChatPlugin extends JavaPlugin implements EndChatAPI, CommandExecutor, TabCompleter {
    /**
     * Built first in onEnable because NotificationService and the placeholder cache setting both
     * read from it. Nearly all commands read or write YAML through this single instance.
     */
    private ConfigManager configs;
    private NotificationService notifications;
    private PlaceholderService placeholders;
    private LogService logs;
    /**
     * Filled by the loader during loadAll. Doctor, status, docs and the modules_loaded placeholder
     * read it.
     */
    private ModuleRegistry modules;
    private ModuleLoader loader;

    @Override
    public void onEnable() {
        // The folder must exist before any service is pointed at it. The mkdirs result is ignored,
        // so a folder that already exists is fine.
        getDataFolder().mkdirs();
        configs = new ConfigManager(getDataFolder());
        configs.setupDefaults();
        notifications = new NotificationService(configs);
        placeholders = new PlaceholderService();
        // The performance.placeholder-cache-seconds key wins. When it is absent,
        // placeholders.cache-seconds is used, and when both are absent the value is 30. With only
        // placeholders.cache-seconds: 10 set, the inner lookup returns 10 and that becomes the
        // outer default.
        placeholders.setCacheSeconds(configs.file("config.yml").getLong("performance.placeholder-cache-seconds", configs.file("config.yml").getLong("placeholders.cache-seconds", 30)));
        logs = new LogService(getDataFolder());
        modules = new ModuleRegistry();
        loader = new ModuleLoader(this, modules);
        // All three placeholder groups are registered before the PlaceholderAPI bridge attempt and
        // before any module loads.
        registerCorePlaceholders();
        loadDynamicPlaceholders();
        registerRelationalPlaceholders();
        PlaceholderApiBridge.tryRegister(this);
        // Fired before loader.loadAll, so only listeners already on the bus at this moment receive
        // it.
        EndChatEventBus.fire(new EndChatApiReadyEvent());
        // getCommand returns null when the name is not declared in the plugin descriptor, so
        // wiring is skipped rather than throwing.
        if (getCommand("endchat") != null) {
            getCommand("endchat").setExecutor(this);
            getCommand("endchat").setTabCompleter(this);
        }
        // These commands get an executor but no tab completer. A failure for one name is
        // swallowed, so the remaining names and the rest of onEnable still run.
        for (String c : new String[]{"endchatdoctor", "endchatbenchmark", "endchatdocs", "endchatmigrate", "endchatpermissions"}) {
            try { if (getCommand(c) != null) getCommand(c).setExecutor(this); } catch (Throwable ignored) {}
        }
        // The modules folder is resolved inside the plugin data folder and defaults to "modules".
        loader.loadAll(new File(getDataFolder(), configs.file("config.yml").getString("modules-folder", "modules")));
        // Runs after modules load, so a generated README can list them.
        maybeGenerateDocsOnStartup();
        getLogger().info("EndChat core enabled with " + modules.all().size() + " module(s).");
    }

    @Override
    public void onDisable() {
        // loader is still null if onEnable stopped before the loader was created.
        if (loader != null) loader.disableAll();
    }

    /**
     * Turns every key with the "dynamic." prefix into a placeholder named by the rest of the key.
     * For example, dynamic.rank registers id "rank" with that key's string value, or "" when
     * unset. It is re-run on reload after the cache is cleared.
     */
    private void loadDynamicPlaceholders() {
        YamlFile f = configs.file("placeholders.yml");
        for (String k : f.keys()) {
            if (k.startsWith("dynamic.")) {
                String id = k.substring("dynamic.".length());
                placeholders.registerDynamic(id, f.getString(k, ""));
            }
        }
    }

    /**
     * Each relational resolver returns the string "true" or "false". relation_same_player compares
     * UUIDs. relation_can_mention needs both players but only checks the viewer's permission.
     * relation_is_staff ignores the viewer entirely.
     */
    private void registerRelationalPlaceholders() {
        placeholders.registerRelation("relation_same_player", (viewer, target) -> viewer != null && target != null && viewer.getUniqueId().equals(target.getUniqueId()) ? "true" : "false");
        placeholders.registerRelation("relation_can_mention", (viewer, target) -> viewer != null && target != null && viewer.hasPermission("endchat.mention.use.player") ? "true" : "false");
        placeholders.registerRelation("relation_is_staff", (viewer, target) -> target != null && target.hasPermission("endchat.staff") ? "true" : "false");
    }

    /**
     * Resolvers run at resolve time, so config-backed values reflect the current YAML, and the
     * counts include anything registered later. p may be null (for example from the console),
     * which is why the player and player_uuid resolvers return an empty string in that case.
     */
    private void registerCorePlaceholders() {
        placeholders.register("version", p -> "2.3.5");
        placeholders.register("config_version", p -> configs.file("config.yml").getString("config-version", "9"));
        placeholders.register("production_mode", p -> configs.file("config.yml").getBoolean("production.mode", true) ? "true" : "false");
        placeholders.register("doctor_status", p -> doctorStatus());
        placeholders.register("last_benchmark_ms", p -> configs.file("data/core.yml").getString("benchmark.last-ms", "never"));
        placeholders.register("modules_loaded", p -> String.valueOf(modules.all().size()));
        placeholders.register("player", p -> p == null ? "" : p.getName());
        placeholders.register("player_uuid", p -> p == null ? "" : p.getUniqueId().toString());
        placeholders.register("server_name", p -> configs.file("config.yml").getString("server-name", "EndChat Server"));
        placeholders.register("modules_folder", p -> configs.file("config.yml").getString("modules-folder", "modules"));
        placeholders.register("chat_locked", p -> configs.file("moderation.yml").getBoolean("chat.locked", false) ? "true" : "false");
        placeholders.register("debug", p -> configs.file("config.yml").getBoolean("debug", false) ? "true" : "false");
        placeholders.register("api_listeners", p -> String.valueOf(EndChatEventBus.listenerCount()));
        placeholders.register("placeholder_count", p -> String.valueOf(placeholders.ids().size()));
        placeholders.register("relational_placeholder_count", p -> String.valueOf(placeholders.relationalIds().size()));
        placeholders.register("papi_detected", p -> org.bukkit.Bukkit.getPluginManager() != null && org.bukkit.Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null ? "true" : "false");
        placeholders.register("papi_registered", p -> PlaceholderApiBridge.isRegistered() ? "true" : "false");
        placeholders.register("papi_error", p -> PlaceholderApiBridge.lastError());
    }

    /**
     * All three helpers delegate to messages(). repl is read as key/value pairs, so "count", "3"
     * fills %count% in the message or in the fallback text.
     */
    void send(CommandSender sender, String path, String fallback, String... repl) { messages().send(sender, path, fallback, repl); }
    void line(CommandSender sender, String path, String fallback, String... repl) { messages().line(sender, path, fallback, repl); }
    String fmt(String path, String fallback, String... repl) { return messages().format(path, fallback, repl); }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Dedicated command names are matched first; anything else is treated as /endchat with
        // subcommands. Locale.ROOT keeps lowercasing independent of the server's default locale.
        String cmd = command.getName().toLowerCase(Locale.ROOT);
        if (cmd.equals("endchatdoctor")) { runDoctor(sender); return true; }
        if (cmd.equals("endchatbenchmark")) { runBenchmark(sender); return true; }
        if (cmd.equals("endchatmigrate")) { migrateConfigs(sender); return true; }
        if (cmd.equals("endchatdocs")) { generateDocs(false); send(sender, "endchat.docs-generated", "&aGenerated local EndChat documentation in &f%path%&a.", "path", new File(getDataFolder(), "docs").getPath()); return true; }
        if (cmd.equals("endchatpermissions")) { generateDocs(true); send(sender, "endchat.permissions-generated", "&aGenerated permissions documentation in &f%path%&a.", "path", new File(getDataFolder(), "docs").getPath()); return true; }
        // With no arguments, /endchat only prints the intro line.
        if (args.length == 0) { send(sender, "endchat.intro", "&fEndChat &d%version% &7| Use &f/endchat help [page]&7.", "version", "2.3.5"); return true; }
        String sub = args[0].toLowerCase(Locale.ROOT);

        if (sub.equals("reload")) {
            // Order matters here. Configs are reloaded, then the cache is cleared so values
            // resolved before the reload are not served, then dynamic placeholders are re-read and
            // PlaceholderAPI registration is retried.
            if (!sender.hasPermission("endchat.admin.reload")) { send(sender, "no-permission", "&cYou do not have permission."); return true; }
            configs.reload();
            placeholders.clearCache();
            loadDynamicPlaceholders();
            PlaceholderApiBridge.tryRegister(this);
            send(sender, "reloaded", "&aEndChat has been reloaded.");
            return true;
        }

        if (sub.equals("help")) {
            int page = 1;
            // A non-numeric page silently stays at 1. Out-of-range numbers are clamped inside
            // showHelp.
            if (args.length > 1) { try { page = Integer.parseInt(args[1]); } catch (Exception ignored) {} }
            showHelp(sender, page);
            return true;
        }

        // "modules" and "status" are aliases that print the same listing.
        if (sub.equals("modules") || sub.equals("status")) {
            send(sender, "endchat.modules-header", "&fLoaded modules: &d%count%", "count", String.valueOf(modules.all().size()));
            for (pl.zenlevio.endchat.api.EndChatModule module : modules.all()) {
                line(sender, "endchat.module-line", " &8- &d%module% &7v%version%", "module", module.getName(), "version", module.getVersion());
            }
            return true;
        }

        if (sub.equals("configs")) {
            send(sender, "endchat.configs", "&fCore config folder: &d%path%", "path", getDataFolder().getPath());
            line(sender, "endchat.configs-note", "&7YAML only, English comments, modular files.");
            return true;
        }

        // Only loads and counts keys; values are not checked. The list holds 14 names, so files
        // always ends at 14, and keys is the sum of every file's key count.
        if (sub.equals("validate")) {
            int files = 0;
            int keys = 0;
            for (String fileName : new String[]{"config.yml", "messages.yml", "notifications.yml", "placeholders.yml", "modules.yml", "moderation.yml", "punishments.yml", "mentions.yml", "groups.yml", "social.yml", "utility.yml", "gui.yml", "analytics.yml", "permissions.yml"}) {
                YamlFile f = configs.file(fileName);
                files++;
                keys += f.keys().size();
            }
            send(sender, "endchat.validate", "&aConfiguration validation completed. &7Files=&f%files% &7Keys=&f%keys%", "files", String.valueOf(files), "keys", String.valueOf(keys));
            return true;
        }

        if (sub.equals("doctor")) { runDoctor(sender); return true; }
        if (sub.equals("benchmark")) { runBenchmark(sender); return true; }
        if (sub.equals("migrate")) {
            if (!sender.hasPermission("endchat.admin.migrate")) { send(sender, "no-permission", "&cYou do not have permission."); return true; }
            migrateConfigs(sender);
            return true;
        }
        // Both subcommands write permissions.txt and placeholders.txt. README.txt is written only
        // for "docs", and the reply key is chosen to match.
        if (sub.equals("docs") || sub.equals("permissions")) {
            generateDocs(sub.equals("permissions"));
            send(sender, sub.equals("permissions") ? "endchat.permissions-generated" : "endchat.docs-generated", "&aGenerated local EndChat documentation in &f%path%&a.", "path", new File(getDataFolder(), "docs").getPath());
            return true;
        }
        // Reads the current flag (default false) and writes its negation back as the string "true"
        // or "false".
        if (sub.equals("debug")) {
            if (!sender.hasPermission("endchat.admin.doctor")) { send(sender, "no-permission", "&cYou do not have permission."); return true; }
            boolean next = !configs.file("config.yml").getBoolean("debug", false);
            configs.file("config.yml").set("debug", String.valueOf(next));
            send(sender, "endchat.debug", "&7Debug mode: &f%state%", "state", String.valueOf(next));
            return true;
        }

        if (sub.equals("placeholders")) {
            // Only a player can resolve a single id, because resolve is given the sender as a
            // Player. Console senders, or calls without an id, get the full list instead.
            if (args.length > 1 && sender instanceof Player) {
                // Accepts either form, so "%endchat_version%" and "version" both become "version".
                String id = args[1].replace("%endchat_", "").replace("%", "");
                send(sender, "endchat.placeholder-value", "&f%id% &8= &d%value%", "id", id, "value", placeholders.resolve((Player) sender, id));
                return true;
            }
            send(sender, "endchat.placeholders-count", "&fRegistered placeholders: &d%count%", "count", String.valueOf(placeholders.ids().size()));
            line(sender, "endchat.placeholders-list", "&7%list%", "list", String.join(", ", placeholders.ids()));
            return true;
        }
        if (sub.equals("api")) {
            send(sender, "endchat.api-status", "&fPublic API: &aenabled &7| Event listeners: &f%listeners%", "listeners", String.valueOf(EndChatEventBus.listenerCount()));
            line(sender, "endchat.api-methods", "&7Methods include isMuted, isBanned, getWarnings, getReputation, getTrustLevel, placeholder and relationalPlaceholder.");
            return true;
        }
        // Detection only checks that the PlaceholderAPI plugin is present; registration is
        // reported separately. The last error is shown only when registration has not succeeded.
        if (sub.equals("papi")) {
            boolean detected = org.bukkit.Bukkit.getPluginManager() != null && org.bukkit.Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
            send(sender, "endchat.papi-status", "&fPlaceholderAPI detected: %status%", "status", detected ? "&atrue" : "&cfalse");
            line(sender, "endchat.papi-counts", "&7Available EndChat placeholders: &f%placeholders% &7Relational: &f%relational%", "placeholders", String.valueOf(placeholders.ids().size()), "relational", String.valueOf(placeholders.relationalIds().size()));
            line(sender, "endchat.papi-registered", "&7Native expansion registered: %status% &8| &7Identifier: &fendchat", "status", PlaceholderApiBridge.isRegistered() ? "&atrue" : "&cfalse");
            if (!PlaceholderApiBridge.isRegistered()) line(sender, "endchat.papi-error", "&7Last PAPI status: &f%error%", "error", PlaceholderApiBridge.lastError());
            return true;
        }
        // Writes a fixed list of event names, one per line. The false flag makes FileWriter
        // overwrite the file instead of appending.
        if (sub.equals("exportevents")) {
            try {
                File out = new File(getDataFolder(), "api-events.txt");
                try (java.io.FileWriter writer = new java.io.FileWriter(out, false)) {
                    for (String event : new String[]{"EndChatApiReadyEvent", "EndChatPunishEvent", "EndChatBanEvent", "EndChatMuteEvent", "EndChatWarnEvent", "EndChatUnpunishEvent", "EndChatMentionEvent", "EndChatReportEvent", "EndChatFilterEvent", "EndChatReputationEvent"}) {
                        writer.write(event + "\n");
                    }
                }
                send(sender, "endchat.export-events-success", "&aExported API events to &f%file%&a.", "file", out.getPath());
            } catch (Exception e) {
                send(sender, "endchat.export-failed", "&cExport failed: &f%error%", "error", e.getMessage());
            }
            return true;
        }
        // Each id is wrapped as %endchat_<id>%, matching the form the placeholders subcommand
        // strips off.
        if (sub.equals("exportplaceholders")) {
            try {
                File out = new File(getDataFolder(), "placeholders-list.txt");
                try (java.io.FileWriter writer = new java.io.FileWriter(out, false)) {
                    for (String id : placeholders.ids()) writer.write("%endchat_" + id + "%\n");
                }
                send(sender, "endchat.export-placeholders-success", "&aExported placeholders to &f%file%&a.", "file", out.getPath());
            } catch (Exception e) {
                send(sender, "endchat.export-failed", "&cExport failed: &f%error%", "error", e.getMessage());
            }
            return true;
        }
        if (sub.equals("permcheck")) {
            if (args.length < 3) { send(sender, "endchat.permcheck-usage", "&cUsage: &f/endchat permcheck <player> <permission>"); return true; }
            // getPlayerExact returns null for offline or misspelled names, so the result is
            // "false" rather than an error.
            Player target = org.bukkit.Bukkit.getPlayerExact(args[1]);
            send(sender, "endchat.permcheck-result", "&f%player% &7-> &f%permission% &8= &d%result%", "player", args[1], "permission", args[2], "result", String.valueOf(target != null && target.hasPermission(args[2])));
            return true;
        }
        // Any subcommand not matched above lands here. onCommand returns true on every path, so
        // Bukkit never prints the command usage.
        send(sender, "unknown-command", "&cUnknown EndChat subcommand. Use &f/endchat help&c.");
        return true;
    }

    private void showHelp(CommandSender sender, int requestedPage) {
        java.util.List<String> lines = new java.util.ArrayList<String>();
        YamlFile messages = configs.file("messages.yml");
        // Collect help lines from messages.yml; a built-in page is used when none are set.
        for (int i = 1; i <= 200; i++) {
            // Numbers 1 to 200 are scanned and blank or missing entries are skipped. help.line.3
            // may therefore be absent while help.line.4 still shows, and anything past 200 is
            // ignored.
            String key = messages.getString("help.line." + i, "");
            if (key.length() > 0) lines.add(key);
        }
        if (lines.isEmpty()) {
            lines.add("&dCore commands");
            lines.add(" &f/endchat help [page] &8- &7Shows this paginated command reference.");
        }
        int perPage = configs.file("config.yml").getInt("help.lines-per-page", 10);
        // The page count is at least 1. For example, 23 lines at 10 per page gives ceil(2.3) = 3
        // pages.
        int pages = Math.max(1, (int) Math.ceil((double) lines.size() / perPage));
        int page = requestedPage;
        // Requested pages are clamped into range, so page 0 shows page 1 and page 7 of 3 shows
        // page 3.
        if (page < 1) page = 1;
        if (page > pages) page = pages;
        send(sender, "help.header", "&5&lEndChat Help &8| &7Page &f%page%&7/&f%pages% &8| &7Version &f%version%", "page", String.valueOf(page), "pages", String.valueOf(pages), "version", "2.3.5");
        line(sender, "help.separator", "&8&m--------------------------------------------------");
        // For page 3 of 23 lines, start is 20 and end is min(23, 30) = 23, so the last page shows
        // 3 lines.
        int start = (page - 1) * perPage;
        int end = Math.min(lines.size(), start + perPage);
        for (int i = start; i < end; i++) sender.sendMessage(pl.zenlevio.endchat.core.Text.color(lines.get(i)));
        line(sender, "help.separator", "&8&m--------------------------------------------------");
        // Next and previous are clamped too, so the last page points to itself as next and page 1
        // points to itself as previous.
        line(sender, "help.footer", "&7Next page: &f/endchat help %next% &8| &7Previous: &f/endchat help %prev%", "next", String.valueOf(Math.min(pages, page + 1)), "prev", String.valueOf(Math.max(1, page - 1)));
    }

    /**
     * Only the first argument gets suggestions, returned as the fixed subcommand list; later
     * arguments get an empty list.
     */
    @Override
    public java.util.List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return Arrays.asList("help", "reload", "status", "validate", "doctor", "benchmark", "migrate", "docs", "permissions", "placeholders", "exportplaceholders", "exportevents", "permcheck", "modules", "configs", "debug", "api", "papi");
        }
        return Collections.emptyList();
    }

    /**
     * OK needs at least one loaded module plus the config and placeholder services. Zero modules
     * gives WARN, and any exception while checking gives ERROR.
     */
    private String doctorStatus() {
        try {
            boolean ok = (modules == null ? 0 : modules.all().size()) > 0 && configs != null && placeholders != null;
            return ok ? "OK" : "WARN";
        } catch (Exception e) { return "ERROR"; }
    }

    /**
     * Off unless docs.auto-generate-on-startup is true. Errors are swallowed so startup still
     * finishes and logs its module count.
     */
    private void maybeGenerateDocsOnStartup() {
        try {
            if (configs.file("config.yml").getBoolean("docs.auto-generate-on-startup", false)) generateDocs(false);
        } catch (Exception ignored) {}
    }

    /**
     * Checks eight fixed module names in the registry. A null lookup is reported as missing or
     * disabled, without telling the two apart.
     */
    private void runDoctor(CommandSender sender) {
        send(sender, "doctor.header", "&fEndChat Doctor &8(&d%version%&8)", "version", "2.3.5");
        line(sender, "doctor.java", "&8- &7Java: &f%java%", "java", System.getProperty("java.version"));
        line(sender, "doctor.modules", "&8- &7Modules loaded: &f%count%", "count", String.valueOf(modules.all().size()));
        line(sender, "doctor.placeholders", "&8- &7Placeholders: &f%placeholders% &7relational=&f%relational%", "placeholders", String.valueOf(placeholders.ids().size()), "relational", String.valueOf(placeholders.relationalIds().size()));
        line(sender, "doctor.config-version", "&8- &7Config version: &f%version%", "version", configs.file("config.yml").getString("config-version", "9"));
        for (String module : new String[]{"punishments", "moderation", "mentions", "groups", "social", "analytics", "gui", "utility"}) {
            line(sender, "doctor.module-line", "&8- &7Module %module%: %status%", "module", module, "status", modules.get(module) == null ? "&cmissing/disabled" : "&aenabled");
        }
        line(sender, "doctor.status", "&8- &7Doctor status: &f%status%", "status", doctorStatus());
    }

    /**
     * The timer starts before the sample count is read and covers every resolve of "version". Time
     * is truncated to whole milliseconds, so 1000 samples taking 0.4 ms report 0.
     */
    private void runBenchmark(CommandSender sender) {
        long start = System.nanoTime();
        int iterations = configs.file("config.yml").getInt("performance.benchmark-samples", 1000);
        Player p = sender instanceof Player ? (Player) sender : null;
        for (int i = 0; i < iterations; i++) placeholders.resolve(p, "version");
        long elapsed = (System.nanoTime() - start) / 1_000_000L;
        // Stored values feed the last_benchmark_ms placeholder, which shows "never" until the
        // first run.
        configs.file("data/core.yml").set("benchmark.last-ms", String.valueOf(elapsed));
        configs.file("data/core.yml").set("benchmark.samples", String.valueOf(iterations));
        send(sender, "benchmark.completed", "&aBenchmark completed. &7Samples=&f%samples% &7Time=&f%time%ms", "samples", String.valueOf(iterations), "time", String.valueOf(elapsed));
    }

    /**
     * Sets config-version to config-migration.target-version (default "9") and stamps the run with
     * the local server time. It then runs setupDefaults again, and the reply reads the version
     * back after that.
     */
    private void migrateConfigs(CommandSender sender) {
        configs.file("config.yml").set("config-version", configs.file("config.yml").getString("config-migration.target-version", "9"));
        configs.file("config.yml").set("config-migration.last-run", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        configs.setupDefaults();
        send(sender, "migration.completed", "&aConfig migration completed to schema &f%schema%&7. Existing values were preserved where possible.", "schema", configs.file("config.yml").getString("config-version", "9"));
    }

    /**
     * Each FileWriter overwrites its file. Any IO failure is logged once as a warning, and the
     * files after the failing one are not written.
     */
    private void generateDocs(boolean permissionsOnly) {
        try {
            File docs = new File(getDataFolder(), "docs");
            docs.mkdirs();
            if (!permissionsOnly) {
                try (java.io.FileWriter w = new java.io.FileWriter(new File(docs, "README.txt"))) {
                    // The module list is written with a trailing ", " after each entry, including
                    // the last one.
                    w.write("EndChat 2.3.5 local documentation\n\nCommands: /endchat help, /endchat doctor, /endchat benchmark, /endchat validate\nModules: ");
                    for (pl.zenlevio.endchat.api.EndChatModule m : modules.all()) w.write(m.getName() + " " + m.getVersion() + ", ");
                    w.write("\n\nPlaceholder count: " + placeholders.ids().size() + "\n");
                }
            }
            try (java.io.FileWriter w = new java.io.FileWriter(new File(docs, "permissions.txt"))) {
                for (String key : configs.file("permissions.yml").keys()) w.write(key + " = " + configs.file("permissions.yml").getString(key, "") + "\n");
            }
            try (java.io.FileWriter w = new java.io.FileWriter(new File(docs, "placeholders.txt"))) {
                for (String id : placeholders.ids()) w.write("%endchat_" + id + "%\n");
                // Relational ids use the %rel_endchat_<id>% form, unlike the plain %endchat_<id>%
                // entries above.
                for (String id : placeholders.relationalIds()) w.write("%rel_endchat_" + id + "%\n");
            }
        } catch (Exception e) {
            getLogger().warning("Could not generate docs: " + e.getMessage());
        }
    }


    /**
     * These accessors hand modules the live service instances. The fields stay null until onEnable
     * has assigned them.
     */
    @Override public JavaPlugin plugin() { return this; }
    @Override public File dataFolder() { return getDataFolder(); }
    @Override public ConfigManager configs() { return configs; }
    @Override public NotificationService notifications() { return notifications; }
    @Override public PlaceholderService placeholders() { return placeholders; }
    @Override public LogService logs() { return logs; }
    @Override public ModuleRegistry modules() { return modules; }
}

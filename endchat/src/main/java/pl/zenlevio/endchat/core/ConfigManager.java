/*
 * Keeps one YamlFile per file name under a single folder and fills six of those files with
 * built-in default entries. file(name) creates and loads a YamlFile the first time a name is asked
 * for and caches it in an insertion-ordered map, so every later request shares that object.
 * reload() calls load() again on every cached file in that order. setupDefaults() reaches
 * config.yml, messages.yml, notifications.yml, modules.yml, permissions.yml and placeholders.yml
 * through file(), so each is loaded before its first setDefault call, then passes each row of its
 * string tables to setDefault as key, value and description. The map is the only state the three
 * methods share.
 */
package pl.zenlevio.endchat.core;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One instance serves one folder, and every name given to file() is resolved as a child of it.
 * Cached YamlFile objects are never removed, so the map only grows. Every caller asking for the
 * same name gets the same object, so whatever setupDefaults does to a YamlFile through setDefault
 * is done to the object later file() callers receive.
 */
public class ConfigManager {
    /**
     * Parent directory for every cached file, fixed at construction because the field is final. A
     * name is joined with new File(folder, name), so "config.yml" becomes folder/config.yml. If
     * folder is null, java.io.File treats the name as a plain pathname, so a relative name
     * resolves against the process working directory instead.
     */
    private final File folder;
    /**
     * Cache keyed by the exact name string passed to file(). LinkedHashMap keeps first-request
     * order, and reload() walks values() in that order. Keys are compared only as strings, so
     * "config.yml" and "./config.yml" would be two entries with two separate YamlFile objects for
     * the same file on disk.
     */
    private final Map<String, YamlFile> files = new LinkedHashMap<>();

    /**
     * Only stores the folder. No file is read or created here, and nothing is loaded until the
     * first call to file().
     */
    public ConfigManager(File folder) {
        this.folder = folder;
    }

    /**
     * Returns the cached YamlFile for name, creating and loading it on the first request only. A
     * second call with the same name does not reload, so changes made on disk after the first call
     * are seen only after reload(). A null name reaches new File(folder, null), which throws
     * NullPointerException, and no entry is stored.
     */
    public YamlFile file(String name) {
        // The lambda's key argument is ignored because it always equals the captured name. If
        // load() throws an unchecked exception, computeIfAbsent rethrows it and records no
        // mapping. The next call for that name then builds and loads a fresh YamlFile instead of
        // returning one that failed to load.
        return files.computeIfAbsent(name, ignored -> {
            // The path is fixed when the YamlFile is built, so each cached object stays tied to
            // folder/name for its whole life.
            YamlFile file = new YamlFile(new File(folder, name));
            // Loading happens before the instance enters the map, so the cache never hands out a
            // YamlFile that has not had load() called on it at least once.
            file.load();
            return file;
        });
    }

    /**
     * Re-runs load() on every YamlFile requested so far, in first-request order. Names never
     * passed to file() are not touched, and no entry is added or removed. setupDefaults is not
     * re-run here. If one load() throws, forEach stops, the exception reaches the caller, and the
     * files after it in the map are not reloaded.
     */
    public void reload() {
        files.values().forEach(YamlFile::load);
    }

    /**
     * Applies the built-in defaults to six files, in the order config.yml, messages.yml,
     * notifications.yml, modules.yml, permissions.yml, placeholders.yml. For names not yet cached,
     * that is also their order in the map, and so the order reload() uses. Every value is passed
     * as a String, including booleans such as "true" and numbers such as "3600" or "1.0"; any
     * conversion to other types happens outside this method. Running it again repeats all the
     * setDefault calls on the same cached objects rather than creating new ones.
     */
    public void setupDefaults() {
        // Goes through file(), so config.yml under folder is loaded, or the cached object is
        // reused, before any default is applied to it.
        YamlFile c = file("config.yml");
        // Rows are {key, value, description}, with dotted keys grouped by area. Several values
        // line up with each other. config-version and config-migration.target-version are both
        // "9". polls.default-duration-seconds 60 lies between polls.min-duration-seconds 10 and
        // polls.max-duration-seconds 3600. polls.clickable.mode and its alias
        // compatibility.poll-click-mode both default to "tellraw". reports.staff-permission
        // "endchat.reports" is also a key in the permissions.yml table below.
        // groups.prefix-toggle-character "#" matches the "#message" help line. Nothing in this
        // method keeps these pairs equal once they are edited.
        String[][] core = {
                {"config-version", "9", "EndChat 2.3.5 configuration schema. Used by safe migrations."},
                {"server-name", "EndChat Server", "Server name used by placeholders and messages."},
                {"modules-folder", "modules", "Folder where module JAR files are loaded from."},
                {"modules.auto-extract-bundled", "true", "If true, EndChat extracts bundled modules from the main JAR into the modules folder."},
                {"modules.auto-update-bundled", "true", "If true, bundled modules overwrite old module JARs on startup after updating EndChat."},
                {"debug", "false", "Print detailed diagnostic messages to console."},

                {"storage.type", "YAML", "Only YAML is supported by design."},
                {"storage.auto-save", "true", "Save YAML data immediately after changes."},
                {"storage.backup-before-migrate", "true", "Create backups before migration actions."},

                {"safe-startup.enabled", "true", "Try to keep running even if optional files are malformed."},
                {"safe-startup.backup-broken-files", "true", "If true, broken config files can be preserved as backups."},
                {"production.mode", "true", "Enables production-oriented diagnostics and safe defaults."},
                {"startup.diagnostics.enabled", "true", "Run startup diagnostics during /endchat doctor and startup checks."},
                {"startup.warn-on-disabled-modules", "true", "Warn administrators if important modules are disabled."},
                {"startup.generate-missing-files", "true", "Create missing EndChat files with documented defaults."},
                {"docs.auto-generate-on-startup", "false", "If true, EndChat generates local documentation files on startup."},
                {"config-migration.target-version", "9", "Target configuration schema version for EndChat 2.3.5."},

                {"messages.file", "messages.yml", "Central file for every user-facing message."},
                {"messages.externalize-all", "true", "All user-facing strings should be stored in messages.yml."},
                {"messages.apply-prefix-by-default", "true", "If true, commands use messages.prefix unless overridden."},
                {"messages.missing-key-policy", "use-default", "Policy for missing message keys: use-default or show-key."},
                {"messages.color-mode", "legacy", "Message color mode: legacy for &, minimessage reserved for future."},

                {"help.lines-per-page", "10", "Number of command help lines shown per page."},
                {"help.show-hidden-admin-commands", "true", "Show admin commands in /endchat help."},
                {"commands.cooldowns.default-seconds", "0", "Default command cooldown foundation."},
                {"commands.confirm-dangerous-actions", "false", "Future confirmation toggle for dangerous admin actions."},

                {"performance.benchmark-samples", "1000", "Number of placeholder samples used by /endchat benchmark."},
                {"performance.placeholder-cache-seconds", "30", "Cache time for heavy placeholders."},
                {"placeholderapi.enabled", "true", "If true, EndChat registers a native PlaceholderAPI expansion when PlaceholderAPI is installed."},
                {"placeholderapi.identifier", "endchat", "PlaceholderAPI identifier. Placeholders use %endchat_<id>%."},
                {"placeholderapi.register-relational", "true", "If true, relational placeholders are exposed as %rel_endchat_<id>%."},
                {"placeholderapi.persist-on-reload", "true", "Keep the local expansion registered during PlaceholderAPI reloads."},
                {"placeholderapi.return-null-for-unknown", "true", "If true, unknown EndChat placeholders return null so PlaceholderAPI leaves them unresolved."},
                {"performance.max-chat-history-search-lines", "500", "Maximum recent log lines searched by /chatsearch."},

                {"chat.global.enabled", "true", "Enable EndChat global chat handling where modules hook chat."},
                {"chat.global.format-key", "chat.global-format", "Message key used for global chat format."},
                {"chat.hover.enabled", "true", "Enable future hover/click chat components where supported."},
                {"chat.click-actions.enabled", "true", "Enable future click actions in chat components."},
                {"chat.mentions.process-on-cancelled-chat", "false", "Process mentions even if another plugin cancels chat."},

                {"notifications.default.title", "true", "Global default for title notifications. Every action can override it."},
                {"notifications.default.actionbar", "true", "Global default for actionbar notifications. Every action can override it."},
                {"notifications.default.sound", "true", "Global default for sound notifications. Every action can override it."},
                {"notifications.default.bossbar", "false", "Global default for bossbar notifications. Every action can override it."},
                {"notifications.per-player-toggle.enabled", "true", "Allow players to disable title/actionbar/sound/bossbar through /notify."},
                {"notifications.sound.default-volume", "1.0", "Default notification sound volume."},
                {"notifications.sound.default-pitch", "1.0", "Default notification sound pitch."},
                {"notifications.mention.sound.enabled", "true", "Shortcut option mirrored by notifications.yml mention.sound.enabled."},
                {"notifications.mention.sound.name", "ENTITY_EXPERIENCE_ORB_PICKUP", "Shortcut option mirrored by notifications.yml mention.sound.name."},

                {"polls.clickable.enabled", "true", "If true, poll messages try clickable YES/NO components."},
                {"polls.clickable.force-tellraw", "true", "If true, tellraw fallback is attempted for poll buttons."},
                {"polls.clickable.mode", "tellraw", "Preferred mode: tellraw, spigot, adventure, fallback, auto."},
                {"compatibility.poll-click-mode", "tellraw", "Legacy alias for polls.clickable.mode."},
                {"polls.allow-one-active", "true", "Only one poll can be active at the same time."},
                {"polls.default-duration-seconds", "60", "Default duration for /poll when duration is not supplied."},
                {"polls.min-duration-seconds", "10", "Minimum allowed poll duration."},
                {"polls.max-duration-seconds", "3600", "Maximum allowed poll duration."},

                {"groups.one-group-per-player", "true", "Players can belong to only one chat group."},
                {"groups.prefix-toggle-character", "#", "When a message starts with this character it is sent to the opposite chat mode."},
                {"groups.default-chat-mode", "global", "Default chat mode: global or group."},
                {"groups.allow-group-chat-toggle", "true", "Enable /chatgroup chat toggle."},
                {"groups.max-name-length", "16", "Maximum private group name length."},

                {"punishments.prevent-duplicate-bans", "true", "Prevent banning already banned players."},
                {"punishments.prevent-invalid-unban", "true", "Prevent unbanning players without an active ban."},
                {"punishments.prevent-duplicate-mutes", "true", "Prevent muting already muted players."},
                {"punishments.prevent-invalid-unmute", "true", "Prevent unmuting players without an active mute."},
                {"punishments.broadcast-actions", "false", "If true, selected punishment actions can be broadcast to online staff/global."},

                {"reports.sequential-ids", "true", "Reports use small sequential IDs starting at 1."},
                {"reports.notify-staff.enabled", "true", "Notify staff about new reports."},
                {"reports.staff-permission", "endchat.reports", "Permission used for report staff notifications."},

                {"social.afk.enabled", "false", "AFK system removed by request. Kept as migration flag only."}
        };
        // Each row must hold at least three strings, or row[2] throws
        // ArrayIndexOutOfBoundsException and the rows after it are skipped. Every row in the table
        // above has exactly three. Rows go to setDefault one at a time in table order.
        for (String[] row : core) c.setDefault(row[0], row[1], row[2]);

        // The file name is the literal "messages.yml". The messages.file value set above is not
        // read here, so changing that setting does not change which file receives these message
        // defaults.
        YamlFile m = file("messages.yml");
        // Message values are passed exactly as written. The & colour codes and %name% tokens such
        // as %player%, %reason% or %until% are left for whatever displays the message; nothing
        // here translates or substitutes them. The \n escapes in punishments.kick.ban,
        // punishments.kick.ipban and punishments.kick.message are real newline characters in the
        // Java strings, so those three values span two lines. Key prefixes such as punishments.,
        // moderation., groups. and poll. group the texts by the area they describe.
        String[][] messages = {
                {"prefix", "&5&lEndChat &8» &7", "Prefix used in most plugin messages."},
                {"no-permission", "&cYou do not have permission.", "Generic no permission message."},
                {"player-only", "&cOnly players can use this command.", "Shown when console uses a player-only command."},
                {"console-only", "&cThis command can be used only from console.", "Shown when player uses console-only command."},
                {"reloaded", "&aEndChat has been reloaded.", "Reload confirmation."},
                {"unknown-command", "&cUnknown EndChat subcommand. Use &f/endchat help&c.", "Unknown subcommand message."},
                {"usage.generic", "&cUsage: &f%usage%", "Generic usage message."},
                {"error.player-not-found", "&cPlayer &f%player% &cwas not found or is not online.", "Online player not found."},
                {"error.invalid-number", "&cInvalid number: &f%value%&c.", "Invalid number."},
                {"error.invalid-duration", "&cInvalid duration: &f%duration%&c. Examples: 10m, 2h, 7d, perm.", "Invalid duration."},
                {"error.already-banned", "&c%player% is already banned.", "Already banned."},
                {"error.not-banned", "&c%player% is not banned.", "Not banned."},
                {"error.already-muted", "&c%player% is already muted.", "Already muted."},
                {"error.not-muted", "&c%player% is not muted.", "Not muted."},

                {"endchat.intro", "&fEndChat &d%version% &7| Use &f/endchat help [page]&7.", "Shown by /endchat."},
                {"endchat.modules-header", "&fLoaded modules: &d%count%", "Modules header."},
                {"endchat.module-line", " &8- &d%module% &7v%version%", "Single module line."},
                {"endchat.configs", "&fCore config folder: &d%path%", "Configs command output."},
                {"endchat.configs-note", "&7YAML only, English comments, modular files.", "Configs note."},
                {"endchat.validate", "&aConfiguration validation completed. &7Files=&f%files% &7Keys=&f%keys%", "Validation output."},
                {"endchat.docs-generated", "&aGenerated local EndChat documentation in &f%path%&a.", "Docs generated."},
                {"endchat.permissions-generated", "&aGenerated permissions documentation in &f%path%&a.", "Permissions docs generated."},
                {"endchat.debug", "&7Debug mode: &f%state%", "Debug toggle."},
                {"endchat.placeholders-count", "&fRegistered placeholders: &d%count%", "Placeholder count."},
                {"endchat.placeholder-value", "&f%id% &8= &d%value%", "Placeholder preview."},
                {"endchat.api-status", "&fPublic API: &aenabled &7| Event listeners: &f%listeners%", "API status."},
                {"endchat.api-methods", "&7Methods include isMuted, isBanned, getWarnings, getReputation, getTrustLevel, placeholder and relationalPlaceholder.", "API methods."},
                {"endchat.papi-status", "&fPlaceholderAPI detected: %status%", "PAPI status."},
                {"endchat.papi-counts", "&7Available EndChat placeholders: &f%placeholders% &7Relational: &f%relational%", "PAPI counts."},
                {"endchat.papi-registered", "&7Native expansion registered: %status% &8| &7Identifier: &fendchat", "PAPI expansion registration status."},
                {"endchat.papi-error", "&7Last PAPI status: &f%error%", "PAPI expansion error/status message."},
                {"endchat.papi-example", "&7Example: &f%endchat_version% &8| &7Relational: &f%rel_endchat_relation_same_player%", "PAPI placeholder usage example."},
                {"endchat.export-events-success", "&aExported API events to &f%file%&a.", "Events export success."},
                {"endchat.export-placeholders-success", "&aExported placeholders to &f%file%&a.", "Placeholders export success."},
                {"endchat.export-failed", "&cExport failed: &f%error%", "Export failed."},
                {"endchat.permcheck-usage", "&cUsage: &f/endchat permcheck <player> <permission>", "Permcheck usage."},
                {"endchat.permcheck-result", "&f%player% &7-> &f%permission% &8= &d%result%", "Permcheck result."},

                {"help.header", "&5&lEndChat Help &8| &7Page &f%page%&7/&f%pages% &8| &7Version &f%version%", "Help header."},
                {"help.footer", "&7Next page: &f/endchat help %next% &8| &7Previous: &f/endchat help %prev%", "Help footer."},
                {"help.separator", "&8&m--------------------------------------------------", "Help separator."},
                {"doctor.header", "&fEndChat Doctor &8(&d%version%&8)", "Doctor header."},
                {"doctor.java", "&8- &7Java: &f%java%", "Doctor Java line."},
                {"doctor.modules", "&8- &7Modules loaded: &f%count%", "Doctor modules line."},
                {"doctor.placeholders", "&8- &7Placeholders: &f%placeholders% &7relational=&f%relational%", "Doctor placeholders line."},
                {"doctor.config-version", "&8- &7Config version: &f%version%", "Doctor config version."},
                {"doctor.module-line", "&8- &7Module %module%: %status%", "Doctor module line."},
                {"doctor.status", "&8- &7Doctor status: &f%status%", "Doctor status line."},
                {"benchmark.completed", "&aBenchmark completed. &7Samples=&f%samples% &7Time=&f%time%ms", "Benchmark result."},
                {"migration.completed", "&aConfig migration completed to schema &f%schema%&7. Existing values were preserved where possible.", "Migration result."},

                {"punishments.prefix", "&5&lPunishments &8» &7", "Punishment message prefix, if used by messages."},
                {"punishments.usage.default", "&cUsage: &f/%command% <player> ...", "Punishment default usage."},
                {"punishments.usage.temp", "&cUsage: &f/%command% <target> <duration> [reason]", "Temporary punishment usage."},
                {"punishments.ban.success", "&c%player% &7has been banned until &f%until%&7. Reason: &f%reason%", "Ban success."},
                {"punishments.tempban.success", "&c%player% &7has been banned for &f%duration%&7. Reason: &f%reason%", "Tempban success."},
                {"punishments.unban.success", "&a%player% &7has been unbanned.", "Unban success."},
                {"punishments.banip.success", "&cIP &f%ip% &7has been banned until &f%until%&7. Reason: &f%reason%", "IP ban success."},
                {"punishments.unbanip.success", "&aIP &f%ip% &7has been unbanned.", "IP unban success."},
                {"punishments.mute.success", "&e%player% &7has been muted until &f%until%&7. Reason: &f%reason%", "Mute success."},
                {"punishments.unmute.success", "&a%player% &7has been unmuted.", "Unmute success."},
                {"punishments.shadowmute.success", "&a%player% &7shadow mute state: &f%state%&7.", "Shadowmute success."},
                {"punishments.warn.success", "&e%player% &7has been warned. Total: &f%total%&7. Reason: &f%reason%", "Warn success."},
                {"punishments.unwarn.success", "&aRemoved one warning from &f%player%&a.", "Unwarn success."},
                {"punishments.unwarn.none", "&cNo warning found for &f%player%&c.", "No warn found."},
                {"punishments.note.added", "&aNote added for &f%player%&a.", "Note added."},
                {"punishments.history", "&5History &8» &f%player% &7warns=&d%warns% &7muted=&d%muted% &8(%mute_until%&8) &7banned=&d%banned% &8(%ban_until%&8) &7shadow=&d%shadow%", "History summary."},
                {"punishments.active.cleaned", "&aExpired temporary punishments cleaned: &f%count%", "Active cleanup."},
                {"punishments.active.header", "&7Active punishments: &f%count%", "Active header."},
                {"punishments.active.line", "&8- &d%key% &7until &f%until%", "Active line."},
                {"punishments.active.more", "&7Use /activepunishments 50 to show more.", "Active more."},
                {"punishments.target.banned", "&cYou were banned. Reason: &f%reason%", "Message to banned online target."},
                {"punishments.target.muted", "&cYou were muted. Reason: &f%reason%", "Message to muted target."},
                {"punishments.target.warned", "&eYou were warned. Reason: &f%reason%", "Message to warned target."},
                {"punishments.muted-chat-block", "&cYou are muted. Reason: &f%reason%", "Muted chat block."},
                {"punishments.muted-command-block", "&cYou cannot use this command while muted.", "Muted command block."},
                {"punishments.kick.ban", "&c&lYou are banned!\n&7Reason: &f%reason%", "Ban kick message."},
                {"punishments.kick.ipban", "&c&lYour IP is banned!\n&7Reason: &f%reason%", "IP ban kick message."},
                {"punishments.default-reason", "No reason", "Default punishment reason."},
                {"punishments.ban.broadcast", "&c%player% &7has been banned. Reason: &f%reason%", "Public ban broadcast."},
                {"punishments.banip.broadcast", "&cAn IP has been banned. Reason: &f%reason%", "Public IP ban broadcast."},
                {"punishments.mute.broadcast", "&e%player% &7has been muted. Reason: &f%reason%", "Public mute broadcast."},
                {"punishments.warn.broadcast", "&e%player% &7has been warned. Reason: &f%reason%", "Public warn broadcast."},
                {"punishments.kick.broadcast", "&c%player% &7has been kicked. Reason: &f%reason%", "Public kick broadcast."},
                {"punishments.silent.staff", "&8[&5Silent&8] &f%staff% &7used &d%type% &7on &f%player%&7. Reason: &f%reason%", "Silent punishment staff alert."},
                {"punishments.target.kicked", "&cYou were kicked. Reason: &f%reason%", "Message to kicked target."},
                {"punishments.kick.success", "&c%player% &7has been kicked. Reason: &f%reason%", "Kick success."},
                {"punishments.kick.message", "&c&lYou were kicked!\n&7Reason: &f%reason%", "Kick screen message."},
                {"punishments.kick.self-blocked", "&cYou cannot kick yourself.", "Self kick blocked."},
                {"punishments.warn.escalated", "&6Warning escalation executed for &f%player%&6: &f%action%", "Warning escalation executed."},
                {"punishments.warn.escalation-failed", "&cWarning escalation failed: &f%error%", "Warning escalation failed."},
                {"error.player-not-online", "&c%player% is not online.", "Target player is offline."},

                {"moderation.clearchat", "&dChat has been cleared by &f%player%&7.", "Clear chat broadcast."},
                {"moderation.clearchat-bypass", "&8[&5EndChat&8] &7Chat was cleared by &f%player%&7, but you bypassed the clear.", "Message for staff who bypass /clearchat blank lines."},
                {"moderation.locked", "&cChat has been locked.", "Chat locked broadcast."},
                {"moderation.unlocked", "&aChat has been unlocked.", "Chat unlocked broadcast."},
                {"moderation.slowmode", "&dSlowmode updated to &f%seconds%s&7.", "Slowmode broadcast."},
                {"moderation.raid-enabled", "&cRaid mode enabled.", "Raid enabled."},
                {"moderation.raid-disabled", "&aRaid mode disabled.", "Raid disabled."},
                {"moderation.watch-usage", "&cUsage: &f/watch <player>", "Watch usage."},
                {"moderation.watch-list", "&7Watchlist: &f%list%", "Watch list."},
                {"moderation.staffchat-format", "&d[SC] &f%player%&8: &7%message%", "Staffchat format."},
                {"moderation.helpop-format", "&c[HelpOP] &f%player%&8: &7%message%", "HelpOP format."},
                {"moderation.helpop-sent", "&aHelp request sent.", "HelpOP sent."},

                {"moderation.ruleengine-header", "&5Rule Engine rules:", "Rule engine list header."},
                {"moderation.ruleengine-line", "&8- &f%id% &7contains=&d%contains% &7actions=&d%actions%", "Rule engine line."},
                {"moderation.ruleengine-help", "&5Rule Engine &8» &7Use /rulesengine list. Configure rules in moderation.yml under rule-engine.rules.*", "Rule engine help."},
                {"moderation.filterdebug", "&5Filter test &8» &7class=&f%class% &7caps=&f%caps%% &7rule=&f%rule%", "Filter debug."},

                {"moderation.blocked.locked", "&cChat is currently locked.", "Blocked locked chat."},
                {"moderation.blocked.maintenance", "&cMaintenance chat is enabled.", "Blocked maintenance."},
                {"moderation.blocked.quarantine", "&cPlease wait &f%seconds%s &cbefore chatting.", "Blocked quarantine."},
                {"moderation.blocked.slowmode", "&cPlease wait &f%seconds%s &cbefore chatting again.", "Blocked slowmode."},
                {"moderation.blocked.filter", "&cYour message was blocked by filter: &f%filter%&c.", "Blocked filter."},
                {"moderation.review.usage", "&cUsage: &f/staffreview list|approve|reject|info <id>", "Staff review usage."},
                {"moderation.review.header", "&5Open review queue:", "Review header."},
                {"moderation.review.line", "&8#%id% &f%player% &7type=&d%type% &8- &7%message%", "Review line."},
                {"moderation.review.id-required", "&cReview ID required.", "Review ID required."},
                {"moderation.review.approved", "&aApproved review &f#%id%&a.", "Review approved."},
                {"moderation.review.rejected", "&cRejected review &f#%id%&c.", "Review rejected."},
                {"moderation.review.not-open", "&cReview &f#%id% &cis not open.", "Approve or reject of a review that is missing or already closed."},
                {"moderation.review.info", "&5&lReview #%id% &8» &7Player: &f%player% &7Type: &f%type% &7Status: &f%status% &7Message: &f%message%", "Review info."},
                {"moderation.review.broadcast-format", "&7%player%: &f%message%", "Approved review broadcast."},

                {"groups.help.header", "&5&lEndChat ChatGroup Help", "Chatgroup help header."},
                {"groups.help.separator", "&8&m--------------------------------------------------", "Chatgroup help separator."},
                {"groups.help.1", "&f/chatgroup help &8- &7Shows this command list.", "Chatgroup help line 1."},
                {"groups.help.2", "&f/chatgroup create <group> &8- &7Creates a private chat group and joins it.", "Chatgroup help line 2."},
                {"groups.help.3", "&f/chatgroup delete <group> &8- &7Deletes your group. Admins can delete any group.", "Chatgroup help line 3."},
                {"groups.help.4", "&f/chatgroup invite <group> <player> &8- &7Invites a player to your group.", "Chatgroup help line 4."},
                {"groups.help.5", "&f/chatgroup join <group> &8- &7Joins an invited group and leaves your previous group.", "Chatgroup help line 5."},
                {"groups.help.6", "&f/chatgroup leave &8- &7Leaves your current group.", "Chatgroup help line 6."},
                {"groups.help.7", "&f/chatgroup chat [global|group] &8- &7Toggles or sets your active chat.", "Chatgroup help line 7."},
                {"groups.help.8", "&f#message &8- &7Sends to the opposite chat target.", "Chatgroup help line 8."},
                {"groups.help.9", "&f/chatgroup list &8- &7Lists existing groups.", "Chatgroup help line 9."},

                {"groups.list.header", "&fGroups:", "Groups list header."},
                {"groups.list.line", "&8- &d%group% &7owner=&f%owner% &7members=&f%members%", "Groups list line."},
                {"groups.list.empty", "&7No groups exist yet.", "No groups."},
                {"groups.created", "&aCreated and joined group &f%group%&a.", "Group created."},
                {"groups.deleted", "&cDeleted group &f%group%&c.", "Group deleted."},
                {"groups.joined", "&aJoined group &f%group%&a.", "Group joined."},
                {"groups.left", "&7You left group &f%group%&7.", "Group left."},
                {"groups.invited", "&aInvited &f%player% &ato group &f%group%&a.", "Group invite sender."},
                {"groups.invite-received", "&f%sender% &7invited you to &d%group%&7. Use &f/chatgroup join %group%&7.", "Group invite receiver."},
                {"groups.not-found", "&cGroup &f%group% &cdoes not exist.", "Group not found."},
                {"groups.already-exists", "&cGroup &f%group% &calready exists.", "Group already exists."},
                {"groups.not-owner", "&cOnly the group owner can do this.", "Group owner required."},
                {"groups.no-invite", "&cYou do not have an invite to &f%group%&c.", "No invite."},
                {"groups.no-group", "&cYou are not in a group. Join or create one first.", "No current group."},
                {"groups.invalid-name", "&cInvalid group name.", "Invalid group name."},
                {"groups.name-too-long", "&cGroup name length must be between &f%min% &cand &f%max%&c.", "Group name length out of bounds."},
                {"groups.chat-global", "&8[&aGlobal&8] &7Your next message target is now global chat.", "Switched global."},
                {"groups.chat-group", "&8[&dGroup&8] &7Your next message target is now &f%group%&7.", "Switched group."},
                {"groups.message-format", "&5&lGROUP &8(&d%group%&8) &f%player% &8» &7%message%", "Group message format."},
                {"groups.global-message-format", "&8[&aGlobal&8] &f%player% &8» &f%message%", "Global message format for # from group."},

                {"mentions.toggled", "&7Mention notifications are now &f%state%&7.", "Mention toggle."},
                {"mentions.history", "&7Last mention from &f%sender%&7: &f%message%", "Mention history."},
                {"mentions.history-empty", "&7You have no mention history yet.", "No mention history."},
                {"mentions.cooldown", "&cPlease wait before using another mention.", "Mention cooldown."},
                {"mentions.no-permission-tag", "&cYou cannot use mention tag &f%tag%&c.", "Custom tag no permission."},
                {"mentions.player-received", "&d@%player% &7you were mentioned by &f%sender%&7: &f%message%", "Mention receiver."},
                {"mentions.tag-received", "&7Tag &d%tag% &7was used by &f%sender%&7: &f%message%", "Tag receiver."},

                {"poll.usage", "&cUsage: &f/poll <seconds> <question>", "Poll usage."},
                {"poll.vote-usage", "&cUsage: &f/vote <yes|no>", "Vote usage."},
                {"poll.already-voted", "&cYou already voted in this poll.", "Already voted."},
                {"poll.no-active", "&cNo active poll.", "No active poll."},
                {"poll.already-active", "&cThere is already an active poll. &7Time left: &f%seconds%s", "Already active poll."},
                {"poll.started.header", "&5&lPoll &8» &f%question% &7(%seconds%s)", "Poll header."},
                {"poll.started.fallback", "&7Use &a/vote yes &7or &c/vote no&7.", "Poll fallback."},
                {"poll.click-yes", "&a&l[YES]", "YES label."},
                {"poll.click-no", "&c&l[NO]", "NO label."},
                {"poll.click-hover-yes", "&aClick to vote YES", "YES hover."},
                {"poll.click-hover-no", "&cClick to vote NO", "NO hover."},
                {"poll.voted", "&5&lPoll &8» &7Vote saved. &aYes: &f%yes% &8| &cNo: &f%no% &8| &7Time left: &f%seconds%s", "Poll voted broadcast."},
                {"poll.ended", "&5&lPoll ended &8» &f%question% &8| &aYes: &f%yes% &8| &cNo: &f%no%", "Poll ended broadcast."},
                {"poll.console-log", "Poll: %question% (%seconds%s) /vote yes|no", "Poll console log."},

                {"social.thanks.usage", "&cUsage: &f/thanks <player>", "Thanks usage."},
                {"social.thanks.self", "&cYou cannot thank yourself.", "Self thanks blocked."},
                {"social.thanks.broadcast", "&f%sender% &7thanked &d%target%&7. Reputation: &f%reputation%", "Thanks broadcast."},
                {"social.report.usage", "&cUsage: &f/report <player> <reason>", "Report usage."},
                {"social.report.staff", "&5&lReport #%id% &8» &f%reporter% &7reported &f%target%&8: &7%reason% &8(/reports close %id%)", "Report staff alert."},
                {"social.report.submitted", "&aReport submitted. &7ID: &f#%id%", "Report submitted."},
                {"social.reports.usage", "&cUsage: &f/reports list|close|false|info <id>", "Reports admin usage."},
                {"social.reports.header", "&5Open reports:", "Open reports header."},
                {"social.reports.line", "&8#%id% &f%target% &7by &f%reporter% &8- &7%reason%", "Report list line."},
                {"social.reports.id-required", "&cReport ID required.", "Report ID required."},
                {"social.reports.closed", "&aClosed report &f#%id%&a.", "Closed report."},
                {"social.reports.false", "&eMarked report &f#%id% &eas false.", "False report."},
                {"social.reports.false-refused", "&cReport &f#%id% &cdoes not exist or is already marked false.", "False mark of a missing or already false report."},
                {"social.reports.info", "&5&lReport #%id% &8» &7Target: &f%target% &7Reporter: &f%reporter% &7Status: &f%status% &7Reason: &f%reason%", "Report info."},
                {"social.profile", "&5Profile &f%player% &7Rep: &d%reputation% &7Trust: &d%trust% &7Score: &d%score% &7Reports: &d%reports% &7Messages: &d%messages% &7Accuracy: &d%accuracy%%", "Profile message."},
                {"social.analytics", "&5Analytics &8» &7Top rep: &f%top_rep% &7Top messages: &f%top_messages% &7Top score: &f%top_score% &7Open reports: &f%open_reports%", "Social analytics."},
                {"social.staffstats", "&5Staff stats &8» &f%player% &7reports closed: &f%closed% &7false reports marked: &f%false%", "Staff stats."},
                {"social.achievement.unlocked", "&dAchievement unlocked: &f%achievement%", "Achievement unlocked."},
                {"social.achievements", "&5Achievements &f%player% &8» &7Count: &d%count% &7Last: &d%last%", "Achievements view."},
                {"social.trust", "&5Trust &f%player% &8» &d%trust% &7weight=&f%weight%", "Trust view."},
                {"social.socialscore", "&5Social Score &f%player% &8» &d%score%", "Social score view."},
                {"social.reportaccuracy", "&5Report Accuracy &f%player% &8» &d%accuracy%% &7false=&f%false%", "Report accuracy view."},
                {"social.streamer-mode", "&5Streamer mode: &f%state%", "Streamer mode."},
                {"social.faq", "&dFAQ: &7Configure automatic answers in faq.yml.", "FAQ message."},

                {"gui.disabled", "&cGUI module is disabled.", "GUI disabled."},
                {"gui.title.main", "&5&lEndChat GUI", "GUI title."},
                {"gui.item.punishments.name", "&cPunishments", "GUI item name."},
                {"gui.item.punishments.lore.1", "&7View active punishments.", "GUI item lore."},
                {"gui.item.punishments.lore.2", "&8Click: /activepunishments", "GUI item lore."},
                {"gui.item.reports.name", "&eReports", "GUI item name."},
                {"gui.item.reports.lore.1", "&7View open reports.", "GUI item lore."},
                {"gui.item.reports.lore.2", "&8Click: /reports list", "GUI item lore."},
                {"gui.item.profile.name", "&dProfile", "GUI item name."},
                {"gui.item.profile.lore.1", "&7Open your EndChat profile.", "GUI item lore."},
                {"gui.item.profile.lore.2", "&8Click: /profile %player%", "GUI item lore."},
                {"gui.item.groups.name", "&5Groups", "GUI item name."},
                {"gui.item.groups.lore.1", "&7Group chat commands.", "GUI item lore."},
                {"gui.item.groups.lore.2", "&8Click: /chatgroup help", "GUI item lore."},
                {"gui.item.analytics.name", "&bAnalytics", "GUI item name."},
                {"gui.item.analytics.lore.1", "&7View analytics summary.", "GUI item lore."},
                {"gui.item.analytics.lore.2", "&8Click: /analytics", "GUI item lore."},
                {"gui.item.settings.name", "&aHelp / Settings", "GUI item name."},
                {"gui.item.settings.lore.1", "&7Open EndChat help.", "GUI item lore."},
                {"gui.item.settings.lore.2", "&8Click: /endchat help", "GUI item lore."},
                {"gui.text-fallback.1", "&dEndChat GUI text fallback", "GUI text fallback."},
                {"gui.text-fallback.2", "&7Use &f/endchatgui &7to open the inventory GUI. If it does not open, check &fgui.inventory.enabled&7.", "GUI text fallback."},

                {"utility.rules", "&5&lRules &8» &7%rules%", "Rules display."},
                {"utility.rules-accepted", "&aRules accepted.", "Rules accepted."},
                {"utility.must-accept-rules", "&cYou must accept the rules first: &f/rulesaccept", "Rules required."},
                {"utility.notify-usage", "&cUsage: &f/notify <title|actionbar|sound|bossbar> <on|off>", "Notify usage."},
                {"utility.notify-updated", "&7Updated &f%type% &7to &f%state%&7.", "Notify update."},
                {"utility.announce-usage", "&cUsage: &f/announce <message>", "Announce usage."},
                {"utility.announcement-format", "&5&lAnnouncement &8» &f%message%", "Announcement format."},
                {"utility.maintenance-enabled", "&cMaintenance chat enabled.", "Maintenance enabled."},
                {"utility.maintenance-disabled", "&aMaintenance chat disabled.", "Maintenance disabled."},
                {"utility.preset-usage", "&cUsage: &f/preset <relaxed|normal|strict|raid>", "Preset usage."},
                {"utility.preset-applied", "&aApplied preset &f%preset%&a.", "Preset applied."},
                {"utility.faq", "&dFAQ &8» &7%answer%", "FAQ answer."},
                {"utility.debug", "&5EndChat Debug &8» &7modules=%modules%, placeholders=%placeholders%, preset=%preset%", "Debug message."},
                {"utility.cleanup-done", "&aCleanup completed. Removed files: &f%count%&a.", "Cleanup done."},
                {"utility.search-usage", "&cUsage: &f/chatsearch <text>", "Search usage."},
                {"utility.search-header", "&5&lChat Search &8» &7Query: &f%query%", "Search header."},
                {"utility.search-line", "&8- &7%line%", "Search result line."},
                {"utility.search-no-log", "&7No chat log found yet.", "No chat log."},
                {"utility.search-no-results", "&7No results.", "No search results."},
                {"utility.search-failed", "&cSearch failed: &f%error%", "Search failed."},
                {"utility.placeholder-usage", "&cUsage: &f/placeholderspy <placeholder> [player]", "Placeholder usage."},
                {"utility.placeholder-result", "&f%id% &8= &d%value%", "Placeholder result."},
                {"utility.join-motd", "&5Welcome &f%player% &7to the server!", "Join MOTD."},
                {"analytics.summary", "&5&lAnalytics &8» &7Total messages: &f%total% &7Top word: &f%word% &7Peak hour: &f%hour%:00", "Analytics summary."},
                {"analytics.exported", "&aExported local analytics viewer to &f%file%&a.", "Analytics exported."},
                {"analytics.top-words-header", "&5Top words:", "Top words header."},
                {"analytics.top-word-line", "&8- &f%word% &7= &d%count%", "Top word line."},
                {"analytics.hours-header", "&5Hourly activity:", "Hours header."},
                {"analytics.hour-line", "&8- &f%hour%:00 &7= &d%count%", "Hour line."},
                {"analytics.usage", "&7Use: /analytics words, /analytics hours, /analytics export", "Analytics usage."}
        };
        // Same three-column shape and order rule as the config.yml loop. Rows go to setDefault on
        // messages.yml one at a time, and a row with fewer than three strings would stop the loop
        // with ArrayIndexOutOfBoundsException.
        for (String[] row : messages) m.setDefault(row[0], row[1], row[2]);

        // A second table for the same messages.yml object m, applied after the first one. Both
        // loops call setDefault on one cached YamlFile, so which table holds a key changes only
        // the order of the calls, not which file receives them.
        String[][] moreMessages = {
                {"endchat.placeholders-list", "&7%list%", "Placeholder list line."},
                {"moderation.blocked.repeat", "&cDo not repeat the same message.", "Repeat block."},
                {"moderation.blocked.spam", "&cPlease slow down.", "Spam block."},
                {"moderation.review.waiting", "&eYour message is waiting for staff review.", "Review waiting."},
                {"moderation.review.staff-alert", "&c[EndChat] &7Review #%id% from %player% [%type%]: %message%", "Review staff alert."},
                {"moderation.filter.staff-alert", "&c[EndChat] &7%player% triggered %filter%: %message%", "Filter staff alert."},
                {"moderation.watch.alert", "&c[EndChat] &7WATCH %player%: %message%", "Watch alert."},
                {"groups.disabled", "&cChat groups are disabled.", "Groups disabled."},
                {"groups.chat-disabled", "&cGroup chat toggling is disabled.", "Group chat disabled."}
        };
        // Runs after the loop over messages, so these nine rows are applied last among the
        // table-driven message defaults and before the numbered help lines.
        for (String[] row : moreMessages) m.setDefault(row[0], row[1], row[2]);

        // Help text as a plain list, where each entry's key comes only from its position and not
        // from its content. The 69 entries include six section headings, such as "&dCore commands"
        // and "&dPunishments", which are numbered the same way as the command lines.
        String[] helpDefaults = {
                "&dCore commands",
                " &f/endchat help [page] &8- &7Shows this paginated command reference.",
                " &f/endchat reload &8- &7Reloads EndChat configuration files.",
                " &f/endchat status &8- &7Shows loaded modules and versions.",
                " &f/endchat validate &8- &7Validates generated configuration files.",
                " &f/endchat doctor &8- &7Runs diagnostics.",
                " &f/endchat benchmark &8- &7Runs a lightweight placeholder benchmark.",
                " &f/endchat migrate &8- &7Runs safe config migration/default generation.",
                " &f/endchat docs &8- &7Generates local documentation files.",
                " &f/endchat permissions &8- &7Generates permissions documentation.",
                " &f/endchat placeholders [id] &8- &7Lists or previews placeholders.",
                " &f/endchat permcheck <player> <permission> &8- &7Checks a player's permission state.",
                "&dPunishments",
                " &f/ban [-s] <nick> [reason] &8- &7Permanently bans a player. Add -s for silent staff-only punishment.",
                " &f/tempban [-s] <nick> <duration> [reason] &8- &7Temporarily bans a player. Add -s for silent staff-only punishment.",
                " &f/unban <nick> &8- &7Removes a player's ban.",
                " &f/banip [-s] <ip|onlineNick> [reason] &8- &7Permanently bans an IP address or online player's IP.",
                " &f/tempbanip [-s] <ip|onlineNick> <duration> [reason] &8- &7Temporarily bans an IP.",
                " &f/unbanip <ip> &8- &7Removes an IP ban.",
                " &f/mute [-s] <nick> [reason] &8- &7Permanently mutes a player. Add -s for silent staff-only punishment.",
                " &f/tempmute [-s] <nick> <duration> [reason] &8- &7Temporarily mutes a player. Add -s for silent staff-only punishment.",
                " &f/unmute <nick> &8- &7Removes mute/shadowmute from a player.",
                " &f/shadowmute <nick> [reason] &8- &7Toggles shadowmute.",
                " &f/kick [-s] <nick> [reason] &8- &7Kicks an online player. Add -s for silent staff-only punishment.",
                " &f/warn [-s] <nick> [reason] &8- &7Warns a player. Add -s for silent staff-only punishment.",
                " &f/unwarn <nick> &8- &7Removes one warning from a player.",
                " &f/history <nick> &8- &7Shows punishment history summary.",
                " &f/note <nick> <text> &8- &7Adds a staff note.",
                " &f/activepunishments [limit|cleanup] &8- &7Shows active punishments or cleans expired ones.",
                "&dModeration",
                " &f/clearchat &8- &7Clears visible chat.",
                " &f/lockchat &8- &7Locks public chat.",
                " &f/unlockchat &8- &7Unlocks public chat.",
                " &f/slowmode <seconds|off> &8- &7Sets chat slowmode.",
                " &f/raidmode &8- &7Toggles anti-raid mode.",
                " &f/testfilter <message> &8- &7Tests filters.",
                " &f/staffreview list|approve|reject|info <id> &8- &7Manages queued messages.",
                " &f/filterdebug <message> &8- &7Explains why a message is filtered.",
                "&dMentions and groups",
                " &f/mentions &8- &7Toggles personal mention notifications.",
                " &f/mentionhistory &8- &7Shows recent mention history.",
                " &f/chatgroup help &8- &7Shows group command help.",
                " &f/chatgroup create <group> &8- &7Creates and joins one private group.",
                " &f/chatgroup invite <group> <player> &8- &7Invites a player to your group.",
                " &f/chatgroup join <group> &8- &7Joins an invited group, leaving previous group automatically.",
                " &f/chatgroup leave &8- &7Leaves your current group.",
                " &f/chatgroup chat [global|group] &8- &7Toggles or sets global/group chat.",
                " &f#message &8- &7Sends to opposite chat: global -> group, group -> global.",
                "&dReports, social and polls",
                " &f/report <nick> <reason> &8- &7Creates a staff report with sequential ID.",
                " &f/reports list|close|false|info <id> &8- &7Manages reports.",
                " &f/thanks <nick> &8- &7Gives reputation to a player.",
                " &f/profile [nick] &8- &7Shows chat profile.",
                " &f/socialscore [nick] &8- &7Shows social score.",
                " &f/trust [nick] &8- &7Shows trust level.",
                " &f/achievements [nick] &8- &7Shows chat achievements.",
                " &f/reportaccuracy [nick] &8- &7Shows report accuracy.",
                " &f/streamermode &8- &7Toggles streamer mode.",
                " &f/poll <seconds> <question> &8- &7Starts one timed poll with clickable YES/NO buttons.",
                " &f/vote yes|no &8- &7Votes in the active poll.",
                "&dUtility and GUI",
                " &f/announce <message> &8- &7Sends a styled server announcement.",
                " &f/rules &8- &7Shows server rules.",
                " &f/rulesaccept &8- &7Accepts server rules.",
                " &f/notify <title|actionbar|sound|bossbar> <on|off> &8- &7Controls notifications.",
                " &f/preset <relaxed|normal|strict|raid> &8- &7Applies moderation preset.",
                " &f/chatsearch <query> &8- &7Searches chat logs.",
                " &f/endcleanup &8- &7Runs EndChat data cleanup.",
                " &f/endchatgui &8- &7Opens inventory GUI."
        };
        // Index i maps to the key "help.line." + (i + 1), so numbering starts at 1. Index 0,
        // "&dCore commands", becomes help.line.1; index 12, "&dPunishments", becomes help.line.13;
        // the last index, 68, becomes help.line.69. Inserting an entry shifts the key of every
        // later line up by one. Removing one means the former highest number, help.line.69, no
        // longer gets a default from this loop.
        for (int i = 0; i < helpDefaults.length; i++) {
            m.setDefault("help.line." + (i + 1), helpDefaults[i], "Help line " + (i + 1) + ". Fully editable.");
        }

        // notifications.yml gets no row table. Its keys are generated from the action names below.
        YamlFile n = file("notifications.yml");
        // Twenty-nine action names, each used as the top-level prefix of nine generated keys. A
        // name listed twice would simply repeat its nine setDefault calls.
        String[] types = {"mention", "warn", "mute", "ban", "banip", "punishment-warn", "punishment-mute", "punishment-ban", "punishment-kick", "silent-punishment", "kick", "report", "thanks", "group-invite", "chat-lock", "raidmode", "rules", "staff-review", "filter-block", "filter-censor", "active-punishment-expired", "achievement", "trust-upgrade", "poll", "vote", "maintenance", "api-event", "group-message", "announcement"};
        // Nine setDefault calls per type, 261 in all, always in the order title, actionbar, sound,
        // bossbar. For "ban" the keys are ban.title.enabled, ban.title.text, ban.title.subtitle,
        // ban.actionbar.enabled, ban.actionbar.text, ban.sound.enabled, ban.sound.name,
        // ban.bossbar.enabled and ban.bossbar.text.
        for (String type : types) {
            // An exact, case-sensitive comparison. Of the 29 names only "mention" matches; names
            // that merely contain related words, such as "punishment-warn" or "silent-punishment",
            // do not.
            boolean mention = type.equals("mention");
            // The mention flag decides three of the enabled switches. "mention.title.enabled" gets
            // "true", while every other type, for example "report.title.enabled", gets "false".
            n.setDefault(type + ".title.enabled", mention ? "true" : "false", "Enable title for action: " + type);
            // Title text and subtitle are the same for every type. Only the enabled switches vary,
            // so types differ by default solely in whether a channel is on.
            n.setDefault(type + ".title.text", "&5EndChat", "Title text for action: " + type);
            // The subtitle, actionbar and bossbar texts all carry a %message% token that is passed
            // through unchanged, leaving the filling of it to the code that shows the
            // notification.
            n.setDefault(type + ".title.subtitle", "&7%message%", "Subtitle text for action: " + type);
            // Follows the same mention flag as the title switch, so the mention type has both
            // title and actionbar on, and every other type has both off.
            n.setDefault(type + ".actionbar.enabled", mention ? "true" : "false", "Enable actionbar for action: " + type);
            n.setDefault(type + ".actionbar.text", "&7%message%", "Actionbar text for action: " + type);
            // The mention.sound.enabled default here ("true") and config.yml's
            // notifications.mention.sound.enabled ("true") start out equal, and both sound-name
            // defaults are ENTITY_EXPERIENCE_ORB_PICKUP. This method sets them separately and
            // never copies one into the other.
            n.setDefault(type + ".sound.enabled", mention ? "true" : "false", "Enable sound for action: " + type);
            // Every type gets the same sound name string. It is passed as text, and no lookup of
            // that constant happens here.
            n.setDefault(type + ".sound.name", "ENTITY_EXPERIENCE_ORB_PICKUP", "Bukkit sound enum name for action: " + type);
            // Bossbar is "false" for all 29 types, mention included, because this line ignores the
            // mention flag. That matches notifications.default.bossbar "false" in config.yml. The
            // title, actionbar and sound switches, by contrast, are on only for mention here, even
            // though their config.yml global defaults are "true".
            n.setDefault(type + ".bossbar.enabled", "false", "Enable bossbar for action: " + type);
            n.setDefault(type + ".bossbar.text", "&5%message%", "Bossbar text for action: " + type);
        }

        // modules.yml holds the per-module switches and the dependency notes.
        YamlFile mo = file("modules.yml");
        // Eleven rows. The core entry uses the suffix "required" where the eight module switches
        // use "enabled". module-dependencies.gui is passed as one comma-separated string,
        // "punishments,reports,analytics,groups", so anything reading it has to split on commas
        // itself.
        String[][] modules = {
                {"modules.core.required", "true", "Core is always required."},
                {"modules.gui.enabled", "true", "Enable GUI module."},
                {"modules.punishments.enabled", "true", "Enable punishments module."},
                {"modules.moderation.enabled", "true", "Enable moderation module."},
                {"modules.mentions.enabled", "true", "Enable mentions module."},
                {"modules.groups.enabled", "true", "Enable groups module."},
                {"modules.analytics.enabled", "true", "Enable analytics module."},
                {"modules.social.enabled", "true", "Enable social module."},
                {"modules.utility.enabled", "true", "Enable utility module."},
                {"dependency-policy.strict", "false", "If true, future module loader versions may refuse modules with missing dependencies."},
                {"module-dependencies.gui", "punishments,reports,analytics,groups", "Human-readable dependency notes."}
        };
        // Same row shape and order rule as the other table loops: key, value and description, one
        // setDefault call per row, in table order.
        for (String[] row : modules) mo.setDefault(row[0], row[1], row[2]);

        // permissions.yml gets one row per permission node.
        YamlFile p = file("permissions.yml");
        // Nineteen rows, and every value is the string "op". Keys are full node names such as
        // endchat.bypass.slowmode. The endchat.reports key matches the reports.staff-permission
        // default in config.yml.
        String[][] perms = {
                {"endchat.admin.gui", "op", "Permission to use /endchatgui."},
                {"endchat.admin.activepunishments", "op", "Permission to view active punishments."},
                {"endchat.admin.punish", "op", "Permission group for punishment commands."},
                {"endchat.admin.reports", "op", "Permission group for report management."},
                {"endchat.admin.moderation", "op", "Permission group for moderation commands."},
                {"endchat.admin.doctor", "op", "Permission to use diagnostics."},
                {"endchat.admin.benchmark", "op", "Permission to run benchmark."},
                {"endchat.admin.docs", "op", "Permission to generate docs."},
                {"endchat.admin.migrate", "op", "Permission to run config migration."},
                {"endchat.bypass.mute", "op", "Bypass mute checks."},
                {"endchat.bypass.filters", "op", "Bypass moderation filters."},
                {"endchat.bypass.lockchat", "op", "Bypass locked chat."},
                {"endchat.bypass.slowmode", "op", "Bypass slowmode."},
                {"endchat.bypass.clearchat", "op", "Bypass receiving blank lines from /clearchat."},
                {"endchat.punishments.kick", "op", "Permission to kick players."},
                {"endchat.staff", "op", "Generic staff permission."},
                {"endchat.reports", "op", "Receive report alerts."},
                {"endchat.staffchat", "op", "Use staff chat."},
                {"endchat.helpop", "op", "Receive HelpOP."}
        };
        // A row with fewer than three strings would end this loop with
        // ArrayIndexOutOfBoundsException before the placeholders.yml defaults below are reached.
        for (String[] row : perms) p.setDefault(row[0], row[1], row[2]);

        // placeholders.yml gets four defaults set directly rather than through a table.
        YamlFile ph = file("placeholders.yml");
        // The value is itself a placeholder token, %endchat_chat_locked%, passed as literal text.
        // Resolving it is left to whatever reads this key.
        ph.setDefault("dynamic.server_chat_status", "%endchat_chat_locked%", "Custom dynamic placeholder value.");
        ph.setDefault("dynamic.website", "example.com", "Example custom placeholder: %endchat_website%.");
        // conditions.muted.true and conditions.muted.false form a pair of display texts, one for
        // each state of the same muted condition.
        ph.setDefault("conditions.muted.true", "Muted", "Display text for muted condition examples.");
        ph.setDefault("conditions.muted.false", "Not muted", "Display text for not muted condition examples.");
    }
}

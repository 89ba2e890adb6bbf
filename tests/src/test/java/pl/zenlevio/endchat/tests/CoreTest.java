/*
 * Exercises the core /endchat command family against one server shared by every test in the class.
 * The server is started once before them with op Alice and permissionless Bob, and closed after
 * them. Each test sends chat lines or commands and matches the output lines returned. Tests that
 * append to messages.yml or config.yml, or toggle debug, change state that later tests on the same
 * server also see.
 */
package pl.zenlevio.endchat.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.zenlevio.endchat.tests.TestServer.assertLine;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The /endchat commands of the core plugin, with an op (Alice) and a player without permissions
 * (Bob) online.
 */
class CoreTest {
    /**
     * Set in start and closed in stop; every test uses this same instance.
     */
    static TestServer server;

    @BeforeAll static void start() throws Exception {
        server = TestServer.start();
        server.run("join Alice op", "join Bob");
    }

    @AfterAll static void stop() throws Exception { server.close(); }

    @Test void introAndHelpPagesFromMessagesYml() throws Exception {
        // The version and help hint come from messages.yml.
        assertLine(server.run("Alice: /endchat"), "[Alice] EndChat » EndChat 2.3.5 | Use /endchat help [page].");
        List<String> page2 = server.run("Alice: /endchat help 2");
        assertLine(page2, "[Alice] EndChat » EndChat Help | Page 2/7 | Version 2.3.5");
        assertLine(page2, "[Alice] Punishments");
        assertLine(page2, "[Alice] Next page: /endchat help 3 | Previous: /endchat help 1");
        // A page beyond the last one is clamped to page 7 of 7 rather than rejected.
        assertLine(server.run("Alice: /endchat help 99"), "[Alice] EndChat » EndChat Help | Page 7/7 | Version 2.3.5");
    }

    @Test void reloadNeedsPermissionAndRereadsTheFiles() throws Exception {
        assertLine(server.run("Bob: /endchat reload"), "[Bob] EndChat » You do not have permission.");
        // Appends a new value for help.line.1. Seeing that text on page 1 after reload shows the
        // file was read again.
        Files.writeString(server.file("messages.yml"), "help.line.1: &dEdited first help line\n", java.nio.file.StandardOpenOption.APPEND);
        assertLine(server.run("Alice: /endchat reload"), "[Alice] EndChat » EndChat has been reloaded.");
        assertLine(server.run("Alice: /endchat help 1"), "[Alice] Edited first help line");
    }

    @Test void statusConfigsAndValidate() {
        List<String> status = server.run("Alice: /endchat status");
        // Eight modules are expected, and each is listed on its own line with the same version.
        assertLine(status, "[Alice] EndChat » Loaded modules: 8");
        for (String module : new String[]{"Analytics", "Groups", "GUI", "Mentions", "Moderation", "Punishments", "Social", "Utility"}) assertLine(status, "[Alice]  - " + module + " v2.3.5");
        assertLine(server.run("Alice: /endchat configs"), "[Alice] EndChat » Core config folder: plugins/EndChat");
        // Only the prefix is compared because the key count depends on the contents of the
        // configuration files.
        assertTrue(server.run("Alice: /endchat validate").get(0).startsWith("[Alice] EndChat » Configuration validation completed. Files=14 Keys="));
    }

    @Test void doctor() {
        List<String> doctor = server.run("Alice: /endchatdoctor");
        assertLine(doctor, "[Alice] - Modules loaded: 8");
        assertLine(doctor, "[Alice] - Module punishments: enabled");
        assertLine(doctor, "[Alice] - Doctor status: OK");
    }

    @Test void benchmarkStoresItsResult() throws Exception {
        assertTrue(server.run("Alice: /endchat benchmark").get(0).startsWith("[Alice] EndChat » Benchmark completed. Samples=1000 Time="));
        // A dotall regex pulls the saved millisecond figure out of data/core.yml, so the
        // placeholder can be compared with exactly what was stored.
        String ms = server.read("data/core.yml").replaceAll("(?s).*benchmark\\.last-ms: (\\d+).*", "$1");
        assertLine(server.run("Alice: /endchat placeholders last_benchmark_ms"), "[Alice] EndChat » last_benchmark_ms = " + ms);
    }

    @Test void migrateRecordsTheRun() throws Exception {
        assertLine(server.run("Bob: /endchat migrate"), "[Bob] EndChat » You do not have permission.");
        assertLine(server.run("Alice: /endchat migrate"), "[Alice] EndChat » Config migration completed to schema 9. Existing values were preserved where possible.");
        // Checks only that a quoted value starting with "20" was written for the last run.
        assertTrue(server.read("config.yml").contains("config-migration.last-run: \"20"));
    }

    @Test void docsAndPermissionsFiles() throws Exception {
        assertLine(server.run("Alice: /endchat docs"), "[Alice] EndChat » Generated local EndChat documentation in plugins/EndChat/docs.");
        assertTrue(server.read("docs/README.txt").contains("Modules: Analytics 2.3.5, Groups 2.3.5,"));
        assertTrue(server.read("docs/placeholders.txt").contains("%rel_endchat_relation_same_player%"));
        // Removing the file first means its presence afterwards proves /endchatpermissions wrote
        // it.
        Files.delete(server.file("docs/permissions.txt"));
        assertLine(server.run("Alice: /endchatpermissions"), "[Alice] EndChat » Generated permissions documentation in plugins/EndChat/docs.");
        assertTrue(server.read("docs/permissions.txt").contains("endchat.admin.gui = op"));
    }

    @Test void debugToggles() throws Exception {
        assertLine(server.run("Bob: /endchat debug"), "[Bob] EndChat » You do not have permission.");
        assertLine(server.run("Alice: /endchat debug"), "[Alice] EndChat » Debug mode: true");
        // The newlines on both sides match the top-level debug key, not one nested under another
        // section.
        assertTrue(server.read("config.yml").contains("\ndebug: true\n"));
        // The second toggle puts debug back to false for the tests that follow on the shared
        // server.
        assertLine(server.run("Alice: /endchat debug"), "[Alice] EndChat » Debug mode: false");
    }

    @Test void placeholdersListAndPreviewDynamicAndConditional() {
        List<String> list = server.run("Alice: /endchat placeholders");
        assertTrue(list.get(0).startsWith("[Alice] EndChat » Registered placeholders: "));
        assertTrue(list.get(1).contains("website") && list.get(1).contains("analytics_total_messages"));
        // Surrounding percent signs and the endchat_ prefix are accepted, and both resolve to the
        // same placeholder.
        assertLine(server.run("Alice: /endchat placeholders %endchat_website%"), "[Alice] EndChat » website = example.com");
        // Bob can preview these without any permission; the chat is not locked, so the values are
        // false and no.
        assertLine(server.run("Bob: /endchat placeholders server_chat_status"), "[Bob] EndChat » server_chat_status = false");
        assertLine(server.run("Bob: /endchat placeholders if_chat_locked_yes_no"), "[Bob] EndChat » if_chat_locked_yes_no = no");
    }

    @Test void placeholderApiExpansion() {
        List<String> papi = server.run("Alice: /endchat papi");
        assertLine(papi, "[Alice] EndChat » PlaceholderAPI detected: true");
        assertLine(papi, "[Alice] Native expansion registered: true | Identifier: endchat");
        // An unknown endchat identifier is left in the output unchanged.
        assertLine(server.run("/papi parse Bob %endchat_player% %endchat_version% %endchat_unknown%"), "[CONSOLE] Bob 2.3.5 %endchat_unknown%");
        // Alice and Bob are different players and Bob is not staff; rel_endchat_player resolves to
        // the second player, Bob.
        assertLine(server.run("/papi parserel Alice Bob %rel_endchat_relation_same_player% %rel_endchat_relation_is_staff% %rel_endchat_player%"), "[CONSOLE] false false Bob");
    }

    @Test void exportEventsAndPlaceholders() throws Exception {
        assertLine(server.run("Alice: /endchat exportevents"), "[Alice] EndChat » Exported API events to plugins/EndChat/api-events.txt.");
        assertTrue(Files.readAllLines(server.file("api-events.txt")).contains("EndChatReputationEvent"));
        assertLine(server.run("Alice: /endchat exportplaceholders"), "[Alice] EndChat » Exported placeholders to plugins/EndChat/placeholders-list.txt.");
        assertTrue(Files.readAllLines(server.file("placeholders-list.txt")).contains("%endchat_top_word_1%"));
    }

    @Test void permcheck() {
        // Given only a player name, the command replies with its usage line.
        assertLine(server.run("Alice: /endchat permcheck Bob"), "[Alice] EndChat » Usage: /endchat permcheck <player> <permission>");
        assertLine(server.run("Alice: /endchat permcheck Bob endchat.helpop"), "[Alice] EndChat » Bob -> endchat.helpop = false");
        // Grants the permission, then runs the same check again, which must now report true.
        assertLine(server.run("perm Bob endchat.helpop", "Alice: /endchat permcheck Bob endchat.helpop"), "[Alice] EndChat » Bob -> endchat.helpop = true");
        // A player who is not online is reported as false, not as an error.
        assertLine(server.run("Alice: /endchat permcheck Nobody endchat.helpop"), "[Alice] EndChat » Nobody -> endchat.helpop = false");
    }

    @Test void tabCompletion() {
        assertLine(server.run("tab Alice /endchat "), "[Alice] tab: help, reload, status, validate, doctor, benchmark, migrate, docs, permissions, placeholders, exportplaceholders, exportevents, permcheck, modules, configs, debug, api, papi");
        // The help subcommand offers no further completions, so the list after "tab:" is empty.
        assertLine(server.run("tab Alice /endchat help "), "[Alice] tab: ");
    }

    @Test void missingKeyPolicyAndPrefixSwitch() throws Exception {
        // With show-key and the prefix turned off, the slowmode broadcast prints its raw message
        // key, and replies lose the "EndChat » " prefix.
        Files.writeString(server.file("config.yml"), "messages.missing-key-policy: show-key\nmessages.apply-prefix-by-default: false\n", java.nio.file.StandardOpenOption.APPEND);
        server.run("Alice: /endchat reload");
        // The line is checked on Bob, who receives the broadcast.
        assertLine(server.run("Alice: /slowmode off"), "[Bob] moderation.slowmode-off");
        assertLine(server.run("Alice: /endchat configs"), "[Alice] Core config folder: plugins/EndChat");
        // Both settings go back to their defaults so the remaining tests see the usual messages
        // again.
        Files.writeString(server.file("config.yml"), "messages.missing-key-policy: use-default\nmessages.apply-prefix-by-default: true\n", java.nio.file.StandardOpenOption.APPEND);
        assertLine(server.run("Alice: /endchat reload", "Alice: /slowmode off"), "[Bob] Slowmode has been disabled.");
    }

    @Test void unknownSubcommand() {
        assertLine(server.run("Bob: /endchat nonsense"), "[Bob] EndChat » Unknown EndChat subcommand. Use /endchat help.");
    }
}

/*
 * Checks rules acceptance, per-player notification switches, announcements, maintenance chat and
 * moderation presets, chat search and log cleanup, and a set of small player commands, on a
 * running server. Settings commands are checked both by their replies and by the lines they write
 * to moderation.yml.
 */
package pl.zenlevio.endchat.tests;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.zenlevio.endchat.tests.TestServer.assertLine;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class UtilityTest {
    @Test void rulesAndTheAcceptanceGate() throws Exception {
        Path folder = TestServer.newFolder();
        TestServer.write(folder, "utility.yml", "rules.require-acceptance: true\n");
        try (TestServer server = new TestServer(folder)) {
            // Bob bypasses quarantine and slow mode so the rules gate is what holds back his first
            // message.
            server.run("join Alice op", "join Bob", "perm Bob endchat.bypass.quarantine", "perm Bob endchat.bypass.slowmode");
            assertLine(server.run("Bob: /rules"), "[Bob] EndChat » Rules » Be respectful; no spam; no advertising.");
            assertLine(server.run("Bob: hello"), "[Bob] EndChat » You must accept the rules first: /rulesaccept");
            assertLine(server.run("Bob: /rulesaccept"), "[Bob] EndChat » Rules accepted.");
            assertLine(server.run("Bob: hello now"), "[Alice] <Bob> hello now");
        }
    }

    @Test void notifySwitches() throws Exception {
        try (TestServer server = TestServer.start()) {
            server.run("join Bob");
            // With no on or off given, the usage line is returned.
            assertLine(server.run("Bob: /notify bossbar"), "[Bob] EndChat » Usage: /notify <title|actionbar|sound|bossbar> <on|off>");
            // The channel name is matched regardless of case, and the placeholder then reads
            // false.
            assertLine(server.run("Bob: /notify Title off"), "[Bob] EndChat » Updated title to off.");
            assertLine(server.run("Bob: /endchat placeholders notify_title"), "[Bob] EndChat » notify_title = false");
            assertLine(server.run("/notify title off"), "[CONSOLE] Only players can use this command.");
        }
    }

    @Test void announceMaintenanceChatAndPresets() throws Exception {
        try (TestServer server = TestServer.start()) {
            server.run("join Alice op", "join Bob");
            assertLine(server.run("Alice: /announce Restart in 5 minutes"), "[Bob] Announcement » Restart in 5 minutes");
            // Bob lacks the permissions for both commands and gets the server's standard refusal.
            for (String command : new String[]{"/maintenancechat", "/preset raid"}) assertLine(server.run("Bob: " + command), "[Bob] I'm sorry, but you do not have permission to perform this command.");
            assertLine(server.run("Alice: /maintenancechat"), "[Alice] EndChat » Maintenance chat enabled.");
            // The toggle is saved to moderation.yml at once, as a chat.maintenance line.
            assertTrue(server.read("moderation.yml").contains("\nchat.maintenance: true\n"));
            assertLine(server.run("Alice: /preset raid"), "[Alice] EndChat » Applied preset raid.");
            String moderation = server.read("moderation.yml");
            // The raid preset writes slow mode 10 s, raid mode on and a 55% caps limit into
            // moderation.yml.
            assertTrue(moderation.contains("\nchat.slowmode-seconds: 10\n") && moderation.contains("\nraidmode.enabled: true\n") && moderation.contains("\nfilters.block-caps.percent: 55\n"));
            assertLine(server.run("Alice: /endchat placeholders admin_preset"), "[Alice] EndChat » admin_preset = raid");
            assertLine(server.run("Alice: /preset"), "[Alice] EndChat » Usage: /preset <relaxed|normal|strict|raid>");
        }
    }

    @Test void chatSearchAndCleanup() throws Exception {
        try (TestServer server = TestServer.start()) {
            // Before any chat is logged, search reports that no log exists rather than no results.
            assertLine(server.run("join Alice op", "Alice: /chatsearch diamonds"), "[Alice] EndChat » No chat log found yet.");
            server.run("Alice: I found diamonds", "Alice: nothing here", "Alice: more Diamonds");
            List<String> found = server.run("Alice: /chatsearch DIAMONDS");
            // Search ignores case: DIAMONDS finds both matching lines, and the reply is a header
            // plus those two, without "nothing here".
            assertTrue(found.get(1).matches("\\[Alice\\] - \\[.*\\] Alice: I found diamonds") && found.get(2).endsWith("Alice: more Diamonds") && found.size() == 3, found::toString);
            assertLine(server.run("Alice: /chatsearch emeralds"), "[Alice] EndChat » No results.");
            Path old = server.file("logs/old.log");
            Files.writeString(old, "old");
            // Backdates the file 15 days so /endcleanup deletes it, while the freshly written
            // chat.log stays.
            assertTrue(old.toFile().setLastModified(System.currentTimeMillis() - 15L * 86400000L));
            assertLine(server.run("Alice: /endcleanup"), "[Alice] EndChat » Cleanup completed. Removed files: 1.");
            assertFalse(Files.exists(old));
            assertTrue(Files.exists(server.file("logs/chat.log")));
        }
    }

    @Test void spyDebugFaqStreamerModeMotdAndEmoji() throws Exception {
        try (TestServer server = TestServer.start()) {
            assertLine(server.run("join Alice op"), "[Alice] Welcome Alice to the server!");
            assertLine(server.run("join Bob", "Alice: /placeholderspy %endchat_player% Bob"), "[Alice] EndChat » player = Bob");
            // Reads the registered-placeholder count from the end of the first line, after its
            // last colon and space, so the debug line is checked against the same number.
            String registered = server.run("Alice: /endchat placeholders").get(0).replaceAll(".*: ", "");
            assertLine(server.run("Alice: /endchatdebug"), "[Alice] EndChat » EndChat Debug » modules=8, placeholders=" + registered + ", preset=normal");
            assertLine(server.run("Bob: /faq"), "[Bob] EndChat » FAQ » Use /sethome and /home.");
            assertLine(server.run("Bob: /streamermode"), "[Bob] EndChat » Streamer mode is now enabled.");
            assertLine(server.run("Bob: /placeholderspy streamer_mode"), "[Bob] EndChat » streamer_mode = true");
            // :heart: and :fire: become the heart and fire emoji in what Bob receives.
            assertLine(server.run("Alice: love it :heart: :fire:"), "[Bob] <Alice> love it \u2764 \uD83D\uDD25");
        }
    }
}

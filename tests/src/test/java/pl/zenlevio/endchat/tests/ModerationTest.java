/*
 * Drives chat moderation through a helper that writes moderation.yml before the server first
 * starts, so each test picks its own slowmode and spam settings. The tests cover chat lock,
 * maintenance chat and clearing; then the throttling checks (new-player wait, slowmode, repeats,
 * spam and raid mode); then filter classes, censoring and staff review; and last the watchlist,
 * staff chat, help requests and the chat log.
 */
package pl.zenlevio.endchat.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.zenlevio.endchat.tests.TestServer.assertLine;
import static pl.zenlevio.endchat.tests.TestServer.assertNoLine;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Chat moderation, with Alice as op and Bob a player allowed past the new-player quarantine.
 */
class ModerationTest {
    /**
     * The YAML is in place before the server is constructed, so the first load reads it. The
     * caller closes the returned server.
     */
    static TestServer start(String moderationYml) throws Exception {
        Path folder = TestServer.newFolder();
        TestServer.write(folder, "moderation.yml", moderationYml);
        TestServer server = new TestServer(folder);
        // Alice is op, and Bob bypasses the new-player quarantine so his messages reach the later
        // checks.
        server.run("join Alice op", "join Bob", "perm Bob endchat.bypass.quarantine");
        return server;
    }

    @Test void lockMaintenanceAndClearChat() throws Exception {
        // Slowmode 0 keeps Bob's back-to-back messages from being throttled.
        try (TestServer server = start("chat.slowmode-seconds: 0\n")) {
            assertLine(server.run("Alice: /lockchat"), "[Bob] Chat has been locked.");
            assertLine(server.run("Bob: anyone?"), "[Bob] Chat is currently locked.");
            // While the chat is locked, the op Alice can still talk and Bob receives her message.
            assertLine(server.run("Alice: staff can talk"), "[Bob] <Alice> staff can talk");
            assertLine(server.run("Alice: /unlockchat", "Bob: back"), "[Alice] <Bob> back");
            assertLine(server.run("Alice: /maintenancechat", "Bob: maintenance?"), "[Bob] Maintenance chat is enabled.");
            assertLine(server.run("Alice: /maintenancechat", "Bob: done?"), "[Alice] <Bob> done?");
            List<String> cleared = server.run("Alice: /clearchat");
            // Clearing sends Bob 120 blank lines. The op Alice bypasses the clear and gets a
            // notice instead.
            assertEquals(120, cleared.stream().filter("[Bob]  "::equals).count());
            assertLine(cleared, "[Alice] [EndChat] Chat was cleared by Alice, but you bypassed the clear.");
            assertLine(cleared, "[Bob] Chat has been cleared by Alice.");
        }
    }

    @Test void slowmodeRaidmodeQuarantineRepeatAndSpam() throws Exception {
        try (TestServer server = start("chat.slowmode-seconds: 0\nautomod.spam.messages-per-window: 3\n")) {
            // Eve has no quarantine bypass. The wait shown may be 29 or 30 seconds, depending on
            // when the check runs.
            assertTrue(server.run("join Eve", "Eve: hi all").stream().anyMatch(l -> l.matches("\\[Eve\\] Please wait (29|30)s before chatting\\.")));
            assertLine(server.run("Alice: /slowmode 5s"), "[Bob] Slowmode updated to 5s.");
            // Bob's second message within 5 seconds of the first is refused.
            assertLine(server.run("Bob: first", "Bob: second"), "[Bob] Please wait 5s before chatting again.");
            assertLine(server.run("Alice: /slowmode off"), "[Bob] Slowmode has been disabled.");
            // Sending the same text twice in a row is blocked as a repeat.
            assertLine(server.run("Bob: third", "Bob: third"), "[Bob] Do not repeat the same message.");
            // With messages-per-window set to 3 in this test's config, the burst trips the spam
            // check.
            assertLine(server.run("Bob: four", "Bob: five", "Bob: six"), "[Bob] Please slow down.");
            assertLine(server.run("Alice: /raidmode"), "[Bob] Raid mode enabled.");
            // During raid mode, even a newcomer who bypasses quarantine must wait 8s between
            // messages.
            assertLine(server.run("join Carl", "perm Carl endchat.bypass.quarantine", "Carl: one", "Carl: two"), "[Carl] Please wait 8s before chatting again.");
            assertLine(server.run("Alice: /raidmode"), "[Bob] Raid mode disabled.");
        }
    }

    @Test void filtersBlockCensorAndStaffReview() throws Exception {
        // A window of 50 keeps the spam check from interfering with the filter checks.
        try (TestServer server = start("chat.slowmode-seconds: 0\nautomod.spam.messages-per-window: 50\n")) {
            List<String> caps = server.run("Bob: STOP SHOUTING NOW");
            assertLine(caps, "[Bob] Your message was blocked by filter: CAPS.");
            assertLine(caps, "[Alice] [EndChat] Bob triggered CAPS: STOP SHOUTING NOW");
            assertLine(server.run("Bob: join play.example.net"), "[Bob] Your message was blocked by filter: ADVERTISEMENT.");
            assertLine(server.run("Bob: what a noob"), "[Bob] Your message was blocked by filter: TOXICITY.");
            assertLine(server.run("Bob: free diamonds inside"), "[Bob] Your message was blocked by filter: RULE:example.");
            // "you IDIOT" has 8 letters, of which 5 are upper case: 5/8 is 62.5%, shown as 62%.
            assertLine(server.run("Alice: /testfilter you IDIOT"), "[Alice] EndChat » Filter test » class=TOXICITY caps=62% rule=none");
            // /filterdebug gives the same kind of report as /testfilter, naming the matched rule
            // "example".
            assertLine(server.run("Alice: /filterdebug free diamonds"), "[Alice] EndChat » Filter test » class=RULE:example caps=0% rule=example");
            assertLine(server.run("Alice: /rulesengine list"), "[Alice] - example contains=free diamonds actions=block,notify_staff");
            assertTrue(server.read("logs/filters.log").contains("] Bob -> TOXICITY: what a noob"));

            Files.writeString(server.file("moderation.yml"), "filters.censor.enabled: true\n", StandardOpenOption.APPEND);
            // With censor enabled after reload, the toxic word is masked as *** and the message is
            // delivered instead of blocked.
            assertLine(server.run("Alice: /endchat reload", "Bob: you idiot"), "[Alice] <Bob> you ***");

            Files.writeString(server.file("moderation.yml"), "staff-review.enabled: true\n", StandardOpenOption.APPEND);
            List<String> queued = server.run("Alice: /endchat reload", "Bob: kys please");
            assertLine(queued, "[Bob] Your message is waiting for staff review.");
            // Pulls the numeric review id out of Alice's staff notice, so the later commands act
            // on that exact entry.
            String id = queued.stream().filter(l -> l.startsWith("[Alice] [EndChat] Review #")).findFirst().orElseThrow().replaceAll(".*Review #(\\d+) from Bob \\[TOXICITY\\]: kys please", "$1");
            assertLine(server.run("Alice: /staffreview list"), "[Alice] #" + id + " Bob type=TOXICITY - kys please");
            // Approving releases the held message to chat as "Bob: kys please".
            assertLine(server.run("Alice: /staffreview approve " + id), "[Bob] Bob: kys please");
            assertLine(server.run("Alice: /staffreview info " + id), "[Alice] EndChat » Review #" + id + " » Player: Bob Type: TOXICITY Status: approved Message: kys please");
            // Without an id, reject replies that the id is required.
            assertLine(server.run("Alice: /staffreview reject"), "[Alice] EndChat » Review ID required.");
        }
    }

    @Test void watchStaffchatHelpopAndChatLog() throws Exception {
        try (TestServer server = start("chat.slowmode-seconds: 0\n")) {
            // Carl holds only the staffchat permission.
            server.run("join Carl", "perm Carl endchat.staffchat");
            // The watchlist stores names in lower case.
            assertLine(server.run("Alice: /watch Bob"), "[Alice] EndChat » Watchlist: [bob]");
            List<String> watched = server.run("Bob: nothing to see");
            assertLine(watched, "[Alice] [EndChat] WATCH Bob: nothing to see");
            // A watched player's message still reaches chat as usual, besides the WATCH copy for
            // staff.
            assertLine(watched, "[Alice] <Bob> nothing to see");
            List<String> staff = server.run("Carl: /staffchat meeting at 5");
            assertLine(staff, "[Alice] [SC] Carl: meeting at 5");
            assertNoLine(staff, "[Bob]");
            List<String> help = server.run("Bob: /helpop stuck in a hole");
            assertLine(help, "[Alice] [HelpOP] Bob: stuck in a hole");
            assertLine(help, "[Bob] EndChat » Help request sent.");
            // Carl's staffchat permission does not make him receive help requests.
            assertNoLine(help, "[Carl]");
            // The trailing newline makes sure the whole message was logged as its own line.
            assertTrue(server.read("logs/chat.log").contains("] Bob: nothing to see\n"));
        }
    }
}

/*
 * Checks player mentions and custom tags. The first test covers who gets notified, the rule that a
 * player is not notified for a longer name that begins with theirs, the cooldown, the history and
 * counters, the per-player toggle, and that a muted sender triggers nothing. The second checks
 * that tag mentions reach only holders of the matching receive permission, and that only players
 * allowed to use a tag can use it.
 */
package pl.zenlevio.endchat.tests;

import static pl.zenlevio.endchat.tests.TestServer.assertLine;
import static pl.zenlevio.endchat.tests.TestServer.assertNoLine;

import java.util.List;

import org.junit.jupiter.api.Test;

class MentionsTest {
    @Test void playerMentionsHistoryCountersCooldownAndToggle() throws Exception {
        try (TestServer server = TestServer.start()) {
            // Carl gets both bypasses so his messages are held back by neither quarantine nor
            // slowmode. Bo's name is the start of Bob's.
            server.run("join Alice op", "join Bob", "join Bo", "join Carl", "perm Carl endchat.bypass.quarantine", "perm Carl endchat.bypass.slowmode");
            assertLine(server.run("Bob: /mentionhistory"), "[Bob] EndChat » You have no mention history yet.");
            List<String> mention = server.run("Carl: hey @bob look");
            // "@bob" reaches Bob whatever its case, while Bo is not notified.
            assertLine(mention, "[Bob] @Bob you were mentioned by Carl: hey @bob look");
            assertNoLine(mention, "[Bo] @Bo you were mentioned");
            // A second mention straight after the first is refused by the mention cooldown.
            assertLine(server.run("Carl: @Bob again"), "[Carl] Please wait before using another mention.");
            assertLine(server.run("Bob: /mentionhistory"), "[Bob] Last mention from Carl: hey @bob look");
            assertLine(server.run("Bob: /endchat placeholders mentions_received"), "[Bob] EndChat » mentions_received = 1");
            assertLine(server.run("Carl: /endchat placeholders mentions_sent"), "[Carl] EndChat » mentions_sent = 1");
            assertLine(server.run("Bob: /mentions"), "[Bob] Mention notifications are now disabled.");
            // While Bob has notifications turned off, a mention of him shows no notification.
            assertNoLine(server.run("Alice: @Bob are you there"), "[Bob] @Bob you were mentioned");
            assertLine(server.run("Bob: /mentions"), "[Bob] Mention notifications are now enabled.");
            // Bo bypasses quarantine, so the mute is what stops his message, and no mention
            // notification follows.
            assertNoLine(server.run("perm Bo endchat.bypass.quarantine", "Alice: /mute Bo", "Bo: @Bob muted words"), "[Bob] @Bob you were mentioned");
        }
    }

    @Test void customTagsReachHoldersOfTheReceivePermission() throws Exception {
        try (TestServer server = TestServer.start()) {
            // Only Carl holds the staff receive permission. Bob's quarantine bypass lets his later
            // messages through.
            server.run("join Alice op", "join Bob", "join Carl", "perm Carl endchat.mention.receive.staff", "perm Bob endchat.bypass.quarantine");
            List<String> tag = server.run("Alice: need help @staff");
            assertLine(tag, "[Carl] Tag @staff was used by Alice: need help @staff");
            assertNoLine(tag, "[Bob] Tag");
            // The slowmode bypass lets Bob send his next two messages back to back.
            server.run("perm Bob endchat.bypass.slowmode");
            // Bob may not use the staff tag, but his plain player mention of Alice still goes
            // through.
            assertLine(server.run("Bob: @staff please"), "[Bob] You cannot use mention tag @staff.");
            assertLine(server.run("Bob: hey @Alice"), "[Alice] @Alice you were mentioned by Bob: hey @Alice");
        }
    }
}

/*
 * Covers private chat groups. One test runs the lifecycle commands and their error replies.
 * Another checks how messages are routed between group chat and global chat with the # prefix, and
 * what the group log records. A third replaces the default 2.3.5 groups jar with the older 2.3.3
 * jar and checks that this module loads and routes messages its own way.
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
 * Private chat groups, 2.3.5 as installed by default and the older 2.3.3 jar instead of it.
 */
class GroupsTest {
    @Test void createInviteJoinLeaveAndDelete() throws Exception {
        try (TestServer server = TestServer.start()) {
            server.run("join Alice op", "join Bob", "join Carl");
            assertLine(server.run("Bob: /chatgroup help"), "[Bob] EndChat ChatGroup Help");
            assertLine(server.run("Bob: /chatgroup list"), "[Bob] EndChat » No groups exist yet.");
            // From "My Team!" only the first word is kept and lower-cased, so the group is named
            // "my".
            assertLine(server.run("Bob: /chatgroup create My Team!"), "[Bob] EndChat » Created and joined group my.");
            // A one-letter name is below the minimum length of 2.
            assertLine(server.run("Bob: /chatgroup create x"), "[Bob] EndChat » Group name length must be between 2 and 16.");
            // A player cannot join without an invite from the group's owner.
            assertLine(server.run("Carl: /chatgroup join my"), "[Carl] EndChat » You do not have an invite to my.");
            assertLine(server.run("Carl: /chatgroup invite my Alice"), "[Carl] EndChat » Only the group owner can do this.");
            assertLine(server.run("Bob: /chatgroup invite my Carl"), "[Carl] EndChat » Bob invited you to my. Use /chatgroup join my.");
            // Group names match regardless of case: "MY" joins "my".
            assertLine(server.run("Carl: /chatgroup join MY"), "[Carl] EndChat » Joined group my.");
            assertLine(server.run("Alice: /chatgroup list"), "[Alice] - my owner=Bob members=Bob, Carl");
            assertLine(server.run("Carl: /chatgroup leave"), "[Carl] EndChat » You left group my.");
            // Leaving twice gives the not-in-a-group reply the second time.
            assertLine(server.run("Carl: /chatgroup leave"), "[Carl] EndChat » You are not in a group. Join or create one first.");
            assertLine(server.run("Bob: /chatgroup delete my"), "[Bob] EndChat » Deleted group my.");
            // Once the group is deleted, its name can be created again.
            assertLine(server.run("Bob: /chatgroup create my"), "[Bob] EndChat » Created and joined group my.");
        }
    }

    @Test void groupChatPrefixToOppositeChatAndLog() throws Exception {
        try (TestServer server = TestServer.start()) {
            server.run("join Alice op", "join Bob op", "join Carl op", "Alice: /chatgroup create crew", "Alice: /chatgroup invite crew Bob", "Bob: /chatgroup join crew");
            // Once Bob is in a group, his plain chat goes to that group only, so Carl, who is not
            // a member, receives nothing.
            List<String> group = server.run("Bob: hello crew");
            assertLine(group, "[Alice] GROUP (crew) Bob » hello crew");
            assertNoLine(group, "[Carl]");
            // The # prefix sends the message to the opposite target, here global chat, where Carl
            // sees it.
            List<String> global = server.run("Bob: #hello everyone");
            assertLine(global, "[Carl] <Bob> hello everyone");
            // Makes global chat the default target, so plain messages go global and # now sends to
            // the group.
            assertLine(server.run("Bob: /chatgroup chat"), "[Bob] EndChat » [Global] Your next message target is now global chat.");
            assertLine(server.run("Bob: plain"), "[Carl] <Bob> plain");
            List<String> toGroup = server.run("Bob: #quiet one");
            assertLine(toGroup, "[Alice] GROUP (crew) Bob » quiet one");
            assertNoLine(toGroup, "[Carl]");
            // A player who is not in any group gets an error when # would route the message to a
            // group.
            assertLine(server.run("Carl: #nobody"), "[Carl] EndChat » You are not in a group. Join or create one first.");
            // The log line counts 2 recipients, Alice and Bob, the group's two members.
            assertTrue(server.read("logs/groups.log").contains("] crew | Bob: quiet one | recipients=2"));
        }
    }

    @Test void olderGroupsJarBroadcastsPrefixedGlobalMessages() throws Exception {
        Path folder = TestServer.newFolder();
        // Starting and closing once lays out the plugin folder, including the modules directory,
        // so the default groups jar can be swapped out.
        new TestServer(folder).close();
        Path modules = folder.resolve("plugins/EndChat/modules");
        Files.delete(modules.resolve("endchat-groups-2.3.5.jar"));
        // The older jar comes from the groups-legacy build output under the project root.
        Files.copy(TestServer.ROOT.resolve("groups-legacy/target/endchat-groups-legacy-2.3.3.jar"), modules.resolve("endchat-groups-legacy-2.3.3.jar"));
        try (TestServer server = new TestServer(folder)) {
            assertLine(server.run("join Alice op", "join Bob", "Alice: /endchat status"), "[Alice]  - Groups v2.3.3");
            server.run("Alice: /chatgroup create crew", "Alice: /chatgroup invite crew Bob", "Bob: /chatgroup join crew");
            // The group message must appear exactly once on Alice's side, not twice.
            assertEquals(1, server.run("Alice: inside").stream().filter("[Alice] GROUP (crew) Alice » inside"::equals).count());
            assertNoLine(server.run("Bob: secret", "Bob: #x"), "Bob »");
            // In the older module, # sends a global broadcast that carries a [Global] prefix.
            assertLine(server.run("Alice: #to all"), "[Bob] [Global] Alice » to all");
            // After this flag is turned off and the server reloaded, # messages go out as plain
            // global chat.
            Files.writeString(server.file("groups.yml"), "groups.broadcast-global-prefix-message: false\n", StandardOpenOption.APPEND);
            assertLine(server.run("Alice: /endchat reload", "Alice: #again to all"), "[Bob] <Alice> again to all");
            // Recreating a deleted group leaves only its owner as a member.
            assertLine(server.run("Alice: /chatgroup delete crew", "Alice: /chatgroup create crew", "Alice: /chatgroup list"), "[Alice] - crew owner=Alice members=Alice");
        }
    }
}

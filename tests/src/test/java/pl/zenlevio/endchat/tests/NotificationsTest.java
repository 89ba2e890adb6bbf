/*
 * Starts a server whose notifications.yml turns on one channel per event, then checks which
 * players get titles, action bars, sounds and boss bars for a mention, a group invite, a group
 * message and a warning. A player's /notify switch suppresses a channel until config.yml turns
 * per-player switches off and the plugin reloads.
 */
package pl.zenlevio.endchat.tests;

import static pl.zenlevio.endchat.tests.TestServer.assertLine;
import static pl.zenlevio.endchat.tests.TestServer.assertNoLine;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Title, action bar, sound and boss bar notifications as notifications.yml sets them, and the
 * per-player /notify switches.
 */
class NotificationsTest {
    @Test void channelsPerNotificationsYmlAndPlayerSwitches() throws Exception {
        Path folder = TestServer.newFolder();
        TestServer.write(folder, "notifications.yml", String.join("\n",
                "achievement.bossbar.enabled: true", "group-invite.title.enabled: true", "group-message.actionbar.enabled: true",
                "punishment-warn.sound.enabled: true", "punishment-warn.sound.name: ENTITY_VILLAGER_NO", "") );
        try (TestServer server = new TestServer(folder)) {
            server.run("join Alice op", "join Bob", "perm Bob endchat.bypass.quarantine");

            // The mention sound is expected as ENTITY_EXPERIENCE_ORB_PICKUP though the file sets
            // no mention sound, and Alice's first message also earns the boss bar achievement.
            List<String> mention = server.run("Alice: hi @Bob");
            assertLine(mention, "[Bob] title: EndChat | hi @Bob");
            assertLine(mention, "[Bob] actionbar: hi @Bob");
            assertLine(mention, "[Bob] sound: ENTITY_EXPERIENCE_ORB_PICKUP 1.0 1.0");
            assertLine(mention, "[Alice] bossbar: First Message");

            assertLine(server.run("Bob: /notify sound off"), "[Bob] EndChat » Updated sound to off.");
            List<String> switched = server.run("Alice: again @Bob");
            assertLine(switched, "[Bob] title: EndChat | again @Bob");
            assertNoLine(switched, "[Bob] sound:");

            assertLine(server.run("Alice: /chatgroup create crew", "Alice: /chatgroup invite crew Bob"), "[Bob] title: EndChat | crew");
            assertLine(server.run("Bob: /chatgroup join crew", "Bob: hello crew"), "[Alice] actionbar: hello crew");
            // No warning sound reaches Bob because his own sound switch is still off.
            assertNoLine(server.run("Alice: /warn Bob spam"), "[Bob] sound:");

            // Appending to config.yml takes effect only after /endchat reload; then Bob's switch
            // is ignored and the configured warning sound plays.
            Files.writeString(server.file("config.yml"), "notifications.per-player-toggle.enabled: false\n", StandardOpenOption.APPEND);
            assertLine(server.run("Alice: /endchat reload", "Alice: /warn Bob spam"), "[Bob] sound: ENTITY_VILLAGER_NO 1.0 1.0");
        }
    }
}

/*
 * Drives a live server through bans, IP bans, mutes, shadow mutes, warnings with escalation,
 * kicks, notes and the active-punishment list, checking each command's reply, login refusals and
 * kick lines. Timed cases sleep just past their one-second durations, and the last test restarts
 * on the same folder to check what was stored.
 */
package pl.zenlevio.endchat.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.zenlevio.endchat.tests.TestServer.assertLine;
import static pl.zenlevio.endchat.tests.TestServer.assertNoLine;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class PunishmentsTest {
    @Test void banTempbanAndUnban() throws Exception {
        try (TestServer server = TestServer.start()) {
            server.run("join Alice op", "join Bob");
            assertLine(server.run("Alice: /ban Bob griefing"), "[Alice] EndChat » Bob has been banned until permanent. Reason: griefing");
            // Uses await rather than the run result, as the kick line may be printed after the
            // sync line that ends run.
            server.await("[Bob] kicked: You are banned! | Reason: griefing");
            assertLine(server.run("join Bob"), "[Bob] login refused: You are banned! | Reason: griefing");
            assertLine(server.run("Alice: /ban Bob again"), "[Alice] EndChat » Bob is already banned.");
            assertLine(server.run("Alice: /unban Bob"), "[Alice] EndChat » Bob has been unbanned.");
            assertLine(server.run("Alice: /unban Bob"), "[Alice] EndChat » Bob is not banned.");
            assertLine(server.run("join Bob"), "[Bob] Welcome Bob to the server!");
            // An unparsable duration is rejected before any ban is made, so Carl can still be
            // banned on the next line.
            assertLine(server.run("Alice: /tempban Carl soon x"), "[Alice] EndChat » Invalid duration: soon. Examples: 10m, 2h, 7d, perm.");
            assertLine(server.run("Alice: /tempban Carl 1s short"), "[Alice] EndChat » Carl has been banned for 1s. Reason: short");
            assertLine(server.run("join Carl"), "[Carl] login refused: You are banned! | Reason: short");
            // Sleeps 1100 ms, 100 ms past the 1s ban, so the next join finds it expired.
            Thread.sleep(1100);
            assertLine(server.run("join Carl"), "[Carl] Welcome Carl to the server!");
        }
    }

    @Test void ipBans() throws Exception {
        try (TestServer server = TestServer.start()) {
            server.run("join Alice op", "join Frank 127.0.0.7");
            // The confirmation masks the address as <hidden>, while the not-banned reply further
            // down prints it in full.
            assertLine(server.run("Alice: /banip 127.0.0.5 proxies"), "[Alice] EndChat » IP <hidden> has been banned until permanent. Reason: proxies");
            assertLine(server.run("join Eve 127.0.0.5"), "[Eve] login refused: Your IP is banned! | Reason: proxies");
            assertLine(server.run("join Dave 127.0.0.6"), "[Dave] Welcome Dave to the server!");
            server.run("Alice: /tempbanip Frank 1h alt");
            server.await("[Frank] kicked: Your IP is banned! | Reason: alt");
            assertLine(server.run("join Gina 127.0.0.7"), "[Gina] login refused: Your IP is banned! | Reason: alt");
            assertLine(server.run("Alice: /unbanip 127.0.0.5"), "[Alice] EndChat » IP <hidden> has been unbanned.");
            assertLine(server.run("join Eve 127.0.0.5"), "[Eve] Welcome Eve to the server!");
            assertLine(server.run("Alice: /unbanip 127.0.0.5"), "[Alice] EndChat » 127.0.0.5 is not banned.");
        }
    }

    @Test void muteBlocksChatAndListedCommandsShadowmuteHides() throws Exception {
        try (TestServer server = TestServer.start()) {
            // Bob bypasses quarantine and slow mode so that the mute decides whether his chat goes
            // through.
            server.run("join Alice op", "join Bob", "perm Bob endchat.bypass.quarantine", "perm Bob endchat.bypass.slowmode");
            assertLine(server.run("Alice: /mute Bob caps"), "[Bob] You were muted. Reason: caps");
            List<String> chat = server.run("Bob: hello?");
            assertLine(chat, "[Bob] You are muted. Reason: caps");
            assertNoLine(chat, "<Bob>");
            // Listed commands such as /me are blocked while muted, but /rules on the next line
            // still answers.
            assertLine(server.run("Bob: /me waves"), "[Bob] You cannot use this command while muted.");
            assertLine(server.run("Bob: /rules"), "[Bob] EndChat » Rules » Be respectful; no spam; no advertising.");
            assertLine(server.run("Alice: /mute Bob"), "[Alice] EndChat » Bob is already muted.");
            assertLine(server.run("Alice: /unmute Bob", "Bob: free again"), "[Alice] <Bob> free again");
            // The reply gives the time left, 9m, for a mute just set to 10m.
            assertLine(server.run("Alice: /tempmute Bob 10m flood"), "[Alice] EndChat » Bob has been muted until 9m. Reason: flood");
            server.run("Alice: /unmute Bob");
            assertLine(server.run("Alice: /shadowmute Bob"), "[Alice] EndChat » Bob shadow mute state: true.");
            List<String> shadow = server.run("Bob: can anyone hear me");
            // Under a shadow mute Bob still sees his own message while Alice gets none of it.
            assertLine(shadow, "[Bob] <Bob> can anyone hear me");
            assertNoLine(shadow, "[Alice] <Bob>");
            // One /unmute lifts the shadow mute as well, so a second one reports Bob as not muted.
            assertLine(server.run("Alice: /unmute Bob", "Bob: now?"), "[Alice] <Bob> now?");
            assertLine(server.run("Alice: /unmute Bob"), "[Alice] EndChat » Bob is not muted.");
        }
    }

    @Test void warnEscalationUnwarnKickNoteHistoryAndSilentAlerts() throws Exception {
        try (TestServer server = TestServer.start()) {
            // Mod holds the staff alert permission and receives silent alerts; Carl is given the
            // kick permission.
            server.run("join Alice op", "join Bob", "join Mod", "perm Mod endchat.admin.punish", "perm Mod endchat.staff.alert", "join Carl", "perm Carl endchat.punishments.kick");
            assertLine(server.run("Alice: /warn Bob spam"), "[Bob] You were warned. Reason: spam");
            List<String> silent = server.run("Alice: /warn -s Bob spam again");
            assertLine(silent, "[Mod] [Silent] Alice used warn on Bob. Reason: spam again");
            // Neither /unwarn nor a warning without -s sends a [Silent] alert.
            assertNoLine(server.run("Alice: /unwarn Bob", "Alice: /warn Bob x"), "[Silent]");
            // Counts: warn 1, silent warn 2, unwarn back to 1, warn x 2, so this warning makes 3
            // and triggers the escalation tempmute of 30m.
            List<String> third = server.run("Alice: /warn Bob third strike");
            assertLine(third, "[Alice] EndChat » Bob has been warned. Total: 3. Reason: third strike");
            assertLine(third, "[Bob] You were muted. Reason: Too many warnings");
            assertLine(third, "[Alice] EndChat » Warning escalation executed for Bob: tempmute Bob 30m Too many warnings");
            assertLine(server.run("Mod: /note Bob keeps arguing"), "[Mod] EndChat » Note added for Bob.");
            // History shows 29m left of the 30m escalation mute.
            assertLine(server.run("Mod: /history Bob"), "[Mod] EndChat » History » Bob warns=3 muted=true (29m) banned=false (none) shadow=false");
            assertLine(server.run("Carl: /kick Carl"), "[Carl] EndChat » You cannot kick yourself.");
            assertLine(server.run("Carl: /kick Zed"), "[Carl] EndChat » Zed is not online.");
            assertLine(server.run("Carl: /kick -s Bob bye"), "[Bob] kicked: You were kicked! | Reason: bye");
            // A silent kick is still logged, with silent=true, in logs/punishments.log.
            assertTrue(server.read("logs/punishments.log").contains("] Carl kicked Bob silent=true reason=bye"));
        }
    }

    @Test void activePunishmentsListAndExpiredCleanup() throws Exception {
        Path folder = TestServer.newFolder();
        try (TestServer server = new TestServer(folder)) {
            server.run("join Alice op", "Alice: /ban Bob x", "Alice: /tempmute Carl 1s y", "Alice: /tempban Dave 1h z");
            // Three commands give six active punishments; the argument 2 caps how many are listed,
            // and with more active the reply adds a hint to ask for 50.
            List<String> active = server.run("Alice: /activepunishments 2");
            assertLine(active, "[Alice] EndChat » Active punishments: 6");
            assertLine(active, "[Alice] Use /activepunishments 50 to show more.");
            // Waits past Carl's 1s mute so cleanup has expired entries to remove.
            Thread.sleep(1100);
            assertLine(server.run("Alice: /activepunishments cleanup"), "[Alice] EndChat » Expired temporary punishments cleaned: 2");
            // Carl is muted again for 1s and left to expire while the server is up, before the
            // restart below.
            assertLine(server.run("Alice: /tempmute Carl 1s y"), "[Alice] EndChat » Carl has been muted until 1m. Reason: y");
            Thread.sleep(1100);
        }
        // A second server on the same folder reads back the punishment log written by the first
        // and the stored punishments.
        try (TestServer server = new TestServer(folder)) {
            assertTrue(server.read("logs/punishments.log").contains("Expired temporary punishments cleaned: 2\n"));
            assertLine(server.run("join Alice op", "Alice: /activepunishments"), "[Alice] EndChat » Active punishments: 4");
        }
    }
}

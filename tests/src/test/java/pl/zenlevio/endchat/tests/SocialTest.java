/*
 * Covers reputation thanks, reports and report accuracy, profile and trust data, achievements,
 * staff stats and polls, each read from the replies players and the console get on a running
 * server. The poll test lowers the minimum poll duration so a two-second poll can end within the
 * test.
 */
package pl.zenlevio.endchat.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.zenlevio.endchat.tests.TestServer.assertLine;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class SocialTest {
    @Test void thanksReportsAndReportAccuracy() throws Exception {
        try (TestServer server = TestServer.start()) {
            server.run("join Alice op", "join Bob", "join Carl");
            // Alice, the op, sees the broadcast, and the top-reputation placeholder then names
            // Bob.
            assertLine(server.run("Carl: /thanks Bob"), "[Alice] Carl thanked Bob. Reputation: 1");
            assertLine(server.run("/papi parse Carl %endchat_top_reputation_1_name%"), "[CONSOLE] Bob");
            assertLine(server.run("Carl: /thanks Bob"), "[Carl] EndChat » You can thank Bob again in 1440 minutes.");
            // Lowercase carl is still recognised as the sender himself.
            assertLine(server.run("Carl: /thanks carl"), "[Carl] EndChat » You cannot thank yourself.");
            List<String> report = server.run("Bob: /report Carl spamming links");
            assertLine(report, "[Alice] Report #1 » Bob reported Carl: spamming links (/reports close 1)");
            assertLine(report, "[Bob] EndChat » Report submitted. ID: #1");
            server.run("Bob: /report Carl again", "Bob: /report Alice nothing");
            // Report IDs count up from 1 in filing order, so #2 is Bob's second report against
            // Carl.
            assertLine(server.run("Alice: /reports list"), "[Alice] #2 Carl by Bob - again");
            assertLine(server.run("Alice: /reports close 1", "Alice: /reportadmin info 1"), "[Alice] EndChat » Report #1 » Target: Carl Reporter: Bob Status: closed Reason: spamming links");
            assertLine(server.run("Alice: /reports false 3"), "[Alice] EndChat » Marked report #3 as false.");
            // Bob filed three reports and #3 was marked false, so 67% matches two of three,
            // rounded.
            assertLine(server.run("Alice: /reportaccuracy Bob"), "[Alice] EndChat » Report Accuracy Bob » 67% false=1");
            assertLine(server.run("Alice: /reports close"), "[Alice] EndChat » Report ID required.");
        }
    }

    @Test void profilesTrustScoresAchievementsAndStaffStats() throws Exception {
        try (TestServer server = TestServer.start()) {
            // Bob's report is against Carl, who never joins, and Alice marks it false for the
            // staff stats checked last.
            server.run("join Alice op", "join Bob", "Alice: first words", "Alice: second words", "Bob: /thanks Alice", "Bob: /report Carl x", "Alice: /reports false 1");
            assertLine(server.run("Alice: /achievements"), "[Alice] EndChat » Achievements Alice » Count: 1 Last: First Message");
            // Bob lacks the quarantine bypass, so his chat line is expected to be held; his one
            // achievement is expected to be First Thanks.
            assertLine(server.run("Bob: blocked by quarantine", "Bob: /achievements"), "[Bob] EndChat » Achievements Bob » Count: 1 Last: First Thanks");
            assertLine(server.run("Bob: /profile Alice"), "[Bob] EndChat » Profile Alice Rep: 1 Trust: NEW Score: 37 Reports: 0 Messages: 2 Accuracy: 100%");
            assertLine(server.run("Bob: /whois Alice"), "[Bob] EndChat » Profile Alice Rep: 1 Trust: NEW Score: 37 Reports: 0 Messages: 2 Accuracy: 100%");
            assertLine(server.run("Bob: /socialscore Alice"), "[Bob] EndChat » Social Score Alice » 37");
            assertLine(server.run("Bob: /trust Alice"), "[Bob] EndChat » Trust Alice » NEW weight=1");
            // Two /thanks from the console raise Alice's trust from NEW to VERIFIED, weight 1 to
            // 2.
            assertLine(server.run("/thanks Alice", "/thanks Alice", "Bob: /trust Alice"), "[Bob] EndChat » Trust Alice » VERIFIED weight=2");
            assertLine(server.run("Alice: /staffstats"), "[Alice] EndChat » Staff stats » Alice reports closed: 0 false reports marked: 1");
        }
    }

    @Test void pollVotesAndResultsWhenItExpires() throws Exception {
        Path folder = TestServer.newFolder();
        TestServer.write(folder, "social.yml", "polls.min-duration-seconds: 1\n");
        try (TestServer server = new TestServer(folder)) {
            server.run("join Alice op", "join Bob");
            assertLine(server.run("Bob: /vote yes"), "[Bob] EndChat » No active poll.");
            assertLine(server.run("Alice: /poll 2 Pizza tonight?"), "[Bob] Poll » Pizza tonight? (2s) [YES] | [NO]");
            // Only the first printed line is checked, by its start.
            assertTrue(server.run("Alice: /poll 5 Again?").get(0).startsWith("[Alice] EndChat » There is already an active poll."));
            // The vote receipt with the running tally is expected on Alice's line.
            assertTrue(server.run("Bob: /vote yes").contains("[Alice] Poll » Vote saved. Yes: 1 | No: 0 | Time left: 1s"));
            assertLine(server.run("Bob: /vote no"), "[Bob] EndChat » You already voted in this poll.");
            // await picks up the result printed when the two-second poll expires, after run has
            // returned.
            server.await("[Bob] Poll ended » Pizza tonight? | Yes: 1 | No: 0");
        }
    }
}

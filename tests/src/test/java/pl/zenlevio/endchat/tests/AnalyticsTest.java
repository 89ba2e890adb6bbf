/*
 * Checks chat analytics end to end on a fresh test server. One op sends three messages, and the
 * test then reads back the summary, the per-word list, the per-hour list, the stored data file and
 * the exported HTML page. Each is compared with the counts those three messages should produce.
 */
package pl.zenlevio.endchat.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.zenlevio.endchat.tests.TestServer.assertLine;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class AnalyticsTest {
    @Test void chatIsCountedAndShown() throws Exception {
        try (TestServer server = TestServer.start()) {
            // "wonderful" appears once in each of the three messages, whatever its case, and
            // "world" appears in two. Short or ignored words such as "a" and "the" must not be
            // counted.
            server.run("join Alice op", "Alice: Hello, wonderful WORLD!", "Alice: a wonderful day for the world", "Alice: wonderful");
            List<String> summary = server.run("Alice: /analytics");
            // Only the prefix is matched because the peak hour depends on the clock when the test
            // runs.
            assertTrue(summary.get(0).startsWith("[Alice] EndChat » Analytics » Total messages: 3 Top word: wonderful Peak hour: "), summary::toString);
            List<String> words = server.run("Alice: /analytics words");
            assertLine(words, "[Alice] - wonderful = 3");
            assertLine(words, "[Alice] - world = 2");
            assertTrue(words.stream().noneMatch(l -> l.contains("- the =") || l.contains("- a =")), "ignored and short words counted");
            // Index 1 skips the heading line, and all three messages must be counted in the one
            // hour bucket shown.
            assertTrue(server.run("Alice: /analytics hours").get(1).endsWith(":00 = 3"));
            assertTrue(server.read("data/analytics.yml").contains(".messages: 3"));
        }
    }

    @Test void exportAndStopWriteTheHtmlViewer() throws Exception {
        Path html;
        try (TestServer server = TestServer.start()) {
            html = server.file("web/analytics.html");
            assertLine(server.run("join Alice op", "Alice: exported words", "Alice: /analytics export"), "[Alice] EndChat » Exported local analytics viewer to plugins/EndChat/web/analytics.html.");
            assertTrue(Files.readString(html).contains("<p>Total messages: 1</p>"));
            // This message comes after the export, so the page can only show 2 if it is written
            // again when the server stops.
            server.run("Alice: after export");
        }
        // The file is read after the try block has closed the server.
        assertTrue(Files.readString(html).contains("<p>Total messages: 2</p>"), "not written again on stop");
    }
}

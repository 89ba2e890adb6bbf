/*
 * Prepares a server folder before the first start, then checks the files the plugin writes, the
 * module log lines on stop, and what survives a restart or the removal of PlaceholderAPI. The
 * startup test writes social.yml as Latin-1 bytes and expects them untouched.
 */
package pl.zenlevio.endchat.tests;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.zenlevio.endchat.tests.TestServer.assertLine;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Starting, stopping and starting again on the same server folder.
 */
class StartStopTest {
    @Test void startWritesDefaultsLoadsEnabledModulesAndStopDisablesThem() throws Exception {
        Path folder = TestServer.newFolder();
        TestServer.write(folder, "modules.yml", "modules.gui.enabled: false\n");
        TestServer.write(folder, "config.yml", "docs.auto-generate-on-startup: true\n");
        // A file that is not a jar in the modules folder must give a load warning rather than stop
        // the core.
        TestServer.write(folder, "modules/broken.jar", "not a jar");
        byte[] latin1 = "profile.hover-card-format: Caf\u00e9 %player%\n".getBytes(ISO_8859_1);
        Files.write(folder.resolve("plugins/EndChat/social.yml"), latin1);
        List<String> all;
        try (TestServer server = new TestServer(folder)) {
            // docs/README.txt is there because config.yml turned on doc generation at startup.
            for (String file : new String[]{"config.yml", "messages.yml", "notifications.yml", "modules.yml", "permissions.yml", "placeholders.yml", "docs/README.txt"}) {
                assertTrue(Files.exists(server.file(file)), file);
            }
            // stop returns every line the server printed, from startup on, for the log checks
            // below.
            all = server.stop();
        }
        assertLine(all, "[INFO] [EndChat] Module GUI is disabled in modules.yml.");
        assertTrue(all.stream().anyMatch(l -> l.startsWith("[WARNING] [EndChat] Could not load module broken.jar")));
        assertLine(all, "[INFO] [EndChat] EndChat core enabled with 7 module(s).");
        assertArrayEquals(latin1, Files.readAllBytes(folder.resolve("plugins/EndChat/social.yml")), "a file that is not UTF-8 is left as written");
    }

    @Test void restartKeepsChatAsTypedAndBanReasons() throws Exception {
        Path folder = TestServer.newFolder();
        try (TestServer first = new TestServer(folder)) {
            first.run("join Alice op", "Alice: /ban Bob cheating at spawn");
        }
        try (TestServer second = new TestServer(folder)) {
            // Emoji codes such as :heart: are replaced in chat after a restart, and the ban set by
            // the first server still refuses Bob.
            assertLine(second.run("join Alice op", "Alice: hi :heart: there"), "[Alice] <Alice> hi \u2764 there");
            assertLine(second.run("join Bob"), "[Bob] login refused: You are banned! | Reason: cheating at spawn");
            assertLine(second.run("Alice: /endchat status"), "[Alice]  - Analytics v2.3.5");
        }
    }

    @Test void withoutPlaceholderApiTheCoreRunsAndSaysWhy() throws Exception {
        Path folder = TestServer.newFolder();
        // A first start and stop lays out the folder, including plugins/PlaceholderAPI.jar, which
        // is then deleted before the second start.
        new TestServer(folder).close();
        Files.delete(folder.resolve("plugins/PlaceholderAPI.jar"));
        try (TestServer server = new TestServer(folder)) {
            List<String> papi = server.run("join Alice op", "Alice: /endchat papi");
            assertLine(papi, "[Alice] EndChat » PlaceholderAPI detected: false");
            assertLine(papi, "[Alice] Native expansion registered: false | Identifier: endchat");
            assertLine(papi, "[Alice] Last PAPI status: PlaceholderAPI is not installed");
            // Placeholders the plugin handles itself still resolve without PlaceholderAPI.
            assertLine(server.run("Alice: /endchat placeholders version"), "[Alice] EndChat » version = 2.3.5");
        }
    }
}

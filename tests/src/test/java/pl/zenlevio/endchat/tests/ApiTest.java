/*
 * Builds a second plugin jar while the test runs, from ListenerPlugin's compiled class and a
 * generated plugin.yml that depends on EndChat. The jar goes into a fresh server folder before
 * that server starts. Moderation commands are then driven through EndChat, and the test checks the
 * lines the listener plugin logs from API events and API queries.
 */
package pl.zenlevio.endchat.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static pl.zenlevio.endchat.tests.TestServer.assertLine;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The public API as another plugin uses it.
 */
class ApiTest {
    @Test void anotherPluginGetsTheReadyEventEventsAndAnswers() throws Exception {
        Path folder = TestServer.newFolder();
        Files.createDirectories(folder.resolve("plugins"));
        // The class's resource path on the test classpath doubles as the jar entry name, so the
        // class keeps its package when loaded from the jar.
        String classFile = ListenerPlugin.class.getName().replace('.', '/') + ".class";
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(folder.resolve("plugins/ApiListener.jar")))) {
            jar.putNextEntry(new JarEntry("plugin.yml"));
            // Declaring apicheck under commands lets /apicheck reach the plugin's onCommand, and
            // depend on EndChat makes this plugin load after EndChat.
            jar.write(("name: ApiListener\nversion: '1'\nmain: " + ListenerPlugin.class.getName() + "\ndepend: [EndChat]\ncommands:\n  apicheck: {}\n").getBytes(StandardCharsets.UTF_8));
            jar.putNextEntry(new JarEntry(classFile));
            try (var in = ListenerPlugin.class.getClassLoader().getResourceAsStream(classFile)) { in.transferTo(jar); }
        }
        try (TestServer server = new TestServer(folder)) {
            // The count of 3 matches the three register calls in ListenerPlugin: ready, ban and
            // mention.
            assertLine(server.run("join Alice op", "join Bob", "join Carl", "Alice: /endchat api"), "[Alice] EndChat » Public API: enabled | Event listeners: 3");
            server.run("Alice: /mute Bob x", "Alice: /warn Bob y", "Alice: /thanks Bob");
            // Takes the first word after "» " in the /trust reply, so the expected trust level
            // follows whatever value EndChat computes for Bob.
            String trust = server.run("Alice: /trust Bob").get(0).replaceAll(".*» (\\S+) .*", "$1");
            // After one mute, one warning and one thanks, Bob should read as muted, with 1 warning
            // and reputation 1.
            assertLine(server.run("/apicheck Bob"), "[INFO] [ApiListener] Bob muted=true banned=false warnings=1 reputation=1 trust=" + trust + " player=Bob same=true");
            assertLine(server.run("/apicheck Carl"), "[INFO] [ApiListener] Carl muted=false banned=false warnings=0 reputation=0 trust=NEW player=Carl same=true");
            assertLine(server.run("Alice: hello @Bob"), "[INFO] [ApiListener] mention Bob from Alice (player)");
            assertLine(server.run("Alice: /ban Bob spam bots"), "[INFO] [ApiListener] ban Bob by Alice: spam bots until -1");
            // Unbanning raises no event this listener subscribes to, so none of its log lines may
            // appear.
            assertTrue(server.run("Alice: /unban Bob").stream().noneMatch(l -> l.contains("[ApiListener]")));
            // The ready listener is registered in onLoad, so its line is searched for in what stop
            // returns rather than in any single command's output.
            assertLine(server.stop(), "[INFO] [ApiListener] EndChat API ready");
        }
    }
}

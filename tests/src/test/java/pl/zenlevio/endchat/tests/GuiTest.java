/*
 * Opens the admin panel as an op and clicks two of its slots, checking that Profile and Reports
 * run their actions. It then turns off gui.inventory.enabled and checks that, after reload, the
 * same command shows the text fallback instead.
 */
package pl.zenlevio.endchat.tests;

import static pl.zenlevio.endchat.tests.TestServer.assertLine;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.jupiter.api.Test;

class GuiTest {
    @Test void panelOpensButtonsRunCommandsAndTextFallback() throws Exception {
        try (TestServer server = TestServer.start()) {
            server.run("join Alice op");
            // Each entry is an inventory slot number and its button label.
            assertLine(server.run("Alice: /endchatgui"), "[Alice] inventory: EndChat GUI: 10=Punishments 11=Reports 12=Profile 14=Groups 15=Analytics 16=Help / Settings");
            // Slot 12 is the Profile button, which replies with Alice's profile line.
            List<String> profile = server.run("click Alice 12");
            assertLine(profile, "[Alice] EndChat » Profile Alice Rep: 0 Trust: NEW Score: 0 Reports: 0 Messages: 0 Accuracy: 100%");
            // The panel is opened again before clicking slot 11, Reports.
            assertLine(server.run("Alice: /endchatgui", "click Alice 11"), "[Alice] Open reports:");
            Files.writeString(server.file("gui.yml"), "gui.inventory.enabled: false\n", StandardOpenOption.APPEND);
            List<String> text = server.run("Alice: /endchat reload", "Alice: /endchatgui");
            assertLine(text, "[Alice] EndChat GUI text fallback");
        }
    }
}

package pl.zenlevio.endchat.tests;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A server folder laid out by start-server.sh from the built jars, as the README does, with the
 * stand-in server running in it: lines go in on its standard input, what players and the console
 * receive comes back.
 */
final class TestServer implements AutoCloseable {
    /**
     * Tests run from the tests module folder, so its parent is the project root holding
     * start-server.sh.
     */
    static final Path ROOT = Path.of("").toAbsolutePath().getParent();
    /** What the console gets for /sync, an unknown command: every earlier line has been handled. */
    private static final String SYNC = "[CONSOLE] Unknown command.";
    /**
     * Counter plus nanoTime keeps each folder new, within one run and across runs.
     */
    private static final AtomicInteger FOLDERS = new AtomicInteger();

    final Path folder;
    private final Process process;
    private final Writer input;
    /**
     * The reader thread appends while the test thread reads, hence the copy-on-write list.
     */
    private final List<String> output = new CopyOnWriteArrayList<>();
    /**
     * Index in output where the next search starts; lines before it are never matched.
     */
    private int mark;
    private boolean stopped;

    /** A new empty server folder, for files written before the first start. */
    static Path newFolder() throws IOException {
        return Files.createDirectories(ROOT.resolve("tests/target/servers/" + FOLDERS.incrementAndGet() + "-" + System.nanoTime()));
    }

    static TestServer start() throws IOException { return new TestServer(newFolder()); }

    TestServer(Path folder) throws IOException {
        this.folder = folder;
        // Errors are merged into standard output so they show up in the lines and failure messages
        // too.
        process = new ProcessBuilder("bash", ROOT.resolve("start-server.sh").toString(), folder.toString()).redirectErrorStream(true).start();
        input = new OutputStreamWriter(process.getOutputStream(), UTF_8);
        // Daemon, so a reader blocked on a hung server does not keep the JVM alive.
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream(), UTF_8)).lines().forEach(output::add));
        reader.setDaemon(true);
        reader.start();
        // Waiting for the reply to /sync means startup is finished before the constructor returns.
        run();
    }

    /** Sends the lines and waits until the server has handled them; returns what they printed. */
    List<String> run(String... lines) {
        // Set before sending, so no reply can land before the mark.
        mark = output.size();
        send(lines);
        send("/sync");
        // Relies on lines being handled in order. A console line that also gets "Unknown command."
        // cuts the result short there.
        return List.copyOf(output.subList(mark, index(SYNC)));
    }

    /** Waits for a line holding text, printed since the last run began (by a scheduled task, say). */
    String await(String text) { return output.get(index(text)); }

    /** Stops the server; returns all it printed. */
    List<String> stop() {
        mark = output.size();
        // Set first, so close never sends stop twice, even if the wait below fails.
        stopped = true;
        send("stop");
        index("[server] stopped");
        // Everything since the start, not only since the mark.
        return List.copyOf(output);
    }

    @Override public void close() throws InterruptedException {
        if (!stopped) stop();
        // Waits up to 20 s for the process to end; destroyForcibly is then a no-op if it has
        // already exited.
        process.waitFor(20, TimeUnit.SECONDS);
        process.destroyForcibly();
    }

    Path file(String path) { return folder.resolve("plugins/EndChat/" + path); }

    String read(String path) throws IOException { return Files.readString(file(path), UTF_8); }

    /** Writes an EndChat file, e.g. a config edited before a start or a reload. */
    static void write(Path folder, String path, String content) throws IOException {
        Path file = folder.resolve("plugins/EndChat/" + path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content, UTF_8);
    }

    static void assertLine(List<String> out, String expected) {
        // Whole-line match, unlike assertNoLine, which matches any part of a line.
        assertTrue(out.contains(expected), () -> "no line \"" + expected + "\" in:\n" + String.join("\n", out));
    }

    static void assertNoLine(List<String> out, String unexpected) {
        assertTrue(out.stream().noneMatch(l -> l.contains(unexpected)), () -> "unexpected \"" + unexpected + "\" in:\n" + String.join("\n", out));
    }

    private void send(String... lines) {
        try {
            for (String line : lines) input.write(line + "\n");
            input.flush();
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private int index(String text) {
        // Every wait gives up after 20 s and shows what was printed since the mark.
        long deadline = System.currentTimeMillis() + 20000;
        for (int from = mark; System.currentTimeMillis() < deadline; ) {
            for (int i = from; i < output.size(); i++) if (output.get(i).contains(text)) return i;
            // Keeps the interrupt flag set for the caller.
            try { Thread.sleep(20); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
        throw new AssertionError("no line with \"" + text + "\" in:\n" + String.join("\n", output.subList(mark, output.size())));
    }
}

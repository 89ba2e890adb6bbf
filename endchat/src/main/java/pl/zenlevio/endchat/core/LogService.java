package pl.zenlevio.endchat.core;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Plain-text logs under logs/, one file per category.
 */
public class LogService {
    private final File folder;

    public LogService(File dataFolder) { this.folder = new File(dataFolder, "logs"); }

    /**
     * Appends "[yyyy-MM-dd HH:mm:ss] line" to logs/<category>.log. A failed write is printed
     * and does not stop the caller.
     */
    public synchronized void log(String category, String line) {
        // Recreated on every call so logging resumes if the folder is removed while running; a
        // failed mkdirs surfaces as the write's IOException.
        folder.mkdirs();
        // Opened in append mode; synchronized keeps concurrent lines from interleaving.
        try (FileWriter writer = new FileWriter(new File(folder, category + ".log"), StandardCharsets.UTF_8, true)) {
            // Timestamps use the JVM default time zone.
            writer.write("[" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "] " + line + "\n");
        } catch (IOException ex) { ex.printStackTrace(); }
    }
}

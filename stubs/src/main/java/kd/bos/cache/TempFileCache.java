// Stand-in for the host platform.
package kd.bos.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** Temporary files: kept in a folder under java.io.tmpdir and handed out as file: URLs. */
public class TempFileCache {
    /** Writes the bytes to a new temp file named after the given name's last part; returns its URL. */
    public String saveAsUrl(String name, InputStream in, int timeoutSeconds) {
        try {
            Path base = Files.createDirectories(new File(System.getProperty("java.io.tmpdir"), "kd-tempfiles").toPath());
            // a new folder each time, which no other save, in this run or another, reuses
            Path folder = Files.createTempDirectory(base, "");
            Path file = folder.resolve(new File(name).getName());
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
            return file.toUri().toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

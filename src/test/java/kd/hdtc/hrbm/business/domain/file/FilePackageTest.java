/*
 * Checks the file package service in three steps. It writes a string to a file path, publishes a
 * string as a downloadable URL, and zips files into an archive offered to the view as an openUrl
 * action. The zip is read back with BizModelRecordTest.unzip, and all files live in a JUnit
 * temporary folder.
 */
package kd.hdtc.hrbm.business.domain.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.form.MemoryFormView;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.model.BizModelRecordTest;

/** J25: files written, offered as a URL, zipped and opened. */
class FilePackageTest {
    private static final IFilePackageDomainService SERVICE = ServiceFactory.getService(IFilePackageDomainService.class);

    @Test
    void fileWrittenOfferedAndZipped(@TempDir Path dir) throws IOException {
        // backslashes become slashes; missing folders are made
        String path = SERVICE.createFileByString("select 1;", dir + "\\a\\one.sql");
        // Backslash separators in the target path come back as forward slashes, and folder a is
        // created on the way.
        assertEquals(dir + "/a/one.sql", path);
        assertEquals("select 1;", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));

        // getPresetPath writes the text and returns a URL, and reading it back as UTF-8 must give
        // the same non-ASCII text.
        String url = SERVICE.getPresetPath("select 2; -- 预置", dir + "/b/two.sql");
        // The \A delimiter makes Scanner return the whole stream as one token.
        try (InputStream in = new URL(url).openStream(); Scanner text = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            assertEquals("select 2; -- 预置", text.next());
        }

        MemoryFormView view = new MemoryFormView();
        // compress still returns true when one listed file does not exist.
        assertTrue(SERVICE.compress(Arrays.asList(path, dir + "/none.sql"), dir + "/pack.zip", view));
        @SuppressWarnings("unchecked")
        Map<String, Object> action = (Map<String, Object>) view.getActionResult().get(0);
        assertEquals("openUrl", action.get("a"));
        Map<String, String> zip = BizModelRecordTest.unzip((String) ((List<?>) action.get("p")).get(0));
        // entries named by their full path; missing files left out; zipped files and the zip removed
        assertEquals(Collections.singletonMap(path, "select 1;"), zip);
        assertFalse(new File(path).exists());
        assertFalse(new File(dir + "/pack.zip").exists());

        MemoryFormView none = new MemoryFormView();
        // An empty list returns false and adds no action to the view.
        assertFalse(SERVICE.compress(Collections.emptyList(), dir + "/empty.zip", none));
        assertTrue(none.getActionResult().isEmpty());
    }
}

/*
 * Walks IBizModelRecordDomainService through four ordered steps on j20-records.json: saving and
 * merging change records, packing install scripts, packing rollback scripts, and undoing a model
 * by id. Later steps export records that step one saves or that the fixture holds, so the order
 * annotation is required. Exported zips are read through openedUrl and unzip, which
 * FilePackageTest also uses. Script folders left under the working folder are deleted after all
 * tests.
 */
package kd.hdtc.hrbm.business.domain.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MemoryFormView;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.MemoryStore;
import kd.hdtc.hrbm.business.TestData;
import kd.hdtc.hrbm.business.common.ServiceFactory;
import kd.hdtc.hrbm.business.domain.task.bo.BizModelRecordBo;
import kd.hdtc.hrbm.business.domain.task.bo.DataResultBo;
import kd.hdtc.hrbm.business.domain.task.bo.PresetDataResultBo;

/** J20-J23: change records, install and rollback scripts, undoing a published model. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class BizModelRecordTest {
    private static final IBizModelRecordDomainService SERVICE = ServiceFactory.getService(IBizModelRecordDomainService.class);

    @BeforeAll
    static void load() {
        TestData.load("j20-records.json");
    }

    /** The scripts are written under the working folder, named by app number. */
    @AfterAll
    static void removeScripts() throws IOException {
        // Only the two script folders are removed, and one that was never written is skipped.
        for (String dir : new String[] {"j20app", "hrbm"}) {
            if (new File(dir).exists()) {
                try (Stream<Path> paths = Files.walk(Paths.get(dir))) {
                    // Reverse order lists deeper paths first, so files and subfolders go before
                    // their folder, because File.delete fails on a non-empty directory.
                    paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
        }
    }

    @Test
    @Order(1)
    void recordsSavedMergedAndFoundFromPublishRows() {
        // The first result lists rows 3000000000001 and 3000000000002 of j20_emp, plus metadata
        // META1.
        DataResultBo first = new DataResultBo();
        first.addPresetDataResultBo(new PresetDataResultBo("j20_emp", Arrays.asList(3000000000001L, 3000000000002L)));
        first.addMetadataResultBo("j20_emp", "META1", "1");
        // saveBizModelRecord returns the record id, and the second save must return the same id.
        Object id = SERVICE.saveBizModelRecord(record(46L, first));
        DataResultBo second = new DataResultBo();
        // ids are large (as on the platform), so they come back from the stored JSON as Long
        second.addPresetDataResultBo(new PresetDataResultBo("j20_emp", Arrays.asList(3000000000002L, 3000000000003L)));
        second.addPresetDataResultBo(new PresetDataResultBo("hrbm_prop", Collections.singletonList(71L)));
        // the same model and type: merged into the same record
        assertEquals(id, SERVICE.saveBizModelRecord(record(46L, second)));
        // The id comes back as an Object, so it is converted through Number to a long.
        DynamicObject saved = SERVICE.getBizModelRecordById(((Number) id).longValue());
        assertEquals(46L, saved.getLong("bizmodel"));
        assertEquals(1L, saved.getLong("modifier"));
        String merged = saved.getString("result");
        Map<String, List<Object>> ids = DataResultBo.analysisJsonToData(merged).stream()
            .collect(Collectors.toMap(PresetDataResultBo::getNumber, PresetDataResultBo::getIdList, (a, b) -> a, LinkedHashMap::new));
        // The existing number keeps its place, and the new number hrbm_prop is appended after it.
        assertEquals(Arrays.asList("j20_emp", "hrbm_prop"), Arrays.asList(ids.keySet().toArray()));
        // Merging 0001,0002 with 0002,0003 yields the union of three ids, without the repeated
        // 0002.
        assertEquals(Arrays.asList(3000000000001L, 3000000000002L, 3000000000003L), sorted(ids.get("j20_emp")));
        assertEquals("META1", DataResultBo.analysisJsonToMeta(merged).get(0).getId());

        // app row, cloud row: the records of the logic entities of the app's objects (63: another model); other types: none
        assertEquals(Arrays.asList(61L, 62L), sorted(SERVICE.getBizModelRecordIdsByIds(Collections.singletonList(51L))));
        assertEquals(Arrays.asList(61L, 62L), sorted(SERVICE.getBizModelRecordIdsByIds(Collections.singletonList(52L))));
        assertTrue(SERVICE.getBizModelRecordIdsByIds(Collections.singletonList(53L)).isEmpty());
        assertTrue(SERVICE.getBizModelRecordIdsByIds(Collections.singletonList(59L)).isEmpty());
    }

    @Test
    @Order(2)
    void installScriptsPackedWithEntriesMatchingTheirFiles() throws IOException {
        MemoryFormView view = new MemoryFormView();
        // Both records go into one zip, offered through a single openUrl action.
        assertTrue(SERVICE.downloadRecordByIds(Arrays.asList(61L, 62L), view));
        Map<String, String> zip = unzip(openedUrl(view));
        // the same entity in two records: two files, each entry named as the file it points at
        assertEquals(Arrays.asList("APP1/preinsdata/j20_emp.sql", "APP1/preinsdata/j20_emp_1.sql"), Arrays.asList(zip.keySet().toArray()));
        assertTrue(new File("j20app/preinsdata/j20_emp.sql").exists());
        assertTrue(new File("j20app/preinsdata/j20_emp_1.sql").exists());
        String first = zip.get("APP1/preinsdata/j20_emp.sql");
        // The single quote in O'Neil is doubled inside the SQL literal; the check stops before the
        // fbirth value.
        assertTrue(first.contains("INSERT INTO t_j20_emp(fid,fname,fage,fcreatorid,fbirth) VALUES(101, 'O''Neil',30,1,"), first);
        // Entry rows go to their own table t_j20_emp_edu, with the entry id first and the parent
        // fid last.
        assertTrue(first.contains("INSERT INTO t_j20_emp_edu(fentryid,fschool,fid) VALUES(1012, 'B',101);"), first);
        // Row 103 lands in the _1 file.
        assertTrue(zip.get("APP1/preinsdata/j20_emp_1.sql").contains("VALUES(103, 'Cy',50"));

        // a record without a result: a tip, nothing exported
        MemoryFormView empty = new MemoryFormView();
        // The call still returns true, but the view gets one tip action and the page cache records
        // datanumber 0.
        assertTrue(SERVICE.downloadRecordByIds(Collections.singletonList(63L), empty));
        assertEquals("showTipNotification", action(empty).get("a"));
        assertEquals("0", ((PageCache) empty.getPageCache()).get("datanumber"));
    }

    @Test
    @Order(3)
    void rollbackZipDeletesMetadataDataRecordsAndOwnModels() throws IOException {
        MemoryFormView view = new MemoryFormView();
        assertTrue(SERVICE.downloadRollbackStrByIds(Arrays.asList(61L, 62L), view));
        Map<String, String> zip = unzip(openedUrl(view));
        String meta = zip.get("j20app/metadata/j20app_metadata_delete.sql");
        // Metadata deletes target T_META_FORM by metadata id and T_META_ENTITYINFO by entity
        // number.
        assertTrue(meta.contains("DELETE FROM T_META_FORM WHERE FID = 'META1';"), meta);
        assertTrue(meta.contains("DELETE FROM T_META_ENTITYINFO WHERE FID = 'j20_emp';"), meta);
        String data = zip.get("j20app/preinsdata/j20app_preinsdata_delete.sql");
        // Data deletes use the upper-cased table name, one line per row id.
        assertTrue(data.contains("DELETE FROM T_J20_EMP WHERE fid =101;\nDELETE FROM T_J20_EMP WHERE fid =102;"), data);
        // the second part (record 62, row 103) does not repeat the entry rows of 101
        String second = data.substring(data.indexOf("t_j20_emp_1_preinsdata_delete.sql"));
        // Row 103 is deleted from the main table and from T_J20_EMP_G1, and nothing else follows.
        assertEquals("DELETE FROM T_J20_EMP WHERE fid =103;\nDELETE FROM T_J20_EMP_G1 WHERE fid =103;\n", second.substring(second.indexOf('\n') + 1));
        String own = zip.get("hrbm/preinsdata/hrbm_preinsdata_delete.sql");
        // the records, the current ISV's logic entity (41, not 42) and its enabled props, the ISV's prop of 42
        for (String line : new String[] {"T_HRBM_BIZMODELRECORD WHERE fid =61;", "T_HRBM_BIZMODELRECORD WHERE fid =62;",
            "T_HRBM_LOGICENTITY WHERE fid =41;", "T_HRBM_PROP WHERE fid =71;", "T_HRBM_PROP WHERE fid =72;"}) {
            assertTrue(own.contains("DELETE FROM " + line), own);
        }
        for (String line : new String[] {"fid =42;", "fid =73;", "fid =74;"}) {
            assertFalse(own.contains(line), own);
        }
    }

    @Test
    @Order(4)
    void modelUndoneByIdWithEntryRowsAndMetadata() {
        // A record for model 45 naming row 101 with entry row 1011 under edu, prop 74 and metadata
        // META1.
        DataResultBo result = new DataResultBo();
        PresetDataResultBo rows = new PresetDataResultBo("j20_emp", Collections.singletonList(101L));
        rows.addSubData(new PresetDataResultBo("edu", Collections.singletonList(1011L)));
        result.addPresetDataResultBo(rows);
        result.addPresetDataResultBo(new PresetDataResultBo("hrbm_prop", Collections.singletonList(74L)));
        result.addMetadataResultBo("j20_emp", "META1", "1");
        SERVICE.saveBizModelRecord(record(45L, result));

        // Only the entry row listed under 101 is deleted, while 101 itself and its other entry row
        // 1012 stay.
        SERVICE.deleteByBizModelId(45L);
        DynamicObject kept = MemoryStore.load("j20_emp", 101L);
        assertEquals(Collections.singletonList(1012L), kept.getDynamicObjectCollection("edu").stream()
            .map(row -> row.getLong("id")).collect(Collectors.toList()));
        // Prop 74 and form metadata META1 are removed, and row 102, not in this record, is
        // untouched.
        assertNull(MemoryStore.load("hrbm_prop", 74L));
        assertTrue(MemoryStore.load("j20_emp", 102L) != null);
        assertNull(MemoryStore.load("bos_formmeta", "META1"));
                // a model without record: nothing happens
        SERVICE.deleteByBizModelId(999L);
    }

    private static BizModelRecordBo record(long bizModelId, DataResultBo result) {
        // Builds a record bo for the given model id and result, with the base data type fixed to
        // hrbm_logicentity.
        BizModelRecordBo bo = new BizModelRecordBo();
        bo.setBizModelId(bizModelId);
        bo.setBaseDatatype("hrbm_logicentity");
        bo.setDataResultBo(result);
        return bo;
    }

    private static List<Long> sorted(List<Object> ids) {
        // Converts each id through Number so every numeric type compares as Long, then sorts.
        return ids.stream().map(id -> ((Number) id).longValue()).sorted().collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> action(MemoryFormView view) {
        // Requires exactly one action on the view, printing all actions as JSON in the failure
        // message if not.
        assertEquals(1, view.getActionResult().size(), JSON.toJSONString(view.getActionResult()));
        return (Map<String, Object>) view.getActionResult().get(0);
    }

    @SuppressWarnings("unchecked")
    private static String openedUrl(MemoryFormView view) {
        // Requires that action to be openUrl and returns its first parameter, the URL.
        Map<String, Object> action = action(view);
        assertEquals("openUrl", action.get("a"));
        return (String) ((List<Object>) action.get("p")).get(0);
    }

    /** The files of the zip at the URL: name to text. */
    public static Map<String, String> unzip(String url) throws IOException {
        // LinkedHashMap keeps the zip's entry order, so callers can assert the order of files.
        Map<String, String> files = new LinkedHashMap<>();
        try (InputStream in = new URL(url).openStream(); ZipInputStream zip = new ZipInputStream(in)) {
            // getNextEntry moves the stream to the start of the next entry's data and returns null
            // after the last one.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the current entry, which ends the copy loop for
                // that entry.
                for (int n; (n = zip.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                // Each entry's bytes are decoded as UTF-8 text under the entry's name.
                files.put(entry.getName(), new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            }
        }
        return files;
    }
}

package kd.hdtc.hrbm.business.domain.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.hdtc.hrbm.business.TestData;
import kd.hdtc.hrbm.business.common.ServiceFactory;

/** J24: preset SQL text read from the tables (DB.query) of an entity with a table group and an entry. */
class PresetDataSqlTest {
    private static final IMetaDataPresetDataDomainService SERVICE = ServiceFactory.getService(IMetaDataPresetDataDomainService.class);

    @BeforeAll
    static void load() {
        TestData.load("j20-records.json");
    }

    @Test
    void installTextDeletesAndInsertsEveryTableRow() {
        String sql = SERVICE.getPresetDataString("j20_emp", "fid in (101,102)");
        assertEquals("DELETE FROM T_J20_EMP WHERE fid =101;\n"
            // quotes doubled, creator set to the preset user, dates as {ts'...'}
            + "INSERT INTO t_j20_emp(fid,fname,fage,fcreatorid,fbirth) VALUES(101, 'O''Neil',30,1,{ts'1990-01-02 00:00:00'});\n"
            + "DELETE FROM T_J20_EMP WHERE fid =102;\n"
            + "INSERT INTO t_j20_emp(fid,fname,fage,fcreatorid,fbirth) VALUES(102, 'Bo',40,1,null);\n "
            + "DELETE FROM T_J20_EMP_G1 WHERE fid =101;\nINSERT INTO t_j20_emp_g1(fpay,fid) VALUES(12.5000000000,101);\n"
            + "DELETE FROM T_J20_EMP_G1 WHERE fid =102;\nINSERT INTO t_j20_emp_g1(fpay,fid) VALUES(0.0000000000,102);\n"
            + "DELETE FROM T_J20_EMP_EDU WHERE fentryid =1011;\nINSERT INTO t_j20_emp_edu(fentryid,fschool,fid) VALUES(1011, 'A',101);\n"
            + "DELETE FROM T_J20_EMP_EDU WHERE fentryid =1012;\nINSERT INTO t_j20_emp_edu(fentryid,fschool,fid) VALUES(1012, 'B',101);\n", sql);
        // no rows: no text
        assertEquals("", SERVICE.getPresetDataString("j20_emp", "fid in (999)"));
    }

    @Test
    void rollbackTextsEachStandAlone() {
        assertEquals("DELETE FROM T_J20_EMP WHERE fid =101;\nDELETE FROM T_J20_EMP_G1 WHERE fid =101;\n"
            + "DELETE FROM T_J20_EMP_EDU WHERE fentryid =1011;\nDELETE FROM T_J20_EMP_EDU WHERE fentryid =1012;\n",
            SERVICE.getPresetDataRollbackString("j20_emp", "fid in (101)"));
        // a later call does not carry the keys of the earlier one into the entry rows
        assertEquals("DELETE FROM T_J20_EMP WHERE fid =103;\nDELETE FROM T_J20_EMP_G1 WHERE fid =103;\n",
            SERVICE.getPresetDataRollbackString("j20_emp", "fid in (103)"));
        // only the entry rows named; without entry filters, as the whole rows
        assertEquals("DELETE FROM T_J20_EMP_EDU WHERE fentryid =1012;\n",
            SERVICE.getPresetDataRollbackStringOnlyEntry("j20_emp", "fid in (101)", Collections.singletonMap("edu", "fentryid in (1012)")));
        assertEquals(SERVICE.getPresetDataRollbackString("j20_emp", "fid in (103)"),
            SERVICE.getPresetDataRollbackStringOnlyEntry("j20_emp", "fid in (103)", Collections.emptyMap()));
        String meta = SERVICE.getMetaRollbackContentString("j20_emp", "META1");
        assertTrue(meta.startsWith("DELETE FROM T_META_BIZUNITRELFORM WHERE FFORMID = 'META1';\n"), meta);
        assertTrue(meta.endsWith("DELETE FROM T_META_MAINENTITYINFO_L WHERE FID = 'j20_emp';\n\n"), meta);
        assertEquals(10, meta.split("\n").length);
    }
}

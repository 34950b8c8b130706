/*
 * Checks QueryEntityParser against the fixture j31-queryentity.json. Built from a main and a son
 * entity number, the parser should give one entity bo per number, a flat list of query fields, and
 * for each entity a list of tree nodes in which base-data fields open into child nodes. A second
 * case builds the parser from a query entity number. It expects that entity's name but no fields
 * and no tree.
 */
package kd.hdtc.hrbm.business.domain.extcase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.entity.tree.TreeNode;
import kd.hdtc.hrbm.business.TestData;
import kd.hdtc.hrbm.business.domain.extcase.bo.QueryFieldBo;
import kd.hdtc.hrbm.business.domain.extcase.parser.QueryEntityParser;

/** J31: the field list and field tree of a main and a son entity, with base-data fields as subtrees. */
class QueryEntityParserTest {
    @BeforeAll
    static void load() {
        // Loaded once before either test runs, and both tests build their parsers from it.
        TestData.load("j31-queryentity.json");
    }

    @Test
    void fieldsAndTreeOfMainAndSonEntity() {
        QueryEntityParser parser = new QueryEntityParser("my_bill", "my_son");
        // The entity bos come back in constructor argument order: the first number is flagged as
        // the main entity and the second is not.
        assertEquals(Arrays.asList(true, false), parser.getQueryEntityBoList().stream().map(e -> e.getMainEntity()).collect(Collectors.toList()));
        // Collectors.toMap throws on a repeated key, so this line also requires every full field
        // number in the list to be unique.
        Map<String, QueryFieldBo> fields = parser.getQueryFieldBoList().stream()
            .collect(Collectors.toMap(QueryFieldBo::getFullFieldNumber, f -> f));
        // entries, multi-select base data and fields without a column are left out
        assertFalse(fields.containsKey("my_bill.tags") || fields.containsKey("my_bill.note") || fields.containsKey("my_bill.rows"));
        assertEquals("LongProp", fields.get("my_bill.amount").getFieldType());
        assertEquals("IntegerProp", fields.get("my_bill.qty").getFieldType());
        assertEquals(2, fields.get("my_bill.state").getComboItemList().size());
        assertEquals("bd_dept", fields.get("my_bill.dept").getBaseEntityName());
        assertTrue(fields.get("my_bill.dept").isComplexType());
        // A field reached through base data uses the path below its entity as query number
        // (dept.org.name). Son-entity fields keep the entity prefix in their query number, as
        // my_son.title shows.
        assertEquals("dept.org.name", fields.get("my_bill.dept.org.name").getQueryFieldNumber());
        assertEquals("My bill.Dept.Org.Org name", fields.get("my_bill.dept.org.name").getFullFieldName());
        // The belonging query field is the query number with its last segment cut: dept.org.name
        // gives dept.org.
        assertEquals("dept.org", fields.get("my_bill.dept.org.name").getBelongQueryField());
        assertEquals("my_son.title", fields.get("my_son.title").getQueryFieldNumber());

        List<TreeNode> billTree = parser.getEntityNumberAndFieldTreeNodeListMap().get("my_bill");
        // The dept node is expected last among the bill's top-level nodes, and it starts closed
        // because it holds a subtree.
        TreeNode dept = billTree.get(billTree.size() - 1);
        assertEquals("my_bill.dept", dept.getId());
        assertEquals("my_bill", dept.getParentid());
        assertFalse(dept.getIsOpened());
        // org is expected as dept's last child, and its own children point back to it by parent
        // id, so ids chain my_bill, my_bill.dept, my_bill.dept.org.
        TreeNode org = dept.getChildren().get(dept.getChildren().size() - 1);
        assertEquals("my_bill.dept.org", org.getId());
        assertEquals("my_bill.dept", org.getParentid());
        assertEquals("my_bill.dept.org", org.getChildren().get(0).getParentid());
        // Top-level nodes of the son tree name the son entity as parent, not the main one.
        assertEquals("my_son", parser.getEntityNumberAndFieldTreeNodeListMap().get("my_son").get(0).getParentid());
    }

    @Test
    void aQueryEntityGetsNoFields() {
        QueryEntityParser parser = new QueryEntityParser("my_query");
        assertEquals("My query", parser.getQueryEntityBoList().get(0).getEntityName());
        assertTrue(parser.getQueryFieldBoList().isEmpty());
        // No fields means no tree map entry at all, not an empty list under my_query.
        assertTrue(parser.getEntityNumberAndFieldTreeNodeListMap().isEmpty());
    }
}

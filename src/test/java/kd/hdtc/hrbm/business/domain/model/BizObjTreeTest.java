/*
 * Checks how the business-object domain service builds its trees from the shared j1-j6 fixture. It
 * covers the left tree with and without business objects, the F7 tree that can also hold logic
 * entities and take caller filters, and the text search over a tree. The fixture is loaded once
 * and each test only reads through the service. show flattens a TreeNode into bracketed text, so a
 * whole tree's shape and order compare in one assertion.
 */
package kd.hdtc.hrbm.business.domain.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.hdtc.hrbm.business.TestData;
import kd.hdtc.hrbm.business.common.ServiceFactory;

/** J2: the left tree, the F7 tree with logic entities, and the search in a tree. */
class BizObjTreeTest {
    private static final IBizObjDomainService SERVICE = ServiceFactory.getService(IBizObjDomainService.class);

    @BeforeAll
    static void load() {
        TestData.load("j1-j6-model.json");
    }

    /** The tree as text: each node's text, its children in brackets. */
    private static String show(TreeNode node) {
        List<TreeNode> children = node.getChildren();
        // A node with a null or empty child list prints only its text; otherwise its children are
        // joined with commas inside brackets, so root "ALL" with leaves "A" and "B" gives
        // "ALL[A,B]".
        return node.getText() + (children == null || children.isEmpty() ? ""
            : children.stream().map(BizObjTreeTest::show).collect(Collectors.joining(",", "[", "]")));
    }

    @Test
    void leftTreeOrdersByIndexAndKeepsEnabledObjectsOfKnownTypes() {
        TreeNode tree = SERVICE.getLeftTreeNode(true);
        // Clouds sit under ALL, apps under clouds and business objects under apps, with siblings
        // in index order rather than stored order.
        assertEquals("ALL[Salary cloud[Salary app],HR cloud[Core app,Person app[Employee,Person file]]]", show(tree));
        // The id joins the ids on the path from the root with dots: root -1, HR cloud 11, Person
        // app 21, Person file 31.
        assertEquals("-1.11.21.31", tree.getChildren().get(1).getChildren().get(1).getChildren().get(1).getId());
        // With false only the cloud level is built; apps and objects are left out.
        assertEquals("ALL[Salary cloud,HR cloud]", show(SERVICE.getLeftTreeNode(false)));
    }

    @Test
    void f7TreeAddsValidLogicEntitiesMatchingTheFilter() {
        TreeNode all = SERVICE.getLeftF7TreeNode(true, null, null, null, null);
        // without caller filters the disabled object (Salary file) and entity (Old record) are loaded too
        assertEquals("ALL[Salary cloud[Salary app[Salary file]],HR cloud[Core app,Person app[Employee[Old record],Person file[Family,Education]]]]",
            show(all));
        // Once caller filters are given, the disabled Salary file and Old record drop out as well;
        // the name filter keeps only Education among Person file's logic entities.
        TreeNode filtered = SERVICE.getLeftF7TreeNode(true, new QFilter("number", "=", "hr"), null,
            new QFilter("number", "like", "hrpi%"), new QFilter("name", "like", "%Edu%"));
        assertEquals("ALL[HR cloud[Core app,Person app[Employee,Person file[Education]]]]", show(filtered));
        // With false the logic entities are left out but the business objects stay.
        assertEquals("ALL[HR cloud[Core app,Person app[Employee,Person file]]]",
            show(SERVICE.getLeftF7TreeNode(false, new QFilter("number", "=", "hr"), null, null, null)));
    }

    @Test
    void searchFindsCaseSensitiveParts() {
        // The tree as a page hands it back from its cache: through JSON.
        TreeNode tree = JSON.parseObject(JSON.toJSONString(SERVICE.getLeftF7TreeNode(true, null, null, null, null)), TreeNode.class);
        // Matches are collected in tree order, and only nodes whose text contains the search text
        // are returned, so Employee and HR cloud do not appear.
        List<String> found = SERVICE.getSearchTreeResult(tree, "Person").stream().map(TreeNode::getText).collect(Collectors.toList());
        assertEquals("[Person app, Person file]", found.toString());
        // The match is case-sensitive: lower-case "person" finds nothing.
        assertTrue(SERVICE.getSearchTreeResult(tree, "person").isEmpty());
        assertTrue(SERVICE.getSearchTreeResult(tree, "nothing").isEmpty());
    }
}

// Stand-in for the base module.
package kd.hdtc.hrdbs.business.domain.metadata.entity.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;

import kd.bos.exception.KDBizException;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.ControlAp;
import kd.hdtc.hrdbs.business.domain.metadata.entity.IMetadataEntityService;

public class MetadataEntityServiceImpl implements IMetadataEntityService {
    /**
     * The first entity node is the entity itself, with its "Operations" and "PermissionItems"; then one
     * node per entry and field. The first form node is the form, with its "Plugins"; then one node per
     * control with its design attributes (e.g. a list column's "ListFieldId").
     */
    @Override
    public Map<String, Object> getDesignMetadata(String number) {
        MetadataDao.Registered registered = MetadataDao.registered(number);
        if (registered == null) {
            throw new KDBizException("The metadata " + number + " does not exist.");
        }
        List<Map<String, Object>> entityNodes = new ArrayList<>();
        for (EntityItem<?> item : registered.entity.getItems()) {
            Map<String, Object> node = node(item, item.getClass().getSimpleName(), item.getParentId());
            if (entityNodes.isEmpty()) {
                node.put("Operations", list(registered.spec.getJSONArray("operations")));
                node.put("PermissionItems", list(registered.spec.getJSONArray("permissionItems")));
            } else if (item instanceof Field) {
                node.put("FieldName", ((Field<?>) item).getFieldName());
            }
            entityNodes.add(node);
        }
        List<Map<String, Object>> formNodes = new ArrayList<>();
        Map<String, Object> formNode = node(registered.form, registered.form.getModelType(), null);
        formNode.put("Plugins", list(registered.spec.getJSONArray("plugins")));
        formNodes.add(formNode);
        for (ControlAp<?> control : registered.form.getItems()) {
            Map<String, Object> node = node(control, control.getType(), control.getParentId());
            node.putAll(control.getAttributes());
            formNodes.add(node);
        }
        Map<String, Object> design = new LinkedHashMap<>();
        design.put("entityMetadata", entityNodes);
        design.put("formMetadata", formNodes);
        return design;
    }

    private static Map<String, Object> node(AbstractElement element, String type, String parentId) {
        Map<String, Object> node = new LinkedHashMap<>();
        node.put("Id", element.getId());
        node.put("Key", element.getKey());
        node.put("Name", element.getName() == null ? null : element.getName().getLocaleValue());
        node.put("_Type", type);
        node.put("ParentId", parentId);
        return node;
    }

    private static List<Object> list(JSONArray array) {
        return array == null ? new ArrayList<>() : new ArrayList<>(array);
    }
}

/*
 * Fills a property entry collection with one row per column-backed field of a template's entity,
 * read from the runtime entity metadata of the template's main entity type. handleExtTemplateField
 * walks the metadata items in their stored order, skips entry entities and anything under them,
 * and delegates the main entity item to structPrimaryKeyEntry when white-list support is on. Each
 * field row gets its name, type, key, required flag, parser-derived config and alias, and the ISV
 * id. The row's ordering index comes either from the caller's propIndexList or from a local
 * counter, depending on whether the key is excluded.
 */
package kd.hdtc.hrbm.business.common.util;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.isv.ISVService;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.EntryEntity;
import kd.bos.metadata.entity.MainEntity;
import kd.bos.metadata.entity.businessfield.BasedataField;
import kd.bos.metadata.entity.businessfield.OrgField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.hdtc.hrbm.business.common.metadatafield.parse.IMetaDataFieldParser;
import kd.hdtc.hrbm.business.common.metadatafield.parse.MetaDataFieldParserFactory;
import kd.hdtc.hrdbs.common.util.platform.MetadataUtils;
import kd.hr.hbp.common.util.HRStringUtils;

public class ExtTemplateUtils {

  public static void handleExtTemplateField(boolean supportContainWhite, Set<String> excludeColumns, String templateId, DynamicObjectCollection propEntry,
      LinkedList<Integer> propIndexList) {
    // The runtime metadata is looked up by the main entity type's name, so the entity items
    // reflect the deployed form rather than the design-time copy.
    MainEntityType mainEntityType = MetadataUtils.getMainEntityType(templateId);
    EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber(mainEntityType.getName(), MetaCategory.Entity),
        MetaCategory.Entity);
    List<EntityItem<?>> items = entityMetadata.getItems();
    Set<String> entryEntityIdSet = items.stream().filter(item -> item instanceof EntryEntity).map(EntityItem::getId)
        .collect(Collectors.toSet());
    // A one-element array lets the lambda below advance the counter; excluded fields receive 10,
    // 20, 30 and so on in the order they are met.
    final int[] start = {10};
    items.forEach(item -> {
      // With white-list support on, excluded keys produce no row at all; with it off they fall
      // through and become type "20" rows further down.
      if (excludeColumns.contains(item.getKey()) && supportContainWhite) {
        return;
      }
      // The main entity item is checked before the entry filters so that, with white-list support,
      // it produces the primary-key row instead of being dropped.
      if (item instanceof MainEntity && supportContainWhite) {
        // 主键拼接
        structPrimaryKeyEntry(propEntry, item, mainEntityType);
        return;
      }
      // Items whose parent id belongs to any entry entity are skipped too, so only header-level
      // fields are listed.
      if (item instanceof EntryEntity || entryEntityIdSet.contains(item.getParentId())) {
        return;
      }
      if (item instanceof MainEntity) {
        return;
      }
      Field field = (Field) item;
      // Fields without a database column name are left out.
      if (HRStringUtils.isEmpty(field.getFieldName())) {
        return;
      }
      DynamicObject propDyc = propEntry.addNew();
      propDyc.set("ename", item.getName());
      // The field type code is resolved from the metadata item's concrete class name, and that
      // code then selects the parser.
      String fieldType = MetaDataFieldParserFactory.META_FIELD_MAP.get(item.getClass().getName());
      propDyc.set("fieldtype", fieldType);
      propDyc.set("epropkey", item.getKey());
      propDyc.set("must",  field.isMustInput());
      propDyc.set("ecusstatus", "0");
      IMetaDataFieldParser metaDataFieldParser = MetaDataFieldParserFactory.getMetaDataFieldParser(fieldType);
      if (metaDataFieldParser != null) {
        String alias;
        // The cast to BasedataField makes the call use the parser's BasedataField overload for
        // organisation fields.
        if (item instanceof OrgField) {
          alias = metaDataFieldParser.fieldConfigContent((BasedataField) item);
        } else {
          alias = metaDataFieldParser.fieldConfigContent(item);
        }
        propDyc.set("fieldconfig", alias);
        propDyc.set("fieldextattrname", metaDataFieldParser.parseAlias(alias));
      }
      propDyc.set("eisv", ISVService.getISVInfo().getId());
      propDyc.set("extend", true);
      if (excludeColumns.contains(item.getKey())) {
        propDyc.set("proptype", "20");
        propDyc.set("eindex", start[0]);
        start[0] += 10;
      } else {
        propDyc.set("proptype", "10");
        // Non-excluded fields take the next caller-supplied index; once the list is exhausted poll
        // returns null and the index is set to null.
        propDyc.set("eindex", propIndexList.poll());
      }
    });
  }

  /**
   * Adds the fixed "ID" row for the entity's first PKFieldProp, always at index 1, required, type
   * "10" and flagged primary.
   */
  private static void structPrimaryKeyEntry(DynamicObjectCollection propEntry, EntityItem<?> item, MainEntityType mainEntityType) {
    String fieldType;
    DataEntityPropertyCollection properties = mainEntityType.getProperties();
    Optional<IDataEntityProperty>
        primaryKeyProp = properties.stream().filter(prop -> prop instanceof PKFieldProp).findFirst();
    if (!primaryKeyProp.isPresent()) {
      return;
    }
    IDataEntityProperty primaryKey = primaryKeyProp.get();
    // Only long and varchar keys are mapped, to the big-integer and text field types; any other
    // key type, or no key at all, adds no row.
    if (primaryKey instanceof LongProp) {
       fieldType = MetaDataFieldParserFactory.META_FIELD_MAP.get("kd.bos.metadata.entity.commonfield.BigIntField");
    } else if (primaryKey instanceof VarcharProp) {
      fieldType = MetaDataFieldParserFactory.META_FIELD_MAP.get("kd.bos.metadata.entity.commonfield.TextField");
    } else {
      return;
    }
    DynamicObject propDyc = propEntry.addNew();
    propDyc.set("must", true);
    propDyc.set("fieldtype", fieldType);
    propDyc.set("ename", "ID");
    propDyc.set("epropkey", primaryKey.getName());
    propDyc.set("eindex", 1);
    propDyc.set("ecusstatus", "0");
    propDyc.set("proptype", "10");
    IMetaDataFieldParser metaDataFieldParser = MetaDataFieldParserFactory.getMetaDataFieldParser(fieldType);
    if (metaDataFieldParser != null) {
      // The parser config is taken from the main entity item, not from the key property.
      String alias = metaDataFieldParser.fieldConfigContent(item);
      propDyc.set("fieldconfig", alias);
      propDyc.set("fieldextattrname", metaDataFieldParser.parseAlias(alias));
    }
    propDyc.set("eisv", ISVService.getISVInfo().getId());
    propDyc.set("extend", true);
    propDyc.set("primary", true);
  }
}

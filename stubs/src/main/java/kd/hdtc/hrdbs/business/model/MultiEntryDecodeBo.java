// Stand-in for the base module.
package kd.hdtc.hrdbs.business.model;

import java.util.List;
import java.util.Map;

import kd.bos.entity.EntryType;
import kd.bos.entity.property.EntryProp;

/** Adds the entry tables of an entity type to a list of table configs, each referring to the main table's keys. */
public class MultiEntryDecodeBo {
    private final List<MetaDataConfigBo> metaList;

    public MultiEntryDecodeBo(List<MetaDataConfigBo> metaList) {
        this.metaList = metaList;
    }

    public void addMetaData(MetaDataConfigBo config) {
        addMetaDataOnlyWithFilter(config, null);
    }

    /** With filters (entry key -> SQL condition), only the entries named there, each with its condition. */
    public void addMetaDataOnlyWithFilter(MetaDataConfigBo config, Map<String, String> entryFilters) {
        config.getEntityType().getProperties().stream().filter(p -> p instanceof EntryProp)
                .filter(p -> entryFilters == null || entryFilters.containsKey(p.getName())).forEach(p -> {
                    EntryType entryType = ((EntryProp) p).getDynamicCollectionItemPropertyType();
                    MetaDataConfigBo entry = new MetaDataConfigBo(entryType, null, config.getAppId(), config.getDbRouteKey());
                    entry.setWhere(entryFilters == null ? null : entryFilters.get(p.getName()));
                    MultiTableDecodeBo.addMetaDataConfig(entry, metaList, config);
                });
    }
}

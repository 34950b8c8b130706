// Stand-in for the base module.
package kd.hdtc.hrdbs.business.model;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** Adds the tables of an entity type to a list of table configs. */
public class MultiTableDecodeBo {
    private final List<MetaDataConfigBo> metaList;

    public MultiTableDecodeBo(List<MetaDataConfigBo> metaList) {
        this.metaList = metaList;
    }

    /** Adds a table config to the list; with a parent, its rows are those of the parent's keys. */
    public static void addMetaDataConfig(MetaDataConfigBo config, List<MetaDataConfigBo> metaList, MetaDataConfigBo parent) {
        if (parent != null) {
            config.referTo(parent);
        }
        metaList.add(config);
    }

    /** Adds one table per table group of the main table's properties. */
    public void parseMainMetaData(MetaDataConfigBo config) {
        config.getPropList().stream().map(p -> p.getTableGroup()).filter(Objects::nonNull).distinct().forEach(group ->
                metaList.add(new MetaDataConfigBo(config.getEntityType(), group, config.getAppId(), config.getDbRouteKey())));
    }

    /**
     * Whether the config's type holds a property of the given property's kind (e.g. an EntryProp: it has
     * entry tables), or, when tableGroups is true, a property in a table group.
     */
    public boolean isContainMulTab(MetaDataConfigBo config, DynamicProperty kind, boolean tableGroups) {
        return config.getEntityType().getProperties().stream().anyMatch(p -> kind.getClass().isInstance(p)
                || tableGroups && p.getTableGroup() != null);
    }
}

// Stand-in for the host platform.
package kd.bos.entity.list;

/** An entity joined into a query: its number, alias in the query and display name. */
public class JoinEntity {
    private final String entityName;
    private final String alias;
    private final String displayName;

    public JoinEntity(String entityName, String alias, String displayName) {
        this.entityName = entityName;
        this.alias = alias;
        this.displayName = displayName;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getAlias() {
        return alias;
    }

    public String getDisplayName() {
        return displayName;
    }
}

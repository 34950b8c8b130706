// Stand-in for the host platform.
package kd.bos.entity.mulentities;

import kd.bos.dataentity.entity.LocaleString;

/** A field selected by a query: its alias ("field" of the main entity, "entity.field" of a joined one) and caption. */
public class QuerySelectField {
    private final String alias;
    private final LocaleString localeDisplayName;

    public QuerySelectField(String alias, LocaleString localeDisplayName) {
        this.alias = alias;
        this.localeDisplayName = localeDisplayName;
    }

    public String getAlias() {
        return alias;
    }

    public LocaleString getLocaleDisplayName() {
        return localeDisplayName;
    }
}

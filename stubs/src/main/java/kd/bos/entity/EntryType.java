// Stand-in for the host platform.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

/** The row type of an entry; its name is the entry key, its alias the entry table. */
public class EntryType extends EntityType {
    public EntryType(String name, LocaleString displayName, String alias) {
        super(name, displayName, alias);
    }
}

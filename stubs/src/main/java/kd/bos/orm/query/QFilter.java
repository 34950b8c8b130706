// Stand-in for the host platform.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;

/**
 * A condition "property cp value", evaluated in memory on records; and/or add to the receiver
 * and are applied left to right. A dotted property goes through references and entry rows (any
 * row matching is enough).
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property.trim();
        this.cp = cp.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {true, filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {false, filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Whether the record meets this filter and the ones added to it. */
    public boolean test(DynamicObject record) {
        // This stub evaluates the condition in memory against one loaded record, whereas the
        // host's ORM turns a QFilter into a condition of the database query it runs.
        boolean result = testOwn(record);
        for (Object[] nest : nests) {
            QFilter other = (QFilter) nest[1];
            result = (Boolean) nest[0] ? result && (other == null || other.test(record))
                : result || other == null || other.test(record);
        }
        return result;
    }

    private boolean testOwn(DynamicObject record) {
        List<Object> found = new ArrayList<>();
        if (property.matches("\\d+")) {
            // a number literal as the left side (as in "1 = 1") stands for itself
            found.add(property);
        } else {
            values(record, property, found);
        }
        if (found.isEmpty()) {
            found.add(null);
        }
        for (Object actual : found) {
            if (testValue(actual)) {
                return true;
            }
        }
        return false;
    }

    private boolean testValue(Object actual) {
        switch (cp) {
            case "=":
                return compare(actual, value) == 0;
            case "!=":
            case "<>":
                return compare(actual, value) != 0;
            case ">":
                return actual != null && compare(actual, value) > 0;
            case "<":
                return actual != null && compare(actual, value) < 0;
            case ">=":
                return actual != null && compare(actual, value) >= 0;
            case "<=":
                return actual != null && compare(actual, value) <= 0;
            case "in":
                return contains(actual);
            case "not in":
                return !contains(actual);
            case "like":
                return actual != null && like(plain(actual).toString(), String.valueOf(value));
            case "not like":
                return actual == null || !like(plain(actual).toString(), String.valueOf(value));
            case "is null":
                return plain(actual) == null;
            case "is not null":
                return plain(actual) != null;
            default:
                throw new IllegalArgumentException("QFilter: unknown operator " + cp);
        }
    }

    private boolean contains(Object actual) {
        List<Object> options = new ArrayList<>();
        if (value instanceof Collection) {
            options.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                options.add(Array.get(value, i));
            }
        } else if (value != null) {
            options.add(value);
        }
        for (Object option : options) {
            if (compare(actual, option) == 0) {
                return true;
            }
        }
        return false;
    }

    private static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
    }

    /** Collects the values at a dotted path, fanning out over entry rows. */
    private static void values(Object at, String path, List<Object> found) {
        if (at instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) at) {
                values(row, path, found);
            }
            return;
        }
        if (!(at instanceof DynamicObject)) {
            return;
        }
        DynamicObject record = (DynamicObject) at;
        int dot = path.indexOf('.');
        if (dot < 0) {
            found.add(record.get(path));
            return;
        }
        String head = path.substring(0, dot);
        Object next = record.get(head);
        values(next == null || next instanceof DynamicObjectCollection ? next : record.getDynamicObject(head),
            path.substring(dot + 1), found);
    }

    /** A comparable form of a value: a record gives its id, a text its current language's text. */
    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        } else if (v instanceof ILocaleString) {
            v = ((ILocaleString) v).getLocaleValue();
        } else if (v instanceof Boolean) {
            v = (Boolean) v ? "1" : "0";
        } else if (v instanceof Date) {
            v = ((Date) v).getTime();
        } else if (v instanceof Character) {
            v = v.toString();
        }
        return v instanceof String && ((String) v).trim().isEmpty() ? null : v;
    }

    /** Compares two values: numbers (and numeric text against numbers) by value, others as text; null first. */
    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = number(a);
            BigDecimal y = number(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal number(Object v) {
        try {
            return new BigDecimal(v.toString().trim());
        } catch (NumberFormatException notNumber) {
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("(" + property + " " + cp + " " + value);
        for (Object[] nest : nests) {
            text.append((Boolean) nest[0] ? " and " : " or ").append(nest[1]);
        }
        return text.append(')').toString();
    }
}

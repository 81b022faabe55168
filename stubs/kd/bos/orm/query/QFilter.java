/*
 * Stand-in for the platform's query filter, evaluated here against data objects: =, !=, <>, >, <,
 * >=, <=, in, not in, like (% and _), is null, is not null, joined with and/or. A dotted property
 * reads through referenced objects; through an entry it matches when any row matches. As in a
 * database, = and != with a null value match no row, and two strings compare as strings.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"and", filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new Object[]{"or", filter});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** Whether the object passes every filter of the array (null entries and a null array pass). */
    public static boolean matchAll(DynamicObject object, QFilter[] filters) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.match(object)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Conditions are joined left to right, as they were added. */
    public boolean match(DynamicObject object) {
        boolean result = matchSelf(object);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).match(object);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean matchSelf(DynamicObject object) {
        List<Object> found = new ArrayList<>();
        collect(object, property, found);
        if (found.isEmpty()) {
            found.add(null);
        }
        for (Object actual : found) {
            if (test(actual)) {
                return true;
            }
        }
        return false;
    }

    private static void collect(Object current, String path, List<Object> out) {
        if (current instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) current) {
                collect(row, path, out);
            }
            return;
        }
        if (!(current instanceof DynamicObject)) {
            out.add("id".equals(path) ? current : null);
            return;
        }
        DynamicObject object = (DynamicObject) current;
        if (object.containsProperty(path) || path.indexOf('.') < 0) {
            Object value = "id".equals(path) ? object.getPkValue() : object.get(path);
            if (value instanceof DynamicObjectCollection) {
                out.add(null);
            } else {
                out.add(value);
            }
            return;
        }
        int dot = path.indexOf('.');
        collect(object.get(path.substring(0, dot)), path.substring(dot + 1), out);
    }

    private boolean test(Object found) {
        Object actual = found instanceof DynamicObject ? ((DynamicObject) found).getPkValue() : found;
        switch (cp) {
            case "=":
                return value != null && equal(actual, value);
            // A null property value passes != and <> here unless the filter value is empty, since
            // equal(null, "x") is false; in SQL a null column satisfies neither.
            case "!=":
            case "<>":
                return value != null && !equal(actual, value);
            case ">":
                return compare(actual, value) > 0;
            case "<":
                return compare(actual, value) < 0 && actual != null;
            case ">=":
                return compare(actual, value) >= 0;
            case "<=":
                return compare(actual, value) <= 0 && actual != null;
            case "in":
                return values(value).stream().anyMatch(v -> equal(actual, v));
            // A null property value passes not in when the list holds no null or empty entry,
            // whereas SQL's NOT IN never keeps a row whose column is null.
            case "not in":
                return values(value).stream().noneMatch(v -> equal(actual, v));
            case "like":
                return actual != null && like(actual.toString(), String.valueOf(value));
            // A null property value passes not like here, while SQL's NOT LIKE leaves such a row
            // out.
            case "not like":
                return actual == null || !like(actual.toString(), String.valueOf(value));
            case "is null":
                return actual == null || "".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual);
            default:
                throw new IllegalArgumentException("unsupported compare type: " + cp);
        }
    }

    private static Collection<?> values(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.stream((long[]) value).boxed().collect(java.util.stream.Collectors.toList());
        }
        return Collections.singletonList(value);
    }

    private static boolean like(String text, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
    }

    private static Object normalize(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        return v;
    }

    static boolean equal(Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        if (a == null || b == null) {
            return (a == null || "".equals(a)) && (b == null || "".equals(b));
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null && !(a instanceof String && b instanceof String)) {
            return x.compareTo(y) == 0;
        }
        return Objects.equals(a.toString(), b.toString());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        if (a == null) {
            return b == null ? 0 : -1;
        }
        if (b == null) {
            return 1;
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null && !(a instanceof String && b instanceof String)) {
            return x.compareTo(y);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal number(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String && ((String) v).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal((String) v);
        }
        return null;
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nests.isEmpty() ? "" : " " + nests.size() + " more");
    }
}

/*
 * Stand-in for the platform's database: one in-memory store, keyed by entity name, that the
 * stand-in service helpers read and write. Objects go in and come out as copies, as rows of a
 * database would; saving gives an object and its entry rows ids when they have none.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    private static final AtomicLong IDS = new AtomicLong(1000000L);
    private static Map<String, Map<Object, DynamicObject>> tables = new HashMap<>();

    private DataStore() {
    }

    public static synchronized void clear() {
        tables = new HashMap<>();
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** A copy of every table, for a transaction to put back on rollback. */
    public static synchronized Map<String, Map<Object, DynamicObject>> snapshot() {
        Map<String, Map<Object, DynamicObject>> copy = new HashMap<>();
        tables.forEach((name, rows) -> {
            Map<Object, DynamicObject> table = new LinkedHashMap<>();
            rows.forEach((pk, row) -> table.put(pk, copy(row)));
            copy.put(name, table);
        });
        return copy;
    }

    public static synchronized void restore(Map<String, Map<Object, DynamicObject>> snapshot) {
        tables = snapshot;
    }

    private static Map<Object, DynamicObject> table(String entity) {
        return tables.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    private static Object key(Object pk) {
        return pk instanceof Number ? ((Number) pk).longValue() : pk;
    }

    public static synchronized DynamicObject[] save(DynamicObject... objects) {
        for (DynamicObject object : objects) {
            if (object == null) {
                continue;
            }
            giveIds(object);
            table(object.getDataEntityType().getName()).put(key(object.getPkValue()), copy(object));
        }
        return objects;
    }

    private static void giveIds(DynamicObject object) {
        Object pk = object.getPkValue();
        if (pk == null || "".equals(pk) || (pk instanceof Number && ((Number) pk).longValue() == 0L)) {
            object.set("id", newId());
        }
        for (Object value : object.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(DataStore::giveIds);
            }
        }
    }

    public static synchronized List<DynamicObject> find(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject row : table(entity).values()) {
            if (QFilter.matchAll(row, filters)) {
                found.add(copy(row));
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            found.sort(order(orderBy));
        }
        return found;
    }

    public static synchronized DynamicObject byPk(String entity, Object pk) {
        DynamicObject row = table(entity).get(key(pk));
        return row == null ? null : copy(row);
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        List<Object> pks = new ArrayList<>();
        table(entity).forEach((pk, row) -> {
            if (QFilter.matchAll(row, filters)) {
                pks.add(pk);
            }
        });
        pks.forEach(table(entity)::remove);
        return pks.size();
    }

    public static synchronized int delete(String entity, Object[] pks) {
        int count = 0;
        for (Object pk : pks) {
            count += table(entity).remove(key(pk)) == null ? 0 : 1;
        }
        return count;
    }

    /** Rows of the selected fields ("a.b", "a.b as c"); a field through an entry gives a row per entry row. */
    public static DynamicObjectCollection select(String entity, String fields, List<DynamicObject> objects) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        List<String[]> selected = new ArrayList<>();
        for (String field : fields.split(",")) {
            if (!field.trim().isEmpty()) {
                String[] parts = field.trim().split("(?i)\\s+as\\s+");
                selected.add(new String[]{parts[0].trim(), parts.length > 1 ? parts[1].trim() : parts[0].trim()});
            }
        }
        for (DynamicObject object : objects) {
            String entry = null;
            for (String[] field : selected) {
                int dot = field[0].indexOf('.');
                if (dot > 0 && object.get(field[0].substring(0, dot)) instanceof DynamicObjectCollection) {
                    entry = field[0].substring(0, dot);
                }
            }
            List<DynamicObject> entryRows = entry == null ? Arrays.asList((DynamicObject) null)
                    : object.getDynamicObjectCollection(entry);
            for (DynamicObject entryRow : entryRows) {
                DynamicObject row = new DynamicObject(new DynamicObjectType(entity));
                for (String[] field : selected) {
                    Object value = entry != null && field[0].startsWith(entry + ".")
                            ? entryRow.get(field[0].substring(entry.length() + 1)) : object.get(field[0]);
                    row.set(field[1], value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static Comparator<DynamicObject> order(String orderBy) {
        Comparator<DynamicObject> comparator = (a, b) -> 0;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            Comparator<DynamicObject> one = (a, b) -> compareValues(a.get(words[0]), b.get(words[0]));
            comparator = comparator.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? one.reversed() : one);
        }
        return comparator;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    /** A deep copy: referenced objects and entry rows are copied too. */
    public static DynamicObject copy(DynamicObject source) {
        DynamicObject target = new DynamicObject(source.getDataEntityType());
        source.getValues().forEach((name, value) -> target.getValues().put(name, copyValue(value, name, target)));
        return target;
    }

    private static Object copyValue(Object value, String name, DynamicObject owner) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection(name, owner);
            for (DynamicObject row : (DynamicObjectCollection) value) {
                DynamicObject copied = copy(row);
                copied.setParent(owner);
                rows.add(copied);
            }
            return rows;
        }
        return value instanceof DynamicObject ? copy((DynamicObject) value) : value;
    }
}

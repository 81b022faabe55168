/*
 * Stand-in for the platform's data object: an entity name and named values. A value may be a
 * referenced object (another DynamicObject) or an entry (a DynamicObjectCollection, made empty on
 * first read). A dotted name reads through referenced objects, as query rows and filters do.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject extends DataEntityBase {

    private final IDataEntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private DynamicObject parent;

    public DynamicObject(IDataEntityType type) {
        this.type = type;
    }

    public IDataEntityType getDataEntityType() {
        return type;
    }

    public IDataEntityType getDynamicObjectType() {
        return type;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(DynamicObject parent) {
        this.parent = parent;
    }

    @Override
    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? 0L : id;
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public Object get(String name) {
        if (values.containsKey(name) || name.indexOf('.') < 0) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        Object head = get(name.substring(0, dot));
        if (head instanceof DynamicObject) {
            return ((DynamicObject) head).get(name.substring(dot + 1));
        }
        if (head == null) {
            return null;
        }
        // A reference held as its id answers only for that id.
        return "id".equals(name.substring(dot + 1)) ? head : null;
    }

    public void set(String name, Object value) {
        DynamicObjectType.register(type == null ? null : type.getName(), name);
        values.put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        return value == null || value.toString().trim().isEmpty() ? 0L : new BigDecimal(value.toString().trim()).longValue();
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null || value.toString().trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString().trim());
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String name) {
        Object value = get(name);
        return value instanceof Date ? (Date) value : null;
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (!(value instanceof DynamicObjectCollection)) {
            DynamicObjectCollection entries = new DynamicObjectCollection(name, this);
            set(name, entries);
            return entries;
        }
        return (DynamicObjectCollection) value;
    }

    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        return value instanceof LocaleString ? (LocaleString) value : new LocaleString(value == null ? null : value.toString());
    }

    /** Two objects are equal when they are the same saved row of the same entity. */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DynamicObject) || !saved()) {
            return false;
        }
        DynamicObject that = (DynamicObject) other;
        return that.saved() && java.util.Objects.equals(name(), that.name())
                && getPkValue().toString().equals(that.getPkValue().toString());
    }

    @Override
    public int hashCode() {
        return saved() ? java.util.Objects.hash(name(), getPkValue().toString()) : System.identityHashCode(this);
    }

    private boolean saved() {
        Object pk = getPkValue();
        return !(pk instanceof Number && ((Number) pk).longValue() == 0L) && !"".equals(pk);
    }

    private String name() {
        return type == null ? null : type.getName();
    }

    @Override
    public String toString() {
        return (type == null ? "" : type.getName()) + values;
    }
}

/*
 * Stand-in for the platform's collection of data objects: an entry (sub table) of a bill, or the
 * rows a query returns. New rows made by addNew belong to the collection's entry type.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;
    private final String entryName;
    private final DynamicObject parent;

    public DynamicObjectCollection() {
        this(null, null);
    }

    public DynamicObjectCollection(String entryName, DynamicObject parent) {
        this.entryName = entryName;
        this.parent = parent;
    }

    public DynamicObjectCollection(IDataEntityType type, Object parent, Collection<DynamicObject> rows) {
        this(type == null ? null : type.getName(), parent instanceof DynamicObject ? (DynamicObject) parent : null);
        addAll(rows);
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(new DynamicObjectType(entryName));
        row.setParent(parent);
        add(row);
        return row;
    }

    public DynamicObject getParent() {
        return parent;
    }

    public IDataEntityType getDynamicObjectType() {
        return new DynamicObjectType(entryName);
    }
}

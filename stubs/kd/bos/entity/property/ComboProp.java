/*
 * Stand-in for the platform's combo property: its name and its metadata items.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.ValueMapItem;

public class ComboProp implements IDataEntityProperty {

    private final String name;
    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public ComboProp(String name) {
        this.name = name;
    }

    @Override
    public String getName() { return name; }
    public List<ValueMapItem> getComboItems() { return comboItems; }
}

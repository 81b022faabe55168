/*
 * Stand-in for the platform's combo field control: its property and the items it shows.
 */
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.property.ComboProp;
import kd.bos.form.control.Control;

public class ComboEdit extends Control {

    private ComboProp property;
    private List<ComboItem> comboItems = new ArrayList<>();

    public ComboEdit() {
    }

    public ComboEdit(ComboProp property) {
        this.property = property;
    }

    public ComboProp getProperty() { return property; }
    public List<ComboItem> getComboItems() { return comboItems; }
    public void setComboItems(List<ComboItem> comboItems) { this.comboItems = comboItems; }
}

/*
 * Stand-in for the platform's combo metadata item: a name and a value.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class ValueMapItem {

    private final LocaleString name;
    private final String value;

    public ValueMapItem(String name, String value) {
        this.name = new LocaleString(name);
        this.value = value;
    }

    public LocaleString getName() { return name; }
    public String getValue() { return value; }
}

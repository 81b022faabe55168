/*
 * Stand-in for the platform's dynamic entity type. There is no metadata repository here: an
 * entity's properties are the field names that objects of that entity have been given so far.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType {

    private static final Map<String, Set<String>> FIELDS = new ConcurrentHashMap<>();
    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public static void register(String entity, String field) {
        if (entity != null) {
            FIELDS.computeIfAbsent(entity, k -> ConcurrentHashMap.newKeySet()).add(field);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        DataEntityPropertyCollection properties = new DataEntityPropertyCollection();
        for (String field : FIELDS.getOrDefault(name, Set.of())) {
            properties.add((IDataEntityProperty) () -> field);
        }
        return properties;
    }
}

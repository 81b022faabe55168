/*
 * The fields of an entity, as a select list.
 */
package kd.imc.bdm.common.util;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;

public class PropertieUtil {

    /** "id" and every other field of the entity, joined with commas. */
    public static String getAllPropertiesSplitByComma(String entityName) {
        return getAllPropertiesSplitByComma(entityName, false);
    }

    /** The same list; entry fields need no naming here, as whole objects are loaded. */
    public static String getAllPropertiesSplitByComma(String entityName, boolean withEntries) {
        Set<String> fields = new LinkedHashSet<>();
        fields.add("id");
        for (IDataEntityProperty property : EntityMetadataCache.getDataEntityType(entityName).getProperties()) {
            fields.add(property.getName());
        }
        return String.join(",", fields);
    }
}

/*
 * Stand-in for the platform's entity metadata type: the entity's name and the properties that
 * the values of its objects show.
 */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {

    String getName();

    DataEntityPropertyCollection getProperties();
}

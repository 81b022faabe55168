/*
 * Beans from data objects.
 */
package kd.imc.bdm.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class BeanUtil {

    /** A bean of the class filled from the object's plain values of the same names. */
    public static <T> T dynamicObject2SimpleBean(DynamicObject object, Class<T> beanClass) {
        return beanClass.cast(DynamicObjectUtil.dynamicObject2Bean(beanClass, object));
    }
}

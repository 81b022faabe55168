/*
 * Unique text ids, such as order and serial numbers.
 */
package kd.imc.bdm.common.util;

public class UUID {

    public static String next() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }
}

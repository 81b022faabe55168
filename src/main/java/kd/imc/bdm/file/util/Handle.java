/*
 * Small checks used while building invoice files.
 */
package kd.imc.bdm.file.util;

public class Handle {

    /** Not null and not an empty text. */
    public static boolean isNotEmpty(Object value) {
        return value != null && !value.toString().isEmpty();
    }
}

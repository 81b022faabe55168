/*
 * Paths of the invoice-cloud file storage, by file type.
 */
package kd.imc.bdm.common.constant;

public class AwsFpyConstant {

    public static String getUrl(String type) {
        return type;
    }
}

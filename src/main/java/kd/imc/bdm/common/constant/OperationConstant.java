/*
 * Helpers for the results of platform operations.
 */
package kd.imc.bdm.common.constant;

import kd.bos.entity.operate.result.OperationResult;

public class OperationConstant {

    /** The message of a failed operation, or a general one when it has none. */
    public static String getErrorMsg(OperationResult result) {
        if (result == null || result.getMessage() == null || result.getMessage().trim().isEmpty()) {
            return "操作失败";
        }
        return result.getMessage();
    }
}

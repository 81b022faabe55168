/*
 * Open-API results of this module.
 */
package kd.imc.sim.common.vo.openapi;

import kd.bos.entity.api.ApiResult;

public class ResponseVo extends ApiResult {

    /** A failed result with its error code and message. */
    public static ApiResult fail(String errorCode, String message) {
        ApiResult result = ApiResult.fail(message);
        result.setErrorCode(errorCode);
        return result;
    }
}

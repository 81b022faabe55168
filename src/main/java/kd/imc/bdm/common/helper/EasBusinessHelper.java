/*
 * Request and response format of business systems called back through an invsm_callback_config
 * row (EAS style): the request carries the interface code and the data as a JSON string; the
 * reply wraps the business system's own answer in its data.
 */
package kd.imc.bdm.common.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class EasBusinessHelper {

    public static String getEasRequestData(Object data, String interfaceCode) {
        JSONObject request = new JSONObject();
        request.put("interfaceCode", interfaceCode);
        request.put("data", data instanceof String ? data : JSON.toJSONString(data));
        return request.toJSONString();
    }

    /** Lifts the business system's code and message out of the reply's data onto the reply. */
    public static void handleEasResponse(JSONObject response) {
        Object data = response.get("data");
        JSONObject answer = data instanceof String ? JSON.parseObject((String) data) : (JSONObject) data;
        if (answer != null) {
            response.put("code", answer.getString("code"));
            response.put("message", answer.getString("message"));
        }
    }
}

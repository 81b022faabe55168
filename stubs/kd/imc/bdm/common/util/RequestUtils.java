/*
 * Stand-in for the tax control system (ISMC) that RequestUtils calls by interface code. It
 * answers the sign settings (FetchSignType, from system properties ismc.pdfSignType and
 * ismc.paperNeedPdf, "0" by default), hands out the preview file address of an order
 * (FetchPrePdfUrl) and takes issued invoices (UploadInvoice); a request that lacks its keys, or
 * an unknown interface, is refused. Its address comes from system property ismc.service.url.
 */
package kd.imc.bdm.common.util;

import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.model.MsgResponse;

public class RequestUtils {

    public static MsgResponse doRequest(String requestId, String interfaceCode, Map<String, ?> request) {
        JSONObject data = new JSONObject();
        switch (interfaceCode) {
            case "FetchSignType":
                data.put("pdfSignType", System.getProperty("ismc.pdfSignType", "0"));
                data.put("paperNeedPdf", System.getProperty("ismc.paperNeedPdf", "0"));
                break;
            case "FetchPrePdfUrl":
                if (isBlank(request.get("orderno")) || isBlank(request.get("salertaxno"))) {
                    return MsgResponse.valueOfError("1002", "流水号和销方税号不能为空");
                }
                String file = System.getProperty("ismc.service.url", "http://localhost:8091/ismc") + "/prefile/"
                        + request.get("salertaxno") + "/" + request.get("issuetime") + "/" + request.get("orderno");
                data.put("fileurl", file + ".pdf");
                data.put("snapshoturl", file + ".png");
                break;
            case "UploadInvoice":
                if (isBlank(request.get("invoiceno")) || isBlank(request.get("salertaxno"))) {
                    return MsgResponse.valueOfError("1002", "发票号码和销方税号不能为空");
                }
                data.put("uploadid", requestId);
                break;
            default:
                return MsgResponse.valueOfError("1001", "不支持的接口" + interfaceCode);
        }
        MsgResponse response = new MsgResponse();
        response.setMsgId(requestId);
        response.setErrorCode(ErrorType.SUCCESS.getCode());
        response.setRespData(data.toJSONString());
        return response;
    }

    private static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }
}

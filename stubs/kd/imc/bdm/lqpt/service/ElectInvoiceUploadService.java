/*
 * Stand-in for the tax platform's (lqpt) invoice upload: checks the request (parties, drawer,
 * lines adding up to the totals, a red invoice's confirmation number, an unused invoice number),
 * takes a blue invoice's amount from the credit quota (SxedService) of the issuing taxpayer, the
 * request's nsrsbh (for a purchase invoice the seller fields hold the other party), and answers an
 * acceptance serial number. Refusals of the request carry codes starting with "69".
 */
package kd.imc.bdm.lqpt.service;

import java.math.BigDecimal;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadItem;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.model.response.base.electinvoiceupload.ElectInvoiceUploadResponse;

public class ElectInvoiceUploadService {

    private static final Set<String> UPLOADED = ConcurrentHashMap.newKeySet();

    public LqptResponse uploadInvoiceData(ElectInvoiceUploadRequest request) {
        if (StringUtils.isAnyBlank(request.getFphm(), request.getNsrsbh(), request.getXsfnsrsbh(), request.getXsfmc(), request.getGmfmc(), request.getKpr())
                || request.getFpmxList() == null || request.getFpmxList().isEmpty() || request.getHjje() == null || request.getHjse() == null) {
            return error("6901", "发票号码、纳税人识别号、销方、购方、开票人、明细和合计金额不能为空");
        }
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal tax = BigDecimal.ZERO;
        for (ElectInvoiceUploadItem item : request.getFpmxList()) {
            amount = amount.add(item.getJe() == null ? BigDecimal.ZERO : item.getJe());
            tax = tax.add(item.getSe() == null ? BigDecimal.ZERO : item.getSe());
        }
        if (amount.compareTo(request.getHjje()) != 0 || tax.compareTo(request.getHjse()) != 0
                || (request.getJshj() != null && request.getHjje().add(request.getHjse()).compareTo(request.getJshj()) != 0)) {
            return error("6902", "明细金额、税额与合计不符");
        }
        boolean red = request.getHjje().signum() < 0;
        if (red && StringUtils.isBlank(request.getHzqrxxdbh())) {
            return error("6903", "红字发票须填写红字确认单编号");
        }
        if (!UPLOADED.add(request.getFphm())) {
            return error("7001", "发票号码已使用");
        }
        if (!red && !SxedService.use(request.getNsrsbh(), request.getHjje())) {
            UPLOADED.remove(request.getFphm());
            return error("6904", "授信额度不足");
        }
        ElectInvoiceUploadResponse data = new ElectInvoiceUploadResponse();
        data.setSllsh(UUID.randomUUID().toString().replace("-", ""));
        LqptResponse response = new LqptResponse();
        response.setErrcode(LqptResponse.SUCCESS);
        response.setData(data);
        return response;
    }

    private static LqptResponse error(String code, String description) {
        LqptResponse response = new LqptResponse();
        response.setErrcode(code);
        response.setDescription(description);
        return response;
    }
}

/*
 * Validates a pushed bill through chained checks, each of which returns this so calls can be
 * strung together. A failed check throws MsgException carrying an API error code and a localized
 * message, which stops any later checks. checkTotalAmount also changes the bill by turning a null
 * total into zero, so checks that read the total should run after it.
 */
package kd.imc.sim.common.service;

import java.math.BigDecimal;
import java.util.HashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.imc.bdm.common.constant.ApiErrCodeEnum;
import kd.imc.bdm.common.dto.BillCheckProcessDto;
import kd.imc.bdm.common.dto.BillVo;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.sim.common.helper.BillHelper;
import kd.imc.sim.common.utils.MathUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 推单时基础信息校验
 */
public class CheckBillService {

    /**
     * 单据编号规则
     */
    private static final String billNoReg = "^[0-9a-zA-Z_\\-]+$";
    /**
     * 单据
     */
    private BillVo bill;


    /**
     * The bill is held by reference, so changes made by the checks are visible to the caller.
     */
    public CheckBillService (BillVo bill) {
        this.bill = bill;
    }

    /**
     * 基础信息校验
     * 
     * @return
     */
    public CheckBillService checkBillNO() {
        // 单据编号
        if (StringUtils.isBlank(bill.getBillNo())) {
            throw new MsgException(ApiErrCodeEnum.BILL_PUSH_BILLNO_ERROR.getCode(),
                ResManager.loadKDString("单据编号未传入", "CheckBillService_0", "imc-sim-common"));
        }
        // Whole-string match of one or more ASCII letters, digits, underscores or hyphens;
        // "SO-17_A" passes, and any Chinese character or space fails.
        if (!bill.getBillNo().matches(billNoReg)) {
            throw new MsgException(ApiErrCodeEnum.BILL_PUSH_BILLNO_ERROR.getCode(),
                ResManager.loadKDString("单据编号只能包含字母、数字和下划线", "CheckBillService_1", "imc-sim-common"));
        }
        // Length is checked after the character rule, so a long bill number with bad characters
        // reports the character error.
        if (bill.getBillNo().length() > 50) {
            throw new MsgException(ApiErrCodeEnum.BILL_PUSH_BILLNO_ERROR.getCode(),
                ResManager.loadKDString("单据编号超过最大长度[50]", "CheckBillService_2", "imc-sim-common"));
        }

        return this;
    }

    public CheckBillService checkInvoiceType(BillCheckProcessDto process) {
        // Bills from a QR scan skip every invoice-type rule, even when the process requires a
        // type.
        if (BillHelper.isBillFromQrScan(bill.getBillSource())) {
            return this;
        }
        if (process.getInvoiceTypeNeed()) {
            if (StringUtils.isBlank(bill.getInvoiceType())) {
                throw new MsgException(ApiErrCodeEnum.BILL_PUSH_INVOICETYPE_ERROR.getCode(),
                    ResManager.loadKDString("发票种类未传入", "CheckBillService_3", "imc-sim-common"));
            }
        }
        // The bill's type is compared with the map's values, not its keys; the check applies only
        // when the process requires an invoice type.
        HashMap<String, String> allInvoiceType = InvoiceUtils.getAllInvoiceType();
        if (process.getInvoiceTypeNeed() && !allInvoiceType.containsValue(bill.getInvoiceType())) {
            throw new MsgException(ApiErrCodeEnum.BILL_PUSH_INVOICETYPE_ERROR.getCode(),
                String.format(ResManager.loadKDString("不支持的发票种类[%s]", "CheckBillService_4", "imc-sim-common"), bill.getInvoiceType()));
        }
        return this;
    }

    /**
     * 校验金额
     * 
     * @return
     */
    public CheckBillService checkTotalAmount() {
        // 总金额
        if (MathUtils.isNullOrZero(bill.getTotalAmount()) && bill.getBillDetail().size() == 0) {
            // Thrown only when the total is both null or zero and the bill has no detail lines; a
            // zero total with details, or a nonzero total without details, passes.
            throw new MsgException(ApiErrCodeEnum.BILL_PUSH_ITEM_ERROR.getCode(), String.format(
                ResManager.loadKDString("单据编号[%s]金额为0，明细不能为空", "CheckBillService_5", "imc-sim-common"), bill.getBillNo()));
        }

        // Turns a null total into zero after the check, so later code can treat the total as
        // non-null.
        if (bill.getTotalAmount() == null) {
            bill.setTotalAmount(BigDecimal.ZERO);
        }

        return this;
    }


    /**
     * 购方为个人时不允许开专票校验
     * 
     * @return
     */
    public CheckBillService checkBuyerProperty() {
        // A buyer property of 1 (a private individual) combined with a special VAT invoice type is
        // rejected; any other combination passes.
        if (bill.getBuyerProperty() == Integer.parseInt("1")
                && InvoiceUtils.isSpecialInvoice(bill.getInvoiceType())) {
            throw new MsgException(ApiErrCodeEnum.BILL_PUSH_ITEM_ERROR.getCode(),
                String.format(ResManager.loadKDString("单据编号[%s]企业类型为'个人', 不允许开专票", "CheckBillService_6", "imc-sim-common"), bill.getBillNo()));
        }
        return this;
    }

}

/*
 * Normalizes and completes each line of a pushed bill, throwing MsgException with the bill number
 * and line index i when a line is invalid. setDetailTaxRate reduces the rate to a checked string
 * and sets the privilege content and flag that go with it. setDetailBHS and setDetailHS fill in
 * tax, amount, unit price and discount tax, starting from the untaxed side or the tax-inclusive
 * side. Under deduction taxation they use getDeduction and the getCETax methods. Both compare the
 * rate string with "0" and "0.015" and parse it with new BigDecimal, so a percent-form rate must
 * first be converted as setDetailTaxRate does.
 */
package kd.imc.sim.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;

import kd.bos.dataentity.resource.ResManager;
import kd.imc.bdm.common.constant.ApiErrCodeEnum;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.dto.BillDetailVo;
import kd.imc.bdm.common.dto.BillVo;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.util.TaxRateUtil;
import kd.imc.sim.common.constant.InvoiceConstant;
import kd.imc.sim.common.helper.issueinvoice.UnitPriceHelper;
import kd.imc.sim.common.model.invoice.TaxedTypeEnum;
import kd.imc.sim.common.utils.ApiVerifyUtil;
import kd.imc.sim.common.utils.MathUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 单据推送设置数据的helper
 */
public class BillPushSetValueHelper {

    /**
     * 设置商品明细税率和优惠政策相关字段
     * @param billDetail
     */
    public static void setDetailTaxRate(BillVo bill,BillDetailVo billDetail,int i){
        //0.00、0.0统一为0
        if("0.00".equals(billDetail.getTaxRate()) || "0.0".equals(billDetail.getTaxRate())){
            // Only the spellings "0.00" and "0.0" are collapsed to "0" here; the later zero-rate
            // branch matches the exact string "0".
            billDetail.setTaxRate("0");
        }
        String rate = billDetail.getTaxRate();
        //转换为标准税率，无法转换时保留原值
        rate = ApiVerifyUtil.getStandardTaxRateOrOriginalValue(rate);
        billDetail.setTaxRate(rate);

        // The normalized rate must appear in at least one of the three accepted lists (percent,
        // integer or decimal form). Otherwise the line is rejected, and the message shows the
        // rejected rate.
        if(!Arrays.asList(ApiVerifyUtil.getPercentTaxRate()).contains(billDetail.getTaxRate())
                && !Arrays.asList(ApiVerifyUtil.getIntTaxRate()).contains(billDetail.getTaxRate())
                && !Arrays.asList(ApiVerifyUtil.getFloatTaxRate()).contains(billDetail.getTaxRate())){
            throw new MsgException(ApiErrCodeEnum.BILL_PUSH_ITEM_ERROR.getCode(),
                    String.format(ResManager.loadKDString("单据编号[%1$s]第[%2$s]行明细税率[%3$s]不合法", "BillPushSetValueHelper_9", "imc-sim-common"),bill.getBillNo(),i,billDetail.getTaxRate()));
        }

        // Rates that are only in the decimal list are left unchanged.
        if (Arrays.asList(ApiVerifyUtil.getPercentTaxRate()).contains(billDetail.getTaxRate())
                || Arrays.asList(ApiVerifyUtil.getIntTaxRate()).contains(billDetail.getTaxRate())) {
            //百分数或整数税率转换为小数税率
            billDetail.setTaxRate(TaxRateUtil.okTaxRate(billDetail.getTaxRate()));
        }

        // For a zero rate, the three special invoice types are rejected. Empty privilege content
        // defaults to "普通零税率", and the content must be one of four values. The flag becomes 0 only
        // for "普通零税率". For example, content "免税" gives flag 1, and null content gives "普通零税率" with
        // flag 0.
        if("0".equals(billDetail.getTaxRate())) {
            if (InvoiceType.PAPER_SPECIAL_INVOICE.getTypeCode().equals(bill.getInvoiceType())
                    || InvoiceType.ELECTRICAL_SPECIAL_INVOICE.getTypeCode().equals(bill.getInvoiceType())
                    || InvoiceType.ALL_E_SPECIAL.getTypeCode().equals(bill.getInvoiceType())) {
                throw new MsgException(ApiErrCodeEnum.BILL_PUSH_ITEM_ERROR.getCode(),
                        String.format(ResManager.loadKDString("单据编号[%1$s]第[%2$s]行增值税专用发票不允许开具0税率发票", "BillPushSetValueHelper_10", "imc-sim-common"),bill.getBillNo(),i));
            }
            if (StringUtils.isEmpty(billDetail.getPrivilegeContent())) {
                billDetail.setPrivilegeContent("普通零税率");
            }
            if (!("免税".equals(billDetail.getPrivilegeContent())
                    || "不征税".equals(billDetail.getPrivilegeContent())
                    ||"普通零税率".equals(billDetail.getPrivilegeContent())
                    ||"出口零税".equals(billDetail.getPrivilegeContent()))) {
                throw new MsgException(ApiErrCodeEnum.BILL_PUSH_ITEM_ERROR.getCode(),
                        String.format(ResManager.loadKDString("单据编号[%1$s]第[%2$s]行明细税率为0，享受优惠内容不合法，只能为[出口零税，免税，不征税，普通零税率]中的一种","BillPushSetValueHelper_11","imc-sim-common"),bill.getBillNo(),i));
            }
            if("普通零税率".equals(billDetail.getPrivilegeContent())){
                billDetail.setPrivilegeFlag(0);
            }else{
                billDetail.setPrivilegeFlag(1);
            }
        } else {
            // For a nonzero rate, any of the four zero-rate contents is cleared to "" with flag 0.
            // Any other content and its flag are kept.
            if ("免税".equals(billDetail.getPrivilegeContent())
                    || "不征税".equals(billDetail.getPrivilegeContent())
                    || "普通零税率".equals(billDetail.getPrivilegeContent())
                    || "出口零税".equals(billDetail.getPrivilegeContent())) {
                billDetail.setPrivilegeContent("");
                billDetail.setPrivilegeFlag(0);
            }
        }
    }

    /**
     * 差额征税按含税金额计算税额
     * @param billDetail
     * @return
     */
    public static BigDecimal getCETaxHS(BillDetailVo billDetail,BigDecimal deduction,BigDecimal taxRate){
        //计算差额发票的税额
        if (billDetail.getLineProperty() != 2) {
            // Only lines whose lineProperty is 2 subtract the deduction. For any other line the
            // result is the plain tax contained in the inclusive amount.
            deduction = BigDecimal.ZERO;
        }
        BigDecimal bigDecimal = billDetail.getIncludeTaxAmount().subtract(deduction);
        // Tax = (inclusive − deduction) × rate / (1 + rate), where 1/(1 + rate) is held at 15
        // decimals and the result is rounded half-up to 2. Example: 1130 − 130 = 1000, and 1000 ×
        // 0.13 × 0.884955752212389 = 115.0442… → 115.04.
        return BigDecimal.ONE.divide(BigDecimal.ONE.add(taxRate),15,RoundingMode.HALF_UP).multiply(taxRate).multiply(bigDecimal)
                .setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * This is the untaxed counterpart of getCETaxHS: tax = (amount − deduction) × rate, rounded
     * half-up to 2 decimals, with the deduction applied only when lineProperty is 2. Example:
     * amount 1000, deduction 200, rate 0.06 gives 800 × 0.06 = 48.00.
     */
    public static BigDecimal getCETaxBHS(BillDetailVo billDetail,BigDecimal deduction,BigDecimal taxRate){
        //计算差额发票的税额
        if (billDetail.getLineProperty() != 2) {
            deduction = BigDecimal.ZERO;
        }
        BigDecimal bigDecimal = billDetail.getAmount().subtract(deduction);
        return bigDecimal.multiply(taxRate).setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * 按不含税金额计算明细数据
     * @param bill
     * @param detail
     */
    public static void setDetailBHS(BillVo bill, BillDetailVo detail, int i) {
        // This is true for either of the two deduction taxation styles.
        boolean isCezs = TaxedTypeEnum.deduction.getValue().equals(bill.getTaxationStyle()) || TaxedTypeEnum.all_e_deduction.getValue().equals(bill.getTaxationStyle());
        //计算税额
        if (null == detail.getTaxAmount() || (!"0".equals(detail.getTaxRate()) && detail.getTaxAmount().compareTo(BigDecimal.ZERO) == 0)) {
            // Tax is derived only when none was supplied, or when the rate is nonzero and the
            // supplied tax is zero, so a supplied nonzero tax is kept. A null tax with rate "0"
            // falls to the last branch and becomes 0.00. In the plain branch, amount 100 at rate
            // 0.13 gives 13.00. Deduction style with rate 0.015 is rejected.
            if(isCezs && !"0.015".equals(detail.getTaxRate())) {
                BigDecimal decimal = getCETaxBHS(detail, getDeduction(bill, detail), new BigDecimal(detail.getTaxRate()));
                detail.setTaxAmount(decimal);
            }else if (isCezs && "0.015".equals(detail.getTaxRate())) {
                throw new MsgException(ApiErrCodeEnum.BILL_PUSH_ITEM_ERROR.getCode(),
                        String.format(ResManager.loadKDString("单据编号[%1$s]第[%2$s]行明细0.015税率不允许开具差额发票","BillPushSetValueHelper_12","imc-sim-common"),bill.getBillNo(),i));
            }else if ("0.015".equals(detail.getTaxRate())) {
                // The amount is multiplied by InvoiceConstant.TAX_015 and held at 8 decimals, then
                // divided by 1.035 and rounded half-up to 2 decimals.
                detail.setTaxAmount(detail.getAmount().multiply(InvoiceConstant.TAX_015).setScale(8, RoundingMode.HALF_UP).divide(new BigDecimal("1.035"), 2, RoundingMode.HALF_UP));
            } else {
                detail.setTaxAmount(detail.getAmount().multiply(new BigDecimal(detail.getTaxRate())).setScale(2, RoundingMode.HALF_UP));
            }
        }
        //金额为0时，税额不为0，则提示
        if(MathUtils.isZero(detail.getAmount()) && !MathUtils.isZero(detail.getTaxAmount())){
            // This also catches computed tax. With amount 0, a line whose lineProperty is 2, a
            // deduction of 100 and a rate of 0.06, getCETaxBHS returns −6.00 and the line is
            // rejected.
            throw new MsgException(ApiErrCodeEnum.BILL_PUSH_BILL_ERROR.getCode(),
                    String.format(ResManager.loadKDString("单据编号[%1$s]第[%2$s]行明细金额为0时，税额应为0","BillPushSetValueHelper_13","imc-sim-common"),bill.getBillNo(),i));
        }
        //计算含税金额
        detail.setIncludeTaxAmount(detail.getAmount().add(detail.getTaxAmount()));
        //单价不为空，则计算含税单价
        if (StringUtils.isNotBlank(detail.getPrice())) {
            //如果数量为空，则数量置为0
            BigDecimal quantity;
            // A blank or "0" quantity is passed on as BigDecimal.ZERO instead of being parsed.
            if(StringUtils.isEmpty(detail.getQuantity()) || "0".equals(detail.getQuantity())){
                quantity = BigDecimal.ZERO;
            }else{
                quantity = new BigDecimal(detail.getQuantity());
            }
            //计算含税单价
            BigDecimal taxUnitPrice = UnitPriceHelper.getTaxUnitPriceByBHS(new BigDecimal(detail.getTaxRate()), quantity, detail.getIncludeTaxAmount(), new BigDecimal(detail.getPrice()));

            // toPlainString avoids exponent notation, e.g. 1E+2 is stored as "100".
            detail.setIncludeTaxPrice(taxUnitPrice.toPlainString());
        }
        //优惠金额不为空，则计算优惠税额
        if (null != detail.getDiscountAmount() && detail.getDiscountAmount().compareTo(BigDecimal.ZERO) != 0) {
            // At rate 0.015 the discount tax is always recomputed, overwriting any supplied value.
            // For other rates it is only derived when none was given: discount 10 at rate 0.13
            // gives 1.30.
            if ("0.015".equals(detail.getTaxRate())) {
                detail.setDiscountTaxAmount(detail.getDiscountAmount().multiply(new BigDecimal("0.015")).setScale(8, RoundingMode.HALF_UP).divide(new BigDecimal("1.035"), 2, RoundingMode.HALF_UP));
            } else if (MathUtils.isZero(detail.getDiscountTaxAmount())){//前端没有传时，才计算
                detail.setDiscountTaxAmount(detail.getDiscountAmount().multiply(new BigDecimal(detail.getTaxRate())).setScale(2, RoundingMode.HALF_UP));
            }
        }
    }

    /**
     * 设置剩余可开数量、金额和税额
     *
     * @param billDetail
     * @param amount
     */
    public static void setRemainAmount(BillDetailVo billDetail, BigDecimal amount) {
        // Remaining quantity and tax are copied from the line as they are now, so a call made
        // before the tax is derived copies the earlier tax value. The remaining amount comes from
        // the parameter, not from the line.
        billDetail.setRemainQuantity(billDetail.getQuantity());
        billDetail.setRemainAmount(amount);
        billDetail.setRemainTaxAmount(billDetail.getTaxAmount());
    }

    /**
     * This is the tax-inclusive counterpart of setDetailBHS. Price and includeTaxAmount are read
     * as tax-inclusive, tax is split out of them, and then amount and price are overwritten with
     * untaxed values.
     */
    public static void setDetailHS(BillVo bill, BillDetailVo detail,int i){
        //含税金额为0时，取金额作为含税金额
        if(MathUtils.isZero(detail.getIncludeTaxAmount())){
            // A line that sent only an amount has that amount, rounded to 2 decimals, used as its
            // tax-inclusive amount.
            detail.setIncludeTaxAmount(detail.getAmount().setScale(2, RoundingMode.HALF_UP));
        }
        //单价即为含税单价
        detail.setIncludeTaxPrice(detail.getPrice());
        boolean isCezs = TaxedTypeEnum.deduction.getValue().equals(bill.getTaxationStyle()) || TaxedTypeEnum.all_e_deduction.getValue().equals(bill.getTaxationStyle());
        //计算税额
        if (null == detail.getTaxAmount() || (!"0".equals(detail.getTaxRate()) && detail.getTaxAmount().compareTo(BigDecimal.ZERO) == 0)) {
            // This uses the same gate as setDetailBHS. The plain branch computes inclusive / (1 +
            // rate) at 8 decimals, times rate, rounded to 2. Example: 113 / 1.13 = 100.00000000, ×
            // 0.13 = 13.00.
            if(isCezs && !"0.015".equals(detail.getTaxRate())) {
                BigDecimal decimal = getCETaxHS(detail, getDeduction(bill,detail), new BigDecimal(detail.getTaxRate()));
                detail.setTaxAmount(decimal);
            }else if (isCezs && "0.015".equals(detail.getTaxRate())) {
                throw new MsgException(ApiErrCodeEnum.BILL_PUSH_ITEM_ERROR.getCode(),
                        String.format(ResManager.loadKDString("单据编号[%1$s]第[%2$s]行明细0.015税率不允许开具差额发票","BillPushSetValueHelper_12","imc-sim-common"),bill.getBillNo(),i));
            }else if ("0.015".equals(detail.getTaxRate())) {
                // At rate 0.015 this branch starts from the inclusive amount. It multiplies by
                // 0.015, holds 8 decimals, and divides by 1.05 to 2 decimals.
                detail.setTaxAmount(detail.getIncludeTaxAmount().multiply(new BigDecimal("0.015")).setScale(8, RoundingMode.HALF_UP).divide(new BigDecimal("1.05"), 2, RoundingMode.HALF_UP));
            } else {
                detail.setTaxAmount(detail.getIncludeTaxAmount().divide(new BigDecimal(detail.getTaxRate()).add(new BigDecimal("1")), 8, RoundingMode.HALF_UP).multiply(new BigDecimal(detail.getTaxRate())).setScale(2, RoundingMode.HALF_UP));
            }
        }
        //金额为0时，税额不为0，则提示
        if(MathUtils.isZero(detail.getAmount()) && !MathUtils.isZero(detail.getTaxAmount())){
            // This check runs before the amount is rewritten below, so it tests the amount as
            // supplied, or as copied into the inclusive amount above.
            throw new MsgException(ApiErrCodeEnum.BILL_PUSH_BILL_ERROR.getCode(),
                    String.format(ResManager.loadKDString("单据编号[%1$s]第[%2$s]行明细金额为0时，税额应为0","BillPushSetValueHelper_13","imc-sim-common"),bill.getBillNo(),i));
        }
        //计算金额
        detail.setAmount(detail.getIncludeTaxAmount().subtract(detail.getTaxAmount()).setScale(2, RoundingMode.HALF_UP));
        //含税单价不为空，则计算不含税单价
        if (StringUtils.isNotBlank(detail.getPrice())) {
            // includeTaxPrice must keep the original price before the next lines overwrite price
            // with the untaxed unit price computed from it. Afterwards price is untaxed and
            // includeTaxPrice holds the inclusive value.
            detail.setIncludeTaxPrice(detail.getPrice());
            //如果数量为空，则数量置为0
            BigDecimal quantity;
            if(StringUtils.isEmpty(detail.getQuantity()) || "0".equals(detail.getQuantity())){
                quantity = BigDecimal.ZERO;
            }else{
                quantity = new BigDecimal(detail.getQuantity());
            }
            BigDecimal unitPrice = UnitPriceHelper.getUnitPriceByHS(new BigDecimal(detail.getTaxRate()), quantity, detail.getAmount(), new BigDecimal(detail.getIncludeTaxPrice()));
            detail.setPrice(unitPrice.toPlainString());
        }
        if (null != detail.getDiscountAmount() && detail.getDiscountAmount().compareTo(BigDecimal.ZERO) != 0) {
            // The discount amount is treated as tax-inclusive. At rate 0.015 the discount tax is
            // always recomputed using 1.05. Otherwise it is derived only when absent, as discount
            // × rate / (1 + rate): 113 × 0.13 / 1.13 = 13.00.
            if ("0.015".equals(detail.getTaxRate())) {
                detail.setDiscountTaxAmount(detail.getDiscountAmount().multiply(new BigDecimal("0.015")).setScale(8, RoundingMode.HALF_UP).divide(new BigDecimal("1.05"), 2, RoundingMode.HALF_UP));
            } else if (MathUtils.isZero(detail.getDiscountTaxAmount())){//前端没有传时，才计算
                detail.setDiscountTaxAmount(detail.getDiscountAmount().multiply(new BigDecimal(detail.getTaxRate())).divide(new BigDecimal(detail.getTaxRate()).add(new BigDecimal("1")), 2, RoundingMode.HALF_UP));
            }
        }
    }

    /**
     * 明细扣除额不为0时取明细扣除额，否则取单据扣除额
     */
    public static BigDecimal getDeduction(BillVo bill,BillDetailVo detail){
        // A non-null, nonzero line deduction wins. Otherwise the bill's deduction is returned even
        // when it is null or zero. A null value would make BigDecimal.subtract throw in the
        // getCETax methods, but only on a line whose lineProperty is 2.
        if (detail.getDeduction() != null && detail.getDeduction().compareTo(BigDecimal.ZERO) != 0) {
            return detail.getDeduction();
        } else {
            return bill.getDeduction();
        }
    }

    /**
     * 折扣行没有商品信息，数据不应该参与校验
     */
    public static void clearAndFillDiscountData(BillVo bill, BillDetailVo detail,int k) {
        // The discount row carries no quantity, price, unit or discount of its own, so these
        // fields are blanked and the discount amounts set to zero.
        detail.setPrice("");
        detail.setQuantity("");
        detail.setSpecification("");
        detail.setUnits("");
        detail.setOriNum("");
        detail.setOriUnitPrice("");
        detail.setDiscountAmount(BigDecimal.ZERO);
        detail.setDiscountTaxAmount(BigDecimal.ZERO);
        detail.setDiscountRate("");
        // With normal-row checking on, the row just before this one supplies the goods identity
        // and the tax rate. For example, k = 3 copies from list index 2. The rate copied is
        // whatever that row holds at this moment. k must be at least 1, or get(k − 1) throws
        // IndexOutOfBoundsException.
        if (bill.isNormalRowCheck()) {
            BillDetailVo normalDetail = bill.getBillDetail().get(k - 1);
            detail.setGoodsName(normalDetail.getGoodsName());
            detail.setGoodsCode(normalDetail.getGoodsCode());
            detail.setGoodsId(normalDetail.getGoodsId());
            detail.setTaxCodeId(normalDetail.getTaxCodeId());
            detail.setRevenueCode(normalDetail.getRevenueCode());
            detail.setRevenueName(normalDetail.getRevenueName());
            detail.setTaxRate(normalDetail.getTaxRate());
        }
    }
}

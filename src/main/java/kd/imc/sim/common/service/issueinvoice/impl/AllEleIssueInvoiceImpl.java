/*
 * Turns an invoice entity into a request for the all-electronic invoicing service, posts it, and
 * reports the submission result. support selects this class when the invoice type is
 * all-electronic or the iselepaper flag is set. issue hands invoices from the lqpt channel to
 * AllEleLqIssueInvoiceImpl; for the rest it calls buildIssueInvoide and posts the result under the
 * seller tax number. buildIssueInvoide runs a fixed chain of steps: bean mapping, agent and
 * red-confirm data, deductions, special business type, address splitting, type codes and line
 * items. It also writes to the source entity, resetting the row type of a trailing discounted
 * item.
 */
package kd.imc.sim.common.service.issueinvoice.impl;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.allele.AllEleInterfaceTypeEnum;
import kd.imc.bdm.common.dto.allele.AllEleResponseDTO;
import kd.imc.bdm.common.helper.AddressSplitHelper;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.AllEleServiceHelper;
import kd.imc.bdm.common.helper.EnterpriseHelper;
import kd.imc.bdm.common.helper.ImcBaseDataHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.sim.common.dto.allele.issue.AllEleEstateLeaseInfoRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleEstateSaleInfoReqeustDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleIssueBuildInfoRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleIssueDeductionRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleIssueFreightRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleIssueItemRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleIssueRequestDTO;
import kd.imc.sim.common.dto.allele.issue.AllEleIssueResponseDTO;
import kd.imc.sim.common.model.invoice.InvoiceSpecialType;
import kd.imc.sim.common.model.invoice.TaxedTypeEnum;
import kd.imc.sim.common.utils.MathUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class AllEleIssueInvoiceImpl extends AbstractTGIssueInvoiceImpl {
    @Override
    public boolean support(DynamicObject invoice) {
        return InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype")) || AllEleAuthHelper.isElePaper(invoice.getString("iselepaper"));
    }

    @Override
    public MsgResponse issue(DynamicObject invoice) {

        if (EnterpriseHelper.isLqptChannel(invoice.getString("salertaxno"))) {
            //量企平台数电发票逻辑
            return new AllEleLqIssueInvoiceImpl().issue(invoice);
        }

        AllEleIssueRequestDTO eleIssue = buildIssueInvoide(invoice);
        if (log.isInfoEnabled()) {
            log.info(String.format("数电票流水号[%s]开票请求数据[%s]", invoice.getString("orderno"), JSONObject.toJSONString(eleIssue)));
        }
        AllEleResponseDTO<AllEleIssueResponseDTO> response = AllEleServiceHelper.doPost(invoice.getString("salertaxno"), eleIssue, AllEleIssueResponseDTO.class);
        if (log.isInfoEnabled()) {
            log.info(String.format("数电票流水号[%s]开票返回数据[%s]", invoice.getString("orderno"), JSONObject.toJSONString(response)));
        }
        // A successful post only means the request was accepted, so the code is SUBMITED. The
        // returned serial number is written to govorderno before warpResponseData runs. A failure
        // passes the remote error code and description through unchanged.
        if (response.getSuccess()) {
            MsgResponse msgResponse = new MsgResponse();
            msgResponse.setErrorCode(ErrorType.SUBMITED.getCode());
            invoice.set("govorderno", response.getData().getSerialNo());
            warpResponseData(invoice, msgResponse, "rpa");
            return msgResponse;
        }
        return MsgResponse.valueOfError(response.getErrcode(), response.getDescription());
    }

    public static AllEleIssueRequestDTO buildIssueInvoide(DynamicObject invoice) {
        // Only the sim_vatinvoice entity gets the agent, red-confirm, natural-person and deduction
        // steps below; other entity types skip them.
        boolean isInvoice = "sim_vatinvoice".equals(invoice.getDataEntityType().getName());
        AllEleIssueRequestDTO issueInvoice = DynamicObjectUtil.dynamicObject2Bean(AllEleIssueRequestDTO.class, invoice);
        // The debug flag is true only when the configured value equals the string
        // debugOpenInvoice.
        issueInvoice.setDebugOpenInvoice("debugOpenInvoice".equals(ImcConfigUtil.getValue("debugOpenInvoice", "debugOpenInvoice")));
        issueInvoice.setAccount(invoice.getString("account"));
        // The account list is cached per order number. When it is present, rule id 003 is sent
        // with it; when it is blank, neither field is set.
        String optionAccountList = CacheHelper.get("accountList_" + invoice.getString("orderno"));
        if (!StringUtils.isBlank(optionAccountList)) {
            issueInvoice.setOptionAccountList(optionAccountList);
            issueInvoice.setMultAccountRuleId("003");
        }
        issueInvoice.setTaxFlag(0);
        issueInvoice.setRequest_path(AllEleInterfaceTypeEnum.OPEN_INVOICE.getRequestPath());
        issueInvoice.setOriginalInvoiceDate(DateUtils.format(invoice.getDate("originalissuetime"), "yyyy-MM-dd HH:mm:ss"));
        if (isInvoice) {
            DynamicObject agent = invoice.getDynamicObject("operator");
            if (agent != null) {
                issueInvoice.setAgentUser(agent.getString("name"));
                issueInvoice.setAgentCardType(agent.getString("certificatetype"));
                issueInvoice.setAgentCardNo(agent.getString("certificatenumber"));
                issueInvoice.setAgentCountry(agent.getString("county"));
                issueInvoice.setAgentTaxNo(agent.getString("taxno"));
            }
            // A negative invoice amount marks a red invoice. The red confirm bill is loaded by org
            // filter plus the bill number already mapped onto the request, and its govuuid and
            // upload time are copied over.
            if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
                QFilter baseDataFilter = ImcBaseDataHelper.getRedConfirmFilter(invoice.get("orgid"));
                baseDataFilter.and("number", "=", issueInvoice.getRedConfirmBillNo());
                DynamicObject redConfirmBill = BusinessDataServiceHelper.loadSingle("sim_red_confirm_bill", String.join(",", "govuuid", "uploaddate"), baseDataFilter.toArray());
                if (redConfirmBill != null) {
                    issueInvoice.setGovRedConfirmBillUuid(redConfirmBill.getString("govuuid"));
                    issueInvoice.setRedConfirmEnterDate(DateUtils.format(redConfirmBill.getDate("uploaddate"), "yyyy-MM-dd HH:mm:ss"));
                }
            }
            /**
             * 自然人判断
             */
            String buyerProperty = invoice.getString("buyerproperty");
            // Buyer property 1 maps to Y and 0 maps to N. A blank value or any other value leaves
            // the natural person flag as the bean mapping set it.
            if (StringUtils.isNotBlank(buyerProperty)) {
                if ("1".equalsIgnoreCase(buyerProperty)) {
                    issueInvoice.setNaturalPersonFlag("Y");
                } else if ("0".equalsIgnoreCase(buyerProperty)) {
                    issueInvoice.setNaturalPersonFlag("N");
                }
            }

            // Must run before the item loop, because the first item copies the total deduction
            // that this call recomputes or zeroes.
            setDedutionList(invoice, issueInvoice);
        }

        // For a recognised special business type, buildSpecialType trims the type and attaches the
        // extra data; any other type is sent as an empty string.
        if (InvoiceSpecialType.allEleSpecialType(issueInvoice.getBusinessType())) {
            buildSpecialType(invoice, issueInvoice);
        } else {
            issueInvoice.setBusinessType("");
        }

        //地址拆分
        replaceAddrAndBank(issueInvoice);

        //红字原蓝票种类
        String originalInvoiceType = InvoiceType.getBaseCodeByInvoiceTypeCode(invoice.getString("originalinvoicetype"));
        // The original blue invoice type is overwritten only when its code maps to a base code;
        // otherwise the mapped value is kept.
        if (originalInvoiceType != null) {
            issueInvoice.setOriginalInvoiceType(originalInvoiceType);
        }
        issueInvoice.setInvoiceType(InvoiceType.getBaseCodeByInvoiceTypeCode(invoice.getString("invoicetype")));

        issueInvoice.setInventoryFlag("0");
        issueInvoice.setPurchaseFlag("0");
        String invoiceType = invoice.getString("invoicetype");
        // The two paper types, special and normal, give paper invoice type 2; every other type
        // gives 1.
        boolean isElePaper = InvoiceType.PAPER_SPECIAL_INVOICE.getTypeCode().equals(invoiceType) || InvoiceType.PAPER_NOMAL_INVOICE.getTypeCode().equals(invoiceType);
        issueInvoice.setPaperInvoiceType(isElePaper ? 2 : 1);
        DynamicObjectCollection invoiceItems = invoice.getDynamicObjectCollection("items");
        // The items collection must be non-empty, since the first item's goods name is read before
        // the loop.
        issueInvoice.setInventoryProjectName(invoiceItems.get(0).getString("goodsname"));
        List<AllEleIssueItemRequestDTO> items = new ArrayList<>(invoiceItems.size());
        for (int i = 0; i < invoiceItems.size(); i++) {
            DynamicObject invoiceItem = invoiceItems.get(i);
            AllEleIssueItemRequestDTO item = DynamicObjectUtil.dynamicObject2Bean(AllEleIssueItemRequestDTO.class, invoiceItem);
            // The invoice-level deduction is put on the first item only, and only when the
            // entity's deduction field is non-zero.
            if (isInvoice && i == 0 && !MathUtils.isNullOrZero(invoice.getBigDecimal("deduction"))) {
                item.setDeduction(issueInvoice.getTotalDeduction());
            }
            // Row type 2 marks a discounted line whose next row is its discount line. That row's
            // amount is sent as a positive value, so -10.00 becomes 10.00. If a type 2 row is
            // last, nothing follows it, so its row type is reset to 0 on the entity itself.
            if ("2".equals(invoiceItem.getString("rowtype"))) {
                if (i == invoiceItems.size() - 1) {
                    invoiceItem.set("rowtype", "0");
                } else {
                    //被折扣行，下一行为折扣行
                    BigDecimal discountAmount = invoiceItems.get(i + 1).getBigDecimal("amount");
                    item.setDiscountAmount(discountAmount.compareTo(BigDecimal.ZERO) < 0 ? discountAmount.negate() : discountAmount);
                }
            }
            BigDecimal num = invoiceItem.getBigDecimal("num");
            // A null or zero quantity blanks both unit price and quantity. Otherwise trailing
            // zeros are stripped in plain notation, so 2.500000 becomes "2.5" and 100.00 becomes
            // "100".
            if (MathUtils.isNullOrZero(num)) {
                item.setUnitPrice("");
                item.setNum("");
            } else {
                item.setUnitPrice(invoiceItem.getBigDecimal("unitprice").stripTrailingZeros().toPlainString());
                item.setNum(num.stripTrailingZeros().toPlainString());
            }
            // Runs after the quantity formatting, so the blanks it sets for special types take
            // precedence.
            rewriteSpecialItem(invoice, item);
            items.add(item);
        }
        issueInvoice.setItems(items);
        return issueInvoice;
    }

    private static void setDedutionList(DynamicObject invoice, AllEleIssueRequestDTO issueInvoice) {
        // Removes the generated deduction text from the remark, then the first line separator. The
        // amount is rounded half-up to two places with trailing zeros stripped, so 1200.50 gives
        // "扣除额：1200.5。". The remark is treated as a regex target by replaceAll.
        if (!MathUtils.isNullOrZero(issueInvoice.getTotalDeduction())) {
            String deductionRemark = String.format("扣除额：%s。", issueInvoice.getTotalDeduction().setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString());
            issueInvoice.setRemark(issueInvoice.getRemark().replaceAll(deductionRemark, "").replaceFirst(System.lineSeparator(), ""));
        }
        // Red invoices send no deduction list and return here with the total deduction unchanged.
        if (issueInvoice.getInvoiceAmount().compareTo(BigDecimal.ZERO) < 0) {
            issueInvoice.setDeductionList(null);
            return;
        }
        // Only the all_e_deduction type keeps a list. For any other type the list is cleared and
        // the total is zeroed. The type itself is blanked unless it is all_e_deduction_full.
        if (!TaxedTypeEnum.all_e_deduction.getValue().equals(issueInvoice.getDifferenceTaxType())) {
            issueInvoice.setDeductionList(null);
            if (!TaxedTypeEnum.all_e_deduction_full.getValue().equals(issueInvoice.getDifferenceTaxType())) {
                issueInvoice.setDifferenceTaxType("");
            }
            issueInvoice.setTotalDeduction(BigDecimal.ZERO);
            return;
        }
        // The total deduction is rebuilt as the sum of the deduction rows, so rows of 300 and 200
        // give 500. Any mapped total is replaced.
        DynamicObjectCollection deductions = invoice.getDynamicObjectCollection("deductions");
        List<AllEleIssueDeductionRequestDTO> deductionList = new ArrayList<>(deductions.size());
        BigDecimal sumDeduction = BigDecimal.ZERO;
        for (DynamicObject deductionItem : deductions) {
            AllEleIssueDeductionRequestDTO deductionRequest = DynamicObjectUtil.dynamicObject2Bean(AllEleIssueDeductionRequestDTO.class, deductionItem);
            deductionRequest.setInvoiceDate(DateUtils.format(deductionItem.getDate("invoicedate")));
            deductionList.add(deductionRequest);
            sumDeduction = sumDeduction.add(deductionRequest.getDeduction());
        }
        issueInvoice.setDeductionList(deductionList);
        issueInvoice.setTotalDeduction(sumDeduction);
    }

    /**
     * Each of the four pairs is handled on its own. When the phone or account number is blank, the
     * combined address or bank field is split in two and both halves are written back. A filled
     * value leaves its pair untouched.
     */
    private static void replaceAddrAndBank(AllEleIssueRequestDTO issueInvoice) {
        if (StringUtils.isBlank(issueInvoice.getSalerPhone())) {
            Pair<String, String> salerAddressAndTel = AddressSplitHelper.splitAddressAndTel(issueInvoice.getSalerAddress());
            issueInvoice.setSalerAddress(salerAddressAndTel.getKey());
            issueInvoice.setSalerPhone(salerAddressAndTel.getValue());
        }
        if (StringUtils.isBlank(issueInvoice.getSalerCardNumber())) {
            Pair<String, String> salerBankAndName = AddressSplitHelper.splitBankAndName(issueInvoice.getSalerCardName());
            issueInvoice.setSalerCardName(salerBankAndName.getKey());
            issueInvoice.setSalerCardNumber(salerBankAndName.getValue());
        }
        if (StringUtils.isBlank(issueInvoice.getBuyerFixedTelephone())) {
            Pair<String, String> buyerAddressAndTel = AddressSplitHelper.splitAddressAndTel(issueInvoice.getBuyerAddress());
            issueInvoice.setBuyerAddress(buyerAddressAndTel.getKey());
            issueInvoice.setBuyerFixedTelephone(buyerAddressAndTel.getValue());
        }
        if (StringUtils.isBlank(issueInvoice.getBuyerCardNumber())) {
            Pair<String, String> buyerBankAndName = AddressSplitHelper.splitBankAndName(issueInvoice.getBuyerCardName());
            issueInvoice.setBuyerCardName(buyerBankAndName.getKey());
            issueInvoice.setBuyerCardNumber(buyerBankAndName.getValue());
        }
    }

    /**
     * Drops the first character of the mapped business type, then attaches the data for the
     * invoice's specialtype. Switching on a String throws NullPointerException when specialtype is
     * null.
     */
    private static void buildSpecialType(DynamicObject invoice, AllEleIssueRequestDTO issueInvoice) {
        String specialType = invoice.getString("specialtype");
        DynamicObject simpleAddressObj = invoice.getDynamicObject("simpleaddress");
        String simpleAddress = simpleAddressObj == null ? "" : simpleAddressObj.getString("name");
        issueInvoice.setBusinessType(issueInvoice.getBusinessType().substring(1));
        switch (specialType) {
            // E03 maps the invoice onto the build info request and adds the simple address name,
            // which is empty when no address is linked.
            case "E03":
                AllEleIssueBuildInfoRequestDTO build = DynamicObjectUtil.dynamicObject2Bean(AllEleIssueBuildInfoRequestDTO.class, invoice);
                build.setSimpleAddress(simpleAddress);
                issueInvoice.setBuildInfo(build);
                break;
            case "E05":
                AllEleEstateSaleInfoReqeustDTO estateSale = DynamicObjectUtil.dynamicObject2Bean(AllEleEstateSaleInfoReqeustDTO.class, invoice);
                estateSale.setSimpleAddress(simpleAddress);
                issueInvoice.setEstateSaleInfo(estateSale);
                break;
            // E06 also sends the lease start and end dates formatted as yyyyMMdd.
            case "E06":
                AllEleEstateLeaseInfoRequestDTO estateLease = DynamicObjectUtil.dynamicObject2Bean(AllEleEstateLeaseInfoRequestDTO.class, invoice);
                estateLease.setSimpleAddress(simpleAddress);
                estateLease.setStartLeaseDate(DateUtils.format(invoice.getDate("startleasedate"), "yyyyMMdd"));
                estateLease.setEndLeaseDate(DateUtils.format(invoice.getDate("endleasedate"), "yyyyMMdd"));
                issueInvoice.setEstateLeaseInfo(estateLease);
                break;
            // E04 maps each freight row into its own request object, keeping the row order.
            case "E04":
                DynamicObjectCollection freights = invoice.getDynamicObjectCollection("freights");
                List<AllEleIssueFreightRequestDTO> freightList = new ArrayList<>();
                for (DynamicObject freight : freights) {
                    freightList.add(DynamicObjectUtil.dynamicObject2Bean(AllEleIssueFreightRequestDTO.class, freight));
                }
                issueInvoice.setFreightList(freightList);
                break;
            // For 02, the trimmed business type is replaced with the PURCHASE code from
            // InvoiceSpecialTypeEnum.
            case "02":
                issueInvoice.setBusinessType(InvoiceSpecialType.InvoiceSpecialTypeEnum.PURCHASE.getLqCode());
                break;
            default:
                break;
        }
    }

    /**
     * Called for every item of every invoice, not only special types, so specialtype must be
     * non-null whenever buildIssueInvoide runs. E03 blanks quantity, unit price, spec and unit.
     * E05 and E06 blank only spec and unit, and other types leave the item unchanged.
     */
    private static void rewriteSpecialItem(DynamicObject invoice, AllEleIssueItemRequestDTO item) {
        String specialType = invoice.getString("specialtype");
        switch (specialType) {
            case "E03":
                item.setNum("");
                item.setUnitPrice("");
                item.setSpecModel("");
                item.setUnit("");
                break;
            case "E05":
                item.setSpecModel("");
                item.setUnit("");
                break;
            case "E06":
                item.setSpecModel("");
                item.setUnit("");
                break;
            default:
                break;
        }
    }

}

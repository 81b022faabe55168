/*
 * Checks the invoice remark on a detail line against keyword rules chosen by the line's goods code
 * prefix. It returns an ErrorMsgDTO naming the row and the missing items, or null when the line
 * passes or its code needs no check. Five category checks each handle one prefix group: they
 * ignore codes outside that group, pass a remark that has the required keywords, or build a
 * failure message. checkSpecialGoodCodeRemark runs the five checks in turn and returns the first
 * failure. Three entry points take the remark from a bill, an invoice object or a red info record,
 * run that combined check, and replace the row-level message with one that names the document.
 */
package kd.imc.sim.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.imc.sim.common.dto.ErrorMsgDTO;

/**
 * 特殊商品发票备注检查工具类
 *
 */
public class BillSpecialGoodsRemarkCheckHelper {

    /**
     * 校验特殊类别明细的发票备注
     *
     * @param from     标识是从普通开票还是开票台过来的校验 -- 普通开票billlist 开票台workbench
     */
    public static ErrorMsgDTO checkBillSpecialGoodCodeRemark(String billNo, int seq, String goodCode, String remark, String from) {
        // The row-level result is reused and only its failure message is changed, so the object
        // returned is the one built by the category check.
        ErrorMsgDTO errorMsgDTO = checkSpecialGoodCodeRemark(seq, goodCode, remark);
        if (errorMsgDTO != null) {
            // "billlist" gets a message that also says where the remark can be completed, and
            // "workbench" gets a shorter one. Any other value of from keeps the row-level message
            // that names seq.
            if ("billlist".equals(from)) {
                errorMsgDTO.setFailmsg(String.format(ResManager.loadKDString("单据【%s】中缺少特殊类别明细需要的发票备注，您可以在开票详情页或者开票工作台补充"
                        , "BillSpecialGoodsRemarkCheckHelper_47", "imc-sim-common"), billNo));
            } else if ("workbench".equals(from)) {
                errorMsgDTO.setFailmsg(String.format(ResManager.loadKDString("单据【%s】中缺少特殊类别明细需要的发票备注"
                        , "BillSpecialGoodsRemarkCheckHelper_48", "imc-sim-common"), billNo));
            }
            return errorMsgDTO;
        }


        // null means the goods code matched no special category or the remark held every required
        // keyword.
        return null;
    }

    /**
     * 校验特殊类别明细的发票备注
     *
     * @param from 来源 普通开票batchlist  redlist红单
     */
    public static ErrorMsgDTO checkInvoiceSpecialGoodCodeRemark(DynamicObject o, String goodCode, int seq, String from) {
        // The remark comes from the "remark" field. Invoice code, invoice number and bill number
        // are all read here, though each message uses only some of them.
        String remark = o.getString("remark");
        String invoiceCode = o.getString("invoicecode");
        String invoiceNo = o.getString("invoiceno");
        String billNo = o.getString("billno");
        ErrorMsgDTO errorMsgDTO = checkSpecialGoodCodeRemark(seq, goodCode, remark);
        if (errorMsgDTO != null) {
            // For "redlist" the message names the invoice by code and number. For "batchlist" it
            // names the bill number, or uses a generic text when billno is blank. Other values
            // keep the row-level message.
            if ("redlist".equals(from)) {
                errorMsgDTO.setFailmsg(String.format(ResManager.loadKDString("所选发票发票代码【%1$s】,发票号码【%2$s】中缺少特殊类别明细需要的发票备注"
                        , "BillSpecialGoodsRemarkCheckHelper_49", "imc-sim-common"), invoiceCode, invoiceNo));
            } else if ("batchlist".equals(from)) {
                if (StringUtils.isBlank(billNo)) {
                    errorMsgDTO.setFailmsg(ResManager.loadKDString("发票中缺少特殊类别明细需要的发票备注"
                            , "BillSpecialGoodsRemarkCheckHelper_5", "imc-sim-common"));
                } else {
                    errorMsgDTO.setFailmsg(String.format(ResManager.loadKDString("单据【%s】中缺少特殊类别明细需要的发票备注"
                            , "BillSpecialGoodsRemarkCheckHelper_48", "imc-sim-common"), billNo));
                }
            }
            return errorMsgDTO;
        }
        return null;
    }

    /**
     * 校验红字信息表发票备注
     */
    public static ErrorMsgDTO checkRedInfoListSpecialGoodCodeRemark(DynamicObject o, String goodCode, int seq, String from) {
        // Red info records hold the remark in "applyreason" and are named by "infoserialno".
        // Unlike the other two entry points, every failure here gets the same document-level
        // message whatever from is.
        String remark = o.getString("applyreason");
        String billNo = o.getString("infoserialno");
        ErrorMsgDTO errorMsgDTO = checkSpecialGoodCodeRemark(seq, goodCode, remark);
        if (errorMsgDTO != null) {
            errorMsgDTO.setFailmsg(String.format(ResManager.loadKDString("红字信息表流水号【%s】中缺少特殊类别明细需要的发票备注"
                    , "BillSpecialGoodsRemarkCheckHelper_50", "imc-sim-common"), billNo));
            return errorMsgDTO;
        }
        return null;
    }

    /**
     * 校验特殊类别的商品编码及发票备注
     */
    public static ErrorMsgDTO checkSpecialGoodCodeRemark(int seq, String goodCode, String remark) {
        // The prefixes tested are 301, 305, 501 or 30405020201, 605 and 601. None of them is a
        // prefix of another, so at most one check can fail for a given code, and the order only
        // decides which one runs first. Each check calls startsWith on goodCode directly, so
        // goodCode must be non-null.
        ErrorMsgDTO errorMsgDTO = checkTranspotationRemark(seq, goodCode, remark);
        if (errorMsgDTO != null) {
            return errorMsgDTO;
        }
        errorMsgDTO = checkConstrutionRemark(seq, goodCode, remark);
        if (errorMsgDTO != null) {
            return errorMsgDTO;
        }
        errorMsgDTO = checkSaleRentRemark(seq, goodCode, remark);
        if (errorMsgDTO != null) {
            return errorMsgDTO;
        }
        errorMsgDTO = checkInsuranceRemark(seq, goodCode, remark);
        if (errorMsgDTO != null) {
            return errorMsgDTO;
        }
        errorMsgDTO = checkPrepaidCardRemark(seq, goodCode, remark);
        if (errorMsgDTO != null) {
            return errorMsgDTO;
        }
        return null;
    }

    /**
     * 验证交通运输类服务信息
     */
    public static ErrorMsgDTO checkTranspotationRemark(int seq, String goodCode, String remark) {
        // Codes outside the 301 group return null at once. A blank remark gets a fixed message
        // listing all five keywords. Otherwise every keyword must appear, matched as a plain
        // substring anywhere in the remark.
        if (goodCode.startsWith("301")) {
            StringBuilder msgTip = new StringBuilder();
            if (StringUtils.isNotBlank(remark)) {
                if (remark.contains("起运地") && remark.contains("到达地") && remark.contains("货物") && remark.contains("车种") && remark.contains("车号")) {
                    return null;
                }
                // Missing keywords are appended in a fixed order. For example, a remark lacking
                // only the third and fifth keywords gives a message that lists just those two
                // before the closing text.
                StringBuilder msg = new StringBuilder(ResManager.loadKDString("第", "BillSpecialGoodsRemarkCheckHelper_12", "imc-sim-common")).append(seq).append(ResManager.loadKDString("行明细为交通运输类服务，发票备注缺少", "BillSpecialGoodsRemarkCheckHelper_13", "imc-sim-common"));
                if (!remark.contains("起运地")) {
                    msg.append(ResManager.loadKDString("起运地、", "BillSpecialGoodsRemarkCheckHelper_14", "imc-sim-common"));
                }
                if (!remark.contains("到达地")) {
                    msg.append(ResManager.loadKDString("到达地、", "BillSpecialGoodsRemarkCheckHelper_15", "imc-sim-common"));
                }
                if (!remark.contains("货物")) {
                    msg.append(ResManager.loadKDString("货物、", "BillSpecialGoodsRemarkCheckHelper_16", "imc-sim-common"));
                }
                if (!remark.contains("车种")) {
                    msg.append(ResManager.loadKDString("车种、", "BillSpecialGoodsRemarkCheckHelper_17", "imc-sim-common"));
                }
                if (!remark.contains("车号")) {
                    msg.append(ResManager.loadKDString("车号", "BillSpecialGoodsRemarkCheckHelper_11", "imc-sim-common"));
                }
                msg.append(ResManager.loadKDString("信息", "BillSpecialGoodsRemarkCheckHelper_18", "imc-sim-common"));
                msgTip = msg;
            } else {
                msgTip.append(ResManager.loadKDString("第", "BillSpecialGoodsRemarkCheckHelper_12", "imc-sim-common")).append(seq).append(ResManager.loadKDString("行明细为交通运输类服务，发票备注缺少起运地、到达地、货物、车种、车号信息", "BillSpecialGoodsRemarkCheckHelper_19", "imc-sim-common"));
            }
            return new ErrorMsgDTO(seq + "", msgTip.toString());
        }
        return null;
    }


    /**
     * 验证建筑服务信息
     */
    public static ErrorMsgDTO checkConstrutionRemark(int seq, String goodCode, String remark) {
        // A remark passes when it has the project-name keyword plus either of the two address
        // keywords.
        if ((goodCode.startsWith("305"))) {
            StringBuilder msgTip = new StringBuilder();
            if (StringUtils.isNotBlank(remark)) {
                if (remark.contains("项目名称") && (remark.contains("项目地址") || remark.contains("项目发生地"))) {
                    return null;
                }
                StringBuilder msg = new StringBuilder(ResManager.loadKDString("第", "BillSpecialGoodsRemarkCheckHelper_12", "imc-sim-common")).append(seq).append(ResManager.loadKDString("行明细为建筑服务，发票备注缺少", "BillSpecialGoodsRemarkCheckHelper_23", "imc-sim-common"));
                if (!remark.contains("项目名称")) {
                    msg.append(ResManager.loadKDString("项目名称、", "BillSpecialGoodsRemarkCheckHelper_24", "imc-sim-common"));
                }
                if (!remark.contains("项目地址") && !remark.contains("项目发生地")) {
                    msg.append(ResManager.loadKDString("项目地址、", "BillSpecialGoodsRemarkCheckHelper_25", "imc-sim-common"));
                }
                // Each appended item ends with the list separator, so the last one is cut off
                // here. msgTip is filled only when the built text ends with that separator.
                String msgStr = msg.toString();
                if (msgStr.endsWith("、")) {
                    msgTip.append(msgStr, 0, msgStr.length() - 1);
                }
            } else {
                msgTip.append(ResManager.loadKDString("第", "BillSpecialGoodsRemarkCheckHelper_12", "imc-sim-common")).append(seq).append(ResManager.loadKDString("行明细为建筑服务，发票备注缺少项目名称、项目地址或项目发生地", "BillSpecialGoodsRemarkCheckHelper_26", "imc-sim-common"));
            }
            return new ErrorMsgDTO(seq + "", msgTip.toString());
        }
        return null;
    }


    /**
     * 销售不动产项验证
     */
    public static ErrorMsgDTO checkSaleRentRemark(int seq, String goodCode, String remark) {
        // Either the 501 prefix or the longer 30405020201 code selects this check. One of the two
        // address keywords is enough to pass.
        if ((goodCode.startsWith("501") || goodCode.startsWith("30405020201"))) {
            StringBuilder msgTip = new StringBuilder();
            if (StringUtils.isNotBlank(remark)) {
                if (remark.contains("房屋坐落地") || remark.contains("不动产地址")) {
                    return null;
                }
                msgTip.append(ResManager.loadKDString("第", "BillSpecialGoodsRemarkCheckHelper_12", "imc-sim-common")).append(seq)
                        .append(ResManager.loadKDString("行明细为销售不动产，发票备注缺少", "BillSpecialGoodsRemarkCheckHelper_29", "imc-sim-common"));
                if (!remark.contains("房屋坐落地") && !remark.contains("不动产地址")) {
                    msgTip.append(ResManager.loadKDString("房屋坐落地或不动产地址", "BillSpecialGoodsRemarkCheckHelper_30", "imc-sim-common"));
                }
            } else {
                msgTip.append(ResManager.loadKDString("第", "BillSpecialGoodsRemarkCheckHelper_12", "imc-sim-common")).append(seq)
                        .append(ResManager.loadKDString("行明细为销售不动产，发票备注缺少房屋坐落地或不动产地址", "BillSpecialGoodsRemarkCheckHelper_31", "imc-sim-common"));
            }
            return new ErrorMsgDTO(seq + "", msgTip.toString());
        }
        return null;
    }


    /**
     * 保险服务验证
     */
    public static ErrorMsgDTO checkInsuranceRemark(int seq, String goodCode, String remark) {
        if (goodCode.startsWith("605")) {
            StringBuilder msgTip = new StringBuilder();
            if (StringUtils.isNotBlank(remark)) {
                // All four tax-related keywords are required. The policy-number requirement is met
                // by either of two spellings.
                if (remark.contains("车船税") && remark.contains("滞纳金") && remark.contains("税款所属期") && remark.contains("合计") && (remark.contains("保单号") || remark.contains("保险单号"))) {
                    return null;
                }
                StringBuilder msg = new StringBuilder(ResManager.loadKDString("第", "BillSpecialGoodsRemarkCheckHelper_12", "imc-sim-common")).append(seq).append(ResManager.loadKDString("行明细为代收车船税，发票备注缺少", "BillSpecialGoodsRemarkCheckHelper_38", "imc-sim-common"));
                // Missing items are listed in a different order from the pass test, with the
                // policy number first.
                if (!remark.contains("保单号") && !remark.contains("保险单号")) {
                    msg.append(ResManager.loadKDString("保单号、", "BillSpecialGoodsRemarkCheckHelper_39", "imc-sim-common"));
                }
                if (!remark.contains("车船税")) {
                    msg.append(ResManager.loadKDString("车船税、", "BillSpecialGoodsRemarkCheckHelper_40", "imc-sim-common"));
                }
                if (!remark.contains("滞纳金")) {
                    msg.append(ResManager.loadKDString("滞纳金、", "BillSpecialGoodsRemarkCheckHelper_41", "imc-sim-common"));
                }
                if (!remark.contains("税款所属期")) {
                    msg.append(ResManager.loadKDString("税款所属期、", "BillSpecialGoodsRemarkCheckHelper_42", "imc-sim-common"));
                }
                if (!remark.contains("合计")) {
                    msg.append(ResManager.loadKDString("合计、", "BillSpecialGoodsRemarkCheckHelper_43", "imc-sim-common"));
                }
                // Trims the trailing separator the same way as the construction check.
                String msgStr = msg.toString();
                if (msgStr.endsWith("、")) {
                    msgTip.append(msgStr, 0, msgStr.length() - 1);
                }
            } else {
                msgTip.append(ResManager.loadKDString("第", "BillSpecialGoodsRemarkCheckHelper_12", "imc-sim-common")).append(seq).append(ResManager.loadKDString("行明细为代收车船税，发票备注缺少保单号、车船税、滞纳金、税款所属期、合计", "BillSpecialGoodsRemarkCheckHelper_44", "imc-sim-common"));
            }
            return new ErrorMsgDTO(seq + "", msgTip.toString());
        }
        return null;
    }

    /**
     * 预付卡服务验证
     */
    public static ErrorMsgDTO checkPrepaidCardRemark(int seq, String goodCode, String remark) {
        // Only the exact phrase passes. Unlike the other checks, a blank remark and a non-matching
        // one get the same message, because no list of missing items is built.
        if (goodCode.startsWith("601")) {
            StringBuilder msgTip = new StringBuilder();
            if (StringUtils.isNotBlank(remark) && remark.contains("收到预付卡结算款")) {
                return null;
            }
            msgTip.append(ResManager.loadKDString("第", "BillSpecialGoodsRemarkCheckHelper_12", "imc-sim-common")).append(seq).append(ResManager.loadKDString("行明细为预付卡，发票备注缺少收到预付卡结算款", "BillSpecialGoodsRemarkCheckHelper_46", "imc-sim-common"));
            return new ErrorMsgDTO(seq + "", msgTip.toString());
        }
        return null;
    }
}

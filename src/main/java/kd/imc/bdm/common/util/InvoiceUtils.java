/*
 * Invoice types by kind: special, normal, paper, electronic and all-electronic, and the filter that
 * finds an invoice by its code and number.
 */
package kd.imc.bdm.common.util;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.imc.bdm.common.constant.InvoiceFormsEnum;
import kd.imc.bdm.common.constant.InvoiceType;

import org.apache.commons.lang3.StringUtils;

public class InvoiceUtils {

    private static final List<String> SPECIAL = Arrays.asList(InvoiceType.PAPER_SPECIAL_INVOICE.getTypeCode(),
            InvoiceType.ELECTRICAL_SPECIAL_INVOICE.getTypeCode());
    private static final List<String> NORMAL = Arrays.asList(InvoiceType.PAPER_NOMAL_INVOICE.getTypeCode(),
            InvoiceType.ELECTRICAL_NORMAL_INVOICE.getTypeCode());
    private static final List<String> PAPER = Arrays.asList(InvoiceType.PAPER_SPECIAL_INVOICE.getTypeCode(),
            InvoiceType.PAPER_NOMAL_INVOICE.getTypeCode());
    private static final List<String> ALL_E = Arrays.asList(InvoiceType.ALL_E_NORMAL.getTypeCode(),
            InvoiceType.ALL_E_SPECIAL.getTypeCode());

    /** Every invoice type: the enum name to its type code. */
    public static HashMap<String, String> getAllInvoiceType() {
        HashMap<String, String> types = new HashMap<>();
        for (InvoiceType type : InvoiceType.values()) {
            types.put(type.name(), type.getTypeCode());
        }
        return types;
    }

    /** The VAT special types that a red info table reverses (paper and electronic). */
    public static List<String> getSpecialInvoiceType() {
        return SPECIAL;
    }

    public static List<String> getAllEInvoiceType() {
        return ALL_E;
    }

    public static boolean isSpecialInvoice(String invoiceType) {
        return SPECIAL.contains(invoiceType);
    }

    public static boolean isNormalInvoice(String invoiceType) {
        return NORMAL.contains(invoiceType);
    }

    public static boolean isPaperInvoice(String invoiceType) {
        return PAPER.contains(invoiceType);
    }

    /** Electronic types: electronic normal and special, and both all-electronic types. */
    public static boolean isEtcInvoice(String invoiceType) {
        return InvoiceType.ELECTRICAL_NORMAL_INVOICE.getTypeCode().equals(invoiceType)
                || InvoiceType.ELECTRICAL_SPECIAL_INVOICE.getTypeCode().equals(invoiceType) || ALL_E.contains(invoiceType);
    }

    public static boolean isAllEInvoice(String invoiceType) {
        return ALL_E.contains(invoiceType);
    }

    public static boolean isAllESpecialInvoice(String invoiceType) {
        return InvoiceType.ALL_E_SPECIAL.getTypeCode().equals(invoiceType);
    }

    /** A negative special invoice, the kind that is issued from a red info table. */
    public static boolean isRedInfo(BigDecimal totalAmount, String invoiceType) {
        return totalAmount != null && totalAmount.signum() < 0 && isSpecialInvoice(invoiceType);
    }

    /** Code and number; an invoice without a code (all-electronic) is found by its number alone. */
    public static QFilter getInvoiceFilter(String invoiceCode, String invoiceNo) {
        QFilter filter = new QFilter("invoiceno", "=", invoiceNo);
        return StringUtils.isBlank(invoiceCode) ? filter : filter.and("invoicecode", "=", invoiceCode);
    }

    /** The copy count that the eighth digit of a ten-digit paper invoice code stands for. */
    public static InvoiceFormsEnum getInvoiceFormsType(String invoiceCode) {
        if (invoiceCode != null && invoiceCode.length() == 10) {
            String forms = invoiceCode.substring(7, 8);
            for (InvoiceFormsEnum type : InvoiceFormsEnum.values()) {
                if (type.getCode().equals(forms)) {
                    return type;
                }
            }
        }
        return InvoiceFormsEnum.NONE;
    }
}

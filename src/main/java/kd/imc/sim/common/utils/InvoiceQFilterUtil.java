/*
 * Filters that find invoices: by code and number, and the red invoices issued against a blue one.
 */
package kd.imc.sim.common.utils;

import kd.bos.orm.query.QFilter;
import kd.imc.bdm.common.util.InvoiceUtils;

import org.apache.commons.lang3.StringUtils;

public class InvoiceQFilterUtil {

    public static QFilter getInvoiceByCodeAndNo(String invoiceCode, String invoiceNo) {
        return InvoiceUtils.getInvoiceFilter(invoiceCode, invoiceNo);
    }

    /** The invoices whose original (blue) invoice has the code and number. */
    public static QFilter getOriginInvoice(String invoiceCode, String invoiceNo) {
        QFilter filter = new QFilter("originalinvoiceno", "=", invoiceNo);
        return StringUtils.isBlank(invoiceCode) ? filter : filter.and("originalinvoicecode", "=", invoiceCode);
    }
}

/*
 * Filters for the invoices that bills name: a bill's invoicecode and invoiceno may each hold
 * several values, comma-separated, paired by position.
 */
package kd.imc.bdm.common.util;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.StringUtils;

public class InvoiceQueryUtil {

    /** Any invoice that one of the bills names; a filter that matches nothing when none does. */
    public static QFilter createFilterByInvoiceNos(List<DynamicObject> bills) {
        QFilter filter = new QFilter("id", "=", -1L);
        for (DynamicObject bill : bills) {
            String[] codes = StringUtils.defaultString(bill.getString("invoicecode")).split(",", -1);
            String[] nos = StringUtils.defaultString(bill.getString("invoiceno")).split(",");
            for (int i = 0; i < nos.length; i++) {
                if (StringUtils.isNotBlank(nos[i])) {
                    filter = filter.or(InvoiceUtils.getInvoiceFilter(i < codes.length ? codes[i].trim() : "", nos[i].trim()));
                }
            }
        }
        return filter;
    }
}

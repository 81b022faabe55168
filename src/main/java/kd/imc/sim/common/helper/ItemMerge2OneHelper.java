/*
 * Invoices whose bill lines were merged into one invoice line. Such an invoice has a single line
 * that several bill lines point at (sim_bill_inv_relation rows with one tdetailid and several
 * sdetailid); every relation row carries its own bill line and share, so issue, void and
 * rollback walk the same relation rows as any other invoice.
 */
package kd.imc.sim.common.helper;

import kd.bos.dataentity.entity.DynamicObject;

public class ItemMerge2OneHelper {

    /** The normal write-back covers merged lines, as their relation rows name each bill line. */
    public static boolean isUseNormalWriteBack(DynamicObject invoice) {
        return true;
    }

    /** Only reached when the normal write-back is not used; the relation rows were written already. */
    public static void issueWriteBack(DynamicObject invoice) {
    }

    /** A void of a merged invoice was written back line by line through its relation rows. */
    public static void writeBackCancelInvoiceItemNumMerge2One(DynamicObject invoice) {
    }

    /** Waiting invoices left to the normal rollback: all of them, as merged ones roll back through their relation rows. */
    public static Object[] rollBackWaitInvoice(Object[] pks) {
        return pks;
    }
}

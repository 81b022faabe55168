/*
 * Values of the invoices added to a bill.
 */
package kd.imc.bdm.common.constant;

public class BillRelateInvoicesConstant {

    /** Whether an added invoice was cancelled from the bill. */
    public static class IsCancelEnum {

        public static final String YES = "1";

        public static final String NO = "0";
    }
}

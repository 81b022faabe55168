/*
 * Invoice types: the type code an invoice carries, its description, the number of its base type
 * (bd_invoicetype) and the tax platform's code for it.
 */
package kd.imc.bdm.common.constant;

public enum InvoiceType {

    ELECTRICAL_NORMAL_INVOICE("026", "电子普通发票", "1", "02"),
    ELECTRICAL_SPECIAL_INVOICE("028", "电子专用发票", "2", "01"),
    PAPER_NOMAL_INVOICE("007", "纸质普通发票", "3", "02"),
    PAPER_SPECIAL_INVOICE("004", "纸质专用发票", "4", "01"),
    ALL_E_NORMAL("10", "数电票（普通发票）", "26", "02"),
    ALL_E_SPECIAL("08", "数电票（增值税专用发票）", "27", "01");

    private final String typeCode;
    private final String desc;
    private final String baseCode;
    private final String lqptCode;

    InvoiceType(String typeCode, String desc, String baseCode, String lqptCode) {
        this.typeCode = typeCode;
        this.desc = desc;
        this.baseCode = baseCode;
        this.lqptCode = lqptCode;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getDesc() {
        return desc;
    }

    public String getBaseCode() {
        return baseCode;
    }

    /** The type code for a description, or null when none matches. */
    public static String getCodeByDesc(String desc) {
        for (InvoiceType type : values()) {
            if (type.desc.equals(desc)) {
                return type.typeCode;
            }
        }
        return null;
    }

    /** The base type number for a type code; an unknown code is given back as it is. */
    public static String getBaseCodeByInvoiceTypeCode(String typeCode) {
        for (InvoiceType type : values()) {
            if (type.typeCode.equals(typeCode)) {
                return type.baseCode;
            }
        }
        return typeCode;
    }

    /** The tax platform's code for a type code; an unknown code is given back as it is. */
    public static String getLqptCodeByTypeCode(String typeCode) {
        for (InvoiceType type : values()) {
            if (type.typeCode.equals(typeCode)) {
                return type.lqptCode;
            }
        }
        return typeCode;
    }
}

/*
 * Specific taxation methods an invoice XML file lists, with the line's preferential policy label
 * (zzstsgl) that marks some of them.
 */
package kd.imc.bdm.file.fpy.enums;

public enum SpecificTaxationMethodEnum {

    INCREMENTAL_INVOICE("01", "差额征税"),
    REDUCTION("02", "减按征收"),
    SIMPLIFIED_TAXATION("03", "简易征收"),
    NO_TAX("04", "不征税"),
    EXEMPT("05", "免税"),
    ZERO_TAX_RATE("06", "零税率");

    private final String value;
    private final String msg;

    SpecificTaxationMethodEnum(String value, String msg) {
        this.value = value;
        this.msg = msg;
    }

    public String getValue() {
        return value;
    }

    public String getMsg() {
        return msg;
    }
}

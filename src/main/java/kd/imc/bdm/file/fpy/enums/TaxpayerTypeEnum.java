/*
 * Taxpayer types: the enterprise's eptype code and the value an invoice XML file carries.
 */
package kd.imc.bdm.file.fpy.enums;

public enum TaxpayerTypeEnum {

    GENERAL("1", "01"),
    SMALL_SCALE("2", "02");

    private final String code;
    private final String value;

    TaxpayerTypeEnum(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** null for an unknown code. */
    public static TaxpayerTypeEnum getTaxpayerTypeEnumByCode(String code) {
        for (TaxpayerTypeEnum type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}

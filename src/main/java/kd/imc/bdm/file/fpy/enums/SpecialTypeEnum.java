/*
 * Special invoice types (the invoice's specialtype) that invoice files show in their own way.
 */
package kd.imc.bdm.file.fpy.enums;

public enum SpecialTypeEnum {

    CONSTRUCTION_SERVICE("E03"),
    CARGO_TRANSPORT_SERVICE("E04"),
    SALE_OF_REAL_ESTATE("E05"),
    REAL_ESTATE_OPERATING_LEASE("E06"),
    PASSENGER_TRANSPORT("E09"),
    TRACTORS_AND_COMBINE_HARVESTERS("E12"),
    PURCHASE_OF_AGRICULTURAL_PRODUCTS("E16"),
    PURCHASE_OF_AGRICULTURAL_PRODUCTS_02("02");

    private final String value;

    SpecialTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

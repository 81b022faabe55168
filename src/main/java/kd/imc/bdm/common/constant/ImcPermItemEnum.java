/*
 * Permission items of the invoice cloud, each with its number and description.
 */
package kd.imc.bdm.common.constant;

public enum ImcPermItemEnum {

    IMC_PRE_QUERY("47150e89000000ac", "查询");

    private final String permId;
    private final String description;

    ImcPermItemEnum(String permId, String description) {
        this.permId = permId;
        this.description = description;
    }

    public String getPermId() {
        return permId;
    }

    public String getDescription() {
        return description;
    }
}

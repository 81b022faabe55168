/*
 * The credit quota the all-electronic invoice service reports for a taxpayer.
 */
package kd.imc.bdm.common.dto.allele;

import java.math.BigDecimal;

public class AllEleCreditQuotaResponseDTO {

    /**
     * Both volumes are strings, so comparing available with total needs parsing first, e.g. new
     * BigDecimal(availableVolume).
     */
    private String availableVolume;
    private String totalVolume;

    public String getAvailableVolume() {
        return availableVolume;
    }

    public void setAvailableVolume(String availableVolume) {
        this.availableVolume = availableVolume;
    }

    public String getTotalVolume() {
        return totalVolume;
    }

    public void setTotalVolume(String totalVolume) {
        this.totalVolume = totalVolume;
    }

}

/*
 * The credit quota the all-electronic invoice service reports for a taxpayer.
 */
package kd.imc.bdm.common.dto.allele;

import java.math.BigDecimal;

public class AllEleCreditQuotaResponseDTO {

    private BigDecimal availableVolume;
    private BigDecimal totalVolume;

    public BigDecimal getAvailableVolume() {
        return availableVolume;
    }

    public void setAvailableVolume(BigDecimal availableVolume) {
        this.availableVolume = availableVolume;
    }

    public BigDecimal getTotalVolume() {
        return totalVolume;
    }

    public void setTotalVolume(BigDecimal totalVolume) {
        this.totalVolume = totalVolume;
    }

}

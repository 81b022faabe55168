/*
 * The invoice-cloud client credentials of a taxpayer.
 */
package kd.imc.bdm.common.dto.aws;


/**
 * Two strings, both null until set; nothing here checks that they are non-empty or given as a
 * pair.
 */
public class AwsConfigDTO {

    private String clientId;
    private String clientSecret;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

}

/*
 * The login state of a taxpayer's account at the electronic tax bureau.
 */
package kd.imc.bdm.common.dto.allele;

public class AllEleLoginResponseDTO {

    /**
     * A string code; AllEleLonType defines "1" for automatic and "2" for manual login as strings
     * of this kind.
     */
    private String loginType;
    /**
     * Starts at -1, so an account type never set can be told apart from 0 or any real type.
     */
    private int etaxAccountType = -1;
    /**
     * false until setNeedAuth runs, so an unfilled answer reads as needing no identity check.
     */
    private boolean needAuth;
    private String loginWebUrl;

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public int getEtaxAccountType() {
        return etaxAccountType;
    }

    public void setEtaxAccountType(int etaxAccountType) {
        this.etaxAccountType = etaxAccountType;
    }

    public boolean getNeedAuth() {
        return needAuth;
    }

    public void setNeedAuth(boolean needAuth) {
        this.needAuth = needAuth;
    }

    public String getLoginWebUrl() {
        return loginWebUrl;
    }

    public void setLoginWebUrl(String loginWebUrl) {
        this.loginWebUrl = loginWebUrl;
    }
}

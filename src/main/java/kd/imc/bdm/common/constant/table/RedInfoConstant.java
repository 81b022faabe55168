/*
 * Values of the red information table.
 */
package kd.imc.bdm.common.constant.table;

public class RedInfoConstant {

    /** Who applied for the red information. */
    public enum ApplicantEnum {

        BUYER("0"),
        SALER("1");

        private final String code;

        ApplicantEnum(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}

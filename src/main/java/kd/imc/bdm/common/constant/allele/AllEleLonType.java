/*
 * How an account logs in to the electronic tax bureau.
 */
package kd.imc.bdm.common.constant.allele;

public class AllEleLonType {

    public static final String AUTO_LOGIN = "1";

    public static final String MANUAL_LOGIN = "2";
}

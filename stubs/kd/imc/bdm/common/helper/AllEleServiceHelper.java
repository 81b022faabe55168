/*
 * Stand-in for the all-electronic invoice service (the electronic tax bureau's gateway), as far
 * as the login check goes: it keeps, per tax number, the session a user opened by logging in at
 * its web page (login), and answers a login check from that session. A tax number without a
 * session must log in by hand at the page whose address the answer carries. The page's address
 * comes from system property allele.service.url (this machine by default).
 */
package kd.imc.bdm.common.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.imc.bdm.common.constant.allele.AllEleInterfaceTypeEnum;
import kd.imc.bdm.common.constant.allele.AllEleLonType;
import kd.imc.bdm.common.dto.allele.AllEleLoginResponseDTO;
import kd.imc.bdm.common.dto.allele.AllEleResponseDTO;

public class AllEleServiceHelper {

    private static final Map<String, AllEleLoginResponseDTO> SESSIONS = new ConcurrentHashMap<>();

    private static String loginUrl(String taxNo) {
        return System.getProperty("allele.service.url", "http://127.0.0.1:8090") + "/login?taxNo=" + taxNo;
    }

    /** A user logged in at the web page for the tax number, with that account type; the bureau may still ask for identity authentication. */
    public static void login(String taxNo, int etaxAccountType, boolean needAuth) {
        AllEleLoginResponseDTO session = new AllEleLoginResponseDTO();
        session.setLoginType(AllEleLonType.MANUAL_LOGIN);
        session.setEtaxAccountType(etaxAccountType);
        session.setNeedAuth(needAuth);
        session.setLoginWebUrl(loginUrl(taxNo));
        SESSIONS.put(taxNo, session);
    }

    public static void logout(String taxNo) {
        SESSIONS.remove(taxNo);
    }

    public static AllEleResponseDTO<AllEleLoginResponseDTO> eleLogin(String taxNo, AllEleInterfaceTypeEnum type) {
        if (taxNo == null || taxNo.trim().isEmpty()) {
            return new AllEleResponseDTO<>(false, "1001", "税号不能为空", null);
        }
        AllEleLoginResponseDTO session = SESSIONS.get(taxNo);
        if (session == null) {
            session = new AllEleLoginResponseDTO();
            session.setLoginType(AllEleLonType.MANUAL_LOGIN);
            session.setLoginWebUrl(loginUrl(taxNo));
        }
        return new AllEleResponseDTO<>(true, "0000", "成功", session);
    }
}

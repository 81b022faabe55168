/*
 * Checks ApiAllEHelper's login check for a tax number and its issue-permission check for an
 * enterprise. Login state lives in AllEleServiceHelper and is reset before each test by logging
 * TAX_NO out, after the store is emptied. The login check returns null when it passes, and
 * otherwise returns an ApiResult whose error code comes from ApiErrCodeEnum.
 */
package kd.imc.sim.common.helper.allele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.ApiErrCodeEnum;
import kd.imc.bdm.common.helper.AllEleServiceHelper;
import kd.imc.bdm.common.message.exception.MsgException;

public class ApiAllEHelperTest {

    /**
     * The tax number used by the login tests. Each test starts with it logged out.
     */
    private static final String TAX_NO = "91320000000000123X";

    @Before
    public void reset() {
        DataStore.clear();
        AllEleServiceHelper.logout(TAX_NO);
    }

    @Test
    public void loginCheckAsksForLoginThenAuthThenPasses() {
        // Logged out with the second argument true: the code is ALLE_NOT_LOGIN, the message starts
        // with the pushed prefix and names the tax number, and the data's string form contains
        // taxNo= with it.
        ApiResult notLoggedIn = ApiAllEHelper.alleLoginCheck(TAX_NO, true);
        assertEquals(ApiErrCodeEnum.ALLE_NOT_LOGIN.getCode(), notLoggedIn.getErrorCode());
        assertTrue(notLoggedIn.getMessage().startsWith("开票请求已推送，"));
        assertTrue(notLoggedIn.getMessage().contains(TAX_NO));
        assertTrue(String.valueOf(notLoggedIn.getData()).contains("taxNo=" + TAX_NO));

        // After a login whose third argument is true, the check reports ALLE_NOT_AUTH, and its
        // message under false lacks the pushed prefix.
        AllEleServiceHelper.login(TAX_NO, 1, true);
        ApiResult needAuth = ApiAllEHelper.alleLoginCheck(TAX_NO, false);
        assertEquals(ApiErrCodeEnum.ALLE_NOT_AUTH.getCode(), needAuth.getErrorCode());
        assertFalse(needAuth.getMessage().startsWith("开票请求已推送"));

        // Logging in again with false leaves nothing outstanding, so the check returns null.
        AllEleServiceHelper.login(TAX_NO, 1, false);
        assertNull(ApiAllEHelper.alleLoginCheck(TAX_NO, true));
    }

    @Test
    public void failedCheckReportsTheServiceDescription() {
        // An empty tax number gives the ERROR code carrying the service's own message.
        ApiResult failed = ApiAllEHelper.alleLoginCheck("", false);
        assertEquals(ApiErrCodeEnum.ERROR.getCode(), failed.getErrorCode());
        assertEquals("税号不能为空", failed.getMessage());
    }

    @Test
    public void issuePermissionNeedsAnAuthorisedIssueServiceRow() {
        DynamicObject enterprise = BusinessDataServiceHelper.newDynamicObject("bdm_enterprise_baseinfo");
        SaveServiceHelper.save(new DynamicObject[]{enterprise});
        // An enterprise with no permission row gets false.
        assertFalse(ApiAllEHelper.checkIssueInvoicePermission(enterprise));

        // A permission row linking the enterprise's key with authstate 1 and servergroup 1 is
        // enough for true.
        DynamicObject permission = BusinessDataServiceHelper.newDynamicObject("bdm_invoice_permission");
        permission.set("epinfo", enterprise.getPkValue());
        permission.set("authstate", "1");
        permission.set("servergroup", "1");
        SaveServiceHelper.save(new DynamicObject[]{permission});
        assertTrue(ApiAllEHelper.checkIssueInvoicePermission(enterprise));
    }

    /**
     * A null enterprise throws MsgException rather than returning false.
     */
    @Test(expected = MsgException.class)
    public void unknownSellerIsRefused() {
        ApiAllEHelper.checkIssueInvoicePermission(null);
    }
}

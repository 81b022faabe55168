/*
 * Tests how CreditQuotaHelper reports a taxpayer's credit quota to a form as a formatted string.
 * Each test starts from an empty DataStore, a logged-out tax number and no cached quota, so no
 * test's result leaks into another. The first test covers the path that needs a login and then
 * caches its answer. The second covers an enterprise whose channel is "lqpt", where the quota is
 * read from SxedService on every call.
 */
package kd.imc.sim.common.helper.allele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.helper.AllEleServiceHelper;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.lqpt.service.SxedService;

public class CreditQuotaHelperTest {

    private static final String TAX_NO = "91440300000000777Q";
    private final AbstractFormPlugin form = new AbstractFormPlugin() { };

    @Before
    public void reset() {
        // Pins the default locale so the grouping and decimal separators in the expected strings,
        // such as "12,345.6", do not depend on the machine running the tests.
        Locale.setDefault(Locale.US);
        DataStore.clear();
        AllEleServiceHelper.logout(TAX_NO);
        // The cache key is the helper's creditQuota prefix followed by the tax number; without
        // removing it, a quota cached by one test would answer the next.
        CacheHelper.remove(CreditQuotaHelper.creditQuota + TAX_NO);
    }

    @Test
    public void quotaNeedsLoginThenComesFromTheServiceAndIsCached() {
        AllEleServiceHelper.grantCreditQuota(TAX_NO, new BigDecimal("12345.6"));
        // A quota has been granted, but without a login the helper returns "0.00" and posts a
        // message naming the tax number to the form's view.
        assertEquals("0.00", CreditQuotaHelper.getCreditQuota(form, TAX_NO));
        assertTrue(((ListView) form.getView()).getMessages().get(0).contains("taxNo=" + TAX_NO));

        AllEleServiceHelper.login(TAX_NO, 1, false);
        // After login the granted 12345.6 comes back grouped and keeps its single decimal.
        assertEquals("12,345.6", CreditQuotaHelper.getCreditQuota(form, TAX_NO));
        AllEleServiceHelper.grantCreditQuota(TAX_NO, new BigDecimal("1"));
        // The new grant of 1 is not seen, because the first answer is served from the cache.
        assertEquals("12,345.6", CreditQuotaHelper.getCreditQuota(form, TAX_NO));
    }

    @Test
    public void lqptChannelAlwaysAsksThePlatform() {
        DynamicObject enterprise = BusinessDataServiceHelper.newDynamicObject("bdm_enterprise_baseinfo");
        enterprise.set("number", TAX_NO);
        enterprise.set("channel", "lqpt");
        SaveServiceHelper.save(new DynamicObject[]{enterprise});
        SxedService.grant(TAX_NO, new BigDecimal("5000"));
        assertTrue(SxedService.use(TAX_NO, new BigDecimal("1000")));
        // 5000 granted minus 1000 used gives "4,000.00". A second call after using the other 4000
        // gives "0.00", so this channel does not cache.
        assertEquals("4,000.00", CreditQuotaHelper.getCreditQuota(form, TAX_NO));
        SxedService.use(TAX_NO, new BigDecimal("4000"));
        assertEquals("0.00", CreditQuotaHelper.getCreditQuota(form, TAX_NO));
    }
}

/*
 * Tests that InvoiceTitleCacheHelper.getInvoiceTitle maps each enabled invoice-title name of one
 * org to its record. It leaves out rows of other orgs and rows whose status is not "1".
 */
package kd.imc.sim.common.helper.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class InvoiceTitleCacheHelperTest {

    @Before
    public void clearStore() {
        DataStore.clear();
    }

    /**
     * Saves one invoice-title row under the given org with the given status.
     */
    private static void title(long org, String name, String taxNo, String status) {
        DynamicObject title = BusinessDataServiceHelper.newDynamicObject("bdm_invice_title_strate");
        title.set("org", org);
        title.set("name", name);
        title.set("taxno", taxNo);
        title.set("status", status);
        SaveServiceHelper.save(new DynamicObject[]{title});
    }

    @Test
    public void enabledTitlesOfTheOrgAreIndexedByNameLaterRowWinning() {
        title(7L, "甲公司", "91110000000000001A", "1");
        title(7L, "甲公司", "91110000000000002B", "1");
        title(7L, "乙公司", "91110000000000003C", "0");
        title(8L, "丙公司", "91110000000000004D", "1");

        // Org 7 has two enabled rows named 甲公司. Its status "0" row is dropped, and the org 8 row
        // is out of scope.
        Map<String, DynamicObject> titles = InvoiceTitleCacheHelper.getInvoiceTitle(7L);

        assertEquals(1, titles.size());
        // Of the two rows sharing a name, the one saved later, with the tax number ending 2B, is
        // the one kept.
        assertEquals("91110000000000002B", titles.get("甲公司").getString("taxno"));
        // An org with no titles gives an empty map rather than null.
        assertTrue(InvoiceTitleCacheHelper.getInvoiceTitle(9L).isEmpty());
    }
}

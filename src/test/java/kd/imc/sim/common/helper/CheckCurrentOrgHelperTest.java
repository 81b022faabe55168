/*
 * Checks the permission and same-organisation checks that CheckCurrentOrgHelper runs on selected
 * invoices. Each test starts from an empty store with two organisations, and only the first grants
 * the current user the query permission item. Invoices are saved with an organisation and reloaded
 * from the store before being checked. Missing permission and mixed organisations both surface as
 * KDBizException.
 */
package kd.imc.sim.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;

public class CheckCurrentOrgHelperTest {

    private final AbstractFormPlugin form = new AbstractFormPlugin() { };
    private DynamicObject orgA;
    private DynamicObject orgB;

    /**
     * orgB stays without permission unless a test grants it.
     */
    @Before
    public void seed() {
        DataStore.clear();
        orgA = save(org("甲组织"));
        orgB = save(org("乙组织"));
        grant(orgA);
    }

    private static DynamicObject org(String name) {
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
        org.set("name", name);
        return org;
    }

    private static DynamicObject save(DynamicObject object) {
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    /**
     * The permission row ties the current request user, the organisation's key and the permission
     * id of the query item.
     */
    private static void grant(DynamicObject org) {
        DynamicObject perm = BusinessDataServiceHelper.newDynamicObject("perm_userpermission");
        perm.set("user", RequestContext.get().getUserId());
        perm.set("org", org.getPkValue());
        perm.set("permitem", ImcPermItemEnum.IMC_PRE_QUERY.getPermId());
        save(perm);
    }

    /**
     * orgid holds the organisation object itself, not its key.
     */
    private static DynamicObject invoice(DynamicObject org) {
        DynamicObject invoice = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        invoice.set("orgid", org);
        return save(invoice);
    }

    /**
     * Loads every object as sim_vatinvoice, so it only suits the invoices built here.
     */
    private static DynamicObject[] reload(DynamicObject... objects) {
        DynamicObject[] loaded = new DynamicObject[objects.length];
        for (int i = 0; i < objects.length; i++) {
            loaded[i] = BusinessDataServiceHelper.loadSingle(objects[i].getPkValue(), "sim_vatinvoice");
        }
        return loaded;
    }

    @Test
    public void sameOrgWithPermissionPasses() {
        DynamicObject[] invoices = reload(invoice(orgA), invoice(orgA));
        // Two invoices of one organisation collapse to a single entry. An empty selection returns
        // an empty result without throwing.
        assertEquals(1, CheckCurrentOrgHelper.checkSelectRowsCurrentAuthor(form, ImcPermItemEnum.IMC_PRE_QUERY, invoices).size());
        CheckCurrentOrgHelper.checkPermissonAndIsSameOrg(form, ImcPermItemEnum.IMC_PRE_QUERY, invoices);
        assertTrue(CheckCurrentOrgHelper.checkSelectRowsCurrentAuthor(form, ImcPermItemEnum.IMC_PRE_QUERY, new DynamicObject[0]).isEmpty());
    }

    @Test
    public void orgWithoutPermissionIsNamed() {
        try {
            // orgB has no permission, so the failure message names that organisation.
            CheckCurrentOrgHelper.checkSelectRowsCurrentAuthor(form, ImcPermItemEnum.IMC_PRE_QUERY, reload(invoice(orgB)));
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage().contains("乙组织"));
        }
    }

    @Test
    public void twoPermittedOrgsAreNotTheSameOrg() {
        // Both organisations are now permitted, so the failure can only come from the invoices
        // belonging to different organisations.
        grant(orgB);
        try {
            CheckCurrentOrgHelper.checkPermissonAndIsSameOrg(form, ImcPermItemEnum.IMC_PRE_QUERY, reload(invoice(orgA), invoice(orgB)));
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage().contains("多个不同核算组织"));
        }
    }
}

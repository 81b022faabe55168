/*
 * Tests how GoodsInfoCacheHelper picks one enabled goods record per key within a creating org. The
 * test saves several rows that share the number G1, plus rows that differ in number or org, then
 * asks for G1 and checks which record wins.
 */
package kd.imc.sim.common.helper.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class GoodsInfoCacheHelperTest {

    @Before
    public void clearStore() {
        DataStore.clear();
    }

    /**
     * Saves one enabled goods row for the given creating org. The duplicate rule ranks rows by
     * ctrlstrategy and priority.
     */
    private static void goods(long org, String number, String name, int ctrlStrategy, int priority) {
        DynamicObject goods = BusinessDataServiceHelper.newDynamicObject("bdm_goods_info");
        goods.set("createorg", org);
        goods.set("enable", "1");
        goods.set("number", number);
        goods.set("name", name);
        goods.set("ctrlstrategy", ctrlStrategy);
        goods.set("priority", priority);
        SaveServiceHelper.save(new DynamicObject[]{goods});
    }

    @Test
    public void duplicateKeyKeepsHighestStrategyThenLowestPriority() {
        goods(1L, "G1", "低策略", 1, 0);
        goods(1L, "G1", "高策略次优先", 5, 2);
        goods(1L, "G1", "高策略优先", 5, 1);
        goods(1L, "G2", "其他", 1, 0);
        goods(2L, "G1", "他组织", 9, 0);

        // The three G1 rows of org 1 are ranked: both strategy-5 rows beat strategy 1, and
        // priority 1 beats priority 2. G2 was not asked for, and the strategy-9 row belongs to org
        // 2, so the map holds one entry.
        Map<String, DynamicObject> byNumber = GoodsInfoCacheHelper.getGoodsInfo("number", 1L, new HashSet<>(Arrays.asList("G1")));

        assertEquals(1, byNumber.size());
        assertEquals("高策略优先", byNumber.get("G1").getString("name"));
        // An empty key set gives an empty map, not an error.
        assertTrue(GoodsInfoCacheHelper.getGoodsInfo("number", 1L, new HashSet<>()).isEmpty());
    }
}

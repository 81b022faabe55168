/*
 * Goods (bdm_goods_info) kept from issued invoices, when the organization's setting (imc_config
 * key goods_info_setting, subkey the org id, value "1") asks for it.
 */
package kd.imc.sim.common.helper.goodsinfo;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcBaseDataHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;

/**
 * Only organizations whose imc_config value is exactly "1" get goods added; any other value, or no
 * value, leaves bdm_goods_info untouched.
 */
public class GoodsInfoEditHelp {

    /** Adds each invoice line's goods the organization does not know by name yet. */
    public static void dealGoodsInfoBySetting(DynamicObject invoice) {
        // The organization id scopes both the setting lookup and the existence query, and it
        // becomes the new goods' createorg.
        Long orgId = DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid"));
        if (!"1".equals(ImcConfigUtil.getValue("goods_info_setting", String.valueOf(orgId)))) {
            return;
        }
        for (DynamicObject item : invoice.getDynamicObjectCollection("items")) {
            String name = item.getString("goodsname");
            // Lines without a goods name are skipped, and so are names that bdm_goods_info already
            // has within this organization's filter, so issuing again does not add the same goods
            // twice.
            if (StringUtils.isBlank(name) || QueryServiceHelper.exists("bdm_goods_info",
                    ImcBaseDataHelper.getGoodsInfoFilter(orgId).and(new QFilter("name", "=", name)).toArray())) {
                continue;
            }
            DynamicObject goods = BusinessDataServiceHelper.newDynamicObject("bdm_goods_info");
            goods.set("createorg", orgId);
            goods.set("enable", "1");
            // The goods name also serves as its number, since the invoice line carries no separate
            // goods number.
            goods.set("number", name);
            goods.set("name", name);
            goods.set("taxcode", item.getString("goodscode"));
            goods.set("taxrate", item.get("taxrate"));
            goods.set("specifications", item.getString("specification"));
            goods.set("unit", item.getString("unit"));
            // Each new goods record is saved as soon as it is built, one save per line.
            ImcSaveServiceHelper.save(goods);
        }
    }
}

/*
 * Validates fully electronic (全电) special invoices before issuance, with one public check for each
 * category: construction service, real-estate leasing, freight transport, refined oil and
 * cigarettes. Each check reads the BaseInvoice header fields, and sometimes its line or freight
 * rows, and throws MsgException at the first rule that fails, so returning normally means the
 * invoice passed. Messages are built from InvoiceCheckService's bill or item error template plus
 * localized text. The construction and leasing checks share checkAddressLength, and leasing also
 * uses checkAmountLength. The only shared state is the immutable transport-type set, so the checks
 * do not depend on each other or on call order.
 */
package kd.imc.sim.common.service;

import com.google.common.collect.ImmutableSet;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.imc.bdm.common.constant.table.GoodsInfoConstant;
import kd.imc.bdm.common.dto.BillFreightItemVo;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.bdm.common.model.BaseInvoiceItem;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.TaxUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 专用发票校验工具-全电
 */
public class InvoiceAllESpecialCheckService {

	private static final Log LOGGER = LogFactory.getLog(InvoiceAllESpecialCheckService.class);

	/**
	 * The six accepted means of transport for freight rows. A row's transport type must equal one
	 * entry exactly, so a variant with extra spaces or other wording is rejected. The set cannot
	 * be modified after it is built.
	 */
	public static final Set<String> transportTypeSet = new ImmutableSet.Builder<String>()
			.add(new String[]{"铁路运输","公路运输","水路运输","航空运输","管道运输","其它运输工具"}).build();

	/**
	 * 全电建筑服务专票校验
	 * @param invoice 票据
	 */
	public void allEBuildCheck(BaseInvoice invoice) {
		// The simple address is checked for presence first, and checkAddressLength then limits the
		// combined length of simple and detail address.
		InvoiceCheckService.checkNull(invoice.getSimpleaddress(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(),invoice.getBillno(),ResManager.loadKDString("建筑服务发生地不能为空", "InvoiceAllESpecialCheckService_6","imc-sim-common")));
		checkAddressLength(invoice);
		InvoiceCheckService.checkNull(invoice.getCrosscitysign(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(),invoice.getBillno(),ResManager.loadKDString("跨地市标志不能为空", "InvoiceAllESpecialCheckService_7","imc-sim-common")));
		// The cross-city sign must be exactly the string "0" or "1". Values such as "2", "Y" or "
		// 1" all throw.
		if (!"0".equals(invoice.getCrosscitysign()) && !"1".equals(invoice.getCrosscitysign())) {
			throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(),ResManager.loadKDString("跨地市标志只能是0或1", "InvoiceAllESpecialCheckService_8","imc-sim-common")));
		}
		InvoiceCheckService.checkNull(invoice.getBuildingname(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(),invoice.getBillno(),ResManager.loadKDString("建筑项目名称不能为空", "InvoiceAllESpecialCheckService_9","imc-sim-common")));
		// The building name is required and limited to 80 by checklength. The land VAT project
		// number gets only a 16 limit and no presence check, so it is treated as optional here.
		InvoiceCheckService.checklength(invoice.getBuildingname(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(),invoice.getBillno(),ResManager.loadKDString("建筑项目名称", "InvoiceAllESpecialCheckService_10","imc-sim-common")),80);
		InvoiceCheckService.checklength(invoice.getLandtaxno(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(),invoice.getBillno(),ResManager.loadKDString("土地增值税项目编号", "InvoiceAllESpecialCheckService_11", "imc-sim-common")),16);
	}

	/**
	 * 全电不动产租赁服务专票校验
	 * @param invoice 票据
	 */
	public void allEEstateCheck(BaseInvoice invoice) {
		InvoiceCheckService.checkNull(invoice.getSimpleaddress(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(),invoice.getBillno(),ResManager.loadKDString("不动产地址不能为空", "InvoiceAllESpecialCheckService_12","imc-sim-common")));
		InvoiceCheckService.checkNull(invoice.getDetailaddress(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(),invoice.getBillno(),ResManager.loadKDString("不动产详细地址不能为空", "InvoiceAllESpecialCheckService_13","imc-sim-common")));
		// checkAddressLength returns the detail address, so the same value is reused for the
		// keyword test below.
		String detailAddress = checkAddressLength(invoice);
		// The detail address must contain at least one of 街, 路, 村, 乡, 镇 or 道, each loaded through
		// ResManager. For example, "中山路1号" passes, while "1号楼" throws.
		if (!(detailAddress.contains(ResManager.loadKDString("街","InvoiceAllESpecialCheckService_14","imc-sim-common"))
				|| detailAddress.contains(ResManager.loadKDString("路","InvoiceAllESpecialCheckService_15","imc-sim-common"))
				|| detailAddress.contains(ResManager.loadKDString("村","InvoiceAllESpecialCheckService_16","imc-sim-common"))
				|| detailAddress.contains(ResManager.loadKDString("乡","InvoiceAllESpecialCheckService_17","imc-sim-common"))
				|| detailAddress.contains(ResManager.loadKDString("镇","InvoiceAllESpecialCheckService_18","imc-sim-common"))
				|| detailAddress.contains(ResManager.loadKDString("道","InvoiceAllESpecialCheckService_19","imc-sim-common")))) {
			throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("详细地址必须包含“街、路、村、乡、镇、道”等关键词之一","InvoiceAllESpecialCheckService_20","imc-sim-common")));
		}
		// The certificate number is limited to 40 for every leasing invoice, but it is required
		// only in the E06 branch below.
		InvoiceCheckService.checklength(invoice.getEstateid(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(),invoice.getBillno(),ResManager.loadKDString("房屋产权证书/不动产权证号", "InvoiceAllESpecialCheckService_21", "imc-sim-common")),40);
		InvoiceCheckService.checkNull(invoice.getCrosscitysign(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(),invoice.getBillno(),ResManager.loadKDString("跨地市标志不能为空", "InvoiceAllESpecialCheckService_7","imc-sim-common")));
		if (!"0".equals(invoice.getCrosscitysign()) && !"1".equals(invoice.getCrosscitysign())) {
			throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(),ResManager.loadKDString("跨地市标志只能是0或1", "InvoiceAllESpecialCheckService_8","imc-sim-common")));
		}
		InvoiceCheckService.checkNull(invoice.getAreaunit(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(),invoice.getBillno(),ResManager.loadKDString("面积单位不能为空", "InvoiceAllESpecialCheckService_22","imc-sim-common")));
		// The area unit must be an exact member of InvoiceCheckService.areaUnitSet, so containing
		// a keyword inside a longer string is not enough.
		if (!InvoiceCheckService.areaUnitSet.contains(invoice.getAreaunit())) {
			throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(),ResManager.loadKDString("面积单位应该包含平方米、亩、㎡、平方千米、公顷、h㎡、k㎡关键词", "InvoiceAllESpecialCheckService_23","imc-sim-common")));
		}
		// For special type E06, the certificate number and both lease dates are required. The
		// dates are tested only for blankness, not for format or order. Any other type takes the
		// else branch, which instead checks code lengths and the two amounts.
		if ("E06".equals(invoice.getSpecialtype())) {
			InvoiceCheckService.checkNull(invoice.getEstateid(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(),invoice.getBillno(),ResManager.loadKDString("房屋产权证书/不动产权证号不能为空", "InvoiceAllESpecialCheckService_24","imc-sim-common")));
			if (StringUtils.isBlank(invoice.getEndleasedate()) || StringUtils.isBlank(invoice.getStartleasedate())) {
				throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(),ResManager.loadKDString("租赁起止日期不能为空", "InvoiceAllESpecialCheckService_25","imc-sim-common")));
			}
		} else {
			InvoiceCheckService.checklength(invoice.getEstatecode(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(),invoice.getBillno(),ResManager.loadKDString("不动产单元代码/网签合同备案编号", "InvoiceAllESpecialCheckService_26","imc-sim-common")),28);
			InvoiceCheckService.checklength(invoice.getLandtaxno(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(),invoice.getBillno(),ResManager.loadKDString("土地增值税项目编号", "InvoiceAllESpecialCheckService_11", "imc-sim-common")),16);

			// Negative amounts are rejected here and zero is allowed. The integer-digit limit is
			// applied afterwards by checkAmountLength.
			if(invoice.getApprovedprice().compareTo(BigDecimal.ZERO)<0){
				throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(),ResManager.loadKDString("核定计税价格不能小于0", "InvoiceAllESpecialCheckService_27","imc-sim-common")));
			}
			if(invoice.getActualturnover().compareTo(BigDecimal.ZERO)<0){
				throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(),ResManager.loadKDString("实际成交含税金额不能小于0", "InvoiceAllESpecialCheckService_28","imc-sim-common")));
			}
			checkAmountLength(invoice.getApprovedprice(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(),ResManager.loadKDString("核定计税价", "InvoiceAllESpecialCheckService_29","imc-sim-common")));
			checkAmountLength(invoice.getActualturnover(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(),ResManager.loadKDString("实际成交含税金额","InvoiceAllESpecialCheckService_30","imc-sim-common")));
		}
		List<BaseInvoiceItem> items = invoice.getInvoiceItemList();
		// index counts every row, including skipped rows with row type "1", so the row number in
		// an error matches the row's position in the list.
		int index = 0;
		for (BaseInvoiceItem item : items) {
			index++;
			if ("1".equals(item.getRowtype())) {
				continue;
			}
			//单价
			BigDecimal unitprice = item.getUnitprice();
			// A row whose unit price makes BigDecimalUtil.compareZero return true is rejected as
			// missing a price. Quantity is tested the same way below.
			if(BigDecimalUtil.compareZero(unitprice)){
				throw new MsgException(String.format(InvoiceCheckService.BILL_ITEM_ERROR_TEMPLATE(), invoice.getBillno(), index,ResManager.loadKDString("单价必填", "InvoiceAllESpecialCheckService_31","imc-sim-common")));
			}
			//数量
			BigDecimal num = item.getNum();
			if(BigDecimalUtil.compareZero(num)){
				throw new MsgException(String.format(InvoiceCheckService.BILL_ITEM_ERROR_TEMPLATE(), invoice.getBillno(), index,ResManager.loadKDString("数量必填", "InvoiceAllESpecialCheckService_32","imc-sim-common")));
			}

		}
	}

	/**
	 * 全电货物运输服务专票校验
	 * @param invoice 票据
	 */
	public void allEFreightCheck(BaseInvoice invoice) {
		List<BillFreightItemVo> freightItems = invoice.getFreightItems();
		// A freight invoice needs at least one freight row, and a null or empty list throws.
		if(CollectionUtils.isEmpty(freightItems)){
			throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("特种票种为货物运输时，货物运输明细必填", "InvoiceAllESpecialCheckService_33","imc-sim-common")));
		}
		for(int i=0;i<freightItems.size();i++){
			BillFreightItemVo freightItem = freightItems.get(i);
			// seq is 1-based and is written into the row text, which is then placed inside the
			// bill-level template rather than the item template.
			int seq = i+1;
			InvoiceCheckService.checkNull(freightItem.getStartPlace(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(),invoice.getBillno(),String.format(ResManager.loadKDString("货物运输明细第%s行，起运地不能为空", "InvoiceAllESpecialCheckService_34","imc-sim-common"), seq)));
			InvoiceCheckService.checkLen(freightItem.getStartPlace(), 80, String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(),invoice.getBillno(),String.format(ResManager.loadKDString("货物运输明细第%s行，起运地", "InvoiceAllESpecialCheckService_35","imc-sim-common"), seq)));
			InvoiceCheckService.checkNull(freightItem.getEndPlace(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(),invoice.getBillno(),String.format(ResManager.loadKDString("货物运输明细第%s行，到达地不能为空", "InvoiceAllESpecialCheckService_36","imc-sim-common"), seq)));
			InvoiceCheckService.checkLen(freightItem.getEndPlace(), 80, String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(),invoice.getBillno(),String.format(ResManager.loadKDString("货物运输明细第%s行，到达地", "InvoiceAllESpecialCheckService_37","imc-sim-common"), seq)));
			InvoiceCheckService.checkNull(freightItem.getTransportType(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(),invoice.getBillno(),String.format(ResManager.loadKDString("货物运输明细第%s行，运输工具种类不能为空", "InvoiceAllESpecialCheckService_38","imc-sim-common"), seq)));
			// A blank type is left to the checkNull above, and a non-blank type must match
			// transportTypeSet exactly.
			if (StringUtils.isNotBlank(freightItem.getTransportType()) && !transportTypeSet.contains(freightItem.getTransportType())) {
				throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(),invoice.getBillno(),String.format(ResManager.loadKDString("货物运输明细第%s行，运输工具种类应该是铁路运输、公路运输、水路运输、航空运输、管道运输、其它运输工具中的一种", "InvoiceAllESpecialCheckService_39","imc-sim-common"), seq)));
			}
			InvoiceCheckService.checkNull(freightItem.getLicensePlate(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(),invoice.getBillno(),String.format(ResManager.loadKDString("货物运输明细第%s行，运输工具牌号不能为空", "InvoiceAllESpecialCheckService_40","imc-sim-common"), seq)));
			// Plate numbers are limited to 40, while places and goods names are limited to 80.
			// checkLen takes the limit before the message, unlike checklength.
			InvoiceCheckService.checkLen(freightItem.getLicensePlate(), 40, String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(),invoice.getBillno(),String.format(ResManager.loadKDString("货物运输明细第%s行，运输工具牌号", "InvoiceAllESpecialCheckService_41","imc-sim-common"), seq)));
			InvoiceCheckService.checkNull(freightItem.getTransportGoods(), String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(),invoice.getBillno(),String.format(ResManager.loadKDString("货物运输明细第%s行，运输货物名称不能为空", "InvoiceAllESpecialCheckService_42","imc-sim-common"), seq)));
			InvoiceCheckService.checkLen(freightItem.getTransportGoods(), 80, String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(),invoice.getBillno(),String.format(ResManager.loadKDString("货物运输明细第%s行，运输货物名称", "InvoiceAllESpecialCheckService_43","imc-sim-common"), seq)));
		}
	}

	/**
	 * Concatenates simple and detail address and limits the total to 120 UTF-16 characters, with
	 * each Chinese character counting as one. For example, 20 + 101 characters gives 121 and
	 * throws. Returns the detail address for the caller's own checks.
	 */
	private String checkAddressLength(BaseInvoice invoice){
		int totalLength = (invoice.getSimpleaddress() + invoice.getDetailaddress()).length();
		if (totalLength > 120) {
			throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("省市区县+具体地址长度限制为120个字符", "InvoiceAllESpecialCheckService_44","imc-sim-common")));
		}
		return invoice.getDetailaddress();
	}

	/**
	 * Limits the integer part of an amount to 13 digits, and a null amount is not checked.
	 * toPlainString avoids exponent notation, so a value such as 1E+14 is tested as fifteen
	 * digits. name already carries the bill-template prefix, so the message only adds the value.
	 */
	private void checkAmountLength(BigDecimal amount, String name){
		if (null == amount) {
			return;
		}
		String inputValueStr = amount.toPlainString();
		// Removing the minus sign means -1234567890123 counts 13 digits and passes.
		String replacedStr = inputValueStr.replace("-", "");	// 不校验参数里面的负号
		// 如果不存在小数点,校验整数位
		if(!inputValueStr.contains(".") && replacedStr.length() > 13){
			throw new MsgException(String.format(ResManager.loadKDString("%1$s[%2$s]整数位超长,整数位最多13位", "InvoiceAllESpecialCheckService_50", "imc-sim-common"),name,amount));
		}
		//存在小数点,按小数点拆分后校验整数位
		String [] array = replacedStr.split("\\.");
		if(array[0].length() > 13){
			throw new MsgException(String.format(ResManager.loadKDString("%1$s[%2$s]整数位超长,整数位最多13位", "InvoiceAllESpecialCheckService_50", "imc-sim-common"),name,amount));
		}
	}
	/**
	 * 成品油校验
	 * @param invoice
	 */
	public void allEOilCheck(BaseInvoice invoice) {
		// An E01 invoice requires TaxUtils to recognize the seller tax number as a refined-oil
		// enterprise. Other special types skip this qualification check.
		if (!TaxUtils.isOilEnterpriseByTaxNo(invoice.getSalertaxno()) && "E01".equals(invoice.getSpecialtype())) {
			throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager
					.loadKDString("销售方不是成品油企业，不能开具成品油类明细发票。请在发票云→基础资料→企业管理中，配置相关资质", "InvoiceAllESpecialCheckService_46","imc-sim-common")));
		}
		List<BaseInvoiceItem> invoiceItems = invoice.getInvoiceItemList();

		int index = 0;
		for (BaseInvoiceItem item : invoiceItems) {
			index++;
			// 仅对成品油类开票且行性质不为1的明细校验
			if (StringUtils.equals(item.getRowtype(), "1") || !"E01".equals(invoice.getSpecialtype())) {
				continue;
			}

			// 必填校验：单位
			String xmdw = item.getUnit();
			BigDecimal xmsl = item.getNum();
			// The unit must be present and exactly match an entry of
			// GoodsInfoConstant.getOilUnit(). Per the message, these are 吨 and 升.
			if(StringUtils.isEmpty(xmdw) || !Arrays.asList(GoodsInfoConstant.getOilUnit()).contains(xmdw)){
				throw new MsgException(
						String.format(InvoiceCheckService.BILL_ITEM_ERROR_TEMPLATE(), invoice.getBillno(), index, ResManager.loadKDString("请按要求填写\"单位\"。成品油只能使用“吨”或“升”为单位！", "InvoiceAllESpecialCheckService_47", "imc-sim-common")));
			}
			// 必填校验：数量
			if (null == xmsl || 0 == BigDecimal.ZERO.compareTo(xmsl)) {
				throw new MsgException(
						String.format(InvoiceCheckService.BILL_ITEM_ERROR_TEMPLATE(), invoice.getBillno(), index, ResManager.loadKDString("请按要求填写\"数量\"。成品油明细的\"数量\"不能为空或者\"0\"", "InvoiceAllESpecialCheckService_48", "imc-sim-common")));
			}
		}
	}

	/**
	 * 卷烟校验
	 * @param invoice
	 */
	public void allETobaccoCheck(BaseInvoice invoice) {
		// Only the seller's cigarette qualification is checked, and no rows are examined. A
		// qualified seller returns at once, and any other seller reaches the throw.
		boolean isTobaccoEnterprise = TaxUtils.isTobaccoEnterprise(invoice.getSalertaxno());
		if(isTobaccoEnterprise){
			return;
		}
		throw new MsgException(String.format(InvoiceCheckService.BILL_ERROR_TEMPLATE(), invoice.getBillno(), ResManager.loadKDString("当前企业不具备卷烟资质，请在发票云→基础资料→企业管理中，配置相关资质", "InvoiceAllESpecialCheckService_49","imc-sim-common")));
	}

}

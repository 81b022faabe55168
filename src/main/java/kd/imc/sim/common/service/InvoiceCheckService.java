/*
 * Validates invoice data before issuing and throws MsgException with a localized message at the
 * first rule that fails. The entry points checkParams, checkBaseParams and checkRedInfo convert a
 * DynamicObject bill into a BaseInvoice and run baseInvoiceCheck for header, buyer, seller and
 * device rules. checkParams also runs checkInvoice for line items, totals and red-invoice limits.
 * Each entry point catches MsgException and returns its message, or an empty string when no check
 * fails. baseInvoiceCheck runs first because checkIssueType may rewrite the issue type that
 * checkInvoice later reads; checkEleDeduction and checkEleSpecialType are separate checks for
 * all-E deduction and special-type invoices.
 */
package kd.imc.sim.common.service;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableSet;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.constant.CheckPhoneEnum;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.constant.OpenApiCallbackInterfaceCodeEnum;
import kd.imc.bdm.common.constant.TaxRate;
import kd.imc.bdm.common.constant.table.GoodsInfoConstant;
import kd.imc.bdm.common.constant.table.RedInfoConstant;
import kd.imc.bdm.common.dto.BillDeductionItemVo;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.bdm.common.helper.EnterpriseHelper;
import kd.imc.bdm.common.helper.InvoiceValidHelper;
import kd.imc.bdm.common.helper.cache.MsgAuthSettingCacheHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.bdm.common.model.BaseInvoiceItem;
import kd.imc.bdm.common.util.BeanUtil;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.EquipmentUtil;
import kd.imc.bdm.common.util.GBKUtils;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.RegexUtil;
import kd.imc.bdm.common.util.TaxUtils;
import kd.imc.sim.common.constant.BillConstant;
import kd.imc.sim.common.constant.InvoiceConstant;
import kd.imc.sim.common.helper.CACheckHelper;
import kd.imc.sim.common.helper.FiArFinArBillHelper;
import kd.imc.sim.common.model.invoice.InvoiceSpecialType;
import kd.imc.sim.common.model.invoice.TaxedTypeEnum;
import kd.imc.sim.common.utils.InvoiceQFilterUtil;
import kd.imc.sim.common.utils.MathUtils;

import org.apache.commons.lang3.StringUtils;

public class InvoiceCheckService {

	/**
	 * The field is filled once during class initialization by calling the method of the same name,
	 * while code that calls the method looks the text up again on each call. Both forms take the
	 * field label as %1$s and the limit as %2$s.
	 */
	public static final String GBK_LEN_ERR_MSG_TEMPLATE = GBK_LEN_ERR_MSG_TEMPLATE();

	public static final String GBK_LEN_ERR_MSG_TEMPLATE() {
		return ResManager.loadKDString("%1$s长度不能超过%2$s（一个汉字2个字符长度）",
				"InvoiceCheckService_109", "imc-sim-common");
	}

	/**
	 * Uses the same field-plus-method pattern as the GBK template. It is used where the limit
	 * counts Java characters rather than GBK bytes.
	 */
	public static final String LEN_ERR_MSG_TEMPLATE = LEN_ERR_MSG_TEMPLATE();

	public static final String LEN_ERR_MSG_TEMPLATE() {
		return ResManager.loadKDString("%1$s长度不能超过%2$s个字符",
				"InvoiceCheckService_110", "imc-sim-common");
	}

	/**
	 * Puts the bill number (%1$s) in front of a message. checkEleSpecialType and checkEleDeduction
	 * wrap their errors in it.
	 */
	public static final String BILL_ERROR_TEMPLATE = BILL_ERROR_TEMPLATE();

	public static final String BILL_ERROR_TEMPLATE() {
		return ResManager.loadKDString("单据编号[%1$s]，%2$s",
				"InvoiceCheckService_111", "imc-sim-common");
	}

	/**
	 * Variant that places a row number as %2$s between the bill number and the message.
	 */
	public static final String BILL_ITEM_ERROR_TEMPLATE = BILL_ITEM_ERROR_TEMPLATE();

	public static final String BILL_ITEM_ERROR_TEMPLATE() {
		return ResManager.loadKDString("单据编号[%1$s]第[%2$s]行，%3$s",
				"InvoiceCheckService_112", "imc-sim-common");
	}

	/**
	 * 面积单位
	 */
	public static final Set<String> areaUnitSet = new ImmutableSet.Builder<String>()
			.add("平方米", "亩", "㎡", "平方千米", "公顷", "h㎡", "k㎡").build();

	/**
	 * Rejects both null and the empty string. A string of spaces passes, because isEmpty does not
	 * trim.
	 */
	public static void checkNull(String fieldValue, String msg) {
		if (StringUtils.isEmpty(fieldValue)) {
			throw new MsgException(msg);
		}
	}

	/**
	 * Measures with GBKUtils.getGBKLength, so the limit is in GBK bytes. Unlike checkGbkLen, it
	 * builds its own message from the name and the limit, and it has no empty-value guard of its
	 * own.
	 */
	public static void checklength(String value, String name, int length) {
		if (GBKUtils.getGBKLength(value) > length) {
			throw new MsgException(
					String.format(
							ResManager.loadKDString("%1$s的长度限制为%2$s字符", "InvoiceCheckService_113",
									"imc-sim-common"),
							name, length));
		}
	}

	/**
	 * Skips null or empty values, so it only limits length and never makes a field required;
	 * checkNull does that. Example: a 50-character Chinese name is 100 GBK bytes and passes a
	 * limit of 100, while 51 characters fail.
	 */
	private static void checkGbkLen(String fieldValue, Integer maxLen, String msg) {
		if (StringUtils.isNotEmpty(fieldValue) && GBKUtils.getGBKLength(fieldValue) > maxLen) {
			throw new MsgException(msg);
		}
	}

	/**
	 * Counts String.length(), i.e. UTF-16 units, so a Chinese character counts once here. It is
	 * used for all-E invoice types, whose limits are given in characters.
	 */
	public static void checkLen(String fieldValue, Integer maxLen, String msg) {
		if (StringUtils.isNotEmpty(fieldValue) && fieldValue.length() > maxLen) {
			throw new MsgException(msg);
		}
	}

	private static void checkBuyerEmail(String email) {
		if (StringUtils.isEmpty(email)) {
			return;
		}
		checkGbkLen(email, 100, String.format(GBK_LEN_ERR_MSG_TEMPLATE, "购买方邮箱", 100));
		String[] emailList = email.split(";");
		if (emailList.length > 3) {
			throw new MsgException(ResManager.loadKDString("购买方邮箱不能超过3个", "InvoiceCheckService_10",
					"imc-sim-common"));
		}
		for (String subEmail : emailList) {
			if (RegexUtil.isEmail(subEmail)) {
				continue;
			}
			throw new MsgException(
					ResManager.loadKDString("购买方邮箱格式不正确", "InvoiceCheckService_11", "imc-sim-common"));
		}
	}

	/**
	 * Thin wrapper, so the mobile rule itself lives in InvoiceValidHelper.checkMultiMobile.
	 */
	private static void checkMobile(String mobile) {
		InvoiceValidHelper.checkMultiMobile(mobile);
	}

	/**
	 * The name argument only shapes the message. The format rule itself is RegexUtil.isNsrsbh.
	 */
	private static void checkTaxNo(String taxNo, String name) {
		if (!RegexUtil.isNsrsbh(taxNo)) {
			throw new MsgException(
					String.format(
							ResManager.loadKDString("%s格式不正确", "InvoiceCheckService_12", "imc-sim-common"),
							name));
		}
	}

	/**
	 * Checks only the format: 1 to 50 characters drawn from digits, ASCII letters, underscore and
	 * hyphen. A null or empty bill number passes, "AB_12-x" passes, and "AB 12" fails on the
	 * space.
	 */
	private static void checkBillNoUnique(String billNo) {
		String partten = "[0-9a-zA-Z_-]{1,50}";
		if (StringUtils.isNotEmpty(billNo) && !Pattern.matches(partten, billNo)) {
			throw new MsgException(
					ResManager.loadKDString("单据编号格式不正确(请输入长度为不超过50位的数字或字母)", "InvoiceCheckService_13",
							"imc-sim-common"));
		}
	}

	/**
	 * Line-level and total checks, run after baseInvoiceCheck in checkParams. Rules are tested in
	 * order and the first failure throws, so a bill with several problems reports only the
	 * earliest one. It also calls checkRedLimit, which loads the original blue invoice for red
	 * invoices.
	 */
	public static void checkInvoice(BaseInvoice invoice) {
		String taxedType = invoice.getTaxedtype();
		String invoiceType = invoice.getInvoicetype();
		// A non-empty cache entry keyed by the device number blocks issuing while, according to
		// the message, a blank-void operation is running on that device. This lookup happens
		// before any other rule.
		String blankInvalidCache = CacheHelper.get(String.format("imc_invalid_dev_cache%s", invoice.getJqbh()));
		if (!StringUtils.isEmpty(blankInvalidCache)) {
			throw new MsgException(ResManager.loadKDString("当前设备正在进行空白作废操作，请稍候开票",
					"InvoiceCheckService_14", "imc-sim-common"));
		}
		boolean isTobaccoEnterprise = TaxUtils.isTobaccoEnterprise(invoice.getSalertaxno());
		// Seller qualification for the tobacco ("11", "E18") and oil ("08") special types is
		// checked only when no applicant is set or the applicant is the seller. A red request
		// raised by another applicant skips it.
		if (StringUtils.isBlank(invoice.getApplicant())
				|| (StringUtils.isNotBlank(invoice.getApplicant()) && RedInfoConstant.ApplicantEnum.SALER.getCode().equals(invoice.getApplicant()))) {
			if (!isTobaccoEnterprise && ("11".equals(invoice.getSpecialtype()) || "E18".equals(invoice.getSpecialtype()))) {
				throw new MsgException(ResManager.loadKDString("销售方不是卷烟企业，不能开具卷烟类明细发票",
						"InvoiceCheckService_15", "imc-sim-common"));
			}
			if (!TaxUtils.isOilEnterpriseByTaxNo(invoice.getSalertaxno()) && "08".equals(invoice.getSpecialtype())) {
				throw new MsgException(ResManager.loadKDString("销售方不是成品油企业，不能开具成品油类明细发票",
						"InvoiceCheckService_16", "imc-sim-common"));
			}
		}
		// Tobacco special types allow at most 8 item rows (no list invoice) and no deduction-based
		// taxation. An invoice with 9 rows fails.
		if ("11".equals(invoice.getSpecialtype()) || "E18".equals(invoice.getSpecialtype())) {
			if (invoice.getInvoiceItemList().size() > 8) {
				throw new MsgException(
						ResManager.loadKDString("卷烟类明细发票不允许开具清单发票,明细不能超过8条", "InvoiceCheckService_17",
								"imc-sim-common"));
			}
			if (TaxedTypeEnum.deduction.getValue().equals(invoice.getTaxedtype())) {
				throw new MsgException(
						ResManager.loadKDString("卷烟类明细发票不允许开具差额征税发票", "InvoiceCheckService_18",
								"imc-sim-common"));
			}
		}

		// The oil special type "08" has the same 8-row cap but also requires the normal taxed
		// type, so every other taxed type fails.
		if ("08".equals(invoice.getSpecialtype())) {
			if (invoice.getInvoiceItemList().size() > 8) {
				throw new MsgException(
						ResManager.loadKDString("成品油类明细发票不允许开具清单发票,明细不能超过8条", "InvoiceCheckService_19",
								"imc-sim-common"));
			}
			if (!TaxedTypeEnum.normal.getValue().equals(invoice.getTaxedtype())) {
				throw new MsgException(
						ResManager.loadKDString("成品油类明细发票只允许开具普通征税发票", "InvoiceCheckService_20",
								"imc-sim-common"));
			}
		}
		// The purchase special type "02" must use one of the three normal-invoice type codes
		// listed.
		if ("02".equals(invoice.getSpecialtype())) {
			ImmutableSet<String> immutableSet = ImmutableSet.of(InvoiceType.PAPER_NOMAL_INVOICE.getTypeCode(),
					InvoiceType.ALL_E_NORMAL.getTypeCode(), InvoiceType.ELECTRICAL_NORMAL_INVOICE.getTypeCode());
			if (!immutableSet.contains(invoice.getInvoicetype())) {
				throw new MsgException(
						ResManager.loadKDString("收购类发票，发票类型需为普票", "InvoiceCheckService_36",
								"imc-sim-common"));
			}
		}
		// Runs before the line loop, so an over-limit red invoice fails even if all its lines are
		// valid.
		checkRedLimit(invoice);
		// According to the message, the taxed type for 5% simplified collection reduced to 1.5%
		// may not carry any non-zero deduction.
		if (TaxedTypeEnum.subtract.getValue().equals(invoice.getTaxedtype())
				&& invoice.getDeduction().compareTo(BigDecimal.ZERO) != 0) {
			throw new MsgException(
					ResManager.loadKDString("享有按5%简易征收减按1.5%计征，不能有扣除额", "InvoiceCheckService_21",
							"imc-sim-common"));
		}
		// For issue type "0" with deduction-based taxation, a null or zero deduction is rejected.
		if ("0".equals(invoice.getIssuetype()) && TaxedTypeEnum.deduction.getValue().equals(taxedType)) {
			if (invoice.getDeduction() == null || invoice.getDeduction().compareTo(BigDecimal.ZERO) == 0) {
				throw new MsgException(
						ResManager.loadKDString("差额征税扣除金额不能为空", "InvoiceCheckService_22", "imc-sim-common"));
			}
		}
		// goodLines and discountLines feed the rule after the loop that deduction invoices may
		// have at most one row of each kind.
		int goodLines = 0;
		int discountLines = 0;
		List<BaseInvoiceItem> invoiceItems = invoice.getInvoiceItemList();
		if (invoiceItems == null) {
			throw new MsgException(ResManager.loadKDString("发票明细不存在", "InvoiceCheckService_23", "imc-sim-common"));
		}
		int onePointFiveTaxRateCount = 0;
		// Stays empty when there is no device number or no matching equipment record. In that case
		// the zero-tax rule near the end of the loop never throws.
		String equipmentType = "";
		if (StringUtils.isNotBlank(invoice.getJqbh())) {
			DynamicObject equipment = EquipmentUtil.getEquipmentDynamicObjectByDevNo(invoice.getJqbh(),
					invoice.getSalertaxno());
			if (equipment != null) {
				equipmentType = equipment.getString("equipmenttype");
			}
		}
		BigDecimal ivoAmt = BigDecimal.ZERO;
		BigDecimal ivoTax = BigDecimal.ZERO;
		BigDecimal totAmt = BigDecimal.ZERO;
		// All-E invoice types measure text in characters (checkLen), and other types measure it in
		// GBK bytes (checkGbkLen). The goods name limit is 117 characters in the first case and 92
		// bytes in the second.
		boolean isAllEle = InvoiceUtils.isAllEInvoice(invoice.getInvoicetype());
		for (int i = 0; i < invoiceItems.size(); i++) {
			// seq is the 1-based row number used in every message, so the first item is reported
			// as row 1.
			int seq = i + 1;
			BaseInvoiceItem item = invoiceItems.get(i);
			BigDecimal bhsAmount = item.getAmount();
			BigDecimal taxRate = item.getTaxrate();
			checkNull(item.getGoodsname(), String.format(
					ResManager.loadKDString("发票明细第%s行,商品名称不能为空", "InvoiceCheckService_24", "imc-sim-common"), seq));
			if (isAllEle) {
				checkLen(item.getSpecification(), 40, String.format(
						ResManager.loadKDString("发票明细第%1$s行,%2$s", "InvoiceCheckService_114",
								"imc-sim-common"),
						seq, String.format(LEN_ERR_MSG_TEMPLATE(), "规格型号", 40)));
				checkLen(item.getUnit(), 22, String.format(
						ResManager.loadKDString("发票明细第%1$s行,%2$s", "InvoiceCheckService_114",
								"imc-sim-common"),
						seq, String.format(LEN_ERR_MSG_TEMPLATE(), "单位", 22)));
				checkLen(item.getGoodsname(), 117, String.format(
						ResManager.loadKDString("发票明细第%1$s行,%2$s", "InvoiceCheckService_114",
								"imc-sim-common"),
						seq, String.format(GBK_LEN_ERR_MSG_TEMPLATE(), "商品名称", 117)));
			} else {
				checkGbkLen(item.getSpecification(), 40, String.format(
						ResManager.loadKDString("发票明细第%1$s行,%2$s", "InvoiceCheckService_114",
								"imc-sim-common"),
						seq, String.format(GBK_LEN_ERR_MSG_TEMPLATE(), "规格型号", 40)));
				checkGbkLen(item.getUnit(), 22, String.format(
						ResManager.loadKDString("发票明细第%1$s行,%2$s", "InvoiceCheckService_114",
								"imc-sim-common"),
						seq, String.format(GBK_LEN_ERR_MSG_TEMPLATE(), "单位", 22)));
				checkGbkLen(item.getGoodsname(), 92, String.format(
						ResManager.loadKDString("发票明细第%1$s行,%2$s", "InvoiceCheckService_114",
								"imc-sim-common"),
						seq, String.format(GBK_LEN_ERR_MSG_TEMPLATE(), "商品名称", 92)));
			}

			// Null or zero amounts fail for every row type. Combined with the next check, a
			// discount row must therefore be strictly negative.
			if (MathUtils.isNullOrZero(bhsAmount)) {
				throw new MsgException(String.format(
						ResManager.loadKDString("发票明细第%s行,金额不能为0", "InvoiceCheckService_29", "imc-sim-common"),
						seq));
			}
			// Row type "1" is treated as a discount row. It cannot be the first row, because the
			// message requires the first row to be a goods row, and its amount cannot be positive.
			if ("1".equals(item.getRowtype())) {
				if (i == 0) {
					throw new MsgException(String.format(
							ResManager.loadKDString("发票明细第%s行,第一行必须为商品行", "InvoiceCheckService_30",
									"imc-sim-common"),
							seq));
				}
				if (bhsAmount.compareTo(BigDecimal.ZERO) > 0) {
					throw new MsgException(String.format(
							ResManager.loadKDString("发票明细第%s行,折扣金额不允许大于0", "InvoiceCheckService_31",
									"imc-sim-common"),
							seq));
				}
				discountLines++;
			} else {
				// Goods rows on the oil types "08" and "E01" need a unit from
				// GoodsInfoConstant.getOilUnit() and a non-null, non-zero quantity. The message
				// names tonnes or litres as the allowed units.
				if ("08".equals(invoice.getSpecialtype()) || "E01".equals(invoice.getSpecialtype())) {
					String xmdw = item.getUnit();
					BigDecimal xmsl = item.getNum();
					if (StringUtils.isEmpty(xmdw)
							|| !Arrays.asList(GoodsInfoConstant.getOilUnit()).contains(xmdw)) {
						throw new MsgException(ResManager.loadKDString("请按要求填写\"单位\"。成品油只能使用“吨”或“升”为单位！",
								"InvoiceCheckService_32", "imc-sim-common"));
					}
					// BigDecimal.compareTo ignores scale, so a quantity of 0.00 counts as zero
					// here just as 0 does.
					if (null == xmsl || 0 == BigDecimal.ZERO.compareTo(xmsl)) {
						throw new MsgException(
								ResManager.loadKDString("请按要求填写\"数量\"。成品油明细的\"数量\"不能为空或者\"0\"",
										"InvoiceCheckService_33", "imc-sim-common"));
					}
				}
				goodLines++;
			}
			// Null and zero unit prices are allowed; only negative ones fail.
			if (!MathUtils.isNullOrZero(item.getUnitprice()) && item.getUnitprice().compareTo(BigDecimal.ZERO) < 0) {
				throw new MsgException(String.format(
						ResManager.loadKDString("发票明细第%s行,单价不能为负数", "InvoiceCheckService_34", "imc-sim-common"),
						seq));
			}
			// Every row of a purchase invoice must have a zzstsgl value equal to the localized 免税
			// (tax-exempt) resource string.
			if ("02".equals(invoice.getSpecialtype())
					&& !ResManager.loadKDString("免税", "InvoiceCheckService_35", "imc-sim-common")
							.equals(item.getZzstsgl())) {
				throw new MsgException(String.format(
						ResManager.loadKDString("收购类发票，发票明细第%s行,明细须为免税", "InvoiceCheckService_36",
								"imc-sim-common"),
						seq));
			}

			// 校验专用发票0%税率不能开
			ImmutableSet<String> etcInvoiceSet = ImmutableSet.of(InvoiceType.getCodeByDesc("纸质专用发票"),InvoiceType.getCodeByDesc("电子专用发票"));
			// A zero tax rate is rejected only for the two special invoice types in etcInvoiceSet,
			// and a null rate skips the check. compareTo treats 0.00 and 0 alike.
			if (taxRate != null && etcInvoiceSet.contains(invoiceType) && BigDecimal.ZERO.compareTo(taxRate) == 0) {
				throw new MsgException(String.format(
						ResManager.loadKDString("发票明细第%s行,0税率不允许开专票", "InvoiceCheckService_39",
								"imc-sim-common"),
						seq));
			}

			if (taxRate != null && "0".equals(invoice.getIssuetype())) {
				// 校验1.5%的差额征税率
				if(InvoiceConstant.TAX_015.compareTo(taxRate) == 0 && TaxedTypeEnum.deduction.getValue().equals(taxedType)){
					throw new MsgException(MessageFormat.format(ResManager.loadKDString("发票明细第{0}行,差额征税税率不能为1.5%",
							"InvoiceCheckService_40", "imc-sim-common"),seq));
				}
			}

            // A missing goods code is tolerated on rows named BillConstant.TIP_ITEM_DETAIL, and
            // when InvoiceUtils.isRedInfo is true for the total amount and invoice type. Any other
            // row without a code fails.
            if (StringUtils.isEmpty(item.getGoodscode()) && !BillConstant.TIP_ITEM_DETAIL.equals(item.getGoodsname())) {
            	if (!InvoiceUtils.isRedInfo(invoice.getTotalamount(),invoice.getInvoicetype())) {
					throw new MsgException(String.format(
							ResManager.loadKDString("发票明细第%s行,未选择商品分类编码", "InvoiceCheckService_41",
									"imc-sim-common"),
							seq));
				}
			} else {
                // The messages describe the prefix 1030402 as the cigarette tax classification
                // code. Tobacco invoices must use it on every coded row, and sellers that are not
                // tobacco enterprises may not use it at all.
                if (("11".equals(invoice.getSpecialtype())||"E18".equals(invoice.getSpecialtype())) && !item.getGoodscode().startsWith("1030402")) {
                    throw new MsgException(String.format(
                            ResManager.loadKDString("发票明细第%s行,卷烟发票不能选择非卷烟税收分类编码", "InvoiceCheckService_42",
                                    "imc-sim-common"),
                            seq));
                }
                if (!isTobaccoEnterprise && item.getGoodscode().startsWith("1030402")) {
                    throw new MsgException(String.format(
                            ResManager.loadKDString("发票明细第%s行,非卷烟企业不能选择卷烟税收分类编码", "InvoiceCheckService_43",
                                    "imc-sim-common"),
                            seq));
                }
            }
            if (taxRate != null && ("11".equals(invoice.getSpecialtype())||"E18".equals(invoice.getSpecialtype()))) {
            	//卷烟发票不能开1.5%税率
            	if(TaxRate.ONE_POINT_FIVE_PERCENT.getNumValue().compareTo(taxRate) == 0) {
            		throw new MsgException(MessageFormat.format(ResManager.loadKDString("发票明细第{0}行,卷烟发票不能开1.5%税率的发票",
    						"InvoiceCheckService_44", "imc-sim-common"),seq));
            	}
            }
            // Vehicle rules apply only to special invoices of special type "18", as the string
            // overload below checks.
            checkVehicleItem(invoice, item, i);


			/**
			 * 统计1.5%税率的明细行数，用于校验1.5%不能与其他税率混开
			 */
			if (taxRate != null && InvoiceConstant.TAX_015.compareTo(taxRate) == 0) {
				onePointFiveTaxRateCount++;
			}


			// When a row has a non-zero rate but zero tax, the tax is recomputed as (amount minus
			// header deduction) times rate, rounded half-up to 2 places; discount rows subtract
			// nothing. Example: amount 100.00, deduction 0 and rate 0.13 give 13.00, which is
			// non-zero, so the row fails if the equipment type is "2" and passes otherwise.
			if (taxRate != null && taxRate.compareTo(BigDecimal.ZERO)!=0 &&  item.getTax().compareTo(BigDecimal.ZERO) == 0){
				boolean isDiscount = "1".equals(item.getRowtype());
				BigDecimal calcTax = bhsAmount.subtract(isDiscount ? BigDecimal.ZERO : invoice.getDeduction())
																	.multiply(taxRate).setScale(2, BigDecimal.ROUND_HALF_UP);
				if(calcTax.compareTo(BigDecimal.ZERO) != 0){
					if ("2".equals(equipmentType)) {
						throw new MsgException(String.format(
								ResManager.loadKDString("发票明细第%s行,不含税金额乘以税率不等于0，请调整数据后开票",
										"InvoiceCheckService_45", "imc-sim-common"), seq));
					}
				}
			}

            // Each row value is rounded to 2 places before summing, and the header value is
            // rounded the same way before comparison. Example: two rows of 10.004 sum to 20.00, so
            // a header amount of 20.008 (rounded to 20.01) fails.
            ivoAmt = ivoAmt.add(item.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
            ivoTax = ivoTax.add(item.getTax().setScale(2, BigDecimal.ROUND_HALF_UP));
            totAmt = totAmt.add(item.getTaxAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
        }
        // Each total check is skipped when the header value is null or zero. The price-plus-tax
        // check is also skipped when the summed rows are zero.
        if (!MathUtils.isNullOrZero(invoice.getInvoiceamount())
                && ivoAmt.compareTo(invoice.getInvoiceamount().setScale(2, BigDecimal.ROUND_HALF_UP)) != 0) {
            throw new MsgException(
                    ResManager.loadKDString("明细不含税金额累计与发票不含税金额不一致", "InvoiceCheckService_46", "imc-sim-common"));
        }
        if (!MathUtils.isNullOrZero(invoice.getTotaltax())
                && ivoTax.compareTo(invoice.getTotaltax().setScale(2, BigDecimal.ROUND_HALF_UP)) != 0) {
            throw new MsgException(
                    ResManager.loadKDString("明细税额累计与发票税额不一致", "InvoiceCheckService_47", "imc-sim-common"));
        }
        if (!MathUtils.isNullOrZero(invoice.getTotalamount()) && !MathUtils.isNullOrZero(totAmt)
                && totAmt.compareTo(invoice.getTotalamount().setScale(2, BigDecimal.ROUND_HALF_UP)) != 0) {
            throw new MsgException(
                    ResManager.loadKDString("明细价税合计累计与发票价税合计不一致", "InvoiceCheckService_48", "imc-sim-common"));
        }

		// Example: with three rows, two of them at 1.5%, the count is 2, not 3, so the invoice
		// fails. It passes when all three rows or none of them are at 1.5%.
		if(onePointFiveTaxRateCount > 0 && onePointFiveTaxRateCount != invoiceItems.size()) {
			throw new MsgException(
					ResManager.loadKDString("税率为减按1.5%的发票上不允许再有其他税率", "InvoiceCheckService_49", "imc-sim-common"));
		}
        // Uses the counts from the loop: for an issue type "0" deduction invoice, two goods rows
        // or two discount rows fail.
        if ("0".equals(invoice.getIssuetype()) && TaxedTypeEnum.deduction.getValue().equals(taxedType)
                && ((goodLines > 1 || discountLines > 1))) {
            throw new MsgException(
                    ResManager.loadKDString("差额征税最多只能1行商品行、1行折扣行", "InvoiceCheckService_50", "imc-sim-common"));
        }
        // Checked last, after all row checks, so an invoice with a zero total still reports any
        // earlier row error first.
        if (MathUtils.isZero(invoice.getTotalamount())) {
            throw new MsgException(ResManager.loadKDString("开票金额不能为0", "InvoiceCheckService_51", "imc-sim-common"));
        }
    }

    /**
     * Dispatches each all-E special type code (E03, E05/E06, E04, E01, E18) to the matching
     * InvoiceAllESpecialCheckService check. Other codes go straight to the row-count rule. A new
     * service instance is created on each call.
     */
    public static void checkEleSpecialType(BaseInvoice invoice) {
		String specialType = invoice.getSpecialtype();

		InvoiceAllESpecialCheckService invoiceAllESpecialCheckService = new InvoiceAllESpecialCheckService();

		if ("E03".equals(specialType)) {
			invoiceAllESpecialCheckService.allEBuildCheck(invoice);
		} else if ("E06".equals(specialType) || "E05".equals(specialType)) {
			invoiceAllESpecialCheckService.allEEstateCheck(invoice);
		} else if ("E04".equals(specialType)) {
			invoiceAllESpecialCheckService.allEFreightCheck(invoice);
		} else if ("E01".equals(specialType)) {
			invoiceAllESpecialCheckService.allEOilCheck(invoice);
		} else if ("E18".equals(specialType)) {
			invoiceAllESpecialCheckService.allETobaccoCheck(invoice);
		}

		List<BaseInvoiceItem> invoiceItemList = invoice.getInvoiceItemList();
		// For types where InvoiceSpecialType.allEleSpecialOneRow is true, rows typed "0" or "2"
		// are counted as goods rows, and more than one such row fails. Discount rows typed "1" are
		// not counted.
		if (InvoiceSpecialType.allEleSpecialOneRow(invoice.getSpecialtype()) && invoiceItemList.stream()
				.filter(it -> "0".equals(it.getRowtype()) || "2".equals(it.getRowtype())).count() > 1) {
			throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), invoice.getBillno(),
					String.format(ResManager.loadKDString("%s只允许有一行商品行", "InvoiceCheckService_52",
							"imc-sim-common"), InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType))));
		}
	}

	/**
	 * Mutates the invoice: a non-blank applicant forces the issue type to the red code before the
	 * sign checks, and later checks see the new value. Blue invoices need a non-negative header
	 * amount and tax, and red invoices need non-positive ones. Example: a red amount of -100
	 * passes and +100 fails. Other issue types are not checked here.
	 */
	private static void checkIssueType(BaseInvoice invoice) {
		if (StringUtils.isNotBlank(invoice.getApplicant())) {
			invoice.setIssuetype(IssueType.RED_INVOICE.getTypeCode());
		}
		if (IssueType.BLUE_INVOICE.getTypeCode().equals(invoice.getIssuetype())) {
			BigDecimal ivoAmt = invoice.getInvoiceamount();
			BigDecimal ivoTax = invoice.getTotaltax();
			if (ivoAmt.compareTo(BigDecimal.ZERO) < 0) {
				throw new MsgException(ResManager.loadKDString("蓝票合计金额不能小于0", "InvoiceCheckService_53",
						"imc-sim-common"));
			}
			if (ivoTax.compareTo(BigDecimal.ZERO) < 0) {
				throw new MsgException(ResManager.loadKDString("蓝票合计税额不能小于0", "InvoiceCheckService_54",
						"imc-sim-common"));
			}
		} else if (IssueType.RED_INVOICE.getTypeCode().equals(invoice.getIssuetype())) {
			BigDecimal ivoAmt = invoice.getInvoiceamount();
			BigDecimal ivoTax = invoice.getTotaltax();
			if (ivoAmt.compareTo(BigDecimal.ZERO) > 0) {
				throw new MsgException(ResManager.loadKDString("红票合计金额不能大于0", "InvoiceCheckService_55",
						"imc-sim-common"));
			}
			if (ivoTax.compareTo(BigDecimal.ZERO) > 0) {
				throw new MsgException(ResManager.loadKDString("红票合计税额不能大于0", "InvoiceCheckService_56",
						"imc-sim-common"));
			}
		}
	}

	/**
	 * 校验蓝票是否可开红票
	 * @param invoice
	 */
	public static void checkRedLimit(BaseInvoice invoice) {
		// Applies only to issue type "1", and returns early unless both the original code and
		// number are set. If no sim_vatinvoice record matches them, nothing further is checked.
		String issueType = invoice.getIssuetype();
		if ("1".equals(issueType)) {
			if (StringUtils.isBlank(invoice.getOriginalinvoicecode())
					|| StringUtils.isBlank(invoice.getOriginalinvoiceno())) {
				return;
			}
			QFilter qFilter = new QFilter("invoicecode", "=", invoice.getOriginalinvoicecode());
			qFilter.and("invoiceno", "=", invoice.getOriginalinvoiceno());
			DynamicObject blueInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
					String.join(",", "remainredamount",
							"canredtaxamount", "totaltax",
							"systemsource", "buyertype","invoicecode",
							"invoiceno","invoiceamount"),
					qFilter.toArray());
			if (blueInvoice != null) {
				String buyerType = blueInvoice.getString("buyertype");
				// Blue invoices with buyer type "9" or "10" skip all of the limit checks below.
				if ("9".equals(buyerType) || "10".equals(buyerType)) {
					return;
				}
				// FiArFinArBillHelper.isCanRedOrCancel decides, from the loaded blue invoice,
				// whether linked payable records block the red invoice.
				if(!FiArFinArBillHelper.isCanRedOrCancel(blueInvoice)) {
					throw new MsgException(String.format(ResManager.loadKDString("发票代码：%1$s，发票号码：%2$s存在应付关联信息，无法红冲。", 
							"InvoiceCheckService_115", "imc-sim-common"),invoice.getOriginalinvoicecode(),invoice.getOriginalinvoiceno()));
				}
				// A blue invoice recognized by BotpHelper.isFromAr must be reversed in full,
				// unless an existing bill is found for this order. Example: with a blue amount of
				// 100 and a red amount of -60, 60 < 100, so the partial reversal fails.
				if (BotpHelper.isFromAr(blueInvoice.getString("systemsource")) 
						&& !BotpHelper.isExistBillByInvoiceOrderNo(invoice) 
						&& invoice.getInvoiceamount().abs().compareTo(
								blueInvoice.getBigDecimal("invoiceamount")) < 0) {
					throw new MsgException(String.format(ResManager.loadKDString("发票代码：%1$s，发票号码：%2$s应收下推的单据不允许部分红冲。",
							"InvoiceCheckService_116", "imc-sim-common"),invoice.getOriginalinvoicecode(),invoice.getOriginalinvoiceno()));
                }
				// remainredamount is the blue invoice's remaining reversible amount without tax.
				// Red amounts are negative, so their absolute value is compared. Example: with a
				// remaining amount of 80, a red amount of -100 gives 80 < 100 and fails, while -80
				// passes.
				BigDecimal limitRed = blueInvoice.getBigDecimal("remainredamount");

				if (limitRed.compareTo(invoice.getInvoiceamount().abs()) < 0) {
					throw new MsgException(
							String.format("%s%s", ResManager.loadKDString("超过可红冲限额，剩余可红冲金额（不含税）为:",
									"InvoiceCheckService_59", "imc-sim-common"),
									limitRed.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()));
				}
				// The tax limit compares absolute values on both sides, so the stored sign of
				// canredtaxamount does not affect the result.
				BigDecimal canRedTaxAmount = blueInvoice.getBigDecimal("canredtaxamount");
				if (canRedTaxAmount.abs().compareTo(invoice.getTotaltax().abs()) < 0) {
					throw new MsgException(
							String.format("%s%s", ResManager.loadKDString("超过可红冲限额，剩余可红冲税额为: ",
									"InvoiceCheckService_60", "imc-sim-common"),
									canRedTaxAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()));
				}
			}
		}
	}

	/**
	 * Header-level checks shared by all entry points. isCheckDevice enables device and CA checks
	 * for invoices that are neither all-E nor electronic paper. isRedInfoAdd relaxes the address
	 * and bank requirements for red information applications.
	 */
	public static void baseInvoiceCheck(BaseInvoice invoice, boolean isCheckDevice, boolean isRedInfoAdd) {
		checkBillNoUnique(invoice.getBillno());
		String saleTaxNo = invoice.getSalertaxno();
		// For red information applications raised by someone other than the seller, the buyer tax
		// number is used as the seller tax number. Device, CA and purchase-enterprise checks then
		// run against it.
		if (isRedInfoAdd && StringUtils.isNotEmpty(invoice.getApplicant())
				&& !RedInfoConstant.ApplicantEnum.SALER.getCode().equals(invoice.getApplicant())) {
			saleTaxNo = invoice.getBuyertaxno();
		}

		boolean isElePaper = AllEleAuthHelper.isElePaper(invoice.getIselepaper());
		// 非数电票且非电子纸质票时校验设备
		if (isCheckDevice && !InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()) && !isElePaper) {
			// The device number must be present before EquipmentUtil.checkEquipment and the CA
			// check run, and both are keyed on the chosen tax number.
			checkNull(invoice.getJqbh(), ResManager.loadKDString("设备编号不能为空，请选择设备", "InvoiceCheckService_62",
					"imc-sim-common"));
			EquipmentUtil.checkEquipment(invoice, saleTaxNo);

			// 校验CA是否可用
			CACheckHelper.checkCaIsAvailable(invoice, saleTaxNo);
		}
		// Purchase type "02" requires the taxpayer to be a purchase enterprise. All-E or
		// electronic-paper purchase invoices also need a certificate type and a buyer tax number,
		// which the message labels as the seller number.
		if ("02".equals(invoice.getSpecialtype())) {
			if (!TaxUtils.isPurchaseEnterpriseByTaxNo(saleTaxNo)) {
				throw new MsgException(ResManager.loadKDString(
						"当前企业不是收购类企业，无法开具收购类发票。请前往'基础资料-企业管理'修改企业资质 ", "InvoiceCheckService_61",
						"imc-sim-common"));
			}
			if ((InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()) || isElePaper)
					&& StringUtils.isEmpty(invoice.getCardType())) {
				throw new MsgException(ResManager.loadKDString("数电发票收购类，证件类型必填", "InvoiceCheckService_61",
						"imc-sim-common"));
			}
			if ((InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()) || isElePaper)
					&& StringUtils.isEmpty(invoice.getBuyertaxno())) {
				throw new MsgException(ResManager.loadKDString("数电发票收购类，销方识别号必填", "InvoiceCheckService_61",
						"imc-sim-common"));
			}
		}

		// 校验购买方信息
		buyerCheck(invoice, isRedInfoAdd);

		// 校验销售方信息
		saleCheck(invoice, isRedInfoAdd);
		// Contact rules apply to the four electronic types listed with issue type "0". If the
		// org's cached check-phone setting equals the DEFAULT code, a phone or an email is
		// required and the phone must pass checkMobile. The email format is checked whatever the
		// setting.
		ImmutableSet<String> im = ImmutableSet.of(InvoiceType.getCodeByDesc("电子普通发票"), InvoiceType.getCodeByDesc("电子专用发票"), InvoiceType.getCodeByDesc("数电票（增值税专用发票）"), InvoiceType.getCodeByDesc("数电票（普通发票）"));
		if (im.contains(invoice.getInvoicetype()) && "0".equals(invoice.getIssuetype())) {
			String checkPhone = MsgAuthSettingCacheHelper
					.getCacheCheckPhoneByOrgId(DynamicObjectUtil.getDynamicObjectLongValue(invoice.getOrgid()));
			if (CheckPhoneEnum.DEFAULT.getCode().equals(checkPhone)) {
				if (StringUtils.isEmpty(invoice.getBuyerphone()) && StringUtils.isEmpty(invoice.getBuyeremail())) {
					throw new MsgException(ResManager.loadKDString("请填写购买方邮箱或手机号", "InvoiceCheckService_66",
							"imc-sim-common"));
				}
				checkMobile(invoice.getBuyerphone());
			}
			checkBuyerEmail(invoice.getBuyeremail());
		}

		// The drawer is required only for invoices that are not all-E and have no applicant.
		if (!InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()) && StringUtils.isBlank(invoice.getApplicant())) {
			checkNull(invoice.getDrawer(), ResManager.loadKDString("开票人不能为空", "InvoiceCheckService_67", "imc-sim-common"));
        }

		// All-E invoices limit remark, payee and reviewer in characters (200, 16, 16); other types
		// limit them in GBK bytes (230, 16, 16).
		if (InvoiceUtils.isAllEInvoice(invoice.getInvoicetype())) {
			checkLen(invoice.getRemark(), 200, String.format(LEN_ERR_MSG_TEMPLATE, "备注", 200));
			checkLen(invoice.getPayee(), 16, String.format(LEN_ERR_MSG_TEMPLATE, "收款人", 16));
			checkLen(invoice.getReviewer(), 16, String.format(LEN_ERR_MSG_TEMPLATE, "复核人", 16));
		} else {
			checkGbkLen(invoice.getRemark(), 230, String.format(GBK_LEN_ERR_MSG_TEMPLATE, "备注", 230));
			checkGbkLen(invoice.getPayee(), 16, String.format(GBK_LEN_ERR_MSG_TEMPLATE, "收款人", 16));
			checkGbkLen(invoice.getReviewer(), 16, String.format(GBK_LEN_ERR_MSG_TEMPLATE, "复核人", 16));
		}

		// Runs last, so the issue-type test for the contact rules above sees the value as
		// supplied. Moving it earlier would let an applicant-forced red code change that test.
		checkIssueType(invoice);
	}

	/**
	 * For purchase type "02" the seller fields are labeled as buyer in messages, because that type
	 * swaps the roles. Name and tax number are always required, and name, address and bank are
	 * limited to 100 GBK bytes each.
	 */
	private static void saleCheck(BaseInvoice invoice, boolean isRedInfoAdd) {
		String name = ResManager.loadKDString("销售方", "InvoiceCheckService_71", "imc-sim-common");
		if ("02".equals(invoice.getSpecialtype())) {
			name = ResManager.loadKDString("购买方", "InvoiceCheckService_72", "imc-sim-common");
		}
		checkNull(invoice.getSalername(),
				String.format(ResManager.loadKDString("%s名称不能为空", "InvoiceCheckService_117", "imc-sim-common"),
						name));
		checkGbkLen(invoice.getSalername(), 100, String.format(GBK_LEN_ERR_MSG_TEMPLATE(), String
				.format(ResManager.loadKDString("%s名称", "InvoiceCheckService_118", "imc-sim-common"), name),
				100));
		checkNull(invoice.getSalertaxno(), String
				.format(ResManager.loadKDString("%s纳税人识别号不能为空", "InvoiceCheckService_119", "imc-sim-common"),
						name));

		// 红字信息表申请，或全电发票且为Lqpt渠道时，不校验销售方地址电话、开户行及账号必填
		if (!isRedInfoAdd
				&& !(InvoiceUtils.isAllEInvoice(invoice.getInvoicetype())
						&& EnterpriseHelper.isLqptChannel(invoice.getSalertaxno()))) {
			checkNull(invoice.getSaleraddr(), String.format(
					ResManager.loadKDString("%s地址、电话不能为空", "InvoiceCheckService_120", "imc-sim-common"),
					name));
			checkNull(invoice.getSalerbank(), String.format(
					ResManager.loadKDString("%s名开户行及账号不能为空", "InvoiceCheckService_121", "imc-sim-common"),
					name));
		}
		checkGbkLen(invoice.getSaleraddr(), 100,
				String.format(GBK_LEN_ERR_MSG_TEMPLATE(),
						String.format(ResManager.loadKDString("%s地址、电话", "InvoiceCheckService_122",
								"imc-sim-common"), name),
						100));
		checkGbkLen(invoice.getSalerbank(), 100,
				String.format(GBK_LEN_ERR_MSG_TEMPLATE(), String.format(
						ResManager.loadKDString("%s名开户行及账号", "InvoiceCheckService_123", "imc-sim-common"), name),
						100));
	}

	/**
	 * Mirror of saleCheck, with the role label swapped for type "02".
	 */
	private static void buyerCheck(BaseInvoice invoice, boolean isRedInfoAdd) {
		String name = ResManager.loadKDString("购买方", "InvoiceCheckService_72", "imc-sim-common");
		if ("02".equals(invoice.getSpecialtype())) {
			name = ResManager.loadKDString("销售方", "InvoiceCheckService_71", "imc-sim-common");
		}
		checkNull(invoice.getBuyername(),
				String.format(ResManager.loadKDString("%s名称不能为空", "InvoiceCheckService_117", "imc-sim-common"),
						name));
		// 购买方名称长度不能超过100
		checkGbkLen(invoice.getBuyername(), 100, String.format(GBK_LEN_ERR_MSG_TEMPLATE(), "购买方名称", 100));
		// 金额大于0元时，校验购买方纳税人识别号
		if (StringUtils.isNotEmpty(invoice.getBuyertaxno()) && invoice.getInvoiceamount().compareTo(BigDecimal.ZERO) > 0
				&& !"02".equals(invoice.getSpecialtype())) {
			// The tax number format is checked only when the number is present, the invoice amount
			// is positive and the type is not purchase. Red invoices with negative amounts
			// therefore skip it.
			checkTaxNo(invoice.getBuyertaxno(), String.format(
					ResManager.loadKDString("%s纳税人识别号", "InvoiceCheckService_124", "imc-sim-common"), name));
		}
		// These two special invoice types require the buyer tax number, and also the address and
		// bank unless isRedInfoAdd is set.
		ImmutableSet<String> etcInvoiceSet = ImmutableSet.of(
				InvoiceType.getCodeByDesc(ResManager.loadKDString("纸质专用发票", "InvoiceCheckService_37", "imc-sim-common")),
				InvoiceType.getCodeByDesc(ResManager.loadKDString("电子专用发票", "InvoiceCheckService_38", "imc-sim-common")));
		// 专用发票，校验纳税人识别号、地址电话，开户行
		if (etcInvoiceSet.contains(invoice.getInvoicetype())) {
			checkNull(invoice.getBuyertaxno(), String.format(
					ResManager.loadKDString("%s纳税人识别号不能为空", "InvoiceCheckService_119", "imc-sim-common"),
					name));
			// 红字信息表申请，不填入地址电话，开户行
			if (!isRedInfoAdd) {
				checkNull(invoice.getBuyeraddr(), String.format(
						ResManager.loadKDString("%s地址、电话不能为空", "InvoiceCheckService_120", "imc-sim-common"),
						name));
				checkNull(invoice.getBuyerbank(), String.format(
						ResManager.loadKDString("%s开户行及账号不能为空", "InvoiceCheckService_125", "imc-sim-common"),
						name));
			}
		}
		// All-E special invoices require the tax number but not the address or bank.
		if (InvoiceUtils.isAllESpecialInvoice(invoice.getInvoicetype())) {
			checkNull(invoice.getBuyertaxno(), String.format(
					ResManager.loadKDString("%s纳税人识别号不能为空", "InvoiceCheckService_119", "imc-sim-common"),
					name));
		}
		// All-E limits are 120 and 150 characters; other types allow 100 GBK bytes each.
		if (InvoiceUtils.isAllEInvoice(invoice.getInvoicetype())) {
			checkLen(invoice.getBuyeraddr(), 120, String.format(LEN_ERR_MSG_TEMPLATE, name + "地址、电话", 120));
			checkLen(invoice.getBuyerbank(), 150, String.format(LEN_ERR_MSG_TEMPLATE, name + "开户行及账号", 150));
		} else {
			// 地址、电话长度
			checkGbkLen(invoice.getBuyeraddr(), 100, String.format(GBK_LEN_ERR_MSG_TEMPLATE, name + "地址、电话", 100));
			// 开户行及账号长度
			checkGbkLen(invoice.getBuyerbank(), 100, String.format(GBK_LEN_ERR_MSG_TEMPLATE, name + "开户行及账号", 100));
		}
	}

	/**
	 * Runs baseInvoiceCheck with device checks on and the red-information relaxations. Item rows
	 * are not converted and checkInvoice is not run. It returns the first message or an empty
	 * string and sends no callback.
	 */
	public static String checkRedInfo(DynamicObject dynamicObject) {
		String errMsg = "";
		try {
			BaseInvoice baseInvoice = (BaseInvoice) DynamicObjectUtil.dynamicObject2Bean(BaseInvoice.class,
					dynamicObject);
			baseInvoiceCheck(baseInvoice, true, true);
		} catch (MsgException e) {
			errMsg = e.getErrorMsg();
		}
		return errMsg;

	}

	/**
	 * <p>
	 * 校验开票公共参数
	 * </p>
	 *
	 * @param dynamicObject 单据
	 * @return {@link java.lang.String}
	 */
	public static String checkBaseParams(DynamicObject dynamicObject, boolean isCheckDevice) {
		// Runs the header checks only. On failure, the message is also sent through
		// CallbackHelperUtil with the invoice-open interface code.
		String errMsg = "";
		try {
			BaseInvoice baseInvoice = (BaseInvoice) DynamicObjectUtil.dynamicObject2Bean(BaseInvoice.class,
					dynamicObject);
			baseInvoiceCheck(baseInvoice, isCheckDevice, false);
		} catch (MsgException e) {
			errMsg = e.getErrorMsg();
			CallbackHelperUtil.sendErrorCallbackMessage(errMsg, dynamicObject,
					OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode());
		}
		return errMsg;
	}

	/**
	 * <p>
	 * 校验开票所有参数
	 * </p>
	 *
	 * @param dynamicObject 单据
	 * @return {@link java.lang.String}
	 */
	public static String checkParams(DynamicObject dynamicObject, boolean isCheckDevice) {
		// Sends the error callback by default.
		return checkParams(dynamicObject, isCheckDevice, true);
	}

	/**
	 * <p>
	 * 校验开票所有参数
	 * </p>
	 *
	 * @param dynamicObject 单据
	 * @return {@link java.lang.String}
	 */
	public static String checkParams(DynamicObject dynamicObject, boolean isCheckDevice, boolean sendCallBack) {
		// The rows of the items collection are converted one by one and set on the bean before
		// checkInvoice, which reads that list. Only MsgException is caught; any other exception
		// reaches the caller.
		String errMsg = "";
		try {
			BaseInvoice baseInvoice = (BaseInvoice) DynamicObjectUtil.dynamicObject2Bean(BaseInvoice.class,
					dynamicObject);
			DynamicObjectCollection itemTb = dynamicObject.getDynamicObjectCollection("items");
			if (!itemTb.isEmpty()) {
				List<BaseInvoiceItem> itemList = new ArrayList<>(itemTb.size());
				itemTb.forEach(
						item -> itemList.add(BeanUtil.dynamicObject2SimpleBean(item, BaseInvoiceItem.class)));
				baseInvoice.setInvoiceItemList(itemList);
			}
			baseInvoiceCheck(baseInvoice, isCheckDevice, false);
			// Runs after baseInvoiceCheck, so it sees any issue type rewritten by checkIssueType.
			checkInvoice(baseInvoice);
		} catch (MsgException e) {
			errMsg = e.getErrorMsg();
			if (sendCallBack) {
				CallbackHelperUtil.sendErrorCallbackMessage(errMsg, dynamicObject,
						OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode());
			}
		}
		return errMsg;
	}

	/**
	 * Returns whether any sim_vatinvoice record matches the filter InvoiceQFilterUtil builds from
	 * the code and number.
	 */
	public static Boolean checkInvoiceExists(String invoiceCode, String invoiceNo) {
		QFilter[] qFilters = InvoiceQFilterUtil.getInvoiceByCodeAndNo(invoiceCode, invoiceNo).toArray();
		return QueryServiceHelper.exists("sim_vatinvoice", qFilters);
	}

	/**
	 * Returns silently when the special type, invoice type or row type is empty, or for discount
	 * rows (row type "1"). Only special invoices of special type "18" are checked, in the order
	 * unit, quantity, integer quantity, price. The first failure throws a checked Exception that
	 * reports a 1-based row number.
	 */
	public static void checkVehicleItem(String specialType, String invoiceType, String property, int i, String num,
			String price, String unit) throws Exception {
		if (StringUtils.isEmpty(specialType) || StringUtils.isEmpty(invoiceType) || StringUtils.isEmpty(property)) {
			return;
		}
		if ("1".equals(property)) {
			return;
		}
		if (InvoiceUtils.isSpecialInvoice(invoiceType) && "18".equals(specialType)) {
			if (StringUtils.isEmpty(unit)
					|| !ResManager.loadKDString("辆", "InvoiceCheckService_82", "imc-sim-common").equals(unit)) {
				// The two extra arguments put double quotes around 辆 in the message.
				throw new Exception(String.format(
						ResManager.loadKDString("当前是机动车增值税发票，第%1$s行明细单位为%2$s辆%3$s",
								"InvoiceCheckService_127", "imc-sim-common"),
						i + 1, "\"", "\""));
			} else if (StringUtils.isEmpty(num)) {
				throw new Exception(String.format(ResManager.loadKDString("当前是机动车增值税发票，第%d行明细数量不能为空",
						"InvoiceCheckService_84", "imc-sim-common"), i + 1));
			} else if (!Pattern.matches("^-?\\d+$", num) && !Pattern.matches("^-?\\d+(\\.[0]+)?$", num)) {
				throw new Exception(String.format(ResManager.loadKDString("当前是机动车增值税发票，第%d行明细数量必须是整数",
						"InvoiceCheckService_85", "imc-sim-common"), i + 1));
			} else if (StringUtils.isEmpty(price) || "0E-8".equals(price)) {
				throw new Exception(String.format(ResManager.loadKDString("当前是机动车增值税发票，第%d行明细单价不能为空",
						"InvoiceCheckService_86", "imc-sim-common"), i + 1));
			}
		}
	}

	/**
	 * Converts quantity and price with String.valueOf, keeping a missing one null, and rethrows
	 * any checked failure as a MsgException with the same message so callers of checkInvoice see
	 * one exception type. index is zero-based.
	 */
	public static void checkVehicleItem(BaseInvoice invoice, BaseInvoiceItem item, int index) {
		String invoiceType = invoice.getInvoicetype();
		String specialtype = invoice.getSpecialtype();
		String property = item.getRowtype();
		String num = item.getNum() == null ? null : String.valueOf(item.getNum());
		String price = item.getUnitprice() == null ? null : String.valueOf(item.getUnitprice());
		String unit = item.getUnit();
		try {
			checkVehicleItem(specialtype, invoiceType, property, index, num, price, unit);
		} catch (Exception e) {
			throw new MsgException(e.getMessage());
		}
	}

	/**
	 * 支持差额征税的全电蓝票
	 *
	 * @param baseInvoice
	 */
	public static void checkEleDeduction(BaseInvoice baseInvoice, boolean issueInvoiceCheck) {
		// Returns unless TaxedTypeEnum.alleTaxedTypeDeduction accepts the taxed type.
		// issueInvoiceCheck turns on the required-field rules; without it, only the format, length
		// and over-deduction rules apply to deduction rows.
		if (!TaxedTypeEnum.alleTaxedTypeDeduction(baseInvoice.getTaxedtype())) {
			return;
		}
		List<BaseInvoiceItem> items = baseInvoice.getInvoiceItemList();
		// Unless the bill is an AR issue, more than one row typed "0" or "2" fails. Discount rows
		// are not counted.
		if (!baseInvoice.getArIssue() && items.stream().filter(it -> "0".equals(it.getRowtype()) || "2".equals(it.getRowtype()))
				.count() > 1) {
			throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), ResManager.loadKDString("差额征税只能有一行商品行或一行商品行+一行折扣行",
					"InvoiceCheckService_87", "imc-sim-common")));
		}
		// 只有差额开票才需要校验凭证
		if (!TaxedTypeEnum.all_e_deduction.getValue().equals(baseInvoice.getTaxedtype())) {
			return;
		}
		// A negative invoice amount skips all of the evidence checks below.
		if (baseInvoice.getInvoiceamount().compareTo(BigDecimal.ZERO) < 0) {
			return;
		}
		List<BillDeductionItemVo> deductionItems = baseInvoice.getDeductionItems();
		// With issueInvoiceCheck an empty deduction list fails; without it the method returns
		// here.
		if (issueInvoiceCheck && CollectionUtils.isEmpty(deductionItems)) {
			throw new MsgException(
					String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(),
							ResManager.loadKDString("征税方式为差额征税-差额开票，差额明细必填",
									"InvoiceCheckService_88", "imc-sim-common")));
		}
		if (CollectionUtils.isEmpty(deductionItems)) {
			return;
		}
		BigDecimal sumDeduction = BigDecimal.ZERO;
		HashMap<String, JSONObject> deducInvoiceMap = new HashMap<>();
		for (int i = 0; i < deductionItems.size(); i++) {
			BillDeductionItemVo item = deductionItems.get(i);
			int seq = i + 1;
			if (issueInvoiceCheck && MathUtils.isNullOrZero(item.getEvidenceAmount())) {
				throw new MsgException(
						String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(),
								String.format(ResManager.loadKDString("差额明细第%s行，凭证合计金额必填",
										"InvoiceCheckService_89", "imc-sim-common"), seq)));
			}
			if (issueInvoiceCheck && MathUtils.isNullOrZero(item.getDeduction())) {
				throw new MsgException(
						String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(),
								String.format(ResManager.loadKDString("差额明细第%s行，本次扣除金额必填",
										"InvoiceCheckService_90", "imc-sim-common"), seq)));
			}
			// Example: an evidence amount of 100 with a deduction of 120 fails.
			if (issueInvoiceCheck && item.getDeduction().compareTo(item.getEvidenceAmount()) > 0) {
				throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(),
						String.format(ResManager.loadKDString("差额明细第%s行，本次扣除金额不能大于凭证合计金额",
								"InvoiceCheckService_91", "imc-sim-common"), seq)));
			}
			String evidenceType = item.getEvidenceType();
			if (issueInvoiceCheck) {
				checkNull(evidenceType, String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(),
						String.format(ResManager.loadKDString("差额明细第%s行，凭证类型不能为空",
								"InvoiceCheckService_92", "imc-sim-common"), seq)));
			}
			if (StringUtils.isNotBlank(evidenceType)) {
				// The evidence type must be two characters starting with "0", and removing every
				// "0" must leave one numeric character. "01" leaves "1" and passes, "00" leaves ""
				// and fails, "10" fails the first test, and "0a" fails the number test.
				if (evidenceType.length() != 2 || !evidenceType.startsWith("0")) {
					throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(),
							String.format(ResManager.loadKDString("差额明细第%s行，凭证类型错误",
									"InvoiceCheckService_93", "imc-sim-common"), seq)));
				}
				String subEvidenceType = evidenceType.replace("0", "");
				if (subEvidenceType.length() != 1 || !BigDecimalUtil.isNumber(subEvidenceType)) {
					throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(),
							String.format(ResManager.loadKDString("差额明细第%s行，凭证类型错误",
									"InvoiceCheckService_93", "imc-sim-common"), seq)));
				}
			}

			// These lengths are GBK bytes via checklength: e-tax number 20, code 20, number 10,
			// date 10, remark 100.
			checklength(item.getEtaxInvoiceNo(),
					String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), ResManager
							.loadKDString("数电票号码", "InvoiceCheckService_94", "imc-sim-common")),
					20);
			checklength(item.getInvoiceCode(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(),
					ResManager.loadKDString("发票代码", "InvoiceCheckService_95", "imc-sim-common")), 20);
			checklength(item.getInvoiceNo(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(),
					ResManager.loadKDString("发票号码", "InvoiceCheckService_96", "imc-sim-common")), 10);
			// Fails only when all three fields are filled at once; any two of them together pass.
			if (StringUtils.isNotBlank(item.getEtaxInvoiceNo()) && StringUtils.isNotBlank(item.getInvoiceCode())
					&& StringUtils.isNotBlank(item.getInvoiceNo())) {
				throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(),
						String.format(ResManager.loadKDString("差额明细第%s行，数电号码、发票代码、发票号码不能同时有值",
								"InvoiceCheckService_97", "imc-sim-common"), seq)));
			}

			checklength(item.getInvoiceDate(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(),
					ResManager.loadKDString("开票日期", "InvoiceCheckService_98", "imc-sim-common")), 10);
			checklength(item.getRemark(),
					String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(),
							ResManager.loadKDString("备注", "InvoiceCheckService_68", "imc-sim-common")),
					100);
			// Type "01" rows are keyed by the e-tax invoice number, and types "02" to "04" by code
			// followed by number. Rows that share a key accumulate their deductions in
			// deducInvoiceMap, so deductions against one source invoice are limited across rows.
			if ("01".equals(evidenceType)) {
				if (issueInvoiceCheck) {
					checkNull(item.getEtaxInvoiceNo(),
							String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(),
									String.format(ResManager.loadKDString("差额明细第%s行，数电票号码不能为空",
											"InvoiceCheckService_99", "imc-sim-common"), seq)));
				}
				if (GBKUtils.getGBKLength(item.getEtaxInvoiceNo()) > 20) {
					throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(),
							String.format(ResManager.loadKDString("差额明细第%s行，数电票号码的长度限制为20字符",
									"InvoiceCheckService_100", "imc-sim-common"), seq)));
				}
				if (issueInvoiceCheck) {
					checkNull(item.getInvoiceDate(),
							String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(),
									String.format(ResManager.loadKDString("差额明细第%s行，开票日期不能为空",
											"InvoiceCheckService_101", "imc-sim-common"), seq)));
				}
				String key = item.getEtaxInvoiceNo();
				JSONObject jsonObject = getJsonObject(deducInvoiceMap, item, key);
				String tip = String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String
						.format(ResManager.loadKDString("发票号码%s,扣除金额超过发票金额", "InvoiceCheckService_102", "imc-sim-common"), item.getEtaxInvoiceNo()));
				throwTips(item, jsonObject, tip);
			} else if ("02".equals(evidenceType) || "03".equals(evidenceType) || "04".equals(evidenceType)) {
				if (issueInvoiceCheck) {
					checkNull(item.getInvoiceCode(),
							String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(),
									String.format(ResManager.loadKDString("差额明细第%s行，发票代码不能为空",
											"InvoiceCheckService_103", "imc-sim-common"), seq)));
					checkNull(item.getInvoiceNo(),
							String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(),
									String.format(ResManager.loadKDString("差额明细第%s行，发票号码不能为空",
											"InvoiceCheckService_104", "imc-sim-common"), seq)));
					checkNull(item.getInvoiceDate(),
							String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(),
									String.format(ResManager.loadKDString("差额明细第%s行，开票日期不能为空",
											"InvoiceCheckService_101", "imc-sim-common"), seq)));
				}
				String key = item.getInvoiceCode() + item.getInvoiceNo();
				JSONObject jsonObject = getJsonObject(deducInvoiceMap, item, key);
				String tip = String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(
						ResManager.loadKDString("发票代码%1$s、发票号码%2$s,扣除金额超过发票金额",
								"InvoiceCheckService_128", "imc-sim-common"),
						item.getInvoiceCode(), item.getInvoiceNo()));
				throwTips(item, jsonObject, tip);
			} else if ("08".equals(evidenceType) || "09".equals(evidenceType)) {
				if (issueInvoiceCheck) {
					checkNull(item.getRemark(),
							String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(),
									String.format(ResManager.loadKDString("差额明细第%s行，备注不能为空",
											"InvoiceCheckService_106", "imc-sim-common"), seq)));
				}
			}
			// Every row's deduction is summed. With issueInvoiceCheck the sum must equal the
			// header deduction exactly, with scale ignored by compareTo.
			sumDeduction = sumDeduction.add(item.getDeduction());
		}
		if (issueInvoiceCheck && sumDeduction.compareTo(baseInvoice.getDeduction()) != 0) {
			throw new MsgException(
					String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), ResManager.loadKDString("差额明细合计扣除额与总计扣除额不相等",
							"InvoiceCheckService_107", "imc-sim-common")));
		}
		// Checked whether or not issueInvoiceCheck is set: a header deduction above the invoice
		// amount fails, for example a deduction of 120 against an amount of 100.
		if (baseInvoice.getDeduction().compareTo(baseInvoice.getInvoiceamount()) > 0) {
			throw new MsgException(
					String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), ResManager.loadKDString("总计扣除额不能大于发票不含税金额",
							"InvoiceCheckService_108", "imc-sim-common")));
		}
	}

	/**
	 * 超额扣除后，不允许在继续扣除
	 * @param item
	 * @param jsonObject
	 * @param tip
	 */
	private static void throwTips(BillDeductionItemVo item, JSONObject jsonObject, String tip) {
		// Tests the running total built by getJsonObject and throws when the accumulated deduction
		// for this source exceeds its original evidence amount in absolute value. It does nothing
		// when there is no entry, or when BigDecimalUtil.compareZero is true for the row's
		// original amount.
		if (null != jsonObject
				&& !BigDecimalUtil.compareZero(item.getOriEvidenceAmount())) {
			BigDecimal deductionAmount = jsonObject.getBigDecimal("deductionamount");
			BigDecimal oriInvoiceAmount = jsonObject.getBigDecimal("orievidenceamount");
			if (deductionAmount.abs().compareTo(oriInvoiceAmount.abs()) > 0) {
				throw new MsgException(tip);
			}
		}
	}

	/**
	 * Creates or updates the running total for one source. The first row for a key stores its
	 * original evidence amount and deduction; later rows add only their deduction, so their own
	 * original amounts are ignored. A row for which compareZero is true leaves the map unchanged.
	 * Example: with an original amount of 100, rows deducting 60 then 50 give totals of 60 and
	 * 110, so throwTips fails on the second row.
	 */
	private static JSONObject getJsonObject(HashMap<String, JSONObject> deducInvoiceMap, BillDeductionItemVo item, String key) {
		JSONObject jsonObject = deducInvoiceMap.get(key);
		if (null == jsonObject
				&& !BigDecimalUtil.compareZero(item.getOriEvidenceAmount())) {
			jsonObject = new JSONObject();
			jsonObject.put("orievidenceamount", item.getOriEvidenceAmount());
			jsonObject.put("deductionamount", item.getDeduction());
			deducInvoiceMap.put(key, jsonObject);
		} else if (null != jsonObject
				&& !BigDecimalUtil.compareZero(item.getOriEvidenceAmount())) {
			jsonObject = deducInvoiceMap.get(key);
			jsonObject.put("deductionamount",
					jsonObject.getBigDecimal("deductionamount").add(item.getDeduction()));
		}
		return jsonObject;
	}

}

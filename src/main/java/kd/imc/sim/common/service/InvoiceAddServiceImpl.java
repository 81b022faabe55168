/*
 * Stores a received invoice, given as JSON, as a sim_vatinvoice record, or updates the stored one.
 * addInvoice and saveAwsInvoice both convert the JSON through jsonToBaseInvoice, passing "9" or
 * "10" to choose which item fields and extras are read. They then look up an existing record
 * through queryInvoice and getFilter. If none exists, fillInfoAndSave inserts it. If the stored
 * status differs, updateLocalInvoiceStatus changes it. Only addInvoice pushes the result to the
 * e-invoice platform and, for a new red invoice, marks its blue invoice through
 * saveBlueInvoiceStatus.
 */
package kd.imc.sim.common.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.common.constant.BillStatusEnum;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.bdm.common.model.BaseInvoiceItem;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.GBKUtils;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.UUID;
import kd.imc.sim.common.helper.issueinvoice.UnitPriceHelper;
import kd.imc.sim.common.utils.MathUtils;

/**
 * @描述:所有增加发票的入口
 */
public class InvoiceAddServiceImpl implements InvoiceAddService {
    /** 系统来源 */
    private static final String SYSTEM_SOURCE_INCOME_DOWNLOAD = "INCOME_DOWNLOAD";

    private static final Log LOGGER = LogFactory.getLog(InvoiceAddServiceImpl.class);

    /**
     * Incoming invoiceType code for toll invoices: jsonToBaseInvoice maps it to type 026 with
     * specialtype "06", and fillInfoAndSave looks up the base invoice type by this number instead
     * of the general rule.
     */
    private static final String TXF = "15";

    /**
     * Incoming invoiceType code that addInvoice hands off to VehicleInvoiceAddService before any
     * conversion; convertRIMInvoiceType maps it to 006.
     */
    private static final String JDC = "12";


    /**
     * Returns a MsgResponse as a JSON string. On success msgId is the record's orderno; on a
     * caught failure the code is FAIL with the exception message. The raw invoiceType from the
     * JSON is passed to fillInfoAndSave, so "15" takes the toll lookup there.
     */
    @Override
    public String addInvoice(JSONObject jsonObject) {

        long start = System.currentTimeMillis();
        MsgResponse msgResponse = new MsgResponse();
        LOGGER.info("InvoiceAddServiceImpladdInvoiceJSON:" + jsonObject);

        String invoiceType = jsonObject.getString("invoiceType");
        // Vehicle invoices return straight away with the vehicle service's response, skipping
        // conversion, lookup, push and the timing log.
        if (JDC.equals(invoiceType)) {
            MsgResponse response = VehicleInvoiceAddService.VehicleInvoiceAddService(jsonObject);
            return JSONObject.toJSONString(response);
        }

        try {
            // Buyer type "9" reads item prices, rates and quantities as strings. A JSON without
            // invoiceType makes the String switch in convertRIMInvoiceType throw
            // NullPointerException, which the Exception branch below turns into a FAIL response.
            BaseInvoice baseInvoice = jsonToBaseInvoice(jsonObject, "9");
            if (baseInvoice == null) {
                return JSONObject.toJSONString(MsgResponse.valueOfError(ErrorType.FAIL.getCode(), ResManager.loadKDString("发票转换为空", "InvoiceAddServiceImpl_0", "imc-sim-common")));
            }

            // An invoice with no kept items is rejected before any database access, so nothing is
            // stored for it.
            if (CollectionUtils.isEmpty(baseInvoice.getInvoiceItemList())) {
                return JSONObject.toJSONString(MsgResponse.valueOfError(ErrorType.FAIL.getCode(),
                        String.format(ResManager.loadKDString("发票代码[%1$s],号码[%2$s]发票明细为空", "InvoiceAddServiceImpl_9", "imc-sim-common"), baseInvoice.getInvoicecode(), baseInvoice.getInvoiceno())));
            }

            String invoicecode = baseInvoice.getInvoicecode();
            String invoiceno = baseInvoice.getInvoiceno();
            String invoicestatus = baseInvoice.getInvoicestatus();

            //根据发票代码和号码查询是否存在本系统存在
            DynamicObject[] queryInvoice = queryInvoice(invoicecode, invoiceno, baseInvoice.getInvoicetype());
            DynamicObject invoiceObj;
            //不存在,则保存
            if (queryInvoice.length == 0) {
                // New invoice: insert it first, so that saveBlueInvoiceStatus can read the saved
                // status, issuetype and original code and number from the stored object.
                invoiceObj = fillInfoAndSave(baseInvoice,invoiceType);
                //如果是红票，更新对应蓝票的发票状态
                saveBlueInvoiceStatus(invoiceObj);
            } else {
                //存在,判断状态,如果不一样，则更新
                if (!(String.valueOf(queryInvoice[0].getString("invoicestatus"))).equals(invoicestatus)) {
                    // The stored status is passed through String.valueOf, so a null stored status
                    // becomes "null" and always counts as different from the mapped incoming
                    // status.
                    invoiceObj = updateLocalInvoiceStatus(baseInvoice);
                } else {
                    // Same status: the first matching record is reused, its tax organisation is
                    // refreshed and it is saved again, so the push below still runs for
                    // duplicates.
                    invoiceObj = queryInvoice[0];
                    IssueInvoiceService.updateTaxOrg(invoiceObj);
                    SaveServiceHelper.update(invoiceObj);
                }
            }
            msgResponse.setErrorCode(ErrorType.SUCCESS.getCode());
            msgResponse.setErrorMsg(ErrorType.SUCCESS.getName());
            // orderno is the UUID that fillInfoAndSave assigns, so a re-sent invoice returns the
            // orderno of its first insert.
            msgResponse.setMsgId(invoiceObj.getString("orderno"));
            // 推送发票信息给电票平台
            ImcPushInvoiceToIsmcService.componentInvoicePushToISMCRequest(invoiceObj,false);
        } catch (MsgException msgEx) {
            // MsgException is caught before Exception so that its own error message, rather than
            // getMessage, goes into the response.
            LOGGER.error("InvoiceAddServiceImplAddInvoiceFail:" + msgEx.getErrorMsg(), msgEx);
            msgResponse.setErrorCode(ErrorType.FAIL.getCode());
            msgResponse.setErrorMsg(String.valueOf(msgEx.getErrorMsg()));
        } catch (Exception ex) {
            LOGGER.error("InvoiceAddServiceImplAddInvoiceFail:" + ex.getMessage(), ex);
            msgResponse.setErrorCode(ErrorType.FAIL.getCode());
            msgResponse.setErrorMsg(String.valueOf(ex.getMessage()));
        } catch (Throwable ex) {
            // Throwables that are not Exceptions are logged and rethrown, so the caller never
            // receives the response filled in here.
            LOGGER.error("InvoiceAddServiceImplAddInvoiceFail:" + ex.getMessage(), ex);
            msgResponse.setErrorCode(ErrorType.FAIL.getCode());
            msgResponse.setErrorMsg(ex.getMessage());
            throw ex;
        }

        // Elapsed time is logged only on paths that reach the end, including caught failures, but
        // not on the early returns above.
        long end = System.currentTimeMillis();
        LOGGER.info("InvoiceAddServiceImplTime:" + (end - start));
        return JSONObject.toJSONString(msgResponse);
    }

    /**
     * Returns true only when a record was inserted or its status was changed. Unlike addInvoice it
     * does not push to the e-invoice platform and does not update a blue invoice after inserting a
     * red one.
     */
    @Override
    public boolean saveAwsInvoice(JSONObject jsonObject) {
        // 返回是否更新/新增
        boolean success = false;
        try {
            // Buyer type "10" makes jsonToBaseInvoice read file URLs, contacts, tax-inclusive
            // flags, deductions and special types. It returns null when sgfp is "18", which ends
            // here with false.
            BaseInvoice baseInvoice = jsonToBaseInvoice(jsonObject, "10");
            if (baseInvoice == null) {
                return false;
            }

            DynamicObject[] fromMongodb = queryInvoice(baseInvoice.getInvoicecode(), baseInvoice.getInvoiceno(), baseInvoice.getInvoicetype());
            if (fromMongodb.length == 0) {
                // A null invoiceType sends fillInfoAndSave down the non-toll path even for toll
                // invoices, whose specialtype has already been set from qsbz and sgfp.
                DynamicObject invoiceObj = fillInfoAndSave(baseInvoice, null);
                invoiceObj.set("buyertype", "10");
                invoiceObj.set("systemsource", "AWS_SYNC");
                // fillInfoAndSave has already saved the record with buyertype "9" and the
                // income-download source, so these overrides need a second write.
                ImcSaveServiceHelper.update(invoiceObj);
                success = true;
            } else {
                // A record found with the same status is left untouched and the method returns
                // false.
                if (!(String.valueOf(fromMongodb[0].getString("invoicestatus"))).equals(baseInvoice.getInvoicestatus())) {
                    updateLocalInvoiceStatus(baseInvoice);
                    success = true;
                }
            }
        } catch (Exception ex) {
            // Any exception is logged and swallowed, so a failed save or a failed conversion both
            // show up as false.
            LOGGER.error("InvoiceAddServiceImplAddInvoiceFail:" + ex.getMessage(), ex);
        }
        return success;
    }

    /**
     * Copies the header fields from the JSON into a BaseInvoice and builds one BaseInvoiceItem per
     * kept entry of the "items" array. For buyertype "10" it also derives the header flags hsbz,
     * taxedtype, deduction and specialtype from those items and from qsbz and sgfp. It returns
     * null only for buyertype "10" with sgfp "18".
     */
    private BaseInvoice jsonToBaseInvoice(JSONObject jsonObject, String buyertype) {
        // 将收票json转换为BaseInvoice
        String jsonType = jsonObject.getString("invoiceType");
        BaseInvoice baseInvoice = new BaseInvoice();
        baseInvoice.setInvoicecode(jsonObject.getString("invoiceCode"));
        baseInvoice.setInvoiceno(jsonObject.getString("invoiceNo"));
        baseInvoice.setSalername(jsonObject.getString("salerName"));
        BigDecimal invoiceAmount = jsonObject.getBigDecimal("invoiceAmount");
        baseInvoice.setInvoiceamount(invoiceAmount);
        String remark = jsonObject.getString("remark");
        // The remark is shortened by GBKUtils to a 230 limit before it is stored.
        // setOriBlueInvoiceData later searches this shortened text.
        remark = GBKUtils.cutGBKString(remark, 230);
        baseInvoice.setRemark(remark);
        // The type is converted here, but jsonType keeps the raw code for the toll check below.
        baseInvoice.setInvoicetype(convertRIMInvoiceType(jsonObject.getString("invoiceType")));
        baseInvoice.setJqbh(jsonObject.getString("machineNo"));
        baseInvoice.setPayee(jsonObject.getString("payee"));
        baseInvoice.setSalertaxno(jsonObject.getString("salerTaxNo"));
        // taxedtype "0" and hsbz "0" are defaults that only the buyertype "10" block at the end
        // can change.
        baseInvoice.setTaxedtype("0");
        baseInvoice.setBuyeraddr(jsonObject.getString("buyerAddressPhone"));
        baseInvoice.setSalerbank(jsonObject.getString("salerAccount"));
        baseInvoice.setBuyertaxno(jsonObject.getString("buyerTaxNo"));
        baseInvoice.setDrawer(jsonObject.getString("drawer"));
        baseInvoice.setReviewer(jsonObject.getString("reviewer"));
        baseInvoice.setBuyername(jsonObject.getString("buyerName"));
        baseInvoice.setCheckcode(jsonObject.getString("checkCode"));
        baseInvoice.setOrgid(jsonObject.getString("orgid"));
        baseInvoice.setHsbz("0");
        baseInvoice.setTotalamount(jsonObject.getBigDecimal("totalAmount"));
        baseInvoice.setSaleraddr(jsonObject.getString("salerAddressPhone"));
        baseInvoice.setBuyerbank(jsonObject.getString("buyerAccount"));
        // Incoming status is normalised by matchStatus before it is compared with the stored
        // status in addInvoice and saveAwsInvoice.
        baseInvoice.setInvoicestatus(matchStatus(jsonObject.getString("invoiceStatus")));
        baseInvoice.setTotaltax(jsonObject.getBigDecimal("totalTaxAmount"));
        baseInvoice.setIssuetime(jsonObject.getDate("invoiceDate"));
        baseInvoice.setSkm(jsonObject.getString("cipherArea"));
        baseInvoice.setIssuetype(jsonObject.getString("type"));
        baseInvoice.setAlletaxinvoiceno(jsonObject.getString("etaxInvoiceNo"));
        if ("10".equals(buyertype)) {
            // 优先取kdorgpdfurl，否则取pdfurl
            String paperUrl = jsonObject.getString("kdorgpdfurl");
            if (StringUtils.isBlank(paperUrl)) {
                paperUrl = jsonObject.getString("pdfurl");
            }
            baseInvoice.setFileurl(paperUrl);
            baseInvoice.setSnapshoturl(jsonObject.getString("snapshotUrl"));
            baseInvoice.setBuyeremail(jsonObject.getString("buyerEmail"));
            baseInvoice.setBuyerphone(jsonObject.getString("buyerMobilePhone"));
        }

        if (InvoiceUtils.isAllEInvoice(baseInvoice.getInvoicetype())) {
        }

        // The "06" set for toll invoices is kept unless, for buyertype "10", the block at the end
        // finds qsbz "4" or sgfp "2" and sets "08" or "02".
        baseInvoice.setSpecialtype("00");
        // 通行费
        if (TXF.equals(jsonType)) {
            baseInvoice.setSpecialtype("06");
        }

        // 是否含税
        boolean hsbz = false;
        // 是否差额征税
        boolean chae = false;
        // 差额征税的金额
        BigDecimal duction = BigDecimal.ZERO;
        // 特殊票种标识
        String specialType = baseInvoice.getSpecialtype();
        //是否销货清单
        String listItemStr = "销货清单";
        // Without an items string no item list is set, and addInvoice then rejects the invoice as
        // having no items.
        if (StringUtils.isNotEmpty(jsonObject.getString("items"))) {
            List<Map> jsonarray = JSONArray.parseArray(jsonObject.getString("items"), Map.class);
            List<BaseInvoiceItem> baseInvoiceItemList = new ArrayList<>(jsonarray.size());
            int seq = 0;
            int size = jsonarray.size();
            for (Map para : jsonarray) {
                String goodsName = String.valueOf(para.get("goodsName"));
                // Rows whose name contains the list marker are dropped unless they are the only
                // row. For example, an array of one list-marker row and two goods keeps just the
                // two goods, numbered 0 and 1.
                if (goodsName.contains(listItemStr) && size != 1) {
                    continue;
                }
                BaseInvoiceItem baseInvoiceItem = new BaseInvoiceItem();
                if ("10".equals(buyertype)) {
                    // Rates are stripped of trailing zeros, so 0.130 becomes 0.13 and 0.100
                    // becomes 0.1. Then 0.1, found by compareTo so the scale is ignored, is set
                    // back to 0.10, which keeps the 10% rate at two decimals.
                    baseInvoiceItem.setTaxrate(getBigDecimalVal(para.get("taxRate")).stripTrailingZeros());
                    if (new BigDecimal("0.1").compareTo(baseInvoiceItem.getTaxrate()) == 0) {
                        baseInvoiceItem.setTaxrate(new BigDecimal("0.10"));
                    }
                    BigDecimal unitPrice = getBigDecimalVal(para.get("unitPrice"));
                    baseInvoiceItem.setUnitprice(unitPrice);
                    BigDecimal num = getBigDecimalVal(para.get("num"));
                    baseInvoiceItem.setNum(num);
                    BigDecimal amount = getBigDecimalVal(para.get("detailAmount"));
                    baseInvoiceItem.setAmount(amount);
                    BigDecimal tax = getBigDecimalVal(para.get("taxAmount"));
                    baseInvoiceItem.setTax(tax);
                    BigDecimal deduction = getBigDecimalVal(para.get("deduction"));
                    // 扣除额有值就是差额征税
                    if (BigDecimalUtil.greaterZero(deduction)) {
                        // Only the last row with a positive deduction sets duction; earlier
                        // deductions are overwritten, not summed.
                        chae = true;
                        duction = deduction;
                    }
                    // taxFlag must be present as an Integer in the parsed map. It is stored on the
                    // item as its string form, "1" for tax-inclusive rows.
                    int taxFlag = (Integer) para.get("taxFlag");
                    baseInvoiceItem.setTaxflag(String.valueOf(para.get("taxFlag")));

                    // 含税
                    if (1 == taxFlag) {
                        // For a tax-inclusive row, detailAmount 113 with taxAmount 13 gives
                        // taxAmount 113 and amount 100. The given unitPrice becomes the
                        // tax-inclusive price, and when num is not zero UnitPriceHelper derives
                        // the net unit price from 100 and num.
                        baseInvoiceItem.setTaxflag(String.valueOf(para.get("taxFlag")));
                        // 含税金额
                        baseInvoiceItem.setTaxAmount(amount);
                        // 不含税金额 = 含税金额 - 税额
                        baseInvoiceItem.setAmount(amount.subtract(tax));
                        baseInvoiceItem.setTaxunitprice(unitPrice);
                        if (!MathUtils.isNullOrZero(num)) {
                            BigDecimal unitPriceExc = UnitPriceHelper.calcPriceOrNum(baseInvoiceItem.getAmount(), num);
                            baseInvoiceItem.setUnitprice(unitPriceExc);
                        }
                        hsbz = true;
                    } else {
                        // 不含税
                        // 含税金额 = 不含税金额 + 税额
                        baseInvoiceItem.setTaxAmount(amount.add(tax));
                        // For a net row, detailAmount 100 with taxAmount 13 gives taxAmount 113.
                        // The given unitPrice stays the net price, and UnitPriceHelper derives the
                        // tax-inclusive price from 113 and num only when num is not zero.
                        if (!MathUtils.isNullOrZero(num)) {
                            BigDecimal TaxUnitPriceInc = UnitPriceHelper.calcPriceOrNum(baseInvoiceItem.getTaxAmount(), num);
                            baseInvoiceItem.setTaxunitprice(TaxUnitPriceInc);
                        }
                    }
                } else if ("9".equals(buyertype)) {
                    // Buyer type "9" expects unitPrice, taxRate and num as strings, and an empty
                    // or absent value counts as 0. The rate gets the same 0.1 to 0.10
                    // normalisation.
                    baseInvoiceItem.setUnitprice(
                            new BigDecimal(StringUtils.isNotEmpty((String) para.get("unitPrice")) ? (String) para.get("unitPrice") : "0"));
                    baseInvoiceItem.setTaxrate(new BigDecimal(
                            StringUtils.isNotEmpty((String) para.get("taxRate")) ? (String) para.get("taxRate") : "0").stripTrailingZeros());
                    if (new BigDecimal("0.1").compareTo(baseInvoiceItem.getTaxrate()) == 0) {
                        baseInvoiceItem.setTaxrate(new BigDecimal("0.10"));
                    }
                    baseInvoiceItem
                            .setNum(new BigDecimal(StringUtils.isNotEmpty((String) para.get("num")) ? (String) para.get("num") : "0"));
                    baseInvoiceItem.setAmount(getBigDecimalVal(para.get("detailAmount")));
                    baseInvoiceItem.setTax(getBigDecimalVal(para.get("taxAmount")));
                    // Buyer type "9" rows are always treated as net: taxflag "0" and a
                    // tax-inclusive total of amount plus tax, with no tax-inclusive unit price.
                    baseInvoiceItem.setTaxAmount(baseInvoiceItem.getAmount().add(baseInvoiceItem.getTax()));
                    baseInvoiceItem.setTaxflag("0");
                }
                baseInvoiceItem.setUnit((String) para.get("unit"));
                baseInvoiceItem.setGoodscode((String) para.get("goodsCode"));
                baseInvoiceItem.setSpecification((String) para.get("specModel"));
                baseInvoiceItem.setGoodsname((String) para.get("goodsName"));
                baseInvoiceItem.setVehplate((String) para.get("vehPlate"));
                baseInvoiceItem.setStartdate(getDate((String) para.get("startDate")));
                baseInvoiceItem.setEnddate(getDate((String) para.get("endDate")));
                // seq counts only kept rows, so dropped list rows leave no gaps.
                baseInvoiceItem.setSeq(String.valueOf(seq++));
                // An absent discountType gives row type "0"; any other value is kept as its string
                // form.
                Object object = para.get("discountType");
                String discountType;
                if (null == object) {
                    discountType = "0";
                } else {
                    discountType = String.valueOf(object);
                }
                baseInvoiceItem.setRowtype(discountType);
                baseInvoiceItemList.add(baseInvoiceItem);
            }
            baseInvoice.setInvoiceItemList(baseInvoiceItemList);
        }
        // AWS同步的发票
        if ("10".equals(buyertype)) {
            // hsbz becomes "1" if any kept row was tax-inclusive.
            if (hsbz) {
                baseInvoice.setHsbz("1");
            }
            // When any row had a positive deduction, taxedtype becomes "2" and the header
            // deduction takes the last such value.
            if (chae) {
                baseInvoice.setTaxedtype("2");
                baseInvoice.setDeduction(duction);
            }
            // 根据qsbz、sgfp设置特殊票种
            String qsbz = jsonObject.getString("qsbz");
            String sgfp = jsonObject.getString("sgfp");
            // When both flags match, sgfp "2" wins over qsbz "4" because it is checked second;
            // with neither, specialType stays as set above.
            if (StringUtils.isNotBlank(qsbz) && "4".equals(qsbz)) {
                specialType = "08";
            }
            if (StringUtils.isNotBlank(sgfp) && "2".equals(sgfp)) {
                specialType = "02";
            }
            // sgfp为18时不保存
            if (StringUtils.isNotBlank(sgfp) && "18".equals(sgfp)) {
                // Returning null here makes saveAwsInvoice return false without saving.
                return null;
            }
            baseInvoice.setSpecialtype(specialType);
        }

        return baseInvoice;
    }

    /**
     * Null input and values that BigDecimal cannot parse both give zero, so a bad number becomes 0
     * with a logged error rather than a failure. A BigDecimal is returned as the same instance.
     */
    private static BigDecimal getBigDecimalVal(Object price) {
        if (price == null) {
            return BigDecimal.ZERO;
        }
        if (price instanceof BigDecimal) {
            return (BigDecimal) price;
        }
        try {
            return new BigDecimal(String.valueOf(price));
        } catch (Exception e) {
            LOGGER.error("转BigDecimal报错", e);
            return BigDecimal.ZERO;
        }
    }

    /**
     * Blank dates give null. Other strings are parsed as yyyyMMdd by DateUtils, for example
     * "20230115".
     */
    private static Date getDate(String dateStr) {
        if (StringUtils.isBlank(dateStr)) {
            return null;
        }
        return DateUtils.stringToDate(dateStr, "yyyyMMdd");
    }

    // 状态转换：0保持不变，2转为6，其余转为3
    static String matchStatus(String status) {
        // Null and every code other than "0" and "2" map to "3"; for example "1" gives "3" and "2"
        // gives "6".
        if ("0".equals(status)) {
            return status;
        } else if ("2".equals(status)) {
            return "6";
        } else {
            return "3";
        }
    }

    /**
     * 发票类型对应关系
     * <p>
     * 026-增值税电子普通发票
     * 028-增值税电子专用发票
     * 007-增值税普通发票
     * 004-增值税专用发票
     * 025-铁路电子客票
     * 006-机动车销售统一发票
     *
     * @param type key
     * @return code
     */
    private static String convertRIMInvoiceType(String type) {
        // Codes not listed give null. A null type makes the String switch throw
        // NullPointerException.
        String inputType = null;
        switch (type) {
            case "1":
                inputType = "026";
                break;
            case "2":
                inputType = "028";
                break;
            case "3":
                inputType = "007";
                break;
            case "4":
                inputType = "004";
                break;
            case "5":
                inputType = "025";
                break;
            case "12":
                inputType = "006";
                break;
            // Toll code "15" maps to the same type as "1", so toll invoices differ from other
            // invoices only by specialtype and by the "15" base-type lookup in fillInfoAndSave.
            case "15":
                inputType = "026";
                break;
            case "26":
                inputType = InvoiceType.ALL_E_NORMAL.getTypeCode();
                break;
            case "27":
                inputType = InvoiceType.ALL_E_SPECIAL.getTypeCode();
                break;
            default:
                break;
        }
        return inputType;
    }

    /**
     * Loads every property of all matching records. Callers use only the first element, so when
     * several records match, the one returned first is the one compared and updated.
     */
    private DynamicObject[] queryInvoice(String invoicecode, String invoiceno, String invoicetype) {
        QFilter[] qFilters = getFilter(invoicecode, invoiceno, invoicetype).toArray();
        return BusinessDataServiceHelper.load("sim_vatinvoice", PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true), qFilters);
    }


    /**
     * Builds a new sim_vatinvoice from the bean's matching properties and fills fixed defaults for
     * buyer type, source, bill and issue statuses, flags and dates. It then sets the blue
     * remaining red amount, the original invoice code and number taken from the remark, and the
     * base invoice type. Only after that does it save, and it returns the saved object taken from
     * SaveServiceHelper's result array.
     */
    @Override
    public DynamicObject fillInfoAndSave(BaseInvoice baseInvoice, String invoiceType) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice");
        DynamicObject invoiceObj = DynamicObjectUtil.bean2DynamicObject(baseInvoice, object);
        invoiceObj.set("buyertype", "9");
        invoiceObj.set("systemsource", SYSTEM_SOURCE_INCOME_DOWNLOAD);
        invoiceObj.set("billstatus", BillStatusEnum.NO_APPROVAL_REQUIRED.getCode());
        invoiceObj.set("downloadflag", "0");
        invoiceObj.set("printflag", "0");
        invoiceObj.set("createtime", new Date());
        // A fresh orderno is generated on every insert; addInvoice returns it as the message id.
        invoiceObj.set("orderno", UUID.next());
        invoiceObj.set("billdate", new Date());
        invoiceObj.set("issuebillstatus", BillStatusEnum.NO_APPROVAL_REQUIRED.getCode());
        invoiceObj.set("ofdstatus", "0");
        invoiceObj.set("issuestatus", "0");
        invoiceObj.set("pushstatus", "4");
        invoiceObj.set("uploadismcstatus", "2");
        // 设置蓝票剩余可红冲金额
        IssueInvoiceService.setBlueInvoiceRemainRedAmount(invoiceObj);
        // Runs after the bean copy, so a code and number found in the remark replace any
        // originalinvoicecode or originalinvoiceno copied from the bean.
        setOriBlueInvoiceData(baseInvoice, invoiceObj);
        LOGGER.info("inputInvoiceType:" + invoiceType);
        // 判断是否为通行费
        if ("15".equals(invoiceType)) {
            // Only the literal "15" takes the cached lookup; any other value, including null from
            // saveAwsInvoice, goes to IssueInvoiceService.updateBaseInvoiceType.
            LOGGER.info("通行费处理");
            updateBaseInvoiceInvoiceType(invoiceType, invoiceObj);
        } else {
            LOGGER.info("非通行费处理");
            IssueInvoiceService.updateBaseInvoiceType(invoiceObj);
        }
        return (DynamicObject)(SaveServiceHelper.save(new DynamicObject[]{invoiceObj}))[0];
    }

    /**
     * 收票单据，当填充通行费的时候，用发票类型编码更新一下发票类型
     *
     * @param invoiceType      查询的发票类型编码
     * @param baseinvoiceCache 收票单据
     ***/
    public void updateBaseInvoiceInvoiceType(String invoiceType, DynamicObject baseinvoiceCache) {
        // The bd_invoicetype id for a number is cached under a key prefixed with that number, so
        // only the first call per number queries the database. If the lookup or parsing throws,
        // the exception is ignored and baseinvoicetype is left as it was.
        try {
            String id = CacheHelper.get("imc_base_invoice_type_id_" + invoiceType);
            if (id == null || StringUtils.isEmpty(id)) {
                QFilter qFilter = new QFilter("number", "=", invoiceType);
                DynamicObject baseInvoiceType = BusinessDataServiceHelper.loadSingle("bd_invoicetype", "id",
                        qFilter.toArray());
                id = String.valueOf(baseInvoiceType.getPkValue());
                CacheHelper.put("imc_base_invoice_type_id_" + invoiceType, id);
            }
            baseinvoiceCache.set("baseinvoicetype", Long.parseLong(id));
            LOGGER.info("updateBaseInvoiceInvoiceTypeNew通行费设置发票类型");
        } catch (Exception e) {
            // 查不到发票类型时忽略
        }
        // Outside the try, so the tax organisation is updated even when no invoice type was found.
        IssueInvoiceService.updateTaxOrg(baseinvoiceCache);
    }

    /**
     * Applies only to invoices whose issuetype is "1" and which have no original number yet. It
     * reads the first digit run after the prefix as the original code and the next digit run as
     * the original number. A remark without the prefix leaves both fields unset.
     */
    private void setOriBlueInvoiceData(BaseInvoice baseInvoice, DynamicObject invoiceObj) {
        if ("1".equals(baseInvoice.getIssuetype()) && StringUtils.isBlank(baseInvoice.getOriginalinvoiceno())) {
            String remark = baseInvoice.getRemark();
            int i = remark.indexOf("对应正数发票代码:");
            if (-1 == i) {
                return;
            }
            //找到对应发票代码
            int codeIndex = remark.indexOf("对应正数发票代码");
            // The prefix is 8 characters plus the colon, so the scan starts right after the colon.
            // For example, "对应正数发票代码:1234567890号码:00001111" gives code "1234567890".
            int preLen = 9;
            String invoiceCode = getNumStr(remark, codeIndex + preLen);
            // The second scan starts where the code's digits end, which holds when the code
            // follows the colon directly. It skips "号码:" and reads "00001111", keeping the leading
            // zeros as text.
            String invoiceNo = getNumStr(remark, codeIndex + preLen + invoiceCode.length());
            invoiceObj.set("originalinvoicecode", invoiceCode);
            invoiceObj.set("originalinvoiceno", invoiceNo);
        }
    }

    /**
     * Skips leading non-digits, collects the first run of ASCII digits, and returns as soon as a
     * non-digit follows it or the text ends. No digits at all give an empty string.
     */
    private static String getNumStr(String remark, int startIndex) {
        boolean isStart = false;
        // 循环最大值
        final int MAX_INDEX = 100;
        StringBuilder result = new StringBuilder();
        // At most 100 characters are examined from startIndex, so a digit run that starts after
        // that window, or a longer run, is cut off.
        for (int i = 0; i < MAX_INDEX; ++i) {
            if (remark.length() <= startIndex) {
                return result.toString();
            }
            char c = remark.charAt(startIndex++);
            if ('0' <= c && c <= '9') {
                isStart = true;
                result.append(c);
            } else {
                if (isStart) {
                    return result.toString();
                }
            }
        }
        return result.toString();
    }

    /**
     * Reloads the stored record and changes it only when the incoming status is "6" or "3". Any
     * other status returns the loaded record unchanged and unsaved.
     */
    @Override
    public DynamicObject updateLocalInvoiceStatus(BaseInvoice baseInvoice) {
        QFilter qFilter = getFilter(baseInvoice.getInvoicecode(), baseInvoice.getInvoiceno(), baseInvoice.getInvoicetype());
        DynamicObject invoiceObj = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
                PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true), qFilter.toArray());
        //如果是正数作废
        if ("6".equals(baseInvoice.getInvoicestatus())) {
            invoiceObj.set("invoicestatus", baseInvoice.getInvoicestatus());
            IssueInvoiceService.updateTaxOrg(invoiceObj);
            SaveServiceHelper.update(invoiceObj);
        } else if ("3".equals(baseInvoice.getInvoicestatus())) {
            QFilter redfilter = getFilter(invoiceObj.getString("originalinvoicecode"), invoiceObj.getString("originalinvoiceno"), invoiceObj.getString("invoicetype"));
            DynamicObject blueinvoiceObj = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
                    PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true), redfilter.toArray());
            // When found, the blue invoice named by the stored record's original code and number
            // is set to "3" before the current record is saved.
            if (blueinvoiceObj != null) {
                blueinvoiceObj.set("invoicestatus", "3");
                SaveServiceHelper.update(blueinvoiceObj);
            }
            invoiceObj.set("invoicestatus", baseInvoice.getInvoicestatus());
            IssueInvoiceService.updateTaxOrg(invoiceObj);
            SaveServiceHelper.update(invoiceObj);

        }
        // Returns the reloaded record, which addInvoice then pushes to the e-invoice platform.
        return invoiceObj;
    }

    /**
     * 如果是红票，把对应蓝票的发票状态更新为3
     */
    @Override
    public void saveBlueInvoiceStatus(DynamicObject invoiceObj) {
        // Acts only on a record saved with status "0" and the red issue type. It looks up the
        // invoice named by the record's original code and number, using the red invoice's own type
        // to choose the filter.
        if ("0".equals(invoiceObj.getString("invoicestatus")) && IssueType.RED_INVOICE.getTypeCode().equals(invoiceObj.getString("issuetype"))) {
            QFilter allfilter = getFilter(invoiceObj.getString("originalinvoicecode"), invoiceObj.getString("originalinvoiceno"), invoiceObj.getString("invoicetype"));
            DynamicObject[] invoiceObjs = BusinessDataServiceHelper.load("sim_vatinvoice",
                    PropertieUtil.getAllPropertiesSplitByComma("sim_vatinvoice", true), allfilter.toArray());
            // 不存在蓝票，直接退出
            if (invoiceObjs.length == 0) {
                return;
            }
            // Only the first match is set to "3"; with no match nothing changes.
            invoiceObjs[0].set("invoicestatus", "3");
            SaveServiceHelper.update(invoiceObjs[0]);
        }
    }

    /**
     * For all-electronic types the code is ignored, so two invoices with the same number match
     * each other whatever their codes; for other types both code and number must match.
     */
    private QFilter getFilter(String invoiceCode, String invoiceNo, String invoicetype) {
        // 全电发票没有发票代码，只按发票号码查询
        if (InvoiceUtils.isAllEInvoice(invoicetype)) {
            return new QFilter("invoiceno", "=", invoiceNo);
        }
        return new QFilter("invoicecode", "=", invoiceCode).and("invoiceno", "=", invoiceNo);
    }

}

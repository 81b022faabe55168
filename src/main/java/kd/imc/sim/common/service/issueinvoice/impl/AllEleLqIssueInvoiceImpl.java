/*
 * Turns a stored invoice into an upload request for a tax platform channel, uploads it and writes
 * the resulting invoice number back onto the invoice. issue() first validates the invoice: the
 * special type, the drawer, and each line's tax classification code and tax rate against cached
 * base data. It then builds the request with buildIssueInvoide, reserves an invoice number, and
 * uploads the request or, when configured, fakes a successful upload. The request builder picks a
 * request subclass by special type, and for a purchase type it swaps the buyer and seller fields.
 * It then fills fixed fields, splits the combined address and bank fields, renumbers and cleans
 * the detail lines, and adds special-element data.
 */
package kd.imc.sim.common.service.issueinvoice.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.helper.AddressSplitHelper;
import kd.imc.bdm.common.helper.ImcBaseDataHelper;
import kd.imc.bdm.common.helper.cache.TaxClassCodeCheckHelper;
import kd.imc.bdm.common.message.constant.ErrorType;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadBuildRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadEstateLeaseRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadEstateSaleRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadFreightRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadItem;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadOilRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadPurchaseRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.ElectInvoiceUploadTobaccoRequest;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadBuildInfo;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadEstateSale;
import kd.imc.bdm.lqpt.model.request.base.electinvoiceupload.tdys.ElecInvoiceUploadFreight;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.model.response.base.electinvoiceupload.ElectInvoiceUploadResponse;
import kd.imc.bdm.lqpt.service.ElectInvoiceUploadService;
import kd.imc.bdm.lqpt.service.InvoiceNoService;
import kd.imc.bdm.lqpt.service.TaxpayerService;
import kd.imc.sim.common.model.invoice.InvoiceSpecialType;
import kd.imc.sim.common.model.invoice.TaxedTypeEnum;
import kd.imc.sim.common.utils.MathUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 全电开具类型，乐企通道
 */
public class AllEleLqIssueInvoiceImpl extends AbstractTGIssueInvoiceImpl {

    /**
     * Maps the text label of a preferential tax policy to its two-digit code. buildIssueInvoide
     * uses it to replace each line's yhzcbs label; a label not in this map becomes null.
     */
    private static final Map<String, String> PRIVILEGE_TYPE_MAP = new ImmutableMap.Builder<String, String>()
            .put("简易征收", "01")
            .put("稀土产品", "02")
            .put("免税", "03")
            .put("不征税", "04")
            .put("先征后退", "05")
            .put("100%先征后退", "06")
            .put("50%先征后退", "07")
            .put("按3%简易征收", "08")
            .put("按5%简易征收", "09")
            .put("按5%简易征收减按1.5%计征", "10")
            .put("即征即退30%", "11")
            .put("即征即退50%", "12")
            .put("即征即退70%", "13")
            .put("即征即退100%", "14")
            .put("超税负3%即征即退", "15")
            .put("超税负8%即征即退", "16")
            .put("超税负12%即征即退", "17")
            .put("超税负6%即征即退", "18")
            .build();

    @Override
    public boolean support(DynamicObject invoice) {
        return false;
    }

    @Override
    public MsgResponse issue(DynamicObject invoice) {
        // Set before any validation, so the value stays on the invoice object even when a later
        // check throws.
        invoice.set("issuesource", "13");
        String specialType = invoice.getString("specialtype");
        // A blank type or "00" is treated as ordinary and passes; any other value must be a
        // special type that allEleSpecialType accepts, or issuing stops here.
        if (StringUtils.isNotBlank(specialType) && !"00".equals(specialType) && !InvoiceSpecialType.allEleSpecialType(specialType)) {
            throw new KDBizException(ResManager.loadKDString("暂不支持该特殊行业数电票开具", "AllEleLqIssueInvoiceImpl_0", "imc-sim-common"));
        }

        // 检查销方税号是否为风险纳税人
        TaxpayerService taxpayerService = new TaxpayerService();
        taxpayerService.isRiskTaxPayer(invoice.getString("salertaxno"));

        String drawer = invoice.getString("drawer");
        if (StringUtils.isBlank(drawer)) {
            throw new KDBizException(ResManager.loadKDString("开票人不能为空", "AllEleLqIssueInvoiceImpl_1", "imc-sim-common"));
        }
        // The reference day, computed once and shared by every line's code and rate validity
        // check.
        Date today = DateUtils.trunc(new Date());
        // 提交前校验下税收分类编码、税率
        Map<BigDecimal, DynamicObject> taxRateMap = availableTaxRate();
        Map<String, DynamicObject> taxCodeMap = availableTaxCode();
        // When the sxcsbz setting is "1", the loop still runs but no tax code or tax rate is
        // checked, so unknown or expired codes reach the upload.
        boolean sandbox = "1".equals(ImcConfigUtil.getValue("bdm_lqpt", "sxcsbz"));
        DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
        for (int i = 0; i < items.size(); i++) {
            DynamicObject item = items.get(i);
            if (!sandbox) {
                checkTaxCode(taxCodeMap, item, i, today);
                checkTaxRate(taxRateMap, item, i, today);
            }
        }

        // SUBMITED is the code on both the early return and the success path; failures return a
        // separate error response instead.
        MsgResponse msgResponse = new MsgResponse();
        msgResponse.setErrorCode(ErrorType.SUBMITED.getCode());
        // 已有发票号码时直接返回
        if (StringUtils.isNotBlank(invoice.getString("invoiceno"))) {
            warpResponseData(invoice, msgResponse, "lqpt");
            return msgResponse;
        }

        ElectInvoiceUploadRequest eleIssue = buildIssueInvoide(invoice);

        // 获取发票号码
        InvoiceNoService invoiceNoService = new InvoiceNoService();
        // The number is requested for the seller tax number and issue date already set on the
        // request, so buildIssueInvoide must run first.
        String invoiceNo = invoiceNoService.getInvoiceNo(eleIssue.getXsfnsrsbh(), eleIssue.getKprq());
        if (StringUtils.isBlank(invoiceNo)) {
            return MsgResponse.valueOfError(ErrorType.FAIL.getCode(), ResManager.loadKDString("未获取到发票号码，请稍后再试", "AllEleLqIssueInvoiceImpl_3", "imc-sim-common"));
        }
        eleIssue.setFphm(invoiceNo);

        LqptResponse lqptResponse;
        // When the quick_upload setting holds the value "quick_upload", nothing is sent: a success
        // response is built locally and the order number stands in for the acceptance serial
        // number sllsh.
        if ("quick_upload".equals(ImcConfigUtil.getValue("bdm_lqpt", "quick_upload"))) {
            lqptResponse = new LqptResponse();
            lqptResponse.setErrcode(ErrorType.SUCCESS.getCode());
            ElectInvoiceUploadResponse response = new ElectInvoiceUploadResponse();
            response.setSllsh(invoice.getString("orderno"));
            lqptResponse.setData(response);
        } else {
            ElectInvoiceUploadService electInvoiceUploadService = new ElectInvoiceUploadService();
            lqptResponse = electInvoiceUploadService.uploadInvoiceData(eleIssue);
        }

        if (!lqptResponse.success()) {
            // Only for error codes starting with "69" is the reserved number passed to sendBack;
            // other failures keep it.
            if(StringUtils.isNotBlank(lqptResponse.getErrcode()) && lqptResponse.getErrcode().startsWith("69")) {
                invoiceNoService.sendBack(eleIssue.getXsfnsrsbh(), eleIssue.getFphm());
            }
            // 开票失败
            return MsgResponse.valueOfError(lqptResponse.getErrcode(), lqptResponse.getDescription());
        }
        // Reached only on success, where the data is expected to be an ElectInvoiceUploadResponse,
        // either the local one or the one from uploadInvoiceData.
        ElectInvoiceUploadResponse response = (ElectInvoiceUploadResponse) lqptResponse.getData();
        JSONObject json = new JSONObject();
        json.put("invoiceno", eleIssue.getFphm());
        msgResponse.setRespData(json.toJSONString()); //开票成功返回
        // The number and serial are written onto the invoice before warpResponseData, which reads
        // the invoice to fill the response.
        invoice.set("invoiceno", eleIssue.getFphm());
        invoice.set("govorderno", response.getSllsh());

        warpResponseData(invoice, msgResponse, "lqpt");
        return msgResponse;
    }

    /**
     * Builds the request by copying the invoice into a request bean, then changing fields in
     * place: fixed and blank values, split address and bank fields, a red confirmation uuid
     * lookup, line renumbering and cleaning, and the special-element block. It changes the invoice
     * itself too, by setting issuetime when that is empty.
     */
    private ElectInvoiceUploadRequest buildIssueInvoide(DynamicObject invoice) {

        // Defaults the issue time to now before getIssueInvoice copies the invoice into the bean.
        Date date = invoice.getDate("issuetime");
        if (date == null) {
            invoice.set("issuetime", new Date());
        }

        ElectInvoiceUploadRequest issueInvoice = getIssueInvoice(invoice);
        issueInvoice.setNsrsbh(invoice.getString("salertaxno"));

        // The type code copied from the invoice is replaced by the platform code for that type.
        issueInvoice.setFppz(InvoiceType.getLqptCodeByTypeCode(issueInvoice.getFppz()));
        // 设置自然人标志
        String buyerProperty = invoice.getString("buyerproperty");
        // A blank buyer property leaves the natural-person flag as copied; "1" (any case) gives
        // "Y", and any other value gives "N".
        if (StringUtils.isNotBlank(buyerProperty)) {
            if ("1".equalsIgnoreCase(buyerProperty)) {
                // 自然人
                issueInvoice.setGmfzrrbz("Y");
            } else {
                // 非自然人
                issueInvoice.setGmfzrrbz("N");
            }
        }
        issueInvoice.setQyDm("0755");
        // 差额征税类型代码
        String taxedType = invoice.getString("taxedtype");
        // Full deduction gives "01", partial deduction gives "02", and any other taxed type gives
        // an empty code. The same taxedType also decides the first line's kce further down.
        if (TaxedTypeEnum.all_e_deduction_full.getValue().equals(taxedType)) {
            issueInvoice.setCezslxDm("01");
        } else if (TaxedTypeEnum.all_e_deduction.getValue().equals(taxedType)) {
            issueInvoice.setCezslxDm("02");
        } else {
            issueInvoice.setCezslxDm("");// 不适用
        }
        issueInvoice.setSgfplxDm("");
        issueInvoice.setCkywsyzcDm("");
        // 增值税即征即退代码（可选）
        issueInvoice.setZzsjzjtDm("");
        // Runs after the purchase swap in getIssueInvoice, so it splits whatever party now sits on
        // each side.
        replaceAddrAndBank(issueInvoice);
        // 经办人
        DynamicObject agent = invoice.getDynamicObject("operator");
        // Without an operator, the three agent fields keep the values copied from the invoice.
        if (agent != null) {
            issueInvoice.setGmfjbr(agent.getString("name"));
            issueInvoice.setJbrsfzhm(agent.getString("certificatenumber"));
            // 购方经办人联系电话
            issueInvoice.setGmfjbrlxdh("");
        }
        // 收款银行名称
        issueInvoice.setSkyhmc("");
        // 收款银行账号
        issueInvoice.setSkyhzh("");
        // 结算方式
        issueInvoice.setJsfs("01");
        // 应税行为发生地
        issueInvoice.setYsxwfsd("");
        // 开票人证件号码
        issueInvoice.setKprzjhm("");
        // 开票人证件类型
        issueInvoice.setKprzjlx("");

        // A red invoice whose confirmation number is set but whose uuid is not gets the uuid from
        // the red confirmation bill with that number, in the invoice's organisation.
        if (StringUtils.isNotBlank(issueInvoice.getHzqrxxdbh()) && StringUtils.isBlank(issueInvoice.getHzqrduuid())) {
            QFilter baseDataFilter = ImcBaseDataHelper.getRedConfirmFilter(invoice.get("orgid"));
            baseDataFilter.and("number", "=", issueInvoice.getHzqrxxdbh());
            DynamicObject redConfirmBill = BusinessDataServiceHelper.loadSingle("sim_red_confirm_bill", String.join(",", "govuuid", "uploaddate"), baseDataFilter.toArray());
            issueInvoice.setHzqrduuid(redConfirmBill.getString("govuuid"));
        }

        // 设备信息
        issueInvoice.setIp("127.0.0.1");
        issueInvoice.setMacdz("9C-7B-EF-53-BE-A0");
        issueInvoice.setCpuid("");
        issueInvoice.setZbxlh("");

        // 明细行处理
        List<ElectInvoiceUploadItem> fpmxList = issueInvoice.getFpmxList();
        for (int i = 0; i < fpmxList.size(); i++) {
            ElectInvoiceUploadItem item = fpmxList.get(i);

            // Each line number present goes up by one, so 0 becomes 1; a null number is left as it
            // is.
            if (item.getMxxh() != null) {
                // 明细序号加1
                item.setMxxh(item.getMxxh() + 1);
            }

            // A negative total amount marks a red invoice, whose lines keep their reference to the
            // blue invoice line, shifted by one like mxxh. On a blue invoice that reference is
            // always cleared.
            if (issueInvoice.getHjje().compareTo(BigDecimal.ZERO) < 0) {
                if (item.getDylzfpmxxh() != null) {
                    // 对应蓝字发票明细序号加1
                    item.setDylzfpmxxh(item.getDylzfpmxxh() + 1);
                }
            } else {
                // 蓝票需清空
                item.setDylzfpmxxh(null);
            }

            // A zero unit price clears both dj and sl. For example, "0.00" compares equal to zero,
            // so both become null and the next check then sees a blank sl.
            if (StringUtils.isNotBlank(item.getDj()) && BigDecimal.ZERO.compareTo(new BigDecimal(item.getDj())) == 0) {
                item.setDj(null);
                item.setSl(null);
            }
            // A zero sl clears the pair in the same way, so neither value is sent alone with a
            // zero partner.
            if (StringUtils.isNotBlank(item.getSl()) && BigDecimal.ZERO.compareTo(new BigDecimal(item.getSl())) == 0) {
                item.setDj(null);
                item.setSl(null);
            }

            // Only the first line carries the deduction amount. With full deduction it is zero.
            // With partial deduction it is the invoice's deduction rounded half-up to two places,
            // for example 1234.565 becomes 1234.57. It is set only when that deduction is neither
            // null nor zero.
            if(i == 0) {
                if (TaxedTypeEnum.all_e_deduction_full.getValue().equals(taxedType)) {
                    item.setKce(BigDecimal.ZERO);
                } else if (TaxedTypeEnum.all_e_deduction.getValue().equals(taxedType) && !MathUtils.isNullOrZero(invoice.getBigDecimal("deduction"))) {
                    item.setKce(invoice.getBigDecimal("deduction").setScale(2, BigDecimal.ROUND_HALF_UP));
                }
            }


            // 商品服务简称及项目名称
            if (StringUtils.isBlank(item.getSpfwjc())) {
                DynamicObject taxCode = TaxClassCodeCheckHelper.geTaxCode(item.getSphfwssflhbbm());
                item.setSpfwjc(taxCode.getString("simplename"));
            }else {
                item.setSpfwjc(item.getSpfwjc().replaceAll("\\*", ""));
            }
            String goodsName = item.getHwhyslwfwmc();
            // If the goods name already contains the short name, xmmc takes the name with a
            // leading "*...*" group removed, so "*计算机*笔记本" with short name "计算机" gives "笔记本".
            // Otherwise the name gets that group added in front, giving "*计算机*笔记本" from "笔记本".
            if (goodsName.contains(item.getSpfwjc())) {
                item.setXmmc(goodsName.replaceAll("^\\*[A-Za-z0-9\\u4E00-\\u9FA5]+\\*", ""));
            }else {
                item.setHwhyslwfwmc(String.format("*%s*%s", item.getSpfwjc(), goodsName));
            }
            item.setFphxz('0' + item.getFphxz());
            //优惠政策标识转码
            if (StringUtils.isNotBlank(item.getYhzcbs())) {
                item.setYhzcbs(PRIVILEGE_TYPE_MAP.get(item.getYhzcbs()));
            }
        }

        // 特定要素处理
        if (InvoiceSpecialType.allEleSpecialType(issueInvoice.getTdys())) {
            buildSpecialType(invoice, issueInvoice);
        } else {
            issueInvoice.setTdys("");
        }

        return issueInvoice;
    }


    /**
     * Chooses the bean class from the invoice's special type, so that buildSpecialType can later
     * cast the request to the matching subclass. Types not listed here map to the base request.
     */
    private ElectInvoiceUploadRequest getIssueInvoice(DynamicObject invoice) {

        switch (invoice.getString("specialtype")) {
            case "E18":
                return DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadTobaccoRequest.class, invoice);
            case "E01":
                return DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadOilRequest.class, invoice);
            case "E04":
                return DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadFreightRequest.class, invoice);
            case "E05":
                return DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadEstateSaleRequest.class, invoice);
            case "E06":
                return DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadEstateLeaseRequest.class, invoice);
            case "E03":
                return DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadBuildRequest.class, invoice);
            // For type "02" the party fields are swapped after the copy, so the invoice's seller
            // is sent as the buyer and the invoice's buyer is sent as the seller.
            case "02":
                // 需要发票信息反转
                ElectInvoiceUploadPurchaseRequest electInvoiceUploadPurchaseRequest = DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadPurchaseRequest.class, invoice);
                reverseBuyer(electInvoiceUploadPurchaseRequest);
                return electInvoiceUploadPurchaseRequest;
            default:
                return DynamicObjectUtil.dynamicObject2Bean(ElectInvoiceUploadRequest.class, invoice);
        }
    }

    /**
     * Swaps the six buyer and seller fields (name, tax number, address, phone, bank and account).
     * The buyer values are saved in locals first, so they are not lost when the seller values are
     * written over them.
     */
    private void reverseBuyer(ElectInvoiceUploadPurchaseRequest invoice) {
        String buyerName = invoice.getGmfmc();
        String buyerTaxNo = invoice.getGmfnsrsbh();
        String buyerAddr = invoice.getGmfdz();
        String buyerTel = invoice.getGmfdh();
        String buyerBank = invoice.getGmfkhh();
        String buyerBankNumber = invoice.getGmfzh();

        invoice.setGmfmc(invoice.getXsfmc());
        invoice.setGmfnsrsbh(invoice.getXsfnsrsbh());
        invoice.setGmfdz(invoice.getXsfdz());
        invoice.setGmfdh(invoice.getXsfdh());
        invoice.setGmfkhh(invoice.getXsfkhh());
        invoice.setGmfzh(invoice.getXsfzh());

        invoice.setXsfmc(buyerName);
        invoice.setXsfnsrsbh(buyerTaxNo);
        invoice.setXsfdz(buyerAddr);
        invoice.setXsfdh(buyerTel);
        invoice.setXsfkhh(buyerBank);
        invoice.setXsfzh(buyerBankNumber);
    }

    /**
     * Replaces tdys with its platform code, then adds the data for E03, E05, E06 or E04. It reads
     * specialtype from the invoice, which also chose the request subclass, so the casts match the
     * bean built by getIssueInvoice. The first detail line is read up front, so the request needs
     * at least one line.
     */
    private void buildSpecialType(DynamicObject invoice, ElectInvoiceUploadRequest issueInvoice) {
        issueInvoice.setTdys(InvoiceSpecialType.InvoiceSpecialTypeEnum.getLqCodeBySpecialType(issueInvoice.getTdys()));

        // 组合地区信息
        DynamicObject simpleAddressObj = invoice.getDynamicObject("simpleaddress");
        // With no simple address the address is empty; otherwise it is the area name followed
        // directly by the detail address, with no separator.
        String address = simpleAddressObj == null ? "" : simpleAddressObj.getString("name") + invoice.getString("detailaddress");

        // Only a crosscitysign of "1" gives "Y"; any other value, including null, gives "N".
        String kdsbz = "1".equals(invoice.getString("crosscitysign")) ? "Y" : "N";

        // A blank estate id is sent as "无", as the comment on the E06 branch says.
        String cqzsbh = StringUtils.isBlank(invoice.getString("estateid")) ? "无" : invoice.getString("estateid");
        ElectInvoiceUploadItem firstItem = issueInvoice.getFpmxList().get(0);

        switch (invoice.getString("specialtype")) {
            case "E03":
                ElecInvoiceUploadBuildInfo build = new ElecInvoiceUploadBuildInfo();
                build.setKdsbz(kdsbz);
                build.setTdzzsxmbh(invoice.getString("landtaxno"));
                ((ElectInvoiceUploadBuildRequest) issueInvoice).setJzfwtdys(build);

                // 首行明细写入建筑服务发生地和建筑项目名称
                firstItem.setJzfwfsd(address);
                // In the building case the request holds only the cross-city flag and land tax
                // project number; the location and project name go on the first line.
                firstItem.setJzxmmc(invoice.getString("buildingname"));
                break;
            case "E05":
                // Copies the invoice into the sale bean, then overrides the contract filing number
                // with an empty value and sets the address and the cross-city flag.
                ElecInvoiceUploadEstateSale estateSale = DynamicObjectUtil.dynamicObject2Bean(ElecInvoiceUploadEstateSale.class, invoice);
                estateSale.setWqhtbabh("");
                estateSale.setBdczldz(address);
                estateSale.setKdsbz(kdsbz);
                ((ElectInvoiceUploadEstateSaleRequest) issueInvoice).setBdcxstdys(estateSale);

                // cqzsbh:不动产权证书或者不动产登记证明号
                firstItem.setCqzsbh(cqzsbh);
                // Dw:单位
                firstItem.setDw(invoice.getString("areaunit"));
                break;
            case "E06":
                ((ElectInvoiceUploadEstateLeaseRequest) issueInvoice).setBdczldz(address);

                // Both lease dates are formatted as yyyy-MM-dd and joined with a single space to
                // give the lease period zlqqz.
                String startTime = DateUtils.format(invoice.getDate("startleasedate"), "yyyy-MM-dd");
                String endTime = DateUtils.format(invoice.getDate("endleasedate"), "yyyy-MM-dd");
                ((ElectInvoiceUploadEstateLeaseRequest) issueInvoice).setZlqqz(startTime + " " + endTime);

                issueInvoice.setKdsbz(kdsbz);

                // cqzsbh:不动产权证书或者不动产登记证明号，为空时取“无”
                firstItem.setCqzsbh(cqzsbh);
                // Dw:单位
                firstItem.setDw(invoice.getString("areaunit"));
                break;
            case "E04":
                // Each row of the freights collection becomes one transport detail, in the same
                // order, and the list is sized to the number of rows.
                DynamicObjectCollection freights = invoice.getDynamicObjectCollection("freights");
                List<ElecInvoiceUploadFreight> freightList = new ArrayList<>(freights.size());
                for (DynamicObject freight : freights) {
                    freightList.add(DynamicObjectUtil.dynamicObject2Bean(ElecInvoiceUploadFreight.class, freight));
                }
                ((ElectInvoiceUploadFreightRequest) issueInvoice).setYsmxList(freightList);
                break;
            default:
                break;
        }

    }

    /**
     * Each stored address field holds an address and a phone together, and each bank field holds a
     * bank and an account together. Each pair is split, with the key going to the address or bank
     * field and the value going to the phone or account field. This is done for both seller and
     * buyer.
     */
    private static void replaceAddrAndBank(ElectInvoiceUploadRequest issueInvoice) {

        Pair<String, String> salerAddressAndTel = AddressSplitHelper.splitAddressAndTel(issueInvoice.getXsfdz());
        issueInvoice.setXsfdz(salerAddressAndTel.getKey());
        issueInvoice.setXsfdh(salerAddressAndTel.getValue());
        Pair<String, String> salerBankAndName = AddressSplitHelper.splitBankAndName(issueInvoice.getXsfkhh());
        issueInvoice.setXsfkhh(salerBankAndName.getKey());
        issueInvoice.setXsfzh(salerBankAndName.getValue());

        Pair<String, String> buyerAddressAndTel = AddressSplitHelper.splitAddressAndTel(issueInvoice.getGmfdz());
        issueInvoice.setGmfdz(buyerAddressAndTel.getKey());
        issueInvoice.setGmfdh(buyerAddressAndTel.getValue());
        Pair<String, String> buyerBankAndName = AddressSplitHelper.splitBankAndName(issueInvoice.getGmfkhh());
        issueInvoice.setGmfkhh(buyerBankAndName.getKey());
        issueInvoice.setGmfzh(buyerBankAndName.getValue());
    }

    /**
     * Keys are the rate after stripping trailing zeros. BigDecimal equality counts scale, so 0.060
     * and 0.06 would be different keys, and this way both become 0.06. When two records share a
     * rate, the first one met is kept.
     */
    private Map<BigDecimal, DynamicObject> availableTaxRate() {
        Map<Object, DynamicObject> availableTaxRateMap = BusinessDataServiceHelper.loadFromCache("bdm_lqpt_sl", "slzsl, cszt, yxqq, yxqz, tyrq", null);

        return availableTaxRateMap.values().stream()
                .collect(Collectors.toMap(k -> new BigDecimal(k.getBigDecimal("slzsl").stripTrailingZeros().toPlainString()), v -> v, (v1, v2) -> v1));
    }

    /**
     * A line fails, in this order: when its rate is blank, when the rate is not in the map, when
     * the record has cszt "1", or when today is outside its dates. Each error message gives the
     * line number counted from 1.
     */
    private void checkTaxRate(Map<BigDecimal, DynamicObject> taxRateMap, DynamicObject item, int index, Date today) {
        String taxRateStr = item.getString("taxrate");
        if (StringUtils.isBlank(taxRateStr)) {
            throw new KDBizException(String.format(ResManager.loadKDString("第【%1$s】行税率：【%2$s】不能为空", "AllEleLqIssueInvoiceImpl_4", "imc-sim-common"), (index + 1), taxRateStr));
        }

        // Normalised the same way as the map keys, so a line rate of "0.130" finds the record
        // stored as 0.13.
        BigDecimal taxRate = new BigDecimal(new BigDecimal(taxRateStr).stripTrailingZeros().toPlainString());
        DynamicObject taxRateObj = taxRateMap.get(taxRate);
        if (taxRateObj == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("第【%1$s】行税率：【%2$s】不可用", "AllEleLqIssueInvoiceImpl_5", "imc-sim-common"), (index + 1), taxRate));
        }
        if ("1".equals(taxRateObj.getString("cszt"))) {
            throw new KDBizException(String.format(ResManager.loadKDString("第【%1$s】行税率：【%2$s】已停用", "AllEleLqIssueInvoiceImpl_6", "imc-sim-common"), (index + 1), taxRate));
        }
        Date startTime = taxRateObj.getDate("yxqq");
        Date endTime = taxRateObj.getDate("yxqz");
        Date disableTime = taxRateObj.getDate("tyrq");
        // A start date after today, an end date before today or a disable date before today
        // rejects the rate. A date equal to today passes, and a null date is not checked.
        if ((startTime != null && startTime.after(today))
                || (endTime != null && endTime.before(today))
                || (disableTime != null && disableTime.before(today))) {
            throw new KDBizException(String.format(ResManager.loadKDString("第【%1$s】行税率：【%2$s】不在有效期内，无法开票", "AllEleLqIssueInvoiceImpl_7", "imc-sim-common"), (index + 1), taxRate));
        }

    }

    /**
     * Keys records by their code number; when two records share a number, the first one met is
     * kept.
     */
    private Map<String, DynamicObject> availableTaxCode() {
        Map<Object, DynamicObject> taxCodeMap = BusinessDataServiceHelper.loadFromCache("bdm_lqpt_spbm", "number, sfhzx, qyrq, tyrq", null);

        return taxCodeMap.values().stream()
                .collect(Collectors.toMap(k -> k.getString("number"), v -> v, (v1, v2) -> v1));
    }

    /**
     * A line fails when its goods code is not in the map, when the record is a summary item (sfhzx
     * "Y"), or when today is outside its enable and disable dates. A date equal to today passes.
     */
    private void checkTaxCode(Map<String, DynamicObject> taxCodeMap, DynamicObject item, int index, Date today) {
        String taxCode = item.getString("goodscode");
        DynamicObject taxCodeObj = taxCodeMap.get(taxCode);

        if (taxCodeObj == null) {
            throw new KDBizException(String.format(ResManager.loadKDString("第【%1$s】行税收分类编码：【%2$s】不存在", "AllEleLqIssueInvoiceImpl_8", "imc-sim-common"), (index + 1), taxCode));
        }
        if ("Y".equals(taxCodeObj.getString("sfhzx"))) {
            throw new KDBizException(String.format(ResManager.loadKDString("第【%1$s】行税收分类编码：【%2$s】为汇总项，无法开票", "AllEleLqIssueInvoiceImpl_9", "imc-sim-common"), (index + 1), taxCode));
        }
        Date enableTime = taxCodeObj.getDate("qyrq");
        Date disableTime = taxCodeObj.getDate("tyrq");

        if ((enableTime != null && enableTime.after(today))
                || (disableTime != null && disableTime.before(today))) {
            throw new KDBizException(String.format(ResManager.loadKDString("第【%1$s】行税收分类编码：【%2$s】不在有效期内，无法开票", "AllEleLqIssueInvoiceImpl_10", "imc-sim-common"), (index + 1), taxCode));
        }

    }

}

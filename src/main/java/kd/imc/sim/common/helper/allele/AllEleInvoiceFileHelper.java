/*
 * Creates the file records for an all-electronic invoice, one per format: XML, OFD, PDF and JPG.
 * For the rpa channel it copies URLs already on the invoice. For other channels it renders the
 * file from a cloned copy of the invoice and stores it in the attachment file service. When the
 * record's callback type is remote, it also uploads the file to S3 through AwsFpyService.
 * addFileRecord drives the flow under a distributed lock, skips invoices that already have
 * records, and saves the built sim_vatinvoice_file objects together. The PDF step returns the
 * snapshot URL pair that the later JPG step copies, and the create methods may also write URLs and
 * status flags back onto the invoice passed in.
 */
package kd.imc.sim.common.helper.allele;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dlock.DLock;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.AwsFpyConstant;
import kd.imc.bdm.common.constant.FileType;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.dto.aws.AwsConfigDTO;
import kd.imc.bdm.common.helper.AddressSplitHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.service.AwsFpyService;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.FileUploadUtils;
import kd.imc.bdm.common.util.HttpUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.TaxUtils;
import kd.imc.bdm.common.util.ZipUtils;
import kd.imc.bdm.file.fpy.enums.SpecialTypeEnum;
import kd.imc.bdm.file.fpy.enums.SpecificTaxationMethodEnum;
import kd.imc.bdm.file.fpy.enums.TaxpayerTypeEnum;
import kd.imc.bdm.file.fpy.model.pdf.fedi.CargoTransportItem;
import kd.imc.bdm.file.fpy.model.pdf.fedi.FullDigitalEInvoice;
import kd.imc.bdm.file.fpy.model.pdf.fedi.FullDigitalEInvoiceItem;
import kd.imc.bdm.file.fpy.model.pdf.fedi.PassengerTransportItem;
import kd.imc.bdm.file.fpy.model.xml.ConstructionServicesItem;
import kd.imc.bdm.file.fpy.model.xml.FullDigitalEInvoiceXml;
import kd.imc.bdm.file.fpy.model.xml.RealEstateLeaseItem;
import kd.imc.bdm.file.fpy.model.xml.RealEstateSalesItem;
import kd.imc.bdm.file.fpy.service.OutputFileService;
import kd.imc.bdm.file.fpy.util.EInvoicePdfUtils;
import kd.imc.bdm.file.util.ErrorType;
import kd.imc.bdm.file.util.Handle;
import kd.imc.bdm.lqpt.model.LqEpConfig;
import kd.imc.bdm.lqpt.service.LqptService;
import kd.imc.sim.common.model.invoice.TaxedTypeEnum;
import kd.imc.sim.common.service.IssueInvoiceService;
import kd.imc.sim.common.service.issueinvoice.IIssueInvoice;
import kd.imc.sim.common.utils.MathUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 发票文件
 *
 */
public class AllEleInvoiceFileHelper {

    /**
     * Shared by every method here. It is obtained for IIssueInvoice's class, so this helper's
     * entries are logged under that category.
     */
    private static Log log = LogFactory.getLog(IIssueInvoice.class);
    // 文件将要生成的格式
    private static final String[] fileTypes = new String[]{FileType.XML.getFileExtension(), FileType.OFD.getFileExtension(), FileType.PDF.getFileExtension(), FileType.JPG.getFileExtension()};

    /**
     * 新增文件
     *
     * @param invoice      新增发票数据
     * @param issueChannel 开票渠道
     */
    public static void addFileRecord(DynamicObject invoice, String issueChannel) {
        // Declared outside the try so the finally block can release it. It stays null on the early
        // return for non all-electric types, which happens before any lock is taken.
        DLock dLock = null;
        try {
            // 增值税类型 专票、普票 不处理
            if (!InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype"))) {
                // Nothing is locked, queried or saved for these types.
                return;
            }
            if(log.isInfoEnabled()) {
                log.info(String.format("发票号码:[%s]新增文件记录", invoice.getString("invoiceno")));
            }
            String invoiceNo = invoice.getString("invoiceno");
            Date issueTime = invoice.getDate("issuetime");
            // The key joins the Class object's toString (the text "class " plus the fully
            // qualified name) with the invoice number. Concurrent calls for the same number
            // therefore serialize, so only one can pass the existence check and save records.
            dLock = DLock.create(AllEleInvoiceFileHelper.class + invoice.getString("invoiceno"));
            dLock.lock();
            // 先查询是否已经存在。
            QFilter qFilter = new QFilter("issuetime", ">=", DateUtils.addDay(issueTime, -1))
                    .and("issuetime", "<=", DateUtils.addDay(issueTime, 1))
                    .and("filetype", "in", fileTypes);

            // 测试标志开启时按发票id判断文件记录是否存在，否则按发票号码判断
            if("1".equals(ImcConfigUtil.getValue("bdm_lqpt", "sxcsbz"))){
                // Under the sxcsbz flag, records are matched by the invoice's primary key. The
                // create methods also switch their file names to the order number under the same
                // flag.
                qFilter.and("invoiceid", "=", invoice.getPkValue());
            }else{
                qFilter.and("invoiceno", "=", invoiceNo);
            }

            // The three loaded fields are never read; only the array length is used. The date
            // window accepts records whose issuetime lies within one day either side, e.g. an
            // invoice issued at 10:00 on day D matches 10:00 on D-1 through 10:00 on D+1.
            DynamicObject[] files = BusinessDataServiceHelper.load("sim_vatinvoice_file",
                    String.join(",", "callbacktype", "localfilestatus", "remotefilestatus"),
                    qFilter.toArray());
            // 只要存在文件信息记录，就不再处理了
            if (files.length != 0) {
                // Any existing record of any of the four types stops the whole run, so an
                // incomplete earlier set is not topped up here.
                return;
            }
            // Sized for the four entries of fileTypes; nothing is persisted until every record is
            // built.
            List<DynamicObject> records = new ArrayList<>(4);
            // Set during the pdf iteration and read in the jpg iteration. fileTypes lists pdf
            // before jpg; if the order changed, createJpg would receive null and leave the jpg
            // record without URLs or statuses.
            Pair<String, String> snapshotUrlPair = null;
            // 循环构建各文件记录
            for (String fileType : fileTypes) {
                // Each record copies the invoice's identity fields so it can be found again by
                // number, id or issue time.
                DynamicObject invoiceFile = BusinessDataServiceHelper.newDynamicObject("sim_vatinvoice_file");
                invoiceFile.set("salertaxno", invoice.getString("salertaxno"));
                invoiceFile.set("orderno", invoice.getString("orderno"));
                invoiceFile.set("invoiceno", invoice.getString("invoiceno"));
                invoiceFile.set("invoiceid", invoice.getPkValue());
                invoiceFile.set("issuetime", invoice.get("issuetime"));
                invoiceFile.set("issuechannel", issueChannel);
                invoiceFile.set("filetype", fileType);

                // 配置为不上传S3时只保存本地文件
                String notUploadS3 = ImcConfigUtil.getValue("invoicefile_config", "not_upload_s3");
                // Read again on every iteration. Any value other than the exact string
                // "notUploadS3", including null, selects remote, which makes the create methods
                // attempt an S3 upload.
                if ("notUploadS3".equals(notUploadS3)) {
                    invoiceFile.set("callbacktype", "local");
                } else {
                    invoiceFile.set("callbacktype", "remote");
                }
                // Each create method mutates both the record and the invoice. Only the records are
                // saved below; the URL fields set on the invoice stay on the object the caller
                // passed in.
                switch (fileType) {
                    case "pdf":
                        // The returned pair holds the local JPG snapshot path (key) and the S3
                        // snapshot URL (value).
                        snapshotUrlPair = createPdf(invoice, invoiceFile);
                        break;
                    case "xml":
                        createXml(invoice, invoiceFile);
                        break;
                    case "ofd":
                        createOfd(invoice, invoiceFile);
                        break;
                    case "jpg":
                        createJpg(invoice, invoiceFile, snapshotUrlPair);
                        break;
                    default:
                        break;
                }
                // A record is added even when its create step failed; the failure is carried in
                // its status fields.
                records.add(invoiceFile);
            }
            // All four records are saved in one call, still inside the lock.
            ImcSaveServiceHelper.save(records);
            if(log.isInfoEnabled()) {
                log.info(String.format("发票号码:[%s]新增文件记录结束", invoice.getString("invoiceno")));
            }
        } finally {
            if (dLock != null) {
                // Runs on the normal path and on both early returns taken after the lock is
                // created.
                dLock.unlock();
            }
        }
    }

    /**
     * Builds the JPG record from the pair produced by the pdf step, so the JPG statuses follow the
     * PDF outcome. For the rpa channel the pair is ("", snapshoturl), which makes the local status
     * -1. The remote status is then forced to -1 even though the URL is kept. With local callback,
     * the invoice's snapshoturl is blanked only now, after createPdf has already read it.
     */
    private static void createJpg(DynamicObject invoice, DynamicObject invoiceFile, Pair<String, String> snapshotUrlPair) {
        if (snapshotUrlPair != null) {
            String localFile = snapshotUrlPair.getKey();
            String remoteFile = snapshotUrlPair.getValue();
            // jpg的文件状态取pdf的文件状态
            invoiceFile.set("localfileurl", localFile);
            // An empty or blank path gives "-1", e.g. key "" gives "-1" and key "dir/123.jpg"
            // gives "1". The remote status follows the same rule.
            invoiceFile.set("localfilestatus", StringUtils.isNotBlank(localFile) ? "1" : "-1");
            invoiceFile.set("remotefileurl", remoteFile);
            invoiceFile.set("remotefilestatus", StringUtils.isNotBlank(remoteFile) ? "1" : "-1");
            if ("rpa".equals(invoiceFile.getString("issuechannel"))) {
                invoiceFile.set("remotefilestatus", "-1");
                if ("local".equals(invoiceFile.getString("callbacktype"))) {
                    invoice.set("snapshoturl", "");
                }
            }
        }
    }

    /**
     * For the rpa channel the record takes the invoice's existing fileurl as its remote URL, with
     * status -1. With local callback that invoice field is then blanked. Every other channel
     * renders the file.
     */
    public static void createOfd(DynamicObject invoice, DynamicObject invoiceFile) {
        // rpa 直接赋值
        if ("rpa".equals(invoiceFile.getString("issuechannel"))) {
            invoiceFile.set("remotefileurl", invoice.getString("fileurl"));
            invoiceFile.set("remotefilestatus", "-1");
            if ("local".equals(invoiceFile.getString("callbacktype"))) {
                invoice.set("fileurl", "");
            }
        } else {
            // 非rpa 生成文件
            createLqOrVirtualOfd(invoice, invoiceFile);
        }
    }

    /**
     * Renders or reuses the OFD, optionally uploads it, and records the outcome. The stored name
     * is the invoice number plus ".ofd", or the order number under the sxcsbz flag. When a file
     * with that name already exists in the attachment store, its bytes are reread instead of
     * rendering again. testFlag, true under that flag or for the virtual channel, only selects the
     * S3 key prefix. The invoice ends with fileurl set to the S3 URL when uploading, otherwise the
     * local path, and ofdstatus shows whether a URL resulted.
     */
    private static void createLqOrVirtualOfd(DynamicObject invoice, DynamicObject invoiceFile) {
        try {
            // 获得纳税人信息
            DynamicObject epInfo = TaxUtils.getEpInfoByOrg(invoice.getDynamicObject("orgid").getLong("id"));
            DynamicObject epBaseInfo = epInfo.getDynamicObject("epinfo");
            // This tax number drives the agricultural buyer/seller reversal check and selects the
            // S3 account configuration.
            String orgTaxNo = epBaseInfo.getString("number");

            // 生成ofd,并存储文件地址
            String dir = FileUploadUtils.getInvoiceDir("simeinv");
            String ofdFileName = invoice.getString("invoiceno") + ".ofd";
            boolean testFlag = false;
            if("1".equals(ImcConfigUtil.getValue("bdm_lqpt", "sxcsbz"))){
                // 说明是测试环境
                ofdFileName =  invoice.getString("orderno") + ".ofd";
                testFlag = true;
            }
            if("virtual".equals(invoiceFile.getString("issuechannel"))){
                testFlag = true;
            }
            String fileFullName = dir + ofdFileName;
            String ofdUrl = null;
            byte[] ofd;
            FileService fileService = FileServiceFactory.getAttachmentFileService();
            // Existence is checked by full path, so a second run for the same name reuses the
            // stored bytes.
            if (!fileService.exists(fileFullName)) {
                // 复制发票数据用于生成文件
                DynamicObject dataInvoice = getAcquisitionData(invoice, orgTaxNo);
                // 调用生成文件基础组件
                FullDigitalEInvoice eInvoice = createFullDigitalEInvoice(dataInvoice);
                OutputFileService outputFileService = new OutputFileService();
                ofd = outputFileService.createOfd(eInvoice);
                // When rendering yields null, both statuses are -1 and ofdUrl stays null, which
                // leads to ofdstatus -1 below.
                if (ofd != null) {
                    // The URL returned by the file service is what gets stored on both the invoice
                    // and the record.
                    ofdUrl = FileUploadUtils.uploadBytes(fileFullName, ofdFileName, ofd);
                    invoice.set("fileurl", ofdUrl);
                    invoiceFile.set("localfileurl", ofdUrl);
                    invoiceFile.set("localfilestatus", "1");
                } else {
                    invoiceFile.set("localfilestatus", "-1");
                    invoiceFile.set("remotefilestatus", "-1");
                }
            } else {
                // The bytes are reread so the S3 upload below still has content when no rendering
                // happened.
                try (InputStream inputStream = fileService.getInputStream(fileFullName)) {
                    ofd = inputStreamToByteArray(inputStream);
                }
                ofdUrl = fileFullName;
                invoice.set("fileurl", fileFullName);
                invoiceFile.set("localfileurl", fileFullName);
                invoiceFile.set("localfilestatus", "1");
            }
            // 是否回传S3
            if ("remote".equals(invoiceFile.getString("callbacktype"))) {
                if (ofd != null) {
                    Pair<String, String> urlPair = uploadS3(ofd, orgTaxNo, "s3_ofd_upload", invoice.getString("orderno") + ".ofd", testFlag, invoiceFile.getString("remotefileurl"));
                    invoiceFile.set("remotefileurl", urlPair.getKey());
                    // uploadS3 returns a blank key on failure, which gives status -1.
                    invoiceFile.set("remotefilestatus", StringUtils.isNotBlank(urlPair.getKey()) ? "1" : "-1");
                    // The S3 URL replaces the local one even when blank, so a failed upload gives
                    // ofdstatus -1 even though the local file was written.
                    ofdUrl = urlPair.getKey();
                } else {
                    invoiceFile.set("remotefilestatus", "-1");
                    // With no bytes there is nothing to upload, so the remote side fails as well.
                    ofdUrl = null;
                }
            }
            // An empty URL leaves fileurl as set earlier and only flags the failure.
            if (StringUtils.isNotEmpty(ofdUrl)) {
                invoice.set("fileurl", ofdUrl);
                invoice.set("ofdstatus", "1");
            } else {
                invoice.set("ofdstatus", "-1");
            }
        } catch (KDBizException e) {
            // Only the A0420 code is logged and marked "1" on both sides, as the existing comment
            // describes. Any other business error sets -1 on both sides without logging.
            ErrorCode errorCode = e.getErrorCode();
            // 用户请求数据错误
            if (ErrorType.USER_ERROR_A0420.errcode.equals(errorCode.getCode())) {
                // 说明请求参数就有错误,文件状态置为成功
                log.error(String.format("生成ofd失败，发票数据[%s]", SerializationUtils.toJsonString(invoice)), e);
                invoiceFile.set("localfilestatus", "1");
                invoiceFile.set("remotefilestatus", "1");
            } else {
                invoiceFile.set("localfilestatus", "-1");
                invoiceFile.set("remotefilestatus", "-1");
            }
        } catch (Exception e) {
            // Any other failure, including a missing enterprise record or a file service error,
            // marks both sides -1.
            log.error(String.format("生成ofd失败，发票数据[%s]", SerializationUtils.toJsonString(invoice)), e);
            invoiceFile.set("localfilestatus", "-1");
            invoiceFile.set("remotefilestatus", "-1");
        }
    }

    /**
     * Returns the (local snapshot path, S3 snapshot URL) pair that createJpg consumes. For the rpa
     * channel the invoice's pdffileurl becomes the record's remote URL with status -1, and with
     * local callback that invoice field is blanked. The returned pair is ("", snapshoturl);
     * snapshoturl is still present at this point because createJpg clears it later.
     */
    public static Pair<String, String> createPdf(DynamicObject invoice, DynamicObject invoiceFile) {
        if ("rpa".equals(invoiceFile.getString("issuechannel"))) {
            // rpa 直接赋值
            invoiceFile.set("remotefileurl", invoice.getString("pdffileurl"));
            invoiceFile.set("remotefilestatus", "-1");
            if ("local".equals(invoiceFile.getString("callbacktype"))) {
                invoice.set("pdffileurl", "");
            }

            // The empty key makes the JPG record's local status -1.
            return Pair.of("", invoice.getString("snapshoturl"));
        } else {
            // 非rpa 生成文件
            return createLqOrVirtualPdf(invoice, invoiceFile);
        }
    }

    /**
     * For the rpa channel the record reuses the invoice's xmlfileurl as its remote URL, with
     * status -1, and blanks that field when the callback is local. Other channels render a zipped
     * XML.
     */
    public static void createXml(DynamicObject invoice, DynamicObject invoiceFile) {
        // rpa 直接赋值
        if ("rpa".equals(invoiceFile.getString("issuechannel"))) {
            invoiceFile.set("remotefileurl", invoice.getString("xmlfileurl"));
            invoiceFile.set("remotefilestatus", "-1");
            if ("local".equals(invoiceFile.getString("callbacktype"))) {
                invoice.set("xmlfileurl", "");
            }
        } else {
            // 非rpa 生成文件
            createLqOrVirtualXml(invoice, invoiceFile);
        }
    }

    /**
     * Stores the XML inside a zip. The rendered bytes become entry <prefix>.xml in <prefix>.zip,
     * where the prefix is the invoice number, or the order number under the sxcsbz flag. An
     * existing zip of that name is reread instead of re-rendered. The uploaded copy is named after
     * the order number. Unlike the OFD path, no status field is written to the invoice, and
     * xmlfileurl is only overwritten by a non-empty final URL.
     */
    private static void createLqOrVirtualXml(DynamicObject invoice, DynamicObject invoiceFile) {
        try {
            // 获得纳税人信息
            DynamicObject epInfo = TaxUtils.getEpInfoByOrg(invoice.getDynamicObject("orgid").getLong("id"));
            DynamicObject epBaseInfo = epInfo.getDynamicObject("epinfo");
            String orgTaxNo = epBaseInfo.getString("number");
            // xml 文件路径 命名：发票号.xml
            String dir = FileUploadUtils.getInvoiceDir("simeinv");
            String fileNamePre = invoice.getString("invoiceno");
            boolean testFlag = false;
            if("1".equals(ImcConfigUtil.getValue("bdm_lqpt", "sxcsbz"))){
                // 说明是测试环境
                fileNamePre = invoice.getString("orderno");
                testFlag = true;
            }
            if("virtual".equals(invoiceFile.getString("issuechannel"))){
                testFlag = true;
            }
            // 生成压缩文件并存储地址
            String zipFileName = fileNamePre + ".zip";
            String fileFullName = dir + zipFileName;
            String zipUrl = null;
            byte[] zip = null;

            FileService fileService = FileServiceFactory.getAttachmentFileService();
            if (!fileService.exists(fileFullName)) {

                // 复制发票数据用于生成文件
                DynamicObject dataInvoice = getAcquisitionData(invoice, orgTaxNo);

                // Unlike the PDF/OFD bean, this bean also gets taxpayer attributes read from
                // epInfo and the platform number.
                FullDigitalEInvoiceXml eInvoiceXml = createFullDigitalEInvoiceXml(dataInvoice, epInfo, orgTaxNo);
                OutputFileService outputFileService = new OutputFileService();
                // 返回null时更新文件记录的本地、远程状态为失败（-1）
                byte[] xml = outputFileService.createXml(eInvoiceXml);
                if (xml != null) {
                    // For example, invoice number 12345 yields 12345.zip containing 12345.xml.
                    zip = ZipUtils.compressFileDataToZIP(xml, fileNamePre + ".xml");
                    zipUrl = FileUploadUtils.uploadBytes(fileFullName, zipFileName, zip);
                    invoice.set("xmlfileurl", zipUrl);
                    invoiceFile.set("localfileurl", zipUrl);
                    invoiceFile.set("localfilestatus", "1");
                } else {
                    invoiceFile.set("localfilestatus", "-1");
                    invoiceFile.set("remotefilestatus", "-1");
                }
            } else {
                zipUrl = fileFullName;
                // The stored zip bytes are loaded so the S3 upload below can still run.
                try (InputStream inputStream = fileService.getInputStream(fileFullName)) {
                    zip = inputStreamToByteArray(inputStream);
                }
                invoice.set("xmlfileurl", zipUrl);
                invoiceFile.set("localfileurl", fileFullName);
                invoiceFile.set("localfilestatus", "1");
            }
            // 是否回传S3
            if ("remote".equals(invoiceFile.getString("callbacktype"))) {
                if (zip != null) {
                    // The uploaded name uses the order number, e.g. "SO1.zip", whatever the local
                    // name is.
                    Pair<String, String> urlPair = uploadS3(zip, orgTaxNo, "s3_file_upload", invoice.getString("orderno") + ".zip", testFlag, invoiceFile.getString("remotefileurl"));
                    invoiceFile.set("remotefileurl", urlPair.getKey());
                    // A blank key from a failed upload gives "-1".
                    invoiceFile.set("remotefilestatus", StringUtils.isNotBlank(urlPair.getKey()) ? "1" : "-1");
                    zipUrl = urlPair.getKey();
                } else {
                    invoiceFile.set("remotefilestatus", "-1");
                    // Clearing zipUrl keeps the earlier local URL on the invoice, because of the
                    // check below.
                    zipUrl = null;
                }
            }
            // An empty result never overwrites xmlfileurl.
            if (StringUtils.isNotEmpty(zipUrl)) {
                invoice.set("xmlfileurl", zipUrl);
            }
        } catch (KDBizException e) {
            // The same split as the OFD path: A0420 is logged and marked "1" on both sides, and
            // any other business error gives -1 on both sides.
            ErrorCode errorCode = e.getErrorCode();
            // 用户请求数据错误
            if (ErrorType.USER_ERROR_A0420.errcode.equals(errorCode.getCode())) {
                // 说明请求参数就有错误,文件状态置为成功
                log.error(String.format("生成xml失败，发票数据[%s]", SerializationUtils.toJsonString(invoice)), e);
                invoiceFile.set("localfilestatus", "1");
                invoiceFile.set("remotefilestatus", "1");
            } else {
                invoiceFile.set("localfilestatus", "-1");
                invoiceFile.set("remotefilestatus", "-1");
            }
        } catch (Exception e) {
            // Covers rendering, zipping, file service and lookup failures alike.
            log.error(String.format("生成xml失败，发票数据[%s]", SerializationUtils.toJsonString(invoice)), e);
            invoiceFile.set("localfilestatus", "-1");
            invoiceFile.set("remotefilestatus", "-1");
        }

    }

    /**
     * Renders or reuses the PDF, writes its JPG snapshot, and optionally uploads it. It returns
     * (local snapshot path, S3 snapshot URL) for the JPG record. File naming and testFlag follow
     * the OFD path. When uploading, the invoice's pdffileurl and snapshoturl are replaced by the
     * values returned from S3.
     */
    private static Pair<String, String> createLqOrVirtualPdf(DynamicObject invoice, DynamicObject invoiceFile) {
        try {
            // 获得纳税人信息
            DynamicObject epInfo = TaxUtils.getEpInfoByOrg(invoice.getDynamicObject("orgid").getLong("id"));
            DynamicObject epBaseInfo = epInfo.getDynamicObject("epinfo");
            String orgTaxNo = epBaseInfo.getString("number");

            String fileName = invoice.getString("invoiceno") + ".pdf";
            boolean testFlag = false;
            if("1".equals(ImcConfigUtil.getValue("bdm_lqpt", "sxcsbz"))){
                // 说明是测试环境
                fileName = invoice.getString("orderno") + ".pdf";
                testFlag = true;
            }
            if("virtual".equals(invoiceFile.getString("issuechannel"))){
                testFlag = true;
            }
            String dir = FileUploadUtils.getInvoiceDir("simeinv");
            FileService fileService = FileServiceFactory.getAttachmentFileService();
            String fullUrlName = dir + fileName;
            byte[] pdf;
            String imageUrl;
            if (!fileService.exists(fullUrlName)) {
                // 复制发票数据用于生成文件
                DynamicObject dataInvoice = getAcquisitionData(invoice, orgTaxNo);
                // 调用生成文件基础组件
                FullDigitalEInvoice eInvoice = createFullDigitalEInvoice(dataInvoice);
                OutputFileService outputFileService = new OutputFileService();
                pdf = outputFileService.createPdf(eInvoice);
                if (pdf == null) {
                    // This early return sets no status on the record, so both its statuses and the
                    // JPG pair stay empty.
                    return Pair.of("", "");
                }
                // The same full path that was checked above is used as the storage name.
                String pdfUrl = FileUploadUtils.uploadBytes(dir + fileName, fileName, pdf);
                invoice.set("pdffileurl", pdfUrl);
                invoiceFile.set("localfileurl", pdfUrl);
                invoiceFile.set("localfilestatus", "1");
                // 生成pdf快照，并存储文件地址
                imageUrl = outputFileService.pdf2image(pdf, dir, eInvoice.getInvoiceNo() + ".jpg");
                invoice.set("snapshoturl", imageUrl);
            } else {
                try (InputStream inputStream = fileService.getInputStream(dir + fileName)) {
                    pdf = inputStreamToByteArray(inputStream);
                }
                // On reuse, the JPG path is composed from the invoice number without rendering the
                // image or checking that it exists.
                imageUrl = dir + invoice.getString("invoiceno") + ".jpg";
                invoice.set("pdffileurl", fullUrlName);
                invoiceFile.set("localfileurl", fullUrlName);
                invoiceFile.set("localfilestatus", "1");
                invoice.set("snapshoturl", imageUrl);
            }
            if ("remote".equals(invoiceFile.getString("callbacktype"))) {
                // S3 returns both the stored PDF URL and a snapshot preview URL, so one upload
                // serves the PDF and JPG records.
                Pair<String, String> urlPair = uploadS3(pdf, orgTaxNo, "s3_pdf_upload", invoice.getString("orderno") + ".pdf", testFlag, invoiceFile.getString("remotefileurl"));
                // These overwrite the local URLs set above, even with blank values after a failed
                // upload.
                invoice.set("pdffileurl", urlPair.getKey());
                invoice.set("snapshoturl", urlPair.getValue());
                invoiceFile.set("remotefileurl", urlPair.getKey());
                invoiceFile.set("remotefilestatus", StringUtils.isNotBlank(urlPair.getKey()) ? "1" : "-1");
                // The key stays the local JPG path; the value is the S3 snapshot URL.
                return Pair.of(imageUrl, urlPair.getValue());
            } else {
                invoiceFile.set("remotefilestatus", "-1");
                // With local callback the remote side is marked -1 and the JPG record gets an
                // empty remote URL.
                return Pair.of(imageUrl, "");
            }

        } catch (KDBizException e) {
            ErrorCode errorCode = e.getErrorCode();
            // 用户请求数据错误
            if (ErrorType.USER_ERROR_A0420.errcode.equals(errorCode.getCode())) {
                // 说明请求参数就有错误,文件状态置为成功
                log.error(String.format("生成pdf失败，发票数据[%s]", SerializationUtils.toJsonString(invoice)), e);
                invoiceFile.set("localfilestatus", "1");
                invoiceFile.set("remotefilestatus", "1");
            } else {
                invoiceFile.set("localfilestatus", "-1");
                invoiceFile.set("remotefilestatus", "-1");
            }
            // The A0420 split matches the other formats; in either case the JPG record receives an
            // empty pair.
            return Pair.of("", "");
        } catch (Exception e) {
            log.error(String.format("生成pdf失败，发票数据[%s]", SerializationUtils.toJsonString(invoice)), e);
            // The record is marked failed, as on the OFD and XML paths.
            invoiceFile.set("localfilestatus", "-1");
            invoiceFile.set("remotefilestatus", "-1");
            return Pair.of("", "");
        }
    }

    /**
     * @param fileBytes  上传的文件字节数组
     * @param orgTaxNo   组织税号
     * @param type       上传类型
     * @param fileName   上传文件名称
     * @param testFlag   上传文件的环境标志
     * @param remoteUrl  已有的远程文件地址，不为空时先删除
     */
    private static Pair<String, String> uploadS3(byte[] fileBytes, String orgTaxNo, String type, String fileName, boolean testFlag, String remoteUrl) {
        // Returns (storageUrl, first entry of snapshotPreUrls) from the JSON response. When
        // storageUrl is absent it returns ("", ""), and callers treat a blank key as failure. Any
        // exception, including a missing snapshotPreUrls array, also gives ("", "").
        try {
            String s3Url = "";
            String snapShotUrl = "";
            // The environment flag only switches the key prefix; the endpoint stays the same.
            String keyPrefix = testFlag ? "simeinvtest" : "simeinv";
            AwsFpyService awsFpyService = AwsFpyService.newInstance();
            // Credentials are looked up per tax number, so each enterprise uploads with its own
            // client id, secret and token.
            AwsConfigDTO awsConfig = AwsFpyService.getAwsConfigByTaxNo(orgTaxNo);
            String accessToken = awsFpyService.getAccessToken(awsConfig.getClientId(), awsConfig.getClientSecret());
            // The old object is deleted before the new upload; deleteS3 ignores its own failures,
            // so the upload proceeds either way.
            if (StringUtils.isNotEmpty(remoteUrl)) {
                deleteS3(awsFpyService, remoteUrl, accessToken);
            }

            // The endpoint path comes from AwsFpyConstant for the given type, e.g.
            // "s3_pdf_upload". The token is passed as a query parameter.
            String url = awsFpyService.getBaseUrl() + AwsFpyConstant.getUrl(type) + "?keyPrefix=" + keyPrefix + "&access_token=" + accessToken;
            if(log.isInfoEnabled()) {
                // The logged address is built without the access token.
                log.info(String.format("上传S3开始，请求地址:[%s]", awsFpyService.getBaseUrl() + AwsFpyConstant.getUrl(type) + "?keyPrefix=" + keyPrefix));
            }
            JSONObject jsonObject = HttpUtil.uploadInvoiceFile2S3(url, awsFpyService.getProxy(), new ByteArrayInputStream(fileBytes), fileName);
            if (jsonObject.containsKey("storageUrl")) {
                s3Url = jsonObject.getString("storageUrl");
                // Only the first snapshot preview URL is kept.
                snapShotUrl = jsonObject.getJSONArray("snapshotPreUrls").getString(0);
            }
            return Pair.of(s3Url, snapShotUrl);
        } catch (Exception e) {
            log.error(String.format("上传S3失败，企业税号[%s]，发票数据[%s]", orgTaxNo, fileName), e);
            return Pair.of("", "");
        }
    }

    /**
     * Sends a GET to s3_file_delete with the token and the old URL as query parameters. Any
     * exception is discarded, so deletion never stops the caller.
     */
    private static void deleteS3(AwsFpyService awsFpyService, String fileUrl, String accessToken) {
        try {
            String awsUrl = awsFpyService.getBaseUrl() + "s3_file_delete" + "?access_token=" + accessToken + "&url=" + fileUrl;
            // As in uploadS3, the logged address omits the token.
            log.info(String.format("删除S3文件开始，请求地址:[%s]", awsFpyService.getBaseUrl() + "s3_file_delete" + "?url=" + fileUrl));
            String deleteResp = HttpUtil.doGet(awsUrl, awsFpyService.getProxy(), null, null);
            log.info(String.format("删除S3文件结束，结果:[%s]", deleteResp));
        } catch (Exception e) {

        }
    }

    /**
     * Maps the prepared invoice into the bean used for both PDF and OFD, then normalizes it for
     * display.
     */
    private static FullDigitalEInvoice createFullDigitalEInvoice(DynamicObject invoice) {
        FullDigitalEInvoice eInvoice = DynamicObjectUtil.dynamicObject2Bean(FullDigitalEInvoice.class, invoice);
        // Converts the stored invoice type code to the base code the rendering beans use.
        eInvoice.setInvoiceType(InvoiceType.getBaseCodeByInvoiceTypeCode(eInvoice.getInvoiceType()));
        List<FullDigitalEInvoiceItem> itemList = eInvoice.getItemList();

        for (FullDigitalEInvoiceItem item : itemList) {
            // When either value is null or zero, both are blanked. For example, unit price 0 with
            // quantity 5 shows neither.
            if (MathUtils.isNullOrZero(item.getUnitPrice()) || MathUtils.isNullOrZero(item.getNum())) {
                //单价或数量为空或者为0的时候，都置空
                item.setUnitPrice(null);
                item.setNum(null);
            }
            // Rows whose rowType is "1" lose spec and unit. This runs before setRemark, so the
            // special-industry values written to the first row there are not cleared.
            if ("1".equals(item.getRowType())) {
                item.setSpecModel("");
                item.setUnit("");
            }
        }
        // 设置备注信息
        setRemark(eInvoice, invoice);

        return eInvoice;
    }

    /**
     * 获得生成文件所用的发票数据
     *
     * @param invoice   发票
     * @param orgTaxNo 组织税号
     */
    private static DynamicObject getAcquisitionData(DynamicObject invoice, String orgTaxNo) {
        // Prepares the data the renderers read; the edits below go to the object returned by
        // OrmUtils.clone.
        DynamicObject dataInvoice = (DynamicObject) OrmUtils.clone(invoice, false, false);
        // 如果当前票种是农产品收购，则购销方需要反转
        String specialType = dataInvoice.getString("specialtype");
        String buyerTaxNo;
        String sellerTaxNo;
        // Only the two agricultural-purchase special types enter this branch. The swap happens
        // only when the organization is the seller and not also the buyer. For example, with org
        // A, seller A and buyer B the parties are reversed; with seller A and buyer A they are
        // not.
        if (SpecialTypeEnum.PURCHASE_OF_AGRICULTURAL_PRODUCTS.getValue().equals(specialType) || SpecialTypeEnum.PURCHASE_OF_AGRICULTURAL_PRODUCTS_02.getValue().equals(specialType)) {
            sellerTaxNo = dataInvoice.getString("salertaxno");
            buyerTaxNo = dataInvoice.getString("buyertaxno");
            // 此时如果组织是销售方而非购买方 购销反转互换
            if (StringUtils.isNotEmpty(orgTaxNo) && orgTaxNo.equals(sellerTaxNo) && !orgTaxNo.equals(buyerTaxNo)) {
                IssueInvoiceService.reverseBuyerSellerByPurchase(dataInvoice);
            }
        }else {
            // 如果购买方为个人，购买方名称后缀添加"（个人）"
            setBuyerNameByInvoice(dataInvoice);
        }
        return dataInvoice;

    }

    /**
     * Only buyerproperty "1" changes the name, e.g. "X" becomes "X（个人）". Any other value writes
     * the name back unchanged.
     */
    private static void setBuyerNameByInvoice(DynamicObject invoice) {
        String buyerName;
        buyerName = invoice.getString("buyername");
        String buyerProperty = invoice.getString("buyerproperty");
        if ("1".equals(buyerProperty)) {
            buyerName = buyerName + "（个人）";
        }
        invoice.set("buyername", buyerName);
    }


    /**
     * Maps the prepared invoice into the XML bean. All additions beyond the base mapping and type
     * conversion depend on epInfo being non-null. The additions cover taxpayer classification, the
     * taxation-method codes, the credit grade, split address/phone and bank/account pairs, the
     * operator name, special-industry items, difference-tax amounts, reference numbers and the
     * platform number.
     */
    private static FullDigitalEInvoiceXml createFullDigitalEInvoiceXml(DynamicObject invoice, DynamicObject epInfo, String orgTaxNo) {

        FullDigitalEInvoiceXml fullDigitalEInvoiceXml = DynamicObjectUtil.dynamicObject2Bean(FullDigitalEInvoiceXml.class, invoice);
        fullDigitalEInvoiceXml.setInvoiceType(InvoiceType.getBaseCodeByInvoiceTypeCode(fullDigitalEInvoiceXml.getInvoiceType()));
        if (epInfo != null) {
            // 纳税人类型
            String epType = epInfo.getString("eptype");
            // An unrecognized eptype gives null, which leaves the taxpayer type unset rather than
            // failing.
            TaxpayerTypeEnum taxpayerTypeEnum = TaxpayerTypeEnum.getTaxpayerTypeEnumByCode(epType);
            if (taxpayerTypeEnum != null) {
                fullDigitalEInvoiceXml.setTaxpayerType(taxpayerTypeEnum.getValue());
            }
            // 行业大类
            fullDigitalEInvoiceXml.setBusinessSectorType(epInfo.getString("qyhyxzdm"));
            // 消费税纳税人类型
            fullDigitalEInvoiceXml.setConsumptionTaxpayerType(epInfo.getString("nsrlx"));
            // 出口企业分类
            fullDigitalEInvoiceXml.setExportEnterpriseClassification(epInfo.getString("ckqyfldm"));
            // 具体税务处理信息
            fullDigitalEInvoiceXml.setSpecificTaxationMethod(getSpecificTaxationMethod(invoice));
            // 纳税人信用等级
            DynamicObject epBaseInfo = epInfo.getDynamicObject("epinfo");
            if (epBaseInfo != null) {
                // Reloads the full bdm_enterprise_baseinfo record by primary key to read nsrxydj.
                // If it is not found, the credit grade is left unset.
                epBaseInfo = BusinessDataServiceHelper.loadSingle(epBaseInfo.getPkValue(), "bdm_enterprise_baseinfo");
                if (epBaseInfo != null) {
                    fullDigitalEInvoiceXml.setTaxpayerCreditGrade(epBaseInfo.getString("nsrxydj"));
                }
            }
            // 销售方地址
            String sellerAdder = invoice.getString("saleraddr");
            // An empty source string yields ("", ""); otherwise AddressSplitHelper separates
            // address and phone.
            Pair<String, String> sellerAddressAndTelPair = getAddressAndTelPair(sellerAdder);
            fullDigitalEInvoiceXml.setSalerAddr(sellerAddressAndTelPair.getKey());
            fullDigitalEInvoiceXml.setSalerTelNum(sellerAddressAndTelPair.getValue());
            // 销售方银行以及银行账号
            String sellerBank = invoice.getString("salerbank");
            // The combined bank string is split into name (key) and account (value), with ("", "")
            // when empty.
            Pair<String, String> sellerBankPair = getBankInfoPair(sellerBank);
            fullDigitalEInvoiceXml.setSalerBankName(sellerBankPair.getKey());
            fullDigitalEInvoiceXml.setSalerBankAccNum(sellerBankPair.getValue());
            // 购方地址以及电话号码
            String buyerAdder = invoice.getString("buyeraddr");
            Pair<String, String> buyerAddressAndTelPair = getAddressAndTelPair(buyerAdder);
            fullDigitalEInvoiceXml.setBuyerAddr(buyerAddressAndTelPair.getKey());
            fullDigitalEInvoiceXml.setBuyerTelNum(buyerAddressAndTelPair.getValue());
            // 购方银行以及银行账号
            String buyerBank = invoice.getString("buyerbank");
            Pair<String, String> buyerBankPair = getBankInfoPair(buyerBank);
            fullDigitalEInvoiceXml.setBuyerBankName(buyerBankPair.getKey());
            fullDigitalEInvoiceXml.setBuyerBankAccNum(buyerBankPair.getValue());
            // 购方经办人
            DynamicObject agent = invoice.getDynamicObject("operator");
            // No operator leaves the handler name unset.
            if (agent != null) {
                fullDigitalEInvoiceXml.setBuyerHandlingName(agent.getString("name"));
            }
            // Passing a null remark buffer and a null PDF bean runs only the XML branches; the
            // remark-writing code is guarded by a check on the PDF bean.
            setSpecialInfo(null, null, fullDigitalEInvoiceXml, invoice);
            // 差额征税
            String differenceTaxType = fullDigitalEInvoiceXml.getDifferenceTaxType();
            // Deduction and tax-inclusive sales are filled only when the mapped bean carries a
            // difference-tax type. The deduction is formatted by getPriceWithScale, and the sales
            // amount is taken from totalamount as is.
            if (StringUtils.isNotEmpty(differenceTaxType)) {
                String deduction = EInvoicePdfUtils.getPriceWithScale(invoice.getBigDecimal("deduction"));
                fullDigitalEInvoiceXml.setDeduction(deduction);
                fullDigitalEInvoiceXml.setSalesIncludingTax(invoice.getString("totalamount"));
            }
            // The original number goes into the original-invoice-code field, and infocode becomes
            // the credit note number.
            fullDigitalEInvoiceXml.setOriginalInvoiceCode(invoice.getString("originalinvoiceno"));
            fullDigitalEInvoiceXml.setCreditNoteNumber(invoice.getString("infocode"));

            // 查询平台编号
            LqptService service = new LqptService();
            // The platform number is read from the configuration returned for this tax number.
            LqEpConfig lqEpConfig = service.getLqEpConfig(orgTaxNo);
            fullDigitalEInvoiceXml.setPtbh(lqEpConfig.getSydwptbh());
        }
        return fullDigitalEInvoiceXml;
    }

    /**
     * 获取具体税务处理
     */
    private static String getSpecificTaxationMethod(DynamicObject invoice) {
        // Collects taxation-method codes from the invoice and its items. Items with an empty
        // zzstsgl are skipped, and the zero-rate case is tested only when an item's text matched
        // none of the three rules. Duplicates are dropped and the rest sorted and comma-joined.
        // For example, collected values "3" and "1" give "1,3". With nothing collected the result
        // is null.
        List<String> list = new ArrayList<>(8);
        String taxedType = invoice.getString("taxedtype");
        // The invoice-level taxedtype can add the incremental code, the reduction code, or both,
        // before any item is examined.
        if (TaxedTypeEnum.deduction(taxedType)) {
            list.add(SpecificTaxationMethodEnum.INCREMENTAL_INVOICE.getValue());
        }
        if (TaxedTypeEnum.subtract.getValue().equals(taxedType)) {
            list.add(SpecificTaxationMethodEnum.REDUCTION.getValue());
        }
        DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
        if (items != null) {
            for (DynamicObject item : items) {
                String zzstsgl = item.getString("zzstsgl");
                if (StringUtils.isEmpty(zzstsgl)) {
                    continue;
                }
                String itemSpecificTaxationMethod = null;
                if (SpecificTaxationMethodEnum.NO_TAX.getMsg().equals(zzstsgl)) {
                    itemSpecificTaxationMethod = SpecificTaxationMethodEnum.NO_TAX.getValue();
                } else if (SpecificTaxationMethodEnum.EXEMPT.getMsg().equals(zzstsgl)) {
                    itemSpecificTaxationMethod = SpecificTaxationMethodEnum.EXEMPT.getValue();
                } else if (zzstsgl.contains("简易征收") && !zzstsgl.contains("减按")) {
                    itemSpecificTaxationMethod = SpecificTaxationMethodEnum.SIMPLIFIED_TAXATION.getValue();
                }
                if (itemSpecificTaxationMethod == null) {
                    BigDecimal taxRate = item.getBigDecimal("taxrate");
                    // The zero-rate code applies to items with a taxation note but no matching
                    // text and a tax rate equal to zero in value, so 0 and 0.00 both match.
                    if (BigDecimal.ZERO.compareTo(taxRate) == 0) {
                        itemSpecificTaxationMethod = SpecificTaxationMethodEnum.ZERO_TAX_RATE.getValue();
                    }
                }
                // The contains check keeps each code once however many items share it.
                if (itemSpecificTaxationMethod != null && !list.contains(itemSpecificTaxationMethod)) {
                    list.add(itemSpecificTaxationMethod);
                }
            }
        }
        String specificTaxationMethod = null;
        if (!list.isEmpty()) {
            // Sorting makes the result independent of item order.
            specificTaxationMethod = list.stream().sorted().collect(Collectors.joining(","));
        }
        return specificTaxationMethod;

    }

    /**
     * 设置数电发票pdf备注信息
     *
     * @param fullDigitalEInvoice 新建全数字发票类
     * @param invoice             发票类
     */
    private static void setRemark(FullDigitalEInvoice fullDigitalEInvoice, final DynamicObject invoice) {
        // Segments are appended in display order: special-industry lines, bank lines, the invoice
        // or red-invoice remark, then payee and reviewer. The result replaces the bean's remark.
        StringBuffer remarkBuffer = new StringBuffer();
        // 特殊处理
        setSpecialInfo(remarkBuffer, fullDigitalEInvoice, null, invoice);
        // 确实需要在备注展示银行账戶信息
        if (fullDigitalEInvoice.isShowBankInfo()) {
            String buyerBank = invoice.getString("buyerbank");
            String sellerBank = invoice.getString("salerbank");
            // When only one side has bank data, the other side still gets a line, filled with "-"
            // placeholders by setBankInfoToRemark.
            if (Handle.isNotEmpty(buyerBank) || Handle.isNotEmpty(sellerBank)) {
                // 购方银行和账户
                setBankInfoToRemark(remarkBuffer, buyerBank, "购方");
                // 销方银行和账户
                setBankInfoToRemark(remarkBuffer, sellerBank, "销方");
            }
        }
        // 发票备注

        String remark = fullDigitalEInvoice.getRemark();
        // 在备注中展示被红冲蓝字发票号码、被红冲蓝字发票代码、红字发票信息确认单编号
        if (IssueType.RED_INVOICE.getTypeCode().equals(invoice.getString("issuetype"))) {
            // For red invoices the mapped remark is replaced entirely by the reference numbers
            // rather than appended to.
            remark = getRedInvoiceRemark(invoice);
        }
        // An empty remark, including a red remark with no reference numbers, adds nothing.
        if (Handle.isNotEmpty(remark)) {
            remarkBuffer.append(remark)
                    .append(';').append(System.lineSeparator());
        }

        String payee = invoice.getString("payee");
        if (Handle.isNotEmpty(payee)) {
            // Four spaces separate payee from reviewer on the same line.
            remarkBuffer.append("收款人:").append(payee)
                    .append(';').append("    ");
        }
        String reviewer = invoice.getString("reviewer");
        if (Handle.isNotEmpty(reviewer)) {
            remarkBuffer.append("复核人:").append(reviewer).append(';');
        }
        // Overwrites whatever remark the bean carried, since that text, if used, is already in the
        // buffer.
        fullDigitalEInvoice.setRemark(remarkBuffer.toString());
    }

    private static String getRedInvoiceRemark(DynamicObject invoice) {
        // 原蓝票号码
        String originalInvoiceNo = invoice.getString("originalinvoiceno");
        // 原蓝票代码
        String originalInvoiceCode = invoice.getString("originalinvoicecode");
        // 红字发票信息确认单编号
        String infoCode = invoice.getString("infocode");
        // Each part is added only when present. For example, number "A1", no code and infocode
        // "C9" give "被红冲蓝字发票号码:A1 红字发票信息确认单编号:C9".
        StringBuilder redRemarkBuffer = new StringBuilder();
        if (Handle.isNotEmpty(originalInvoiceNo)) {
            redRemarkBuffer.append("被红冲蓝字发票号码:").append(originalInvoiceNo).append(" ");
        }
        if (Handle.isNotEmpty(originalInvoiceCode)) {
            redRemarkBuffer.append("被红冲蓝字发票代码:").append(originalInvoiceCode).append(" ");
        }
        if (Handle.isNotEmpty(infoCode)) {
            redRemarkBuffer.append("红字发票信息确认单编号:").append(infoCode);
        }
        return redRemarkBuffer.toString();
    }


    private static void setBankInfoToRemark(StringBuffer remarkBuffer, String bankInfo, String headStr) {
        // The "-" placeholders remain for any part the split leaves empty. For example, an empty
        // bank string writes "-" for both name and account.
        String bankName = "-";
        String bankNo = "-";
        Pair<String, String> bankInfoPair = getBankInfoPair(bankInfo);
        if (Handle.isNotEmpty(bankInfoPair.getKey())) {
            bankName = bankInfoPair.getKey();
        }
        if (Handle.isNotEmpty(bankInfoPair.getValue())) {
            bankNo = bankInfoPair.getValue();
        }
        // Each side produces one line: bank name, four spaces, account, then a line separator.
        remarkBuffer.append(headStr).append("开户银行:").append(bankName)
                .append(';').append("    ");
        remarkBuffer.append("银行账号:").append(bankNo)
                .append(';').append(System.lineSeparator());
    }

    private static Pair<String, String> getBankInfoPair(String bankInfo) {
        Pair<String, String> bankPair;
        // Empty input avoids calling the splitter and yields ("", "").
        if (Handle.isNotEmpty(bankInfo)) {
            bankPair = AddressSplitHelper.splitBankAndName(bankInfo);
        } else {
            bankPair = Pair.of("", "");
        }
        return bankPair;
    }

    private static Pair<String, String> getAddressAndTelPair(String addressAndTel) {
        Pair<String, String> addressAndTelPair;
        // Same guard as getBankInfoPair; empty input yields ("", "").
        if (Handle.isNotEmpty(addressAndTel)) {
            addressAndTelPair = AddressSplitHelper.splitAddressAndTel(addressAndTel);
        } else {
            addressAndTelPair = Pair.of("", "");
        }
        return addressAndTelPair;
    }


    // ===========特殊发票pdf处理 begin==============

    /**
     * 其他特殊处理
     *
     * @param remarkBuffer        备注信息
     * @param fullDigitalEInvoice pdf对应对象
     * @param fullDigitalEInvoiceXml xml对应对象
     * @param invoice             发票对象
     */
    private static void setSpecialInfo(final StringBuffer remarkBuffer, final FullDigitalEInvoice fullDigitalEInvoice, final FullDigitalEInvoiceXml fullDigitalEInvoiceXml, final DynamicObject invoice) {
        // Callers pass exactly one of the two beans, and the special type is read from that one.
        // Each branch fills whichever bean is non-null. Types not matched here are only logged.
        String specialType = fullDigitalEInvoice != null ? fullDigitalEInvoice.getSpecialType() : fullDigitalEInvoiceXml.getSpecialType();
        if (Handle.isNotEmpty(specialType)) {
            if (SpecialTypeEnum.CONSTRUCTION_SERVICE.getValue().equals(specialType)) {
                // Construction service adds remark text (PDF), a construction item (XML), and
                // first-row unit/spec values.
                assembleBuildInfoItem(remarkBuffer, fullDigitalEInvoice, fullDigitalEInvoiceXml, invoice);
            } else if (SpecialTypeEnum.CARGO_TRANSPORT_SERVICE.getValue().equals(specialType)) {
                // The same item list is set on whichever bean is present.
                List<CargoTransportItem> transportItems = assembleCargoTransportItem(invoice);
                // 运输服务
                if (fullDigitalEInvoice != null) {
                    fullDigitalEInvoice.setCargoTransportList(transportItems);
                }
                if (fullDigitalEInvoiceXml != null) {
                    fullDigitalEInvoiceXml.setCargoTransportList(transportItems);
                }
            } else if (SpecialTypeEnum.SALE_OF_REAL_ESTATE.getValue().equals(specialType)) {
                assembleStateSaleInfoItem(remarkBuffer, fullDigitalEInvoice, fullDigitalEInvoiceXml, invoice);
            } else if (SpecialTypeEnum.REAL_ESTATE_OPERATING_LEASE.getValue().equals(specialType)) {
                assembleEstateLeaseInfoItem(remarkBuffer, fullDigitalEInvoice, fullDigitalEInvoiceXml, invoice);
            } else if (SpecialTypeEnum.PASSENGER_TRANSPORT.getValue().equals(specialType)) {
                // The list is currently empty, so the bean gets an empty traveler list rather than
                // null.
                List<PassengerTransportItem> passengerTransportItems = assemblePassengerTransportInfoItem(invoice);
                // 客运服务
                if (fullDigitalEInvoice != null) {
                    fullDigitalEInvoice.setTravelerList(passengerTransportItems);
                }
                if (fullDigitalEInvoiceXml != null) {
                    fullDigitalEInvoiceXml.setTravelerList(passengerTransportItems);
                }
            } else if (SpecialTypeEnum.TRACTORS_AND_COMBINE_HARVESTERS.getValue().equals(specialType)) {
                // Tractor and combine harvester invoices need no extra data.
                assembleTractorInfo(fullDigitalEInvoice, invoice);
            } else {
                log.info("不支持生成底账数据的特殊行业类型:{}", specialType);
            }
        }
    }

    /**
     * 组织建筑项目数据
     *
     * @param remarkBuffer        装备注信息的实体
     * @param fullDigitalEInvoice 完整数据发票
     * @param fullDigitalEInvoiceXml xml对应对象
     * @param invoice             发票实体
     */
    private static void assembleBuildInfoItem(StringBuffer remarkBuffer, FullDigitalEInvoice fullDigitalEInvoice, FullDigitalEInvoiceXml fullDigitalEInvoiceXml, DynamicObject invoice) {
        // Writes remark text only for the PDF bean and a construction item only for the XML bean.
        // Both get the building name as the first item's unit and the address as its spec/model.
        String buildingName = invoice.getString("buildingname");
        String landTaxNo = invoice.getString("landtaxno");
        // Only "0" maps to 否; any other value, including null, shows 是.
        String crossCitySign = "0".equals(invoice.getString("crosscitysign")) ? "否" : "是";
        String realAddress = getRealAddress(invoice);

        List<FullDigitalEInvoiceItem> itemList = null;
        if (fullDigitalEInvoice != null) {
            itemList = fullDigitalEInvoice.getItemList();
            StringBuilder remarkSb = new StringBuilder();
            remarkSb.append("土地增值税项目编号:");
            // This separator is "; " followed by four spaces, unlike the ";" used elsewhere.
            remarkSb.append(landTaxNo).append("; ").append("    ");
            remarkSb.append("跨地（市）标志:");
            remarkSb.append(crossCitySign).append(';').append(System.lineSeparator());
            remarkBuffer.append(remarkSb);
        }
        if (fullDigitalEInvoiceXml != null) {
            itemList = fullDigitalEInvoiceXml.getItemList();
            ConstructionServicesItem constructionServicesItem = new ConstructionServicesItem();
            constructionServicesItem.setOccurredSite(realAddress);
            constructionServicesItem.setItemName(buildingName);
            constructionServicesItem.setLandValueAddedTaxProjectNumber(invoice.getString("landtaxno"));
            constructionServicesItem.setCrossRegionIdentifier(crossCitySign);
            fullDigitalEInvoiceXml.setConstructionServicesItem(constructionServicesItem);
        }
        // 项目名称放入首行的单位，项目地址放入首行的规格型号
        if (itemList != null && !itemList.isEmpty()) {
            FullDigitalEInvoiceItem buildInfoItem = itemList.get(0);
            buildInfoItem.setUnit(buildingName);
            buildInfoItem.setSpecModel(realAddress);
        }
    }

    /**
     * Builds one transport item per row of the freights collection, copying places, goods, type
     * and plate. The collection is used without a null check.
     */
    private static List<CargoTransportItem> assembleCargoTransportItem(final DynamicObject invoice) {
        DynamicObjectCollection freightList = invoice.getDynamicObjectCollection("freights");
        List<CargoTransportItem> cargoTransportItems = new ArrayList<>();
        freightList.forEach(itemDto -> {
            // 起运地
            CargoTransportItem eInvoiceItem = new CargoTransportItem();
            eInvoiceItem.setStartPlace(itemDto.getString("startplace"));
            // 到达地
            eInvoiceItem.setEndPlace(itemDto.getString("endplace"));
            eInvoiceItem.setTransportGoods(itemDto.getString("transportgoods"));
            eInvoiceItem.setTransportType(itemDto.getString("transporttype"));
            eInvoiceItem.setLicensePlate(itemDto.getString("licenseplate"));
            cargoTransportItems.add(eInvoiceItem);
        });
        return cargoTransportItems;
    }

    /**
     * For the PDF bean, the first item's unit becomes the area unit and its spec becomes estateid.
     * A remark line then lists the address, the lease period and the cross-city flag. The lease
     * period joins the formatted start and end dates with one space.
     */
    private static void assembleEstateLeaseInfoItem(StringBuffer remarkBuffer, FullDigitalEInvoice fullDigitalEInvoice, FullDigitalEInvoiceXml fullDigitalEInvoiceXml, DynamicObject invoice) {
        String areaUnit = invoice.getString("areaunit");
        String estateId = invoice.getString("estateid");
        String realAddress = getRealAddress(invoice);
        String startLeaseDate = DateUtils.format(invoice.getDate("startleasedate"));
        String endLeaseDate = DateUtils.format(invoice.getDate("endleasedate"));
        String startAndEndDate = startLeaseDate + " " + endLeaseDate;
        // 跨地（市）标志
        String crossCitySign = "0".equals(invoice.getString("crosscitysign")) ? "否" : "是";
        if (fullDigitalEInvoice != null) {
            FullDigitalEInvoiceItem estateLeaseInfoItem = fullDigitalEInvoice.getItemList().get(0);
            estateLeaseInfoItem.setUnit(areaUnit);
            estateLeaseInfoItem.setSpecModel(estateId);
            StringBuilder remarkSb = new StringBuilder();
            remarkSb.append("不动产地址:");
            remarkSb.append(realAddress).append(';').append("    ");
            remarkSb.append("租赁期起止:");
            remarkSb.append(startAndEndDate).append(';').append("    ");
            remarkSb.append("跨地（市）标志:");
            remarkSb.append(crossCitySign).append(';').append(System.lineSeparator());
            remarkBuffer.append(remarkSb);
        }
        if (fullDigitalEInvoiceXml != null) {
            RealEstateLeaseItem realEstateLeaseItem = new RealEstateLeaseItem();
            realEstateLeaseItem.setHouseTitleCertificateNumber(estateId);
            realEstateLeaseItem.setRealEstateAddress(realAddress);
            realEstateLeaseItem.setTheLeaseTermBeginsAndEnds(startAndEndDate);
            realEstateLeaseItem.setCrossRegionIdentifier(crossCitySign);
            fullDigitalEInvoiceXml.setRealEstateLeaseItem(realEstateLeaseItem);
        }
    }

    /**
     * Fills real-estate sale details. Approved price and actual turnover are parsed as BigDecimal
     * and rounded up to two decimals, e.g. "100.001" gives "100.01" and "100" gives "100.00".
     * Missing values become "无". The PDF bean gets a remark line, the XML bean gets a
     * RealEstateSalesItem, and the first item gets the area unit and estateid.
     */
    private static void assembleStateSaleInfoItem(StringBuffer remarkBuffer, FullDigitalEInvoice fullDigitalEInvoice, FullDigitalEInvoiceXml fullDigitalEInvoiceXml, DynamicObject invoice) {
        String areaUnit = invoice.getString("areaunit");
        String estateId = invoice.getString("estateid");
        String estateCode = invoice.getString("estatecode");
        // 跨地（市）标志
        String crossCitySign = "0".equals(invoice.getString("crosscitysign")) ? "否" : "是";
        // 核定计税价格
        String approvedPrice = Optional.ofNullable(invoice.getString("approvedprice")).filter(Handle::isNotEmpty)
                .map(price -> new BigDecimal(price).setScale(2, RoundingMode.UP).toPlainString()).orElse("无");
        // 实际成交含税金额
        String actualTurnover = Optional.ofNullable(invoice.getString("actualturnover")).filter(Handle::isNotEmpty)
                .map(price -> new BigDecimal(price).setScale(2, RoundingMode.UP).toPlainString()).orElse("无");
        // 土地增值税项目编号
        String landTaxNo = invoice.getString("landtaxno");

        // Province/city name from the referenced address plus the trimmed detail address.
        String realAddress = getRealAddress(invoice);

        List<FullDigitalEInvoiceItem> itemList = null;
        if (fullDigitalEInvoice != null) {
            itemList = fullDigitalEInvoice.getItemList();
            StringBuilder remarkSb = new StringBuilder();
            remarkSb.append("不动产单元代码/网签合同备案编号:");
            remarkSb.append(estateCode).append(';').append("    ");
            remarkSb.append("不动产地址:");
            remarkSb.append(realAddress).append(';').append("    ");
            remarkSb.append("跨地（市）标志:");
            remarkSb.append(crossCitySign).append(';').append("    ");
            remarkSb.append("土地增值税项目编号:");
            remarkSb.append(landTaxNo).append(';').append("    ");
            remarkSb.append("核定计税价格:");
            remarkSb.append(approvedPrice).append(';').append("    ");
            remarkSb.append("实际成交含税金额:");
            remarkSb.append(actualTurnover).append(';').append(System.lineSeparator());
            remarkBuffer.append(remarkSb);
        }
        if (fullDigitalEInvoiceXml != null) {
            itemList = fullDigitalEInvoiceXml.getItemList();
            RealEstateSalesItem realEstateSalesItem = new RealEstateSalesItem();
            realEstateSalesItem.setHouseTitleCertificateNumber(estateId);
            realEstateSalesItem.setRealEstateAddress(realAddress);
            realEstateSalesItem.setRealEstateUnitNumber(estateCode);
            realEstateSalesItem.setActualTransactionAmountIncludingTax(actualTurnover);
            realEstateSalesItem.setLandValueAddedTaxProjectNumber(landTaxNo);
            realEstateSalesItem.setCrossRegionIdentifier(crossCitySign);
            realEstateSalesItem.setApprovedTaxPrice(approvedPrice);
            fullDigitalEInvoiceXml.setRealEstateSalesItem(realEstateSalesItem);
        }
        // The PDF or XML list, whichever is present, receives the unit and spec.
        if (itemList != null && !itemList.isEmpty()) {
            FullDigitalEInvoiceItem stateSaleInfoItem = itemList.get(0);
            stateSaleInfoItem.setUnit(areaUnit);
            stateSaleInfoItem.setSpecModel(estateId);
        }
    }


    /**
     * For example, a name of "X省Y市" with detail " Z路 " gives "X省Y市Z路". A missing reference or null
     * detail contributes "".
     */
    private static String getRealAddress(final DynamicObject invoice) {
        // 省市+详细地址
        DynamicObject simpleNameDO = invoice.getDynamicObject("simpleaddress");
        String simpleName = "";
        if (simpleNameDO != null) {
            simpleName = simpleNameDO.getString("name");
        }
        return simpleName + StringUtils.stripToEmpty(invoice.getString("detailaddress"));
    }


    /**
     * 客运服务
     */
    private static List<PassengerTransportItem> assemblePassengerTransportInfoItem(DynamicObject invoice) {
        // Returns a new, empty, mutable list.
        List<PassengerTransportItem> travelerItems = new ArrayList<>();
        // 暂不组装客运信息，返回空列表
        return travelerItems;
    }

    //拖拉机和联合收割机
    private static void assembleTractorInfo(final FullDigitalEInvoice fullDigitalEInvoice, final DynamicObject invoice) {
        // 此类型无需设置额外信息
    }

    // ===========特殊发票pdf处理 end==============
    /**
     * 将InputStream转换为byte[]
     *
     * @param inputStream 输入流
     */
    public static byte[] inputStreamToByteArray(InputStream inputStream) throws IOException {
        // Reads to the end of the stream in 1024-byte chunks. Only the bytesRead part of the
        // buffer is written each time, so a short final read adds no stale bytes. An empty stream
        // gives a zero-length array, and IOException propagates to the caller.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, bytesRead);
        }
        return byteArrayOutputStream.toByteArray();
    }


}

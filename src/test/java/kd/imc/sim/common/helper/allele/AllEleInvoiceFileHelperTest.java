/*
 * Checks AllEleInvoiceFileHelper.addFileRecord on issued invoices of type 10, which writes file
 * records and files for an invoice and sets its file fields. Each test empties the store and
 * points the file service root at a new temporary directory. issued() saves the seller enterprise,
 * its organisation and a configuration row, registers a platform configuration with LqptService,
 * then saves an invoice with one line before calling the helper. Results are read from
 * sim_vatinvoice_file rows, the URLs on the invoice and the zipped XML.
 */
package kd.imc.sim.common.helper.allele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.imc.bdm.lqpt.model.LqEpConfig;
import kd.imc.bdm.lqpt.service.LqptService;

public class AllEleInvoiceFileHelperTest {

    @Before
    public void reset() throws Exception {
        DataStore.clear();
        // A fresh root per test keeps an earlier test's files out of reach by path.
        System.setProperty("kd.fileservice.root", Files.createTempDirectory("files").toString());
    }

    /**
     * Values alternate field name and value, and the object is saved before it is returned.
     */
    private static DynamicObject save(String entity, Object... values) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < values.length; i += 2) {
            object.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    /**
     * Reads the whole file at the path as UTF-8, and try-with-resources closes the stream.
     */
    private static String text(String path) throws Exception {
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Extra pairs are set after the invoice is saved and the line is added afterwards. Both are on
     * the object addFileRecord receives.
     */
    private static DynamicObject issued(String specialType, Object... extra) throws Exception {
        DynamicObject enterprise = save("bdm_enterprise_baseinfo", "number", "91440300MA5F000001");
        DynamicObject org = save("bdm_org", "epinfo", enterprise, "eptype", "1");
        save("imc_config", "key", "invoicefile_config", "subkey", "not_upload_s3", "value", "notUploadS3");
        // The registered configuration supplies the platform number expected in the XML's Ptbh
        // element. A seller not registered here loses only its XML, as the last test shows.
        LqEpConfig config = new LqEpConfig();
        config.setNsrsbh("91440300MA5F000001");
        config.setSydwptbh("PT0001");
        LqptService.register(config);
        // issuetime is parsed with the same pattern the XML is expected to show. originalinvoiceno
        // is filled so the XML's original invoice code can be checked.
        DynamicObject invoice = save("sim_vatinvoice", "orgid", org, "invoicetype", "10", "invoiceno", "26442000000000000001",
                "orderno", "ALLE-9", "issuetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-25 10:30:00"), "issuetype", "0", "specialtype", specialType, "salertaxno", "91440300MA5F000001",
                "salername", "深圳甲公司", "buyername", "乙公司", "invoiceamount", new BigDecimal("100.00"),
                "totaltax", new BigDecimal("13.00"), "totalamount", new BigDecimal("113.00"), "drawer", "张三", "remark", "合同A-1",
                "originalinvoiceno", "26442000000000000000");
        for (int i = 0; i < extra.length; i += 2) {
            invoice.set((String) extra[i], extra[i + 1]);
        }
        DynamicObject item = invoice.getDynamicObjectCollection("items").addNew();
        item.set("goodsname", "*计算机*笔记本");
        item.set("amount", new BigDecimal("100.00"));
        item.set("taxrate", new BigDecimal("0.13"));
        item.set("tax", new BigDecimal("13.00"));

        AllEleInvoiceFileHelper.addFileRecord(invoice, "lqpt");
        return invoice;
    }

    /**
     * xmlfileurl points to a zip whose first entry is named after the invoice number with .xml.
     * That entry's content is returned as UTF-8.
     */
    private static String xml(DynamicObject invoice) throws Exception {
        ByteArrayOutputStream xml = new ByteArrayOutputStream();
        try (ZipInputStream zip = new ZipInputStream(FileServiceFactory.getAttachmentFileService().getInputStream(invoice.getString("xmlfileurl")))) {
            assertEquals("26442000000000000001.xml", zip.getNextEntry().getName());
            zip.transferTo(xml);
        }
        return xml.toString("UTF-8");
    }

    @Test
    public void issuedAllElectronicInvoiceGetsItsFourFiles() throws Exception {
        DynamicObject invoice = issued("00");

        // Only filetype and localfilestatus are loaded, for the rows with this invoice number.
        DynamicObject[] files = BusinessDataServiceHelper.load("sim_vatinvoice_file", "filetype,localfilestatus",
                new QFilter("invoiceno", "=", "26442000000000000001").toArray());
        assertEquals(4, files.length);
        for (DynamicObject file : files) {
            // The file type is the assertion message, so a failure names which of the four files
            // has the wrong status.
            assertEquals(file.getString("filetype"), "1", file.getString("localfilestatus"));
        }
        // The PDF starts with a PDF header, and ofdstatus is set to 1 alongside the records.
        assertTrue(text(invoice.getString("pdffileurl")).startsWith("%PDF-1.4"));
        assertEquals("1", invoice.getString("ofdstatus"));
        String xml = xml(invoice);
        // Ptbh comes from the registered configuration, and OriginalInvoiceCode is filled from
        // originalinvoiceno.
        assertTrue(xml.contains("<Ptbh>PT0001</Ptbh>"));
        assertTrue(xml.contains("<IssueTime>2026-12-25 10:30:00</IssueTime>"));
        assertTrue(xml.contains("<OriginalInvoiceCode>26442000000000000000</OriginalInvoiceCode>"));
    }

    @Test
    public void theXmlOfALeaseInvoiceCarriesItsLease() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Special type E06 adds an administrative division object as simpleaddress, a detail
        // address padded with spaces, an estate id, lease start and end, and crosscitysign 0.
        String xml = xml(issued("E06", "simpleaddress", save("bd_admindivision", "name", "广东省深圳市"), "detailaddress", " 深南大道1号 ",
                "estateid", "粤2026深圳不动产权第1号", "startleasedate", day.parse("2026-01-01"), "endleasedate", day.parse("2026-12-31"), "crosscitysign", "0"));
        // RealEstateAddress is the division name followed by the trimmed detail address. The whole
        // XML is the assertion message, so a failure shows the document.
        assertTrue(xml, xml.contains("<RealEstateAddress>广东省深圳市深南大道1号</RealEstateAddress>"));
        assertTrue(xml, xml.contains("<HouseTitleCertificateNumber>粤2026深圳不动产权第1号</HouseTitleCertificateNumber>"));
    }

    @Test
    public void aSellerUnknownToTheTaxPlatformFailsOnlyItsXml() {
        // This seller's tax number is not registered with LqptService.
        DynamicObject org = save("bdm_org", "epinfo", save("bdm_enterprise_baseinfo", "number", "91440300MA5F000002"), "eptype", "1");
        save("imc_config", "key", "invoicefile_config", "subkey", "not_upload_s3", "value", "notUploadS3");
        DynamicObject invoice = save("sim_vatinvoice", "orgid", org, "invoicetype", "10", "invoiceno", "26442000000000000002",
                "orderno", "ALLE-10", "issuetime", new Date(), "issuetype", "0", "specialtype", "00", "salertaxno", "91440300MA5F000002",
                "invoiceamount", new BigDecimal("100.00"), "totaltax", new BigDecimal("13.00"), "totalamount", new BigDecimal("113.00"));
        invoice.getDynamicObjectCollection("items").addNew().set("goodsname", "*计算机*笔记本");

        AllEleInvoiceFileHelper.addFileRecord(invoice, "lqpt");

        DynamicObject[] files = BusinessDataServiceHelper.load("sim_vatinvoice_file", "filetype,localfilestatus",
                new QFilter("invoiceno", "=", "26442000000000000002").toArray());
        assertEquals(4, files.length);
        for (DynamicObject file : files) {
            // Only the xml row has status -1, and the other three still reach 1, so the other
            // files are not held back by the XML failure.
            assertEquals(file.getString("filetype"), "xml".equals(file.getString("filetype")) ? "-1" : "1", file.getString("localfilestatus"));
        }
    }
}

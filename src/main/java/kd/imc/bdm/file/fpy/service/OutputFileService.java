/*
 * Builds the files of an all-electronic invoice from its data: a PDF (text in the Adobe-GB1 font
 * STSong-Light, which readers supply without embedding), an OFD (the zipped XML package of the
 * Chinese fixed-layout format), an XML of the invoice data, and a JPG snapshot of the PDF's first
 * page (rendered by PDFBox).
 */
package kd.imc.bdm.file.fpy.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.FileUploadUtils;
import kd.imc.bdm.file.fpy.model.pdf.fedi.FullDigitalEInvoice;
import kd.imc.bdm.file.fpy.model.pdf.fedi.FullDigitalEInvoiceItem;
import kd.imc.bdm.file.fpy.model.xml.FullDigitalEInvoiceXml;

/**
 * createPdf and createOfd draw the same text from lines, so a change there shows in both files.
 * createXml turns a separate model into a fastjson tree and writes it through element, and
 * pdf2image takes any PDF bytes, such as createPdf output.
 */
public class OutputFileService {

    /** The text lines both the PDF and the OFD show. */
    private static List<String> lines(FullDigitalEInvoice invoice) {
        List<String> lines = new ArrayList<>();
        lines.add("电子发票 " + invoice.getInvoiceType());
        lines.add("发票号码: " + invoice.getInvoiceNo());
        lines.add("开票日期: " + (invoice.getIssueTime() == null ? "" : DateUtils.format(invoice.getIssueTime())));
        lines.add("购买方: " + invoice.getBuyerName() + "  " + nvl(invoice.getBuyerTaxNo()));
        lines.add("销售方: " + invoice.getSalerName() + "  " + nvl(invoice.getSalerTaxNo()));
        if (invoice.getItemList() != null) {
            for (FullDigitalEInvoiceItem item : invoice.getItemList()) {
                // Each goods row becomes eight values joined by two spaces; a missing optional
                // value still leaves its separators in place.
                lines.add(String.join("  ", item.getGoodsName(), nvl(item.getSpecModel()), nvl(item.getUnit()), nvl(item.getNum()),
                        nvl(item.getUnitPrice()), nvl(item.getAmount()), nvl(item.getTaxRate()), nvl(item.getTax())));
            }
        }
        lines.add("合计: " + invoice.getInvoiceAmount() + "  税额: " + invoice.getTotalTax() + "  价税合计: " + invoice.getTotalAmount());
        // \R matches any line break, so the remark "a\r\nb" gives two remark lines. An empty or
        // null remark still gives one bare label, because splitting "" yields one element.
        for (String remark : nvl(invoice.getRemark()).split("\\R")) {
            lines.add("备注: " + remark);
        }
        lines.add("开票人: " + nvl(invoice.getDrawer()));
        return lines;
    }

    private static String nvl(Object value) {
        // 100.00 strips to 1E+2, which toPlainString writes back as 100; 13.50 becomes 13.5.
        return value == null ? "" : value instanceof java.math.BigDecimal ? ((java.math.BigDecimal) value).stripTrailingZeros().toPlainString() : value.toString();
    }

    public byte[] createPdf(FullDigitalEInvoice invoice) {
        // Text starts at x 40, y 800, near the top of the 842-high page, in F1 at size 10, and
        // each T* moves down by the leading of 14.
        StringBuilder content = new StringBuilder("BT /F1 10 Tf 40 800 Td 14 TL\n");
        for (String line : lines(invoice)) {
            StringBuilder hex = new StringBuilder();
            // Each char becomes four hex digits of its UTF-16 code, the two-byte form that
            // UniGB-UCS2-H reads. This keeps the stream pure ASCII, which the offsets below rely
            // on.
            for (char c : line.toCharArray()) {
                hex.append(String.format("%04X", (int) c));
            }
            content.append('<').append(hex).append("> Tj T*\n");
        }
        content.append("ET");
        // Index i is object i + 1, so the references 2 0 R to 6 0 R point at positions in this
        // array, and reordering it breaks them.
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 6 0 R >>",
            "<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [5 0 R] >>",
            "<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >> "
                + "/FontDescriptor << /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [0 -200 1000 900] /ItalicAngle 0 /Ascent 880 "
                + "/Descent -120 /CapHeight 880 /StemV 93 >> >>",
            "<< /Length " + content.toString().getBytes(StandardCharsets.US_ASCII).length + " >>\nstream\n" + content + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            // StringBuilder length equals the byte offset only because every appended character is
            // ASCII.
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        // Entry 0 is the free-list head with generation 65535. Each entry is exactly 20 bytes,
        // such as 0000000009 00000 n for object 1 after the 9-byte header.
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        offsets.forEach(offset -> pdf.append(String.format("%010d 00000 n \n", offset)));
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    public byte[] createOfd(FullDigitalEInvoice invoice) throws IOException {
        StringBuilder page = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ofd:Page xmlns:ofd=\"http://www.ofdspec.org/2016\"><ofd:Content><ofd:Layer ID=\"2\">\n");
        // Text IDs start at 10, above the fixed IDs 1 to 3 used for font, layer and page. Line n
        // sits at y 10 + 6(n - 1), so the third line is at 22.0.
        int id = 10;
        double y = 10;
        for (String line : lines(invoice)) {
            page.append(String.format("<ofd:TextObject ID=\"%d\" Boundary=\"10 %.1f 190 6\" Font=\"1\" Size=\"3.5\"><ofd:TextCode X=\"0\" Y=\"4\">%s</ofd:TextCode></ofd:TextObject>\n",
                    id++, y, escape(line)));
            y += 6;
        }
        page.append("</ofd:Layer></ofd:Content></ofd:Page>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the zip writes its central directory, so toByteArray must come after the try
        // block.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            entry(zip, "OFD.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ofd:OFD xmlns:ofd=\"http://www.ofdspec.org/2016\" Version=\"1.1\" DocType=\"OFD\">"
                    + "<ofd:DocBody><ofd:DocInfo><ofd:DocID>" + escape(invoice.getInvoiceNo()) + "</ofd:DocID></ofd:DocInfo>"
                    + "<ofd:DocRoot>Doc_0/Document.xml</ofd:DocRoot></ofd:DocBody></ofd:OFD>");
            // MaxUnitID is one past the last ID used: nine lines take IDs 10 to 18 and leave 19.
            entry(zip, "Doc_0/Document.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ofd:Document xmlns:ofd=\"http://www.ofdspec.org/2016\">"
                    + "<ofd:CommonData><ofd:MaxUnitID>" + id + "</ofd:MaxUnitID><ofd:PageArea><ofd:PhysicalBox>0 0 210 140</ofd:PhysicalBox></ofd:PageArea>"
                    + "<ofd:PublicRes>PublicRes.xml</ofd:PublicRes></ofd:CommonData>"
                    + "<ofd:Pages><ofd:Page ID=\"3\" BaseLoc=\"Pages/Page_0/Content.xml\"/></ofd:Pages></ofd:Document>");
            entry(zip, "Doc_0/PublicRes.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ofd:Res xmlns:ofd=\"http://www.ofdspec.org/2016\" BaseLoc=\"Res\">"
                    + "<ofd:Fonts><ofd:Font ID=\"1\" FontName=\"宋体\" FamilyName=\"宋体\"/></ofd:Fonts></ofd:Res>");
            entry(zip, "Doc_0/Pages/Page_0/Content.xml", page.toString());
        }
        return out.toByteArray();
    }

    private static void entry(ZipOutputStream zip, String name, String text) throws IOException {
        // Each entry is closed before the next is opened, since ZipOutputStream writes one entry
        // at a time.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    private static String escape(String text) {
        // & is replaced first so that the & of the later &lt;, &gt; and &quot; is not escaped
        // twice.
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The invoice data as XML: one element per filled field, lists as repeated elements, dates as yyyy-MM-dd HH:mm:ss. */
    public byte[] createXml(FullDigitalEInvoiceXml invoice) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        // fastjson builds the tree from the bean's getters; element writes it under the root
        // EInvoice.
        element(xml, "EInvoice", JSON.toJSON(invoice));
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void element(StringBuilder xml, String name, Object value) {
        // A list gets no wrapper element. A key items with two rows gives two Items elements side
        // by side, and an empty list writes nothing.
        if (value instanceof JSONArray) {
            ((JSONArray) value).forEach(row -> element(xml, name, row));
            return;
        }
        xml.append('<').append(name).append('>');
        if (value instanceof JSONObject) {
            for (Map.Entry<String, Object> field : ((JSONObject) value).entrySet()) {
                // Only the first letter of the key is raised: buyerName becomes BuyerName.
                element(xml, Character.toUpperCase(field.getKey().charAt(0)) + field.getKey().substring(1), field.getValue());
            }
        } else {
            // Values other than dates go through String.valueOf, so a null value is written as the
            // text null.
            xml.append(escape(value instanceof Date ? DateUtils.format((Date) value, "yyyy-MM-dd HH:mm:ss") : String.valueOf(value)));
        }
        xml.append("</").append(name).append('>');
    }

    /** Renders the PDF's first page to a JPG stored in the folder; its address. */
    public String pdf2image(byte[] pdf, String dir, String fileName) throws IOException {
        try (PDDocument document = Loader.loadPDF(pdf)) {
            ByteArrayOutputStream jpg = new ByteArrayOutputStream();
            // Page 0 is rendered at 96 DPI, so an A4 page of 595 by 842 points becomes about 793
            // by 1123 pixels.
            ImageIO.write(new PDFRenderer(document).renderImageWithDPI(0, 96), "jpg", jpg);
            // dir and fileName are joined with nothing between them, so dir needs its own trailing
            // separator.
            return FileUploadUtils.uploadBytes(dir + fileName, fileName, jpg.toByteArray());
        }
    }
}

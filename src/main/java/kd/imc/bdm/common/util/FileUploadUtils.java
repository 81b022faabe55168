/*
 * Stores generated invoice files in the platform's attachment file service, one folder per kind
 * and day.
 */
package kd.imc.bdm.common.util;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.fileservice.FileServiceFactory;

public class FileUploadUtils {

    /** The folder of today's files of this kind, ending with "/". */
    public static String getInvoiceDir(String kind) {
        return kind + "/" + new SimpleDateFormat("yyyy/MM/dd").format(new Date()) + "/";
    }

    /** Stores the bytes under the full path; the stored file's address. */
    public static String uploadBytes(String fullPath, String fileName, byte[] data) {
        return FileServiceFactory.getAttachmentFileService().upload(fullPath, new ByteArrayInputStream(data));
    }
}

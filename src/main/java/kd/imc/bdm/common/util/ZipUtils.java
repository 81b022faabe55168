/*
 * Zip archives of generated files.
 */
package kd.imc.bdm.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /** A zip holding the data as one file of that name. */
    public static byte[] compressFileDataToZIP(byte[] data, String fileName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(fileName));
            zip.write(data);
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}

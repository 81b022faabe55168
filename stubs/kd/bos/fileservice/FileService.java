/*
 * Stand-in for the platform's file service: files under a local folder (system property
 * kd.fileservice.root, else a folder in the temp directory).
 */
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FileService {

    private final Path root;

    public FileService(Path root) {
        this.root = root;
    }

    private Path resolve(String path) {
        return root.resolve(path.startsWith("/") ? path.substring(1) : path).normalize();
    }

    public boolean exists(String path) {
        return Files.exists(resolve(path));
    }

    public InputStream getInputStream(String path) {
        try {
            return Files.newInputStream(resolve(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String upload(String path, InputStream in) {
        try {
            Path target = resolve(path);
            Files.createDirectories(target.getParent());
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            return path;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static Path defaultRoot() {
        return Paths.get(System.getProperty("kd.fileservice.root", System.getProperty("java.io.tmpdir") + "/kd-files"));
    }
}

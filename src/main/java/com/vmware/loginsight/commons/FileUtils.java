/*
 * File helpers: temporary folders, recursive listing and deletion, whole-file reads.
 */
package com.vmware.loginsight.commons;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FileUtils {

    /**
     * Creates a new empty folder under the system temporary folder, its name starting with prefix.
     */
    public static File createTempDirectory(String prefix) throws IOException {
        return Files.createTempDirectory(prefix).toFile().getAbsoluteFile();
    }

    /**
     * Deletes a file or a folder with everything below it; symbolic links are removed, not followed.
     *
     * @return true if nothing is left at that path.
     */
    public static boolean deleteFile(File file) {
        Path root = file.toPath();
        if (!Files.exists(root, LinkOption.NOFOLLOW_LINKS)) {
            return true;
        }
        try (Stream<Path> paths = Files.walk(root)) {
            for (Path path : paths.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.deleteIfExists(path);
            }
            return true;
        } catch (IOException | UncheckedIOException e) {
            return false;
        }
    }

    /**
     * Every entry below dir that is not a folder (files and symbolic links), at any depth.
     */
    public static List<File> listDescendants(File dir) {
        try (Stream<Path> paths = Files.walk(dir.toPath())) {
            return paths.filter(p -> !Files.isDirectory(p, LinkOption.NOFOLLOW_LINKS))
                    .map(Path::toFile)
                    .collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static String getFileAsString(File file) throws IOException {
        return new String(getFileAsByteArray(file), StandardCharsets.UTF_8);
    }

    public static byte[] getFileAsByteArray(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}

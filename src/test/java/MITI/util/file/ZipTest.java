/*
 * Checks Zip.zip and Zip.unzip on archives in a temporary folder: a plain round trip, extraction
 * narrowed by ZipOptions, and archives built by hand with ZipOutputStream whose entry names point
 * outside the target or whose content expands far beyond its compressed size.
 */
package MITI.util.file;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ZipTest {

    @TempDir
    File dir;

    private File write(String path, String content) {
        File file = new File(dir, path);
        // Creates missing parent folders for nested paths such as src/sub.
        file.getParentFile().mkdirs();
        FileUtil.writeContent(file, content, FileUtil.UTF8);
        return file;
    }

    @Test
    public void unzipsWithPrefixFilterAndRecursion() throws Exception {
        File nested = write("src/sub/nested.txt", "nested");
        write("src/top.txt", "top");
        write("src/skip.log", "log");
        File zip = new File(dir, "a.zip");
        // Entries keep the folder name, so nested.txt is stored as src/sub/nested.txt.
        Zip.zip(zip, new File(dir, "src"));

        File all = new File(dir, "all");
        Zip.unzip(zip, all);
        assertTrue(FileUtil.equals(nested, new File(all, "src/sub/nested.txt")));

        File some = new File(dir, "some");
        // With prefix "src/", false and a filter dropping .log names, the expected files show the
        // prefix stripped from extracted names, skip.log left out and nothing from sub written.
        Zip.unzip(zip, some, new Zip.ZipOptions("src/", false, name -> !name.endsWith(".log")));
        assertTrue(new File(some, "top.txt").isFile());
        assertFalse(new File(some, "skip.log").exists());
        assertFalse(new File(some, "sub").exists());
    }

    @Test
    public void guardsPathsAndSizes() throws Exception {
        File zip = new File(dir, "evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // An entry that climbs out of the target folder; the unzip must not write x beside
            // dest.
            out.putNextEntry(new ZipEntry("../x"));
            out.write(1);
            // Leading slashes are expected to be dropped, so this entry lands at dest/inside.txt.
            out.putNextEntry(new ZipEntry("//inside.txt"));
            out.write(1);
        }
        File dest = new File(dir, "dest");
        Zip.unzip(zip, dest);
        assertFalse(new File(dir, "x").exists());
        assertTrue(new File(dest, "inside.txt").isFile());

        File bomb = new File(dir, "bomb.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(bomb))) {
            out.putNextEntry(new ZipEntry("zeros"));
            // A million zero bytes compress to a small entry; unzip is expected to refuse it with
            // an IOException and leave no partial zeros file behind.
            out.write(new byte[1000000]);
        }
        assertThrows(IOException.class, () -> Zip.unzip(bomb, dest));
        assertFalse(new File(dest, "zeros").exists());
    }
}

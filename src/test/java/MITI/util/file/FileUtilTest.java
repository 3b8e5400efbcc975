/*
 * Exercises FileUtil's whole-tree copy, move, delete and content comparison, and its path and
 * file-name checks, each test on a fresh JUnit temporary folder. Files are written and read back
 * through FileUtil itself, so the text case also checks that a non-ASCII character survives UTF-8
 * writing, copying and reading.
 */
package MITI.util.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class FileUtilTest {

    @TempDir
    File dir;

    @Test
    public void copiesMovesComparesAndDeletes() {
        File src = new File(dir, "src");
        new File(src, "sub").mkdirs();
        FileUtil.writeContent(new File(src, "a.txt"), "ä text", FileUtil.UTF8);
        FileUtil.writeContent(new File(src, "sub/b.bin"), new byte[]{0, 1, 2});

        File copy = new File(dir, "copy");
        // The copy is recursive: the file in sub is expected under copy as well.
        assertTrue(FileUtil.copy(src, copy));
        assertEquals("ä text", FileUtil.readContent(new File(copy, "a.txt"), FileUtil.UTF8));
        assertArrayEquals(new byte[]{0, 1, 2}, FileUtil.readContent(new File(copy, "sub/b.bin")));
        assertTrue(FileUtil.equals(new File(src, "sub/b.bin"), new File(copy, "sub/b.bin")));
        // Changing one byte in the copy makes equals false, showing it compares contents and not
        // just sizes or names.
        FileUtil.writeContent(new File(copy, "sub/b.bin"), new byte[]{0, 1, 3});
        assertFalse(FileUtil.equals(new File(src, "sub/b.bin"), new File(copy, "sub/b.bin")));

        File moved = new File(dir, "moved");
        assertTrue(FileUtil.move(copy, moved));
        assertFalse(copy.exists());
        assertTrue(new File(moved, "sub/b.bin").isFile());

        assertTrue(FileUtil.delete(moved));
        assertFalse(moved.exists());
    }

    @Test
    public void checksPathsAndNames() throws Exception {
        assertTrue(FileUtil.isSubPath(dir, "a/../b"));
        // "../" plus this folder's name plus "2/x" names a sibling folder whose name starts with
        // this folder's name, so the expected false shows isSubPath compares whole path elements
        // rather than string prefixes.
        assertFalse(FileUtil.isSubPath(dir, "../x"));
        assertFalse(FileUtil.isSubPath(dir, "../" + dir.getName() + "2/x"));

        // Each of '/', '\\' and '?' becomes '_': "a/b\\c?.txt" gives "a_b_c_.txt".
        assertEquals("a_b_c_.txt", FileUtil.getValidFileName(dir, "a/b\\c?.txt"));
        File file = new File(dir, "file.txt");
        FileUtil.writeContent(file, "x", FileUtil.UTF8);
        // A regular file given as the parent is rejected with an IOException instead of a name.
        assertThrows(IOException.class, () -> FileUtil.getValidFileName(file, "name"));
    }
}

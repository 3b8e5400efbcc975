/*
 * Writes small CSV files and reads them back. The tests check separator detection, quoted cells
 * holding separators, quotes and line breaks, mixed CRLF and LF endings, an escape other than the
 * quote, and lookup of cells by header name.
 */
package MITI.util.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MITI.util.file.FileUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SimpleCsvReaderTest {

    @TempDir
    File dir;

    @Test
    public void readsCellsByColumnName() throws Exception {
        File file = new File(dir, "data.csv");
        // The note cell of row a is quoted and holds a semicolon, a doubled quote and a line feed,
        // so one record spans two lines.
        FileUtil.writeContent(file, "name;note;count\r\n"
            + "a;\"x;y \"\"q\"\"\nz\";1\r\n"
            + "b;plain\n", FileUtil.UTF8);

        // detect is expected to pick the semicolon-separated EXCEL_EU options for this file.
        SimpleCsvOptions options = SimpleCsvOptions.detect(file);
        assertSame(SimpleCsvOptions.EXCEL_EU, options);
        try (SimpleCsvReader reader = new SimpleCsvReader(file, options, FileUtil.UTF8)) {
            SimpleCsvHeader header = new SimpleCsvHeader(reader.getNextLine());
            List<String> line = reader.getNextLine();
            assertEquals("a", header.get(line, "name"));
            assertEquals("x;y \"q\"\nz", header.get(line, "note"));
            assertEquals("1", header.get(line, "count"));
            line = reader.getNextLine();
            assertEquals("plain", header.get(line, "note"));
            // Row b has only two cells, so the count column and an unknown column both read as an
            // empty string.
            assertEquals("", header.get(line, "count"));
            assertEquals("", header.get(line, "unknown"));
            // At the end of the file getNextLine returns an empty list.
            assertTrue(reader.getNextLine().isEmpty());
        }
    }

    @Test
    public void readsAnEscapeOtherThanTheQuote() throws Exception {
        File file = new File(dir, "data.csv");
        // Inside the quoted cell, a backslash before the quote gives the quote, while a backslash
        // before c stays as text.
        FileUtil.writeContent(file, "'a\\'b\\c',d", FileUtil.UTF8);
        try (SimpleCsvReader reader = new SimpleCsvReader(file, new SimpleCsvOptions(',', '\'', '\\'), FileUtil.UTF8)) {
            assertEquals(Arrays.asList("a'b\\c", "d"), reader.getNextLine());
        }
    }

    @Test
    public void detectGivesUsForAnEmptyFile() throws Exception {
        File file = new File(dir, "empty.csv");
        FileUtil.writeContent(file, "", FileUtil.UTF8);
        // An empty file gives the EXCEL_US options.
        assertSame(SimpleCsvOptions.EXCEL_US, SimpleCsvOptions.detect(file));
    }
}

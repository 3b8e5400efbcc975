package MITI.util.csv;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * Options for {@link SimpleCsvReader}.
 */
public class SimpleCsvOptions {

    /**
     * Quote and escape are the same character, so a quote inside a quoted field is written
     * doubled.
     */
    public static final SimpleCsvOptions EXCEL_US = new SimpleCsvOptions(',', '"', '"');
    public static final SimpleCsvOptions EXCEL_EU = new SimpleCsvOptions(';', '"', '"');

    private char separator;
    private char quote;
    private char escape;

    public SimpleCsvOptions(char separator, char quote, char escape) {
        this.separator = separator;
        this.quote = quote;
        this.escape = escape;
    }

    /**
     * Get separator.
     */
    public char getSeparator() {
        return separator;
    }

    /**
     * Get quote.
     */
    public char getQuote() {
        return quote;
    }

    /**
     * Get escape.
     */
    public char getEscape() {
        return escape;
    }

    /**
     * Try to detect options on the basis of the first line of the file.
     *
     * @param file Input file.
     * @return EXCEL_EU or EXCEL_US depending on best match. EXCEL_US as
     *         default.
     */
    public static SimpleCsvOptions detect(File file) {
        return detect(file, StandardCharsets.UTF_8);
    }

    /**
     * Try to detect options on the basis of the first line of the file.
     *
     * @param file Input file.
     * @return EXCEL_EU or EXCEL_US depending on best match. EXCEL_US as
     *         default.
     */
    public static SimpleCsvOptions detect(File file, Charset charset) {
        List<String> header1 = Collections.emptyList();
        // Each attempt opens its own reader so both parse the first line from the start of the
        // file.
        try (SimpleCsvReader reader = new SimpleCsvReader(file, SimpleCsvOptions.EXCEL_US, charset);) {
            header1 = reader.getNextLine();
        } catch (IOException e) {
            // Keep the empty header
        }
        List<String> header2 = Collections.emptyList();
        try (SimpleCsvReader reader = new SimpleCsvReader(file, SimpleCsvOptions.EXCEL_EU, charset);) {
            header2 = reader.getNextLine();
        } catch (IOException e) {
            // Keep the empty header
        }
        // EU wins only with strictly more columns, so ties, including two failed reads, fall back
        // to US. Example: "a;b,c" gives 2 cells either way, so US is chosen.
        return (header2.size() > header1.size()) ? EXCEL_EU : EXCEL_US;
    }

}

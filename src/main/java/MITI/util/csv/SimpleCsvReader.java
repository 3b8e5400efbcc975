package MITI.util.csv;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the records of a CSV file one at a time.
 */
public class SimpleCsvReader implements Closeable {

    private BufferedReader reader;
    private SimpleCsvOptions options;

    public SimpleCsvReader(File file, SimpleCsvOptions options, Charset charset) throws IOException {
        // The file is opened here and closed only by close().
        this.reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
        this.options = options;
    }

    /**
     * Get the cells of the next record. A quoted cell may hold separators, line breaks and the
     * quote written after the escape character; the quotes are not part of the value.
     *
     * @return The cells, or an empty list at the end of the file.
     */
    public List<String> getNextLine() throws IOException {
        List<String> line = new ArrayList<>();
        int c = reader.read();
        // Only a read at the very end gives the empty list. An empty line elsewhere gives one
        // empty cell.
        if (c < 0) {
            return line;
        }
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (; c >= 0; c = reader.read()) {
            if (quoted) {
                // When the escape equals the quote, a doubled quote reads as one. An escape before
                // anything else is kept as itself.
                if (c == options.getEscape() && peek() == options.getQuote()) {
                    cell.append((char) reader.read());
                } else if (c == options.getQuote()) {
                    quoted = false;
                } else {
                    cell.append((char) c);
                }
            } else if (c == options.getQuote()) {
                quoted = true;
            } else if (c == options.getSeparator()) {
                line.add(cell.toString());
                cell.setLength(0);
            } else if (c == '\n') {
                break;
            } else if (c != '\r' || peek() != '\n') {
                cell.append((char) c);
            }
        }
        // The last cell is added even when empty, so "a;" gives two cells.
        line.add(cell.toString());
        return line;
    }

    private int peek() throws IOException {
        // mark(1) suffices because exactly one char is read before reset.
        reader.mark(1);
        int c = reader.read();
        reader.reset();
        return c;
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }
}

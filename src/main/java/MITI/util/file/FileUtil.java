package MITI.util.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Misc utilities for files.
 */
public class FileUtil {

    public static final Charset UTF8 = Charset.forName("UTF-8");

    private static final int DEFAULT_BUFFER_SIZE = 10240; // 10 KB

    public static boolean copy(InputStream in, File target) {
        try {
            if (in != null) {
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    public static boolean copy(File file, File target) {
        if (file.isDirectory()) {
            if (!target.exists()) {
                target.mkdir();
            }
            for (File subFile : list(file)) {
                if (!copy(subFile, new File(target, subFile.getName()))) {
                    return false;
                }
            }
        } else {
            try {
                Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    public static boolean move(File file, File target) {
        try {
            Files.move(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            return copy(file, target) && delete(file);
        }
    }

    /**
     * Compare two files.
     */
    public static boolean equals(File file1, File file2) {
        if (file1.length() != file2.length()) {
            return false;
        }

        FileInputStream fis1 = null;
        FileInputStream fis2 = null;
        try {
            fis1 = new FileInputStream(file1);
            fis2 = new FileInputStream(file2);
            FileChannel ch1 = fis1.getChannel();
            FileChannel ch2 = fis2.getChannel();
            boolean eof1 = false;
            boolean eof2 = false;

            ByteBuffer bb1 = ByteBuffer.allocateDirect(8192);
            ByteBuffer bb2 = ByteBuffer.allocateDirect(8192);
            do {
                bb1.clear();
                int n1 = ch1.read(bb1);
                if (n1 == -1) {
                    eof1 = true;
                }
                bb1.flip();
                bb2.clear();
                int n2 = ch2.read(bb2);
                if (n2 == -1) {
                    eof2 = true;
                }
                bb2.flip();
                if (eof1 && eof2) {
                    return true;
                }
                if (eof1 || eof2) {
                    return false;
                }
            } while (bb1.equals(bb2));
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            if (fis1 != null) {
                try {
                    fis1.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
            if (fis2 != null) {
                try {
                    fis2.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
    }

    /**
     * Read all content of the input stream and return it as a String.
     *
     * @param in The input stream to read.
     * @param encoding The encoding to use.
     * @return The content in a string format.
     */
    public static String readContent(InputStream in, Charset encoding) {
        if (in == null) {
            return null;
        }

        int n = -1;
        char[] buffer = new char[DEFAULT_BUFFER_SIZE];
        StringBuilder output = new StringBuilder(DEFAULT_BUFFER_SIZE);
        try (Reader reader = new InputStreamReader(in, encoding)) {
            while ((n = reader.read(buffer)) != -1) {
                output.append(buffer, 0, n);
            }
            return output.toString();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Read a text file and return the content. The content is read with the
     * specified encoding.
     *
     * @param file File to read.
     * @param encoding File encoding.
     * @return File content (text).
     */
    public static String readContent(File file, Charset encoding) {
        ByteBuffer buffer = read(file);
        if (buffer != null) {
            return encoding.decode(buffer).toString();
        }
        return null;
    }

    /**
     * Read and return the content of the provided binary file.
     *
     * @param file File to read.
     * @return File content as byte array.
     */
    public static byte[] readContent(File file) {
        ByteBuffer buffer = read(file);
        if (buffer != null) {
            if (buffer.hasArray()) {
                return buffer.array();
            } else {
                byte[] array = new byte[buffer.remaining()];
                buffer.get(array);
                return array;
            }
        }
        return null;
    }

    /**
     * Read the provided file as a byte buffer.
     *
     * @param file File to read.
     * @return Content as a byte buffer. null if there was an error.
     */
    private static ByteBuffer read(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            FileChannel fc = in.getChannel();
            ByteBuffer buffer = ByteBuffer.allocateDirect((int)fc.size()+1);
            while(fc.read(buffer)>=0){
                // Read
            }
            buffer.flip();
            return buffer;
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
    }

    /**
     * Write the content of the string to the specified file. Any existing file
     * will be overridden.
     *
     * @param file File to write to.
     * @param content textual content to write.
     * @param charset text encoding.
     * @return true if the content was written, false otherwise.
     */
    public static boolean writeContent(File file, String content, Charset charset) {
        return write(file, charset.encode(content));
    }

    /**
     * Write the binary content to the specified file. Any existing file will be
     * overridden.
     *
     * @param file File to write to.
     * @param content data to write.
     * @return true if the content was written, false otherwise.
     */
    public static boolean writeContent(File file, byte[] content) {
        return write(file, ByteBuffer.wrap(content));
    }

    /**
     * Write the content of the given buffer to the specified file. Any existing
     * file will be overridden.
     *
     * @param file File to write to.
     * @param buffer Buffer where the data is.
     * @return true if the buffer was written, false otherwise.
     */
    public static boolean write(File file, ByteBuffer buffer) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            FileChannel fc = out.getChannel();
            while (buffer.hasRemaining()) {
                fc.write(buffer);
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch(IOException e) {}
            }
        }
        return true;
    }

    /**
     * Delete file or directory.
     *
     * @param file File to delete.
     * @return true if the deletion occurred well. false otherwise.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return true;
        }

        if (file.isDirectory()) {
            for (File subFile :  file.listFiles()) {
                if (!delete(subFile)) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * Check that the specified path corresponds to a path that is within the
     * provided directory. This can be used to prevent zip-path traversal.
     *
     * @param destDir The directory to test against.
     * @param path Path to test.
     * @return true if the specified path corresponds to a path that is within
     *         the provided directory, false otherwise.
     */
    public static boolean isSubPath(File destDir, String path) {
        if (path != null) {
            File destFile = new File(path);
            if(!destFile.isAbsolute()){
                destFile = new File(destDir, path);
            }
            try {
                // Compare path elements so that a sibling like "dir2" does not match "dir"
                return destFile.getCanonicalFile().toPath().startsWith(destDir.getCanonicalFile().toPath());
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Get canonical path of the given File.
     *
     * @param file The file object.
     * @return its canonical path, or absolute path if any error occurred.
     */
    public static String getCanonicalPath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    public static Collection<File> list(File file) {
        File[] list = file.listFiles();
        if (list != null) {
            return Arrays.asList(list);
        }
        return Collections.emptyList();
    }

    /**
     * Get file simple name.
     *
     * @param file The file to analyze.
     * @return The file name or absolute path if the file is a root.
     */
    public static String getName(File file) {
        String filename = file.getName();
        if (filename.isEmpty() && file.getParentFile() == null) {
            // Root file
            filename = file.getAbsolutePath().replace(File.separator, "");
            if (filename.isEmpty()) {
                filename = "/";
            }
        }
        return filename;
    }

    /**
     * Get a valid file name for the provided directory. This method replace
     * invalid characters by _ and checks whether the effective target is still
     * in the same directory.
     *
     * @param targetDir The target directory.
     * @param suggestedName The suggested file name.
     * @return A valid file name.
     * @throws IOException If it is not possible to compute a valid
     *             filename.
     */
    public static String getValidFileName(File targetDir, String suggestedName) throws IOException {
        try {
            if (targetDir == null || !targetDir.isDirectory()) {
                throw new IOException("Invalid parent directory");
            }
            String filename = getValidFileName(suggestedName);
            Path parent = targetDir.toPath();
            Path target = parent.resolve(filename);
            if (!parent.equals(target.getParent())) {
                throw new IOException("Invalid file name: " + filename); // Path traversal risk
            }
            if (filename.length() < 5 && !Files.exists(target)) {
                Files.createFile(target);
                Files.delete(target);
            }
            return filename;
        } catch (IOException | InvalidPathException e) {
            throw new IOException("Cannot compute a valid file name: " + e.getMessage(), e);
        }
    }

    /**
     * Replace invalid characters by _.
     *
     * @param suggestedName The suggested file name containing invalid
     *            characters.
     * @return The valid file name.
     * @throws IllegalArgumentException If the name is null or empty.
     */
    public static String getValidFileName(String suggestedName) {
        if (suggestedName == null || suggestedName.isEmpty()) {
            throw new IllegalArgumentException("Empty file name");
        }
        return suggestedName.replaceAll("[/\\\\:\\*\\?\"<>|\u0000]", "_"); // Remove invalid characters
    }

}

package MITI.util.file;

import MITI.util.cmd.CommandLineOption;
import MITI.util.cmd.CommandLineParser;
import MITI.util.cmd.HelpOption;
import MITI.util.cmd.MandatoryOption;
import MITI.util.cmd.TypedOption;
import MITI.util.log.LogEvent;
import MITI.util.log.MIRLogger;
import MITI.util.log.XmlLogEventHandler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Zip utilities.
 */
public class Zip {

    /**
     * Buffer size used when copying a source file into an entry.
     */
    private static final int BUFSIZE = 32768;
    /**
     * Upper bounds checked while unzipping: entry count, total extracted bytes (about 4 GB), and
     * extracted-to-compressed ratio per entry.
     */
    private static final int MAX_ZIP_ENTRIES = 1000000;
    private static final long MAX_ZIP_SIZE = 4000000000L;
    private static final double COMPRESSION_RATIO = 50d;
    
    /**
     * Strips every leading slash so entry names are always resolved below the destination
     * directory, e.g. "//a/b" becomes "a/b".
     */
    private static String makeRelative(String path) {
        return path.replaceAll("^/*", "");
    }
    
    public static class ZipOptions {
        /**
         * Empty prefix, recursive, and a filter that accepts every entry.
         */
        public static final ZipOptions DEFAULT = new ZipOptions("", true, null);
        private String prefix;
        private boolean recursive;
        private Predicate<String> filter;
        
        public ZipOptions(Predicate<String> filter) {
            this("", true, filter);
        }
        
        public ZipOptions(String prefix, boolean recursive, Predicate<String> filter) {
            this.prefix = prefix != null ? prefix : "";
            this.recursive = recursive;
            this.filter = filter != null ? filter : name -> true;
        }
        
        /**
         * Returns the target file for an entry, or null when the entry should be skipped: wrong
         * prefix, rejected by the filter, resolving outside dir, or nested while non-recursive.
         */
        private File getFile(File dir, ZipEntry entry) {
            String entryName = makeRelative(entry.getName());
            if (entryName.startsWith(prefix) && filter.test(entryName)) {
                // The name is made relative again after the prefix is cut, so prefix "p" with
                // entry "p/x" yields "x".
                String name = makeRelative(entryName.substring(prefix.length()));
                // Rejects names such as "../x" whose canonical path leaves dir.
                if (FileUtil.isSubPath(dir, name)) {
                    File file = new File(dir, name);
                    // In non-recursive mode only entries directly inside dir are kept.
                    if (recursive || file.getParentFile().equals(dir)) {
                        return file;
                    }
                }
            }
            return null;
        }
    }
    
    /**
     * Unzip a Zip file with all entries.
     * 
     * @param zipFile  Zip file to unzip.
     * @param destDir  Destination directory.
     * @throws IOException
     */
    public static void unzip(File zipFile, File destDir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            safeUnzip(zip, destDir, ZipOptions.DEFAULT);
        }
    }
    
    /**
     * Unzip a Zip file with specific options.
     * 
     * @param zipFile  Zip file to unzip.
     * @param destDir  Destination directory.
     * @param options  The zip options.
     * @throws IOException
     */
    public static void unzip(File zipFile, File destDir, ZipOptions options) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            safeUnzip(zip, destDir, options);
        }
    }
    
    //Perform checks on zip elements
    private static void safeUnzip(ZipInputStream zip, File destDir, ZipOptions options) throws IOException {
        // Total size is summed only over extracted files, so skipped entries do not count toward
        // MAX_ZIP_SIZE.
        long size = 0;
        ZipEntry entry = null;
        int numberOfEntries = 0;
        while((entry = zip.getNextEntry()) != null) {
            try {
                // Check number of entries
                numberOfEntries++;
                // The count includes skipped entries, so any archive with more entries than the
                // limit is refused.
                if (numberOfEntries > MAX_ZIP_ENTRIES) {
                    throw new IOException("Maximum number of entries reached");
                }
                File destFile = options.getFile(destDir, entry);
                if (destFile != null) {
                    if (entry.isDirectory()) {
                        destFile.mkdirs();                                
                    } else {
                        // Parent directories are created because a file entry may come before, or
                        // without, its directory entry.
                        destFile.getParentFile().mkdirs();
                        
                        // Check entry-specific size
                        // and entry-specific compression ratio
                        // The copy stops once the entry passes the size left, or the ratio when
                        // the compressed size is known up front, so the checks below refuse it
                        // before it fills the disk.
                        long limit = MAX_ZIP_SIZE - size;
                        if (entry.getCompressedSize() > 0) {
                            limit = Math.min(limit, ((long) COMPRESSION_RATIO + 1) * entry.getCompressedSize() - 1);
                        }
                        long entrySize = 0;
                        try (FileOutputStream out = new FileOutputStream(destFile)) {
                            byte[] data = new byte[BUFSIZE];
                            int count;
                            while (entrySize <= limit && (count = zip.read(data)) > 0) {
                                out.write(data, 0, count);
                                entrySize += count;
                            }
                        }
                        // Compressed size may be unknown (-1) until the entry is read, so the
                        // ratio is checked only when it is positive; integer division means 50.9
                        // counts as 50 and passes.
                        if (entry.getCompressedSize() > 0 && (entrySize / entry.getCompressedSize()) > COMPRESSION_RATIO) {
                            destFile.delete();
                            throw new IOException("Invalid compression ratio for " + entry.getName() + " : " + (entrySize / entry.getCompressedSize()));
                        }
                        
                        // Check total size
                        size += entrySize;
                        if (size > MAX_ZIP_SIZE) {
                            destFile.delete();
                            throw new IOException("Maximum zip file size reached");
                        }
                    }            
                }
            } finally {
                // Closing the entry in finally keeps the stream positioned correctly even when an
                // entry is skipped or a check throws.
                zip.closeEntry();
            }
        }
    }
    
    /**
     * Zip file(s) in OutputStream with a definite structure.
     *
     * @param out        OutputStream to write zipped file(s).
     * @param structure  Structure of the zip archive.
     * @param sources    File(s) to zip.
     * @throws IOException
     */
    public static void zip(ZipOutputStream out, String structure, File... sources) throws IOException {
        for(File source : sources) {
            if (source.isDirectory()) {
                // Each directory adds its name to the structure, so "d/f" is stored as
                // "<structure>/d/f".
                zip(out, structure+"/"+source.getName(), source.listFiles());
            } else {
                // With one File argument this resolves to the private single-file overload, not
                // back to this varargs method.
                zip(out, structure, source);
            }
        }
    }
    
    /**
     * Zip file(s) in OutputStream at the root of the archive.
     *
     * @param out      OutputStream to write zipped file(s).
     * @param sources  File(s) to zip.
     * @throws IOException
     */
    public static void zip(ZipOutputStream out, File... sources) throws IOException {
        zip(out, "", sources);
    }
    
    /**
     * Zip file(s) in specified zip file.
     *
     * @param zipFile Destination zip file.
     * @param sources Files to zip.
     * @throws IOException
     */
    public static void zip(File zipFile, File... sources) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            zip(out, "", sources);
        }
    }
    
    /**
     * Zip file(s) in specified zip file with a root directory.
     *
     * @param zipFile Destination zip file.
     * @param comment Zip comment.
     * @param root    Root name.
     * @param sources File(s) to zip.
     * @throws IOException
     */
    public static void zip(File zipFile, String comment, String root, File... sources) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            out.setComment(comment);
            zip(out, root, sources);
        }
    }
    
    /**
     * Zip file with specified structure.
     *
     * @param out        OutputStream to write zipped file.
     * @param structure  Structure of the zip archive.
     * @param sourceFile File to zip.
     * @throws IOException
     */
    private static void zip(ZipOutputStream out, String structure, File sourceFile) throws IOException {
        // With an empty structure this gives "/name", and the leading slash is stripped so entries
        // sit at the archive root.
        String entryPath = makeRelative(structure + "/" + sourceFile.getName());
        ZipEntry entry = new ZipEntry(entryPath);
        entry.setTime(sourceFile.lastModified());
        out.putNextEntry(entry);
        try {
            try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(sourceFile))) {
                int count = 0;
                byte[] data = new byte[BUFSIZE];
                // Copies until read returns -1 or 0.
                do {
                    count = in.read(data);
                    if (count > 0) {
                        out.write(data, 0, count);
                    }
                } while (count > 0);
            }
        } finally {
            // Closing in finally ends the entry even if reading the source fails, leaving the
            // stream ready for the next entry.
            out.closeEntry();
        }
    }
    
    
    ////////////////
    // Main

    private static HelpOption helpOption = new HelpOption();    
    private static MandatoryOption runXmlOption = new MandatoryOption(new String[]{"-r", "--runXml"}, "", TypedOption.Type.FILE);
    
    private static CommandLineOption options[] = {
        helpOption,
        runXmlOption
    };

    public static void main(String[] args) {
        MIRLogger.init(new XmlLogEventHandler(System.err));
        try {
            CommandLineParser.process(args, 0, options);
        } catch (IllegalArgumentException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
        
        String action = null;
        File zipFile = null;
        File destDir = null;
        
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setXIncludeAware(false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder(); 
            Document doc = db.parse(runXmlOption.getFileValue());
            Element root = doc.getDocumentElement();
            
            // getAttribute returns an empty string for a missing attribute, so a missing action
            // matches neither branch and the program exits with 0.
            action = root.getAttribute("action");
            zipFile = new File(root.getAttribute("zip"));
            destDir = new File(root.getAttribute("dir"));
            
        } catch (ParserConfigurationException e) {
            throw new IllegalArgumentException(e);
        } catch (SAXException e) {
            throw new IllegalArgumentException(e);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        
        try {
            if (action.equals("zip")) {
                // For "zip" the dir attribute is the source to archive, and zip is the output
                // file.
                zip(zipFile, destDir);
            } else if (action.equals("unzip")) {
                unzip(zipFile, destDir);
            }
        } catch (IOException e) {
            LogEvent event = new LogEvent("Fatal error", 1, "");
            event.setStackTrace(e);
            MIRLogger.getLogger().log(event);
            System.exit(1);
        }
        System.exit(0);
    }

}

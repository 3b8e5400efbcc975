/*
 * Runs Zip as a command-line program through JavaProgram.run, which returns the exit code and
 * leaves the program's output in output.txt in the working folder. Each run is driven by a run.xml
 * file that names the action, the archive and the folder, all relative to that working folder.
 */
package MITI.util.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MITI.util.JavaProgram;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ZipMainTest {

    @TempDir
    File dir;

    private int run(String action, String zip, String folder) throws Exception {
        // The values go into the attributes as they are, so they must hold no quotes or
        // ampersands.
        FileUtil.writeContent(new File(dir, "run.xml"),
            "<run action=\"" + action + "\" zip=\"" + zip + "\" dir=\"" + folder + "\"/>", FileUtil.UTF8);
        return JavaProgram.run(dir, Zip.class, "-r", "run.xml");
    }

    @Test
    public void zipsAFolderAndUnzipsItElsewhere() throws Exception {
        new File(dir, "src/sub").mkdirs();
        FileUtil.writeContent(new File(dir, "src/sub/nested.txt"), "nested", FileUtil.UTF8);
        FileUtil.writeContent(new File(dir, "src/top.txt"), "top", FileUtil.UTF8);

        assertEquals(0, run("zip", "out.zip", "src"));
        // Unzipping keeps the zipped folder's own name, so the files appear under dest/src.
        assertEquals(0, run("unzip", "out.zip", "dest"));

        assertTrue(FileUtil.equals(new File(dir, "src/sub/nested.txt"), new File(dir, "dest/src/sub/nested.txt")));
        assertTrue(FileUtil.equals(new File(dir, "src/top.txt"), new File(dir, "dest/src/top.txt")));
    }

    @Test
    public void failuresExitWithOne() throws Exception {
        // A missing archive makes the run exit with 1 and log a fatal-error event at level 1
        // naming the exception and the file.
        assertEquals(1, run("unzip", "missing.zip", "dest"));
        String output = FileUtil.readContent(new File(dir, "output.txt"), FileUtil.UTF8);
        assertTrue(output.startsWith("<LogEvent message=\"Fatal error\" level=\"1\""), output);
        assertTrue(output.contains("FileNotFoundException: missing.zip"), output);

        // With no arguments the program also exits with 1 and prints a usage text listing the -r,
        // --runXml option.
        assertEquals(1, JavaProgram.run(dir, Zip.class));
        assertTrue(FileUtil.readContent(new File(dir, "output.txt"), FileUtil.UTF8).contains("-r, --runXml"));
    }
}

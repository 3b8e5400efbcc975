package MITI.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs a main class as its user does, in a separate JVM on the test class path.
 */
public class JavaProgram {

    /**
     * Runs main in the folder dir, its output and error going to dir/output.txt.
     *
     * @return the exit code.
     */
    public static int run(File dir, Class<?> main, String... args) throws Exception {
        // This uses the running JVM and its class path, so the child sees the same classes as the
        // test.
        List<String> command = new ArrayList<>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), main.getName()));
        command.addAll(Arrays.asList(args));
        // waitFor blocks until the child exits. Output goes to a file so no pipe can fill.
        return new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
            .redirectOutput(new File(dir, "output.txt")).start().waitFor();
    }
}

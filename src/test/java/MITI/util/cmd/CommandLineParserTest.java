/*
 * Checks that CommandLineParser.process sets options from a start index, and that its
 * IllegalArgumentException message names the bad argument or the missing mandatory option.
 */
package MITI.util.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

public class CommandLineParserTest {

    private FlagOption flag = new FlagOption(new String[]{"-h", "--host"}, "flag");
    private Option text = new Option(new String[]{"-i"}, "text");
    private MandatoryOption file = new MandatoryOption(new String[]{"-r", "--runXml"}, "file", TypedOption.Type.FILE);
    private CommandLineOption[] options = {new HelpOption(), flag, text, file};

    /**
     * Parses args from index 0 and returns the message of the exception this must throw.
     */
    private String error(String... args) {
        return assertThrows(IllegalArgumentException.class, () -> CommandLineParser.process(args, 0, options)).getMessage();
    }

    @Test
    public void setsOptionsAndValuesFromStart() {
        // Start index 1 skips "skipped", which would otherwise be refused as an unknown argument.
        CommandLineParser.process(new String[]{"skipped", "--runXml", "run.xml", "-h"}, 1, options);
        assertTrue(flag.isSet());
        assertFalse(text.isSet());
        assertEquals(new File("run.xml"), file.getFileValue());
    }

    @Test
    public void refusesBadArguments() {
        // -i and its value parse, but the mandatory -r is absent, so the message lists its names
        // joined by ", ".
        assertTrue(error("-h", "-i", "eth0").contains("-r, --runXml"));
        // -r comes last with no value after it.
        assertTrue(error("-h", "-r").contains("-r"));
        assertTrue(error("-r", "run.xml", "extra").contains("extra"));
    }
}

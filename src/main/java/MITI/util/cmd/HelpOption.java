package MITI.util.cmd;

/**
 * The help flag, "-?" or "--help".
 */
public class HelpOption extends FlagOption {

    /**
     * This is only marked set. A mandatory option left out still makes process throw.
     */
    public HelpOption() {
        super(new String[]{"-?", "--help"}, "Print this help");
    }
}

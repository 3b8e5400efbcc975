package MITI.util.cmd;

/**
 * An option without a value.
 */
public class FlagOption extends CommandLineOption {

    /**
     * process only marks it set and never consumes the following argument.
     */
    public FlagOption(String[] names, String description) {
        super(names, description);
    }
}

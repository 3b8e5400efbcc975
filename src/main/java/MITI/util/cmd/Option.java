package MITI.util.cmd;

/**
 * An optional option with a text value.
 */
public class Option extends TypedOption {

    /**
     * This is always Type.STRING, so printUsage shows it as <string>.
     */
    public Option(String[] names, String description) {
        super(names, description, Type.STRING);
    }
}

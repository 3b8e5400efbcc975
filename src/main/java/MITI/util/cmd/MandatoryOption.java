package MITI.util.cmd;

/**
 * An option with a value that must be given.
 */
public class MandatoryOption extends TypedOption {

    /**
     * process throws once all arguments are read if none of its names appeared.
     */
    public MandatoryOption(String[] names, String description, Type type) {
        super(names, description, type);
    }
}

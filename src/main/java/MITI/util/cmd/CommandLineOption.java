package MITI.util.cmd;

/**
 * Base of every command line option: its names, its description, and whether it was given.
 */
public abstract class CommandLineOption {

    private String[] names;
    private String description;
    /**
     * This is package-private so process sets it. Nothing resets it, so it stays true across later
     * process calls.
     */
    boolean set = false;

    protected CommandLineOption(String[] names, String description) {
        this.names = names;
        this.description = description;
    }

    public String[] getNames() {
        return names;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Whether {@link CommandLineParser#process} found this option among the arguments.
     */
    public boolean isSet() {
        return set;
    }
}

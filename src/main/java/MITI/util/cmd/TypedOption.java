/*
 * Keeps the value type and the raw argument that CommandLineParser.process writes into the
 * package-private value field, and returns that value as text or as a File.
 */
package MITI.util.cmd;

import java.io.File;

/**
 * An option whose value is the argument that follows it.
 */
public class TypedOption extends CommandLineOption {

    public enum Type {
        FILE, STRING
    }

    private Type type;
    String value = null;

    public TypedOption(String[] names, String description, Type type) {
        super(names, description);
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public String getStringValue() {
        return value;
    }

    /**
     * When the option was not given, the value stays null and so does the File.
     */
    public File getFileValue() {
        return value != null ? new File(value) : null;
    }
}

package MITI.util.cmd;

import java.io.PrintStream;
import java.util.Arrays;

/**
 * Matches command line arguments against a set of options.
 */
public class CommandLineParser {

    /**
     * Reads the arguments from index start and marks the options that are given; a typed option
     * takes the next argument as its value.
     *
     * @throws IllegalArgumentException for an unknown argument, a typed option without its value,
     *             or a mandatory option left out.
     */
    public static void process(String[] args, int start, CommandLineOption[] options) {
        // Arguments before start are not looked at.
        for (int i = start; i < args.length; i++) {
            CommandLineOption option = find(args[i], options);
            if (option == null) {
                throw new IllegalArgumentException("Unknown argument: " + args[i]);
            }
            // The next argument is taken as is, even when it names an option, e.g. "-r -h" gives
            // -r the value "-h".
            if (option instanceof TypedOption) {
                if (i + 1 >= args.length) {
                    throw new IllegalArgumentException("Missing value for option " + args[i]);
                }
                ((TypedOption) option).value = args[++i];
            }
            // A repeated option is accepted, and the last value given wins.
            option.set = true;
        }
        // This runs only after every argument is read, so option order does not matter.
        for (CommandLineOption option : options) {
            if (option instanceof MandatoryOption && !option.isSet()) {
                throw new IllegalArgumentException("Missing mandatory option " + String.join(", ", option.getNames()));
            }
        }
    }

    private static CommandLineOption find(String arg, CommandLineOption[] options) {
        for (CommandLineOption option : options) {
            // Names match exactly and case-sensitively. If two options share a name, the first in
            // the array wins.
            if (Arrays.asList(option.getNames()).contains(arg)) {
                return option;
            }
        }
        return null;
    }

    /**
     * Prints a line per option: its names, its value type if it has one, and its description.
     */
    public static void printUsage(CommandLineOption[] options, PrintStream out) {
        for (CommandLineOption option : options) {
            StringBuilder line = new StringBuilder("  ").append(String.join(", ", option.getNames()));
            if (option instanceof TypedOption) {
                line.append(" <").append(((TypedOption) option).getType().name().toLowerCase()).append(">");
            }
            out.println(line.append("  ").append(option.getDescription()));
        }
    }
}

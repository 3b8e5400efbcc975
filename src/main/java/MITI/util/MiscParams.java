/*
 * Parses a command-line-like string of options into an ordered multimap from option key to values,
 * and can write it back as such a string. Each match of one regular expression yields a key
 * starting with '-', an optional plain or double-quoted value and an optional '=' mapped value.
 * Short aliases are rewritten to long names, and the java parameters key takes the rest of the
 * input as one value. Instances only come from parse; values can then be read, added or removed by
 * key. A validating parse also records unmatched text under the key "#", and validate returns that
 * together with each key's raw texts.
 */
package MITI.util;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MiscParams {
    
    public static final String JAVA_EXE = "-java.executable";
    public static final String JAVA_MEMORY = "-java.memory";
    public static final String JAVA_PARAMS = "-java.parameters";
    public static final String ENV_VARIABLE = "-environment.variable";
    
    /**
     * Keys keep the order they were first seen. Each list holds every occurrence of its key in
     * input order and is never empty, because add always appends to it.
     */
    private Map<String, LinkedList<MiscParam>> params = new LinkedHashMap<>();
    
    private static final String KEY = "-[^\\s]+";
    /**
     * A plain value cannot start with '-', '=', whitespace or a quote, so a following option is
     * never taken as the value of the one before: "-a -b" gives two keys without values.
     */
    private static final String SIMPLE_VALUE = "([^-=\\s\"][^=\\s\"]*)";
    /**
     * Inside the quotes, a backslash before a quote escapes it; the surrounding quotes are not
     * part of the captured group.
     */
    private static final String QUOTED_VALUE = "\"((?:\\\\\"|[^\"])*)\"";
    private static final String VALUE = "(?:"+SIMPLE_VALUE+"|"+QUOTED_VALUE+")";
    
    private MiscParams() {
    }

    public Collection<String> getKeys() {
        return params.keySet();
    }
    
    public boolean contains(String name) {
        return params.containsKey(name);
    }

    public void addValue(String name, String value) {
        add(name, value, value, null);
    }

    /**
     * When a key occurs more than once, the last occurrence wins.
     */
    public String getValue(String name) {
        LinkedList<MiscParam> param = params.get(name);
        return param != null ? param.getLast().value : null;
    }
    
    public void removeValue(String name) {
        params.remove(name);
    }
    
    /**
     * Returns null for an unknown key. Occurrences without a value are skipped, and a missing
     * mapped value becomes an empty string. A repeated value keeps its first position but takes
     * the later mapping.
     */
    public Map<String, String> getMappedValues(String name) {
        Map<String, String> map = null;
        List<MiscParam> param = params.get(name);
        if (param != null) {
            map = new LinkedHashMap<>();
            for (MiscParam v : param) {
                if (v.originalValue != null) {
                    map.put(v.value, v.mappedValue != null ? v.mappedValue : "");
                }
            }
        }
        return map;
    }
    
    private void add(String name, String value) {
        add(name, value, value, null);
    }
    
    /**
     * originalValue is the raw matched text after the key, while value and mappedValue are its
     * unquoted parts; a null originalValue marks an occurrence without a value.
     */
    private void add(String name, String originalValue, String value, String mappedValue) {
        LinkedList<MiscParam> param = params.get(name);
        if (param == null) {
            param = new LinkedList<>();
            params.put(name, param);
        }
        param.add(new MiscParam(originalValue, value, mappedValue));
    }
    
    /**
     * Groups: 1 is the key and 2 everything after it. Group 3 is the first value, with 4 its plain
     * and 5 its quoted form. Group 6 is the mapped value after '=', with 7 its plain and 8 its
     * quoted form. For example, -v PATH="/a b" gives key -v, value PATH and mapped value /a b.
     */
    private static final Pattern ARGUMENTS = Pattern.compile(
        "("+KEY+")\\s*"
        +"("
        +"("+VALUE+")"
        +"(?:\\s*=\\s*("+VALUE+"))?"
        +")?"
    );
    
    public static MiscParams parse(String miscParameters) {
        return parse(miscParameters, false);
    }

    public static Map<String, Collection<String>> validate(String miscParameters) {
        Map<String, Collection<String>> invalid = new LinkedHashMap<>();
        MiscParams all = parse(miscParameters, true);
        // Every parsed key is listed with the raw text of each occurrence, not only the "#"
        // entries.
        for (Map.Entry<String, LinkedList<MiscParam>> e : all.params.entrySet()) {
            LinkedList<String> values = new LinkedList<>();
            for (MiscParam p : e.getValue()) {
                values.add(p.originalValue);
            }
            invalid.put(e.getKey(), values);
        }
        return invalid;
    }
    
    private static MiscParams parse(String miscParameters, boolean validate) {
        MiscParams params = new MiscParams();
        if (miscParameters != null && !miscParameters.isEmpty()) {
            int lastEnd = 0;
            Matcher matcher = ARGUMENTS.matcher(miscParameters);
            while (matcher.find()) {
                if (validate) {
                    // Text between the previous match and this one was not matched, such as "abc"
                    // in "abc -x 1", since a key must start with '-'.
                    if (matcher.start() > lastEnd) {
                        String invalid = miscParameters.substring(lastEnd, matcher.start()).trim();
                        if (!invalid.isEmpty()) {
                            params.add("#", invalid, "", "");
                        }
                    }
                    lastEnd = matcher.end();
                }
                String key = matcher.group(1);
                // Short aliases are rewritten, so -m and -java.memory land in the same list.
                if ("-j".equals(key)) {
                    key = JAVA_PARAMS;
                } else if ("-jre".equals(key)) {
                    key = JAVA_EXE;
                } else if ("-m".equals(key)) {
                    key = JAVA_MEMORY;
                } else if ("-v".equals(key)) {
                    key = ENV_VARIABLE;
                }
                // the rest of the string is taken as is, since it may hold several arguments the regex does not cover
                if (JAVA_PARAMS.equals(key)) {
                    // The +1 skips the single character after the key, if any, and the rest of the
                    // string becomes one value. For example, "-j -Xmx1g -Dx=y" stores "-Xmx1g -Dx=y".
                    // Parsing stops here, so nothing after it is seen.
                    int start = Math.min(matcher.start()+matcher.group(1).length()+1, miscParameters.length());
                    params.add(key, miscParameters.substring(start));
                    // Marks the whole input as consumed, so the trailing check below finds no
                    // unmatched text.
                    lastEnd = miscParameters.length();
                    break;
                }
                String originalValue = matcher.group(2);
                String value = null;
                String mappedValue = null;
                // Each escaped quote in a quoted form is turned back into a plain quote.
                if (originalValue != null && matcher.group(3) != null) {
                    value = matcher.group(4);
                    if (value == null) {
                        value = matcher.group(5).replace("\\\"", "\"");
                    }
                    if (matcher.group(6) != null) {
                        mappedValue = matcher.group(7);
                        if (mappedValue == null) {
                            mappedValue = matcher.group(8).replace("\\\"", "\"");
                        }
                    }
                }
                params.add(key, originalValue, value, mappedValue);
            }
            if (validate) {
                // Text after the last match, such as "abc in -x "abc: the quote is never closed,
                // so -x matches without a value.
                String invalid = miscParameters.substring(lastEnd).trim();
                if (!invalid.isEmpty()) {
                    params.add("#", invalid, "", "");
                }
            }
        }
        return params;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        MiscParam javaParameters = null;
        for (Map.Entry<String, LinkedList<MiscParam>> e : params.entrySet()) {
            if (JAVA_PARAMS.equals(e.getKey())) {
                // Only the first java-parameters occurrence is kept, to be written at the end.
                javaParameters = e.getValue().getFirst();
            } else {
                for (MiscParam mp : e.getValue()) {
                    sb.append(e.getKey());
                    if (mp.value != null) {
                        // Values are always quoted with inner quotes escaped, so parse reads them
                        // back through the quoted branch; a key without a value is written alone.
                        sb.append(" \"").append(mp.value.replace("\"", "\\\"")).append("\"");
                        if (mp.mappedValue != null) {
                            sb.append("=\"").append(mp.mappedValue.replace("\"", "\\\"")).append("\"");
                        }
                    }
                    sb.append(" ");
                }
            }
        }
        if (javaParameters != null) { // java.parameters is always added last as it will swallow all the remaining arguments
            // Written unquoted, since parse takes everything after this key verbatim.
            sb.append(JAVA_PARAMS).append(" ").append(javaParameters.value);
        }
        return sb.toString();
    }
    
    private static class MiscParam {
        public String originalValue;
        public String value;
        public String mappedValue;
        
        private MiscParam(String originalValue, String value, String mappedValue) {
            this.originalValue = originalValue;
            this.value = value;
            this.mappedValue = mappedValue;
        }
    }
}

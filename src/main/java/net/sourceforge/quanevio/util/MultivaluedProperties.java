package net.sourceforge.quanevio.util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.el.FunctionMapper;

import org.apache.commons.el.ExpressionEvaluatorImpl;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * This class read "raw" properties in format defined in superclass {@link ExtendedProperties}
 * and supports:
 * <ul>
 *   <li>"multiple values" for parameters:
 *     <ul>
 *       <li>E.g. value.list.0.PARAM1=1.0,1.5,2.0,3.0</li>
 *       <li>E.g. value.list.1.PARAM2=4,5,6</li>
 *       <li>I.e. parameters for producing multiple configuration values to simulate:
 *         <ul>
 *           <li>#variations = number of possible values (product of number of values for each parameter).</li>
 *         </ul>
 *       </li>
 *     </ul>
 *   </li>
 *   <li>"computed parameters". E.g.:
 *     <ul>
 *       <li>value.computed.0.PARAM3=PARAM1+PARAM2</li>
 *       <li>value.computed.1.PARAM4=PARAM1/PARAM2</li>
 *       <li>value.computed.2.PARAM5=(PARAM1+2*PARAM2)/(PARAM1*PARAM2)</li>
 *       <li>Including standard functions: max, min, pow.</li>
 *     </ul>
 *   </li>
 * </ul>
 * </p>
 */
public class MultivaluedProperties extends ExtendedProperties<String, String> {
    private static final long serialVersionUID = 1L;

    private static final Log log = LogFactory.getLog(MultivaluedProperties.class);

    /**
     * Used as prefix for "list" parameters.
     */
    public static final String LIST_PREFIX = "value.list.";

    /**
     * Each valid key for list parameters must match this expression.
     */
    public static final String LIST_REGEX = "value\\.list\\.[0-9]+\\..*";

    /**
     * Used as prefix for "computed" parameters.
     */
    public static final String COMPUTED_PREFIX = "value.computed.";

    /**
     * Each valid key for computed parameters must match this expression.
     */
    public static final String COMPUTED_REGEX  = "value\\.computed\\.[0-9]+\\..*";

    /**
     * Kept in ascending rank order. The last entry varies fastest when stepping through
     * configurations, like the lowest digit of a counter.
     */
    private final List<Multival> multivals = new ArrayList<Multival>();

    /**
     * Kept in ascending rank order, which is also the order the formulas are evaluated in.
     */
    private final List<Compval> compvals = new ArrayList<Compval>();

    /**
     * Built from getMap() only after the list and computed keys have been removed from the map.
     */
    private final MapVariableResolver variableResolver;

    /**
     * Created to represent a parameter equal to one of a list of values,
     * to be used in simulations (I.e. defined in "value.list.N.PARAM_NAME").
     */
    public static class MultipleValue {
        private final String parameterName;
        private final String[] values;

        public MultipleValue(String parameterName, String[] values) {
            this.parameterName = parameterName;
            this.values = values;
        }

        public String getParameterName() {
            return parameterName;
        }

        public String[] getValues() {
            return values;
        }

        @Override
        public String toString() {
            return "{" + parameterName + ": " + Arrays.asList(values) + "}";
        }
    }

    /**
     * Used to store information about "list" parameters (key starting with {@link #LIST_PREFIX}).
     */
    protected class Multival {
        public final String key;
        public final String parameterName;
        public final String[] values;
        public int currentIndex = 0;

        /**
         * Must run while the raw key is still in the map, because the values are read from it.
         * configureMultivals removes the key only after this constructor returns.
         */
        public Multival(String key) throws PropertyException {
            try {
                this.key = key;
                // Find position of name separator:
                int endPos = getNameSeparatorPos(key, LIST_PREFIX);
                // Everything after the first '.' that follows the prefix is the name, so the name
                // may itself contain dots. E.g. for "value.list.0.PARAM1" the separator is at 12
                // and the name is "PARAM1".
                this.parameterName = key.substring(endPos + 1);

                // Get list of values:
                this.values = getStringList(key);
            } catch (RuntimeException e) {
                // Any runtime failure, such as a missing separator or an unreadable list, surfaces
                // as a checked PropertyException naming the key.
                throw new PropertyException("Cannot create Multival for key " + key, e);
            }
        }

        @Override
        public String toString() {
            return "{" + key  + ", " + parameterName + ", " + Arrays.asList(values) + "}";
        }
    }

    /**
     * Used to store information about "computed" parameters (key starting with {@link #COMPUTED_PREFIX}).
     */
    protected class Compval {
        public final String key;
        public final String parameterName;
        public final String formula;

        /**
         * As with Multival, this must run before the raw key is removed from the map.
         */
        public Compval(String key) throws PropertyException {
            try {
                this.key = key;
                // Find position of name separator:
                int endPos = getNameSeparatorPos(key, COMPUTED_PREFIX);
                this.parameterName = key.substring(endPos + 1);

                // Get expression value:
                this.formula = getString(key);
            } catch (RuntimeException e) {
                throw new PropertyException("Cannot create Compval for key " + key, e);
            }
        }

        @Override
        public String toString() {
            return "{" + key + ", " + parameterName + ", " + formula + "}";
        }
    }

    private static final Comparator<String> listKeyComparator     = new KeyComparator(LIST_PREFIX);
    private static final Comparator<String> computedKeyComparator = new KeyComparator(COMPUTED_PREFIX);

    /**
     * A {@link Comparator} implementation to sort keys according to the integer ranks in them.
     */
    protected static class KeyComparator implements Comparator<String> {
        private final String prefix;

        public KeyComparator (String prefix) {
            this.prefix = prefix;
        }

        /**
         * Equal ranks are rejected rather than ordered. Keys such as "value.list.1.A" and
         * "value.list.1.B" therefore make the constructor fail, once the sort wraps this error
         * into a PropertyException.
         */
        @Override
        public int compare(String key1, String key2) {
            int rank1 = getRank(key1);
            int rank2 = getRank(key2);
            if (rank1 == rank2) {
                throw new QuaneVioRuntimeException("Identical ranks for " + key1 + " and " + key2);
            }
            // For keys matching the regexes, ranks are digit strings and parse as non-negative
            // ints, so this subtraction cannot overflow. A rank too large for int throws
            // NumberFormatException in getRank.
            return rank1 - rank2;
        }

        private int getRank(String key) {
            int endPos = getNameSeparatorPos(key, prefix);
            // E.g. "value.computed.12.X" gives "12".
            String sRank = key.substring(prefix.length(), endPos);
            return Integer.parseInt(sRank);
        }
    }

    /**
     * Creates from a {@link Map}, fixing parameters and storing them into the local object.
     *
     * @param map the source {@link Map}.
     *
     * @throws PropertyException if an error occurs.
     */
    public MultivaluedProperties(Map<String, String> map) throws PropertyException {
        // Copied so that removing the list and computed keys below never touches the caller's map.
        super(new HashMap<String, String>(map));

        // Order matters here. The raw keys are consumed and removed before the resolver is built,
        // and updateParameterValues needs both lists filled. The initial value of each list
        // parameter is the first value of its list.
        configureMultivals();
        configureCompvals();

        variableResolver = new MapVariableResolver(getMap());

        updateParameterValues();
    }

    /** Sets a String value into the inner {@link Map}, without updating parameter values. */
    public String putWithoutUpdate(String key, String value) {
        return super.put(key, value);
    }
    // -------------------------------------------------------------------------

    /**
     * Adds a String value to the inner {@link Map} and
     * updates parameter values after that.
     */
    @Override
    public String put(String key, String value) {
        // The value stays stored even if the update below fails.
        String result = super.put(key, value);
        try {
            // This rewrites every list and computed parameter, so a put on one of their names is
            // overwritten at once. Keys matching LIST_REGEX or COMPUTED_REGEX are stored here as
            // plain entries; only the constructor turns them into parameters.
            updateParameterValues();
        } catch (PropertyException e) {
            // put cannot declare the checked PropertyException, so it is rethrown unchecked.
            throw new IllegalArgumentException(
                    "updateParameterValues() failed after putting " + key + " = " + value, e);
        }
        return result;
    }
    // -------------------------------------------------------------------------

    /**
     * Add to inner {@link Map} values from the specified parameter {@link Map},
     * overwriting existing values, if overwrite is true.
     */
    @Override
    public void putAll(Map<String, String> props, boolean overwrite) {
        for (Map.Entry<String, String> entry : props.entrySet()) {
            String key = entry.getKey();
            // Without overwrite, only keys that are absent or mapped to null are written.
            if ((!overwrite) && get(key, null) != null) {
                continue; // skip
            }

            // super.put avoids one update per entry; a single update runs after the loop.
            super.put(key, entry.getValue());
        }

        try {
            updateParameterValues();
        } catch (PropertyException e) {
            throw new IllegalArgumentException(
                    "updateParameterValues() failed after putting: " + props, e);
        }
    }
    // -------------------------------------------------------------------------

    /**
     * Adds to inner {@link Map} values from specified parameter
     * {@link MultivaluedProperties}, overwriting existing values,
     * if overwrite is true, and result {@link Multival} and
     * {@link Compval}.

     * @param props
     * @param overwrite
     *
     * @see #putAll(Map, boolean)
     */
    public void putAll(MultivaluedProperties props, boolean overwrite) {
        // The other instance's map no longer holds its list and computed keys, so its parsed
        // Multival and Compval objects are appended directly. Because putAll(Map, boolean) runs
        // its update before they are added, their values are applied only at the next update. The
        // same objects, currentIndex included, are then shared by both instances.
        putAll(props.getMap(), overwrite);
        multivals.addAll(props.multivals);
        compvals.addAll(props.compvals);
    }
    // -------------------------------------------------------------------------

    @Override
    public int getInt(String key) throws PropertyException {
        String s = getString(key);
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new PropertyException("Expected int value for '" + key + "'. Retrieved: " + s, e);
        }
    }
    // -------------------------------------------------------------------------

    @Override
    public int getInt(String key, int defVal) {
        // On a value that does not parse, logs a warning and returns defVal instead of throwing.
        String s = getString(key, "" + defVal);
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            log.warn("Expected int value for '" + key + "'. Retrieved: " + s + ". Returning default value " + defVal);
            return defVal;
        }
    }
    // -------------------------------------------------------------------------

    @Override
    public long getLong(String key) throws PropertyException {
        String s = getString(key);
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new PropertyException("Expected long value for '" + key + "'. Retrieved: " + s, e);
        }
    }
    // -------------------------------------------------------------------------

    @Override
    public long getLong(String key, long defVal) {
        String s = getString(key, "" + defVal);
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            log.warn("Expected long value for '" + key + "'. Retrieved: " + s + ". Returning default value " + defVal);
            return defVal;
        }
    }
    // -------------------------------------------------------------------------

    /**
     * Identifies and configures all "multival" parameters.
     *
     * @throws PropertyException
     */
    private void configureMultivals() throws PropertyException {
        List<String> keys = getMatchingKeys(LIST_REGEX);
        // Sort according to rank index:
        try {
            // HashMap key order is arbitrary, so sorting by rank fixes the list order that
            // setNextParameterValues and setParameterValues rely on. Duplicate ranks or bad rank
            // strings make the comparator throw.
            Collections.sort(keys, listKeyComparator);
        } catch (Exception e) {
            throw new PropertyException("Cannot sort list matching keys.", e);
        }
        for (String key : keys) {
            Multival multival = new Multival(key);
            multivals.add(multival);
            // Removed after parsing so the raw list text does not remain among the plain
            // properties.
            map.remove(key);
        }
    }
    // -------------------------------------------------------------------------

    /**
     * Identifies and configures all "compval" parameters.
     *
     * @throws PropertyException
     */
    private void configureCompvals() throws PropertyException {
        List<String> keys = getMatchingKeys(COMPUTED_REGEX);
        // Sort according to rank index:
        try {
            // Formulas are evaluated later in this rank order.
            Collections.sort(keys, computedKeyComparator);
        } catch (Exception e) {
            throw new PropertyException("Cannot sort computed matching keys.", e);
        }
        for (String key : keys) {
            Compval compval = new Compval(key);
            compvals.add(compval);
            map.remove(key);
        }
    }
    // -------------------------------------------------------------------------

    /**
     * Generates next parameter values till reaching the last one,
     * and sets the corresponding parameter values and returns the result,
     * or returns <code>false</code> if last value is reached.<br>
     * The nth configuration is the one for
     * <code>setParameterValues(n)</code>.
     * <p>
     * Implementation note: starts at the last "multival".
     * </p>
     *
     * @return <code>false</code> if last value is returned,
     *         <code>true</code> otherwise.
     */
    public boolean setNextParameterValues() throws PropertyException {
        // With no list parameters there is exactly one configuration, and it is already set.
        if (multivals.size() == 0) {
            return false; // single instance only
        }
        // Counter-style step starting from the last list parameter. E.g. sizes [2, 3] give indices
        // (0,0), (0,1), (0,2), (1,0), (1,1), (1,2), and then false. Step n from a fresh state
        // matches setParameterValues(n).
        for (int i=multivals.size()-1; i>=0; i--) {
            Multival multival = multivals.get(i);
            if (multival.currentIndex < multival.values.length - 1) {
                multival.currentIndex++;
                break; // exit loop
            }
            // Force reset to 0:
            multival.currentIndex = 0;
            // Check if last value:
            if (i == 0) {
                // All indices are back to 0 here, but the stored values still belong to the last
                // configuration, because no update runs before returning.
                return false;
            }
        }
        updateParameterValues();
        return true;
    }
    // -------------------------------------------------------------------------

    /**
     * Sets parameter values based on the specified index, interpreting
     * the index as a "nested product" of size-adjusted values from
     * the list parameters (i.e. the parameter value list sizes
     * correspond to a mixed-radix numeral system encoding).
     *
     * @param configIndex number of the configuration to set parameters for
     * (0 = first one).
     *
     * @throws PropertyException
     */
    public void setParameterValues(int configIndex) throws PropertyException {
        int index = configIndex;
        // The last list parameter is the lowest digit. E.g. with sizes [2, 3] and index 4: 4 % 3 =
        // 1, then 1 % 2 = 1, giving (1,1). Index 6 leaves 1 over and is rejected. Valid indices
        // run from 0 to the product of the sizes minus 1; with no list parameters only 0 is
        // accepted.
        for (int i=multivals.size()-1; i>=0; i--) {
            Multival multival = multivals.get(i);
            int len = multival.values.length;
            multival.currentIndex = index % len;
            index /= len;
        }
        // Check for any remaining value:
        if (index > 0) {
            // The indices have already been rewritten when this is thrown.
            throw new PropertyException("Index too big: " + configIndex);
        }
        updateParameterValues();
    }
    // -------------------------------------------------------------------------

    /**
     * Updates parameter values corresponding to the "multivals" or "compvals"
     * distributions, as required (e.g. used this method for simple update after
     * modifying "raw" parameter values).
     *
     * @throws PropertyException
     */
    public void updateParameterValues() throws PropertyException  {
        // List values go first so that the formulas see the current configuration.
        updateMultivalParameters();
        updateCompvalParameters();
    }
    // -------------------------------------------------------------------------

    /**
     * Updates parameter values corresponding to the "multivals" distributions,
     * as required.
     */
    private void updateMultivalParameters() {
        for (Multival multival : multivals) {
            final String value = multival.values[multival.currentIndex];
            putWithoutUpdate(multival.parameterName, value);
        }
    }
    // -------------------------------------------------------------------------

    /**
     * Returns a new list of {@link MultipleValue}, one for each "multival"
     * parameter, holding its name and all its possible values.
     */
    public List<MultipleValue> getMultipleValues() {
        List<MultipleValue> list = new ArrayList<MultipleValue>();
        for (Multival multival : multivals) {
            list.add(new MultipleValue(multival.parameterName, multival.values));
        }
        return list;
    }
    // -------------------------------------------------------------------------

    /**
     * Returns a clone of the current multival values as a {@link Map},
     * from parameter name to current value.
     */
    public Map<String, String> getCurrentMultivals() {
        Map<String, String> currentMultivals = new HashMap<String, String>();
        for (Multival multival : multivals) {
            String currentVal = multival.values[multival.currentIndex];
            currentMultivals.put(multival.parameterName, currentVal);
        }
        return currentMultivals;
    }
    // -------------------------------------------------------------------------

    /**
     * Returns a clone of the current computed values as a {@link Map},
     * from parameter name to current value.
     */
    public Map<String, String> getCurrentCompvals() {
        Map<String, String> currentCompvals = new HashMap<String, String>();
        for (Compval compval : compvals) {
            String name = compval.parameterName;
            // Reads the stored result of the last update; nothing is recomputed here.
            String currentVal = get(name, null); // should be the latest formula result...
            currentCompvals.put(name, currentVal);
        }
        return currentCompvals;
    }
    // -------------------------------------------------------------------------

    private static final List<String> ONE_ARG_FUNCTIONS = Arrays.asList("abs",  "acos", "asin", "atan",
                                                                        "cos",  "exp",  "log",  "round",
                                                                        "sin",  "sqrt", "tan");
    private static final List<String> TWO_ARG_FUNCTIONS = Arrays.asList("max",  "min",  "pow");

    /**
     * The prefix is ignored. A name maps to the java.lang.Math static method taking one or two
     * double parameters; unknown names and lookup failures return null.
     */
    private static final FunctionMapper FMAPPER = new FunctionMapper() {
        @Override
        public Method resolveFunction(String prefix, String name) {
            Method method = null;
            try {
                if (ONE_ARG_FUNCTIONS.contains(name)) {
                    method = Math.class.getMethod(name, Double.TYPE);
                } else if (TWO_ARG_FUNCTIONS.contains(name)) {
                    method = Math.class.getMethod(name, Double.TYPE, Double.TYPE);
                }
            } catch (Exception e) {
                log.error("Cannot resolve function '" + name + "'.", e);
            }
            return method;
        }

    };

    /**
     * Updates parameter values corresponding to the "compvals" expressions,
     * where required.
     *
     * @throws PropertyException
     */
    private void updateCompvalParameters() throws PropertyException  {
        if (compvals.size() > 0) {
            for (Compval compval : compvals) {
                try {
                    ExpressionEvaluatorImpl eval = new ExpressionEvaluatorImpl();
                    // Each formula is wrapped as an EL expression and evaluated with the resolver
                    // and the Math functions above.
                    Object objVal = eval.evaluate("${" + compval.formula + "}", Object.class, variableResolver, FMAPPER);

                    // properly format the result:
                    if (objVal instanceof Double) {
                        // Whole-number doubles are printed as longs: 3.0 becomes "3", while 2.5
                        // stays "2.5". NaN casts to 0 and 1e20 to Long.MAX_VALUE; neither equals
                        // the double, so both keep the double form.
                        double dVal = (Double)objVal;
                        long lVal = (long)dVal;
                        if (lVal == dVal) {
                            objVal = lVal; // indeed long value
                        }
                    }
                    final String value = "" + objVal;
                    if (log.isDebugEnabled()) {
                        log.debug("Computed parameter " + compval.parameterName + ": " + value);
                    }
                    // Stored before the next formula is evaluated, in rank order.
                    putWithoutUpdate(compval.parameterName, value);
                } catch (Exception e) {
                    // The first failing formula stops the loop; results stored before it remain.
                    throw new PropertyException("Cannot evaluate expression '" + compval.formula + "'", e);
                }
            }
        }
    }
    // -------------------------------------------------------------------------

    private static int getNameSeparatorPos(String key, String prefix) {
        if (!key.startsWith(prefix)) {
            throw new QuaneVioRuntimeException("Expected prefix '" + prefix + "' not found in key " + key);
        }
        final int startPos = prefix.length();
        // Finds the first '.' after the prefix. E.g. with prefix "value.list." (length 11),
        // "value.list.3.P" gives 12.
        final int endPos = key.indexOf('.', startPos);
        if (endPos < 0) {
            throw new QuaneVioRuntimeException("No '.' found after prefix in key " + key);
        }
        return endPos;
    }
    // -------------------------------------------------------------------------

    /**
     * Create properties from a file.
     *
     * @param filePath must be a .properties file.
     * @param includeSystemProperties
     *
     * @return a new {@link MultivaluedProperties} instance.
     *
     * @throws PropertyException if an error occurs.
     */
    public static MultivaluedProperties createFrom(String filePath, boolean includeSystemProperties) throws PropertyException {
        ExtendedProperties<String, String> extProps = ExtendedProperties.createFrom(filePath, includeSystemProperties);
        // Goes through the map constructor, so list and computed keys are parsed as usual.
        return new MultivaluedProperties(extProps.getMap());
    }
    // -------------------------------------------------------------------------

}

package net.sourceforge.quanevio.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Represents a set of properties obtainable from a Map.
 * Provides various methods to extract and convert property values, such as string, int, double, List<int> and so on.
 *
 * @param <K> Key type.
 *            Typical example is String for property files and Map.
 * @param <V> Value type.
 */
@SuppressWarnings("unused")
public class ExtendedProperties<K, V> implements Serializable {
	/**
	 * Serialising an instance also serialises the wrapped map and any processors set.
	 */
	private static final long serialVersionUID = 1L;
	
	private final static Log log = LogFactory.getLog(ExtendedProperties.class);
	
	/**
	 * Keys are processed before lookup, values after retrieval; a value processor may receive null
	 * when the map holds null.
	 */
	public interface Processor<T> {
		T process(T data);
	}
	
	/**
	 * Processes a String value and returns uppercase equivalent.
	 * Returns null if data is null.
	 */
	public static enum ToUpperProcessor implements Processor<String> {
		INSTANCE;
		
		@Override
		public String process(String data) {
			return data == null ? null : data.toUpperCase();
		}
	}
	
	/**
	 * Processes a String value and returns lowercase equivalent.
	 * Returns null if data is null.
	 */
	public static enum ToLowerProcessor implements Processor<String> {
		INSTANCE;
		
		@Override
		public String process(String data) {
			return data == null ? null : data.toLowerCase();
		}
	}
	
	/**
	 * Processes a String value and returns trimmed equivalent.
	 * Returns null if data is null.
	 */
	public static enum TrimProcessor implements Processor<String> {
		INSTANCE;
		
		@Override
		public String process(String data) {
			return data == null ? null : data.trim();
		}
	}

	/**
	 * Held by reference, not copied: outside changes are seen here, and put writes into the
	 * caller's map.
	 */
	protected final Map<K, V> map;
	private Processor<K> keyProcessor = null;
	private Processor<V> valueProcessor = null;
	
	
	/**
	 * Constructor.
	 * @param map map
	 */
	public ExtendedProperties(Map<K, V> map) {
		super();
		this.map = map;
	}

	/**
	 * Processes key prior to obtaining from map. If key processor is not set, returns unchanged value.
	 * @param key key
	 * @return processed key
	 */
	protected K processKey(K key) {
		return keyProcessor == null ? key : keyProcessor.process(key);
	}
	
	/**
	 * Processes value prior to obtaining from map. If value processor is not set, returns unchanged value.
	 * @param value value
	 * @return processed value
	 */
	protected V processValue(V value) {
		return valueProcessor == null ? value : valueProcessor.process(value);
	}
	
	/**
	 * Sets key processor.
	 * @param keyProcessor key processor
	 */
	public void setKeyProcessor(Processor<K> keyProcessor) {
		this.keyProcessor = keyProcessor;
	}
	
	/**
	 * Sets value processor.
	 * @param valueProcessor value processor
	 */
	public void setValueProcessor(Processor<V> valueProcessor) {
		this.valueProcessor = valueProcessor;
	}

	/**
	 * Returns unmodifiable map this class is based on.
	 */
	public Map<K, V> getMap() {
		// A read-only view; later puts still show through it.
		return Collections.unmodifiableMap(map);
	}

	/**
	 * Retrieves property by key.
	 * Throws exception if property is not found.
	 * 
	 * @param key key
	 * @return property value
	 * @exception PropertyException if property is not found
	 */
	public V get(K key) throws PropertyException {
		// containsKey is used rather than a null check, so a key mapped to null is found and its
		// processed null value is returned.
		key = processKey(key);
		if (!map.containsKey(key))
			throw new PropertyException("Property '" + key + "' not found.");
		return processValue(map.get(key));
	}
	
	/**
	 * Retrieves property by key.
	 * Returns default value if property is not found.
	 * 
	 * @param key key
	 * @param defVal default value
	 * @return property value or default value if property for given key is not found
	 */
	public V get(K key, V defVal) {
		key = processKey(key);
		if (!map.containsKey(key)) {
			return defVal;
		}
		return processValue(map.get(key));
	}
	
	/**
	 * Replaces value for given key in properties map.
	 * Returns old value.
	 * @param key key
	 * @param value new value
	 * @return old value
	 */
	public V put(K key, V value) {
		// The key is stored as given, without the key processor, unlike every lookup.
		return map.put(key, value);
	}
	
	/**
	 * Returns keys matching given regex.
	 * Keys are preprocessed with key processor.
	 * @param regex regex to match
	 * @return list of matching keys
	 */
	public List<K> getMatchingKeys(String regex) {
		Pattern pattern = Pattern.compile(regex);
		List<K> matchingKeys = new ArrayList<K>();
		for (K key : map.keySet()) {
			// Non-String keys are matched by their string form, and a null key as "null";
			// matches() requires the whole key to match.
			String sKey = String.valueOf(processKey(key));
			if (pattern.matcher(sKey).matches()) {
				// The stored, unprocessed key is returned, so it can be passed back to get().
				matchingKeys.add(key);
			}
		}
		return matchingKeys;
	}

	/**
	 * Retrieves property by key and returns its string (via <i>toString()</i>) representation.
	 * Throws exception if property is not found.
	 * 
	 * @param key key
	 * @return property value
	 * 
	 * @exception PropertyException if property is not found
	 */
	public String getString(K key) throws PropertyException {
		V value = get(key);
		if (value instanceof String) {
			return (String) value;
		} else {
			// A null value comes back as the text "null".
			return String.valueOf(value);
		}
	}
	
	/**
	 * Retrieves property by <i>key</i> and returns its string (via <i>toString()</i>) representation.
	 * Trims found value string.
	 * 
	 * @param key     key
	 * @param defVal  default value
	 * @return string representation of property if found, or else default value
	 */
	public String getString(K key, String defVal) {
		key = processKey(key);
		String sVal = defVal; // safety
		if (map.containsKey(key)) {
			V value = processValue(map.get(key));
			if (value instanceof String) {
				sVal = (String) value;
			} else {
				sVal = String.valueOf(value);
			}
		}
		
		// The default is trimmed as well; the one-argument getString does not trim.
		if (sVal != null) {
			sVal = sVal.trim();
		}
		
		return sVal;
	}

	/**
	 * Retrieves property by key and returns its int representation.
	 * Throws exception if property is not found.
	 * 
	 * @param key     key
	 * @return int representation of property
	 * @exception PropertyException if property is not found or its representation is not an int
	 */
	public int getInt(K key) throws PropertyException {
		String s = getString(key);
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			throw new PropertyException("Expected int value for '" + key + "'. Retrieved: " + s, e);
		}
	}
	
	/**
	 * Retrieves property by <i>key</i> and returns its int representation.
	 * 
	 * @param key     key
	 * @param defVal  default values
	 * @return int representation of property if found, or else default value
	 */
	public int getInt(K key, int defVal) {
		// The default goes through the same path as text: defVal 5 becomes "5" and parses back to
		// 5, and a missing key never reaches the catch.
		String s = getString(key, "" + defVal);
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			// A present but non-numeric value is logged and replaced by the default rather than
			// thrown.
			log.warn("Expected int value for '" + key + "'. Retrieved: " + s + ". Returning default value " + defVal);
			return defVal;
		}
	}
	
	/**
	 * Retrieves property by key and returns its long representation.
	 * Throws exception if property is not found.
	 * 
	 * @param key     key
	 * @return long representation of property
	 * @exception PropertyException if property is not found or its representation is not an long
	 */
	public long getLong(K key) throws PropertyException {
		String s = getString(key);
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			throw new PropertyException("Expected long value for '" + key + "'. Retrieved: " + s, e);
		}
	}
	
	/**
	 * Retrieves property by key and returns its long representation.
	 * 
	 * @param key     key
	 * @param defVal  default values
	 * @return long representation of property if found, or else default value
	 */
	public long getLong(K key, long defVal) {
		String s = getString(key, "" + defVal);
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			log.warn("Expected long value for '" + key + "'. Retrieved: " + s + ". Returning default value " + defVal);
			return defVal;
		}
	}
	
	/**
	 * Retrieves property by key and returns its double representation.
	 * Throws exception if property is not found.
	 * 
	 * @param key     key
	 * @return double representation of property
	 * @exception PropertyException if property is not found or its representation is not a double
	 */
	public double getDouble(K key) throws PropertyException {
		String s = getString(key);
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			throw new PropertyException("Expected double value for '" + key + "'. Retrieved: " + s, e);
		}
	}
	
	/**
	 * Retrieves property by key and returns its double representation.
	 * 
	 * @param key     key
	 * @param defVal  default values
	 * @return double representation of property if found, or else default value
	 */
	public double getDouble(K key, double defVal) {
		// Double.toString output parses back to the same double, so a missing key returns defVal
		// exactly.
		String s = getString(key, "" + defVal);
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			log.warn("Expected double value for '" + key + "'. Retrieved: " + s + ". Returning default value " + defVal);
			return defVal;
		}
	}
	/**
	 * <p>
	 * Retrieves property by key and returns its bool representation.
	 * Throws exception if property is not found.
	 * </p>
	 * <p>
	 * In the case a string other than "true" (ignoring case) is retrieved, false will be returned.
	 * </p>
	 * 
	 * @param key     key
	 * @return bool representation of property. 
	 * @exception PropertyException if property is not found
	 */
	public boolean getBool(K key) throws PropertyException {
		String s = getString(key);
		// Only "true" in any case gives true; "yes", "1" or "null" give false.
		return Boolean.parseBoolean(s);
	}
	
	/**
	 * Retrieves property by key and returns its bool representation.
	 * 
	 * @param key     key
	 * @param defVal  default values
	 * @return bool representation of property if found, or else default value
	 */
	public boolean getBool(K key, boolean defVal) {
		String s = getString(key, "" + defVal);
		// The default is turned into "true" or "false" and parsed back the same way.
		return Boolean.parseBoolean(s);
	}
	
	/**
	 * Retrieves property by key and returns its Date representation.
	 * Throws exception if property is not found.
	 * 
	 * @param key         key
	 * @param dateFormat  date format
	 * @return date representation of property
	 * @exception PropertyException if property is not found or its representation is not a valid date
	 */
	public Date getDate(K key, SimpleDateFormat dateFormat) throws PropertyException {
		String s = getString(key);
		try {
			// DateFormat.parse stops after the longest valid date prefix, so trailing text is
			// ignored.
			return dateFormat.parse(s);
		} catch (ParseException e) {
			throw new PropertyException("Cannot parse date '" + s + "' with format '" + dateFormat.toPattern() + "'"); 
		}
	}

	/**
	 * Retrieves property by key and returns its date representation.
	 * 
	 * @param key         key
	 * @param dateFormat  date format
	 * @param defVal      default value
	 * @return date representation of property if found, or else default value
	 */
	public Date getDate(K key, SimpleDateFormat dateFormat, Date defVal) {
		Date date = defVal;
		// A null default lets a missing key be told apart from a present one.
		String s = getString(key, null);
		if (s != null) {
			try {
				date = dateFormat.parse(s);
			} catch (ParseException e) {
				log.warn("Cannot parse date '" + s + "' with format '" + dateFormat.toPattern() +
				         "'. Default value '" + (defVal == null ? null : dateFormat.format(defVal)) + "' will be used.");
			}
		}
		return date;
	}

	/**
	 * Retrieves property <i>key</i> and converts it to String array.
	 * It is expected that property value is a valid comma-delimited list.
	 * Throws exception if property is not found.
	 * 
	 * @param key key
	 * @return array of strings representation of found property 
	 * @exception PropertyException if property is not found
	 */
	public String[] getStringList(K key) throws PropertyException {
		String sList = getString(key);
		
		// Split example: "a , b,\tc" gives ["a", "b", "c"]; trailing empty items are dropped, so
		// "a,b," gives ["a", "b"], but ",a" gives ["", "a"].
		if (sList.length() > 0) {
			return sList.split("[\\t ]*,[\\t ]*");
		} else {
			// Without this, split of "" would return one empty element.
			return new String[0];
		}
	}
	
	/**
	 * Retrieves property <i>key</i> and converts it to String array.
	 * It is expected that property value is a valid comma-delimited list.
	 * String is trimmed prior to splitting.
	 * 
	 * @param key     key
	 * @param defVal  default value
	 * @return array of strings representation of found property, or else default value
	 */
    public String[] getStringList(K key, String[] defVal) {
		String[] stringList = defVal;
		// Presence is tested first so that only a missing key yields defVal.
		if (map.containsKey(processKey(key))) {
			String sList = getString(key, null);
			// sList is already trimmed, so a value of only blanks becomes an empty array.
			if (sList.length() > 0) {
				stringList = sList.split("[\\t ]*,[\\t ]*");
			} else {
				stringList = new String[0];
			}
		}
		return stringList;
	}
	
	/**
	 * Retrieves property <i>key</i> and converts it to int array.
	 * It is expected that property value is a valid comma-delimited list.
	 * Throws exception if property is not found, or if one of its elements not a valid integer.
	 * 
	 * @param key key
	 * @return array of ints representation of found property 
	 * @exception PropertyException if property is not found or is not a valid comma-delimited list
	 */
	public int[] getIntList(K key) throws PropertyException {
		String[] stringList = getStringList(key);
		
		int[] intList = new int[stringList.length];
		int i = 0;
		// i advances only after a successful parse, so the message reports the failing position.
		while (i < intList.length) {
			try {
				intList[i] = Integer.parseInt(stringList[i]);
				i++;
			} catch (NumberFormatException e) {
				// get(key) re-reads the raw value only to show the whole list in the message.
				throw new PropertyException(
						"Expected int value for '" + key + "' at position " + i + " in '" + get(key) +
						"'. Retrieved: " + stringList[i], e);
			}
		}
		
		return intList;
	}
	
	/**
	 * Retrieves property <i>key</i> and converts it to int array.
	 * It is expected that property value is a valid comma-delimited list.
	 * 
	 * @param key     key
	 * @param defVal  default value
	 * @return array of ints representation of found property, or else default value
	 */
    public int[] getIntList(K key, int[] defVal) {
		int[] intList = defVal;
		if (map.containsKey(processKey(key))) {
			String[] stringList = getStringList(key, new String[0]);
			intList = new int[stringList.length];
			for (int i = 0; i < intList.length; i++) {
				try {
					intList[i] = Integer.parseInt(stringList[i]);
				} catch (NumberFormatException e) {
					log.warn("Expected int value for '" + key + "' at position " + i + " in '" + get(key, null) + 
							 "'. Retrieved: " + stringList[i] + ". Returning default value.", e);
					intList = defVal;
					break;
				}
			}
		}
		return intList;
	}
	
	/**
	 * Retrieves property <i>key</i> and converts it to long array.
	 * It is expected that property value is a valid comma-delimited list.
	 * Throws exception if property is not found, or if one of its elements not a valid long.
	 * 
	 * @param key key
	 * @return array of longs representation of found property 
	 * @exception PropertyException if property is not found or is not a valid comma-delimited list
	 */
	public long[] getLongList(K key) throws PropertyException {
		// Same failure rules as getIntList.
		String[] stringList = getStringList(key);
		
		long[] longList = new long[stringList.length];
		int i = 0;
		while (i < longList.length) {
			try {
				longList[i] = Long.parseLong(stringList[i]);
				i++;
			} catch (NumberFormatException e) {
				throw new PropertyException(
						"Expected long value for '" + key + "' at position " + i + " in '" + get(key) +
						"'. Retrieved: " + stringList[i], e);
			}
		}
		
		return longList;
	}
	
	/**
	 * Retrieves property <i>key</i> and converts it to long array.
	 * It is expected that property value is a valid comma-delimited list.
	 * 
	 * @param key     key
	 * @param defVal  default value
	 * @return array of longs representation of found property, or else default value
	 */
    public long[] getLongList(K key, long[] defVal) {
		long[] longList = defVal;
		if (map.containsKey(processKey(key))) {
			String[] stringList = getStringList(key, new String[0]);
			longList = new long[stringList.length];
			for (int i = 0; i < longList.length; i++) {
				try {
					longList[i] = Long.parseLong(stringList[i]);
				} catch (NumberFormatException e) {
					log.warn("Expected long value for '" + key + "' at position " + i + " in '" + get(key, null) + 
							 "'. Retrieved: " + stringList[i] + ". Returning default value.", e);
					longList = defVal;
					break;
				}
			}
		}
		return longList;
	}
	
	/**
	 * Retrieves property <i>key</i> and converts it to double array.
	 * It is expected that property value is a valid comma-delimited list.
	 * Throws exception if property is not found, or if one of its elements not a valid double.
	 * 
	 * @param key key
	 * @return array of doubles representation of found property 
	 * @exception PropertyException if property is not found or is not a valid comma-delimited list
	 */
	public double[] getDoubleList(K key) throws PropertyException {
		// Same failure rules as getIntList.
		String[] stringList = getStringList(key);
		
		double[] doubleList = new double[stringList.length];
		int i = 0;
		while (i < doubleList.length) {
			try {
				doubleList[i] = Double.parseDouble(stringList[i]);
				i++;
			} catch (NumberFormatException e) {
				throw new PropertyException(
						"Expected double value for '" + key + "' at position " + i + " in '" + get(key) +
						"'. Retrieved: " + stringList[i], e);
			}
		}
		
		return doubleList;
	}
	
	/**
	 * Retrieves property <i>key</i> and converts it to double array.
	 * It is expected that property value is a valid comma-delimited list.
	 * 
	 * @param key     key
	 * @param defVal  default value
	 * @return array of doubles representation of found property, or else default value
	 */
    public double[] getDoubleList(K key, double[] defVal) {
		double[] doubleList = defVal;
		if (map.containsKey(processKey(key))) {
			String[] stringList = getStringList(key, new String[0]);
			doubleList = new double[stringList.length];
			for (int i = 0; i < doubleList.length; i++) {
				try {
					doubleList[i] = Double.parseDouble(stringList[i]);
				} catch (NumberFormatException e) {
					log.warn("Expected double value for '" + key + "' at position " + i + " in '" + get(key, null) + 
							 "'. Retrieved: " + stringList[i] + ". Returning default value.", e);
					doubleList = defVal;
					break;
				}
			}
		}
		return doubleList;
	}
	
	@Override
	public String toString() {
		return map.toString();
	}
	
	/**
	 * Put all properties that are not present in this set in this set.
	 * If <i>overwrite</i> is true, properties with same keys already present in this set 
	 * are substituted with those from props.
	 * 
	 * @param props      set of properties
	 * @param overwrite  true to overwrite
	 */
	public void putAll(Map<K, V> props, boolean overwrite) {
		for (Map.Entry<K, V> entry : props.entrySet()) {
			K key = entry.getKey();
			// A key that is absent or mapped to null counts as missing; the lookup uses the
			// processed key while put stores the raw one.
			if (overwrite || get(key, null) == null) {
				put(key, entry.getValue());
			}
		}
	}
	
	/**
	 * Loads properties from a file.
	 * Adds system properties if necessary.
	 * 
	 * @param filePath                path of the properties file
	 * @param includeSystemProperties true to include system properties
	 * @return properties loaded from a file
	 */
	public static ExtendedProperties<String, String> createFrom(String filePath, boolean includeSystemProperties) throws PropertyException {
		InputStream istream;
		try {
			// Opened outside the load try, so a missing file is reported before any stream exists.
			istream = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
			throw new PropertyException(filePath + " not found.", e);
		}
		
		Properties props = new Properties();
		try {
			props.load(istream);
		} catch (IOException e) {
			throw new PropertyException("Cannot load properties from " + filePath, e); 
		} finally {
			// Closed whether load succeeded or failed; a close failure is only logged.
			try {
				istream.close();
			} catch (IOException e) {
				log.error("Cannot close stream", e);
			}
		}

		// Added after the file, so a system property replaces a file entry with the same key.
		if (includeSystemProperties) {
			props.putAll(System.getProperties());
		}

		return ExtendedProperties.createFrom(props);
	}
	
	/**
	 * Creates extended properties from regular Properties.
	 * Actual entries are copied; keys and values are expected to be Strings.
	 * Values are trimmed.
	 * 
	 * @param props       properties
	 * @return extended properties
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public static ExtendedProperties<String, String> createFrom(Properties props) {
		Map<String, String> map = new HashMap<String, String>();
		for (Map.Entry<?, ?> entry : props.entrySet()) {
			// Keys and values must be Strings, else the cast throws ClassCastException; values are
			// trimmed, keys are not.
			map.put((String) entry.getKey(), ((String) entry.getValue()).trim());
		}
		return new ExtendedProperties<String, String>(map);
	}
}

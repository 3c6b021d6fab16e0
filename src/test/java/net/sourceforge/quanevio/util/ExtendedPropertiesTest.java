/*
 * Exercises ExtendedProperties over a fixed map. Typed getters parse strings into int, long,
 * double, boolean, dates and comma lists. Variants with a default return it for missing or
 * unparsable values, and those without throw PropertyException. Key and value processors rewrite
 * lookups, and createFrom loads a file with optional system-property overrides.
 */
package net.sourceforge.quanevio.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtendedPropertiesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private static ExtendedProperties<String, String> properties() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("int", "42");
		// This value lies beyond int range, so it parses only as a long.
		map.put("long", "9000000000");
		map.put("double", "2.5");
		// Upper-case TRUE checks that boolean parsing ignores case.
		map.put("bool", "TRUE");
		map.put("date", "2024-03-01");
		// Spaces and a tab around the commas check that list items are trimmed to "1", "2" and
		// "3".
		map.put("list", "1 , 2,\t3");
		map.put("bad", "x1");
		map.put("badList", "1,x,3");
		return new ExtendedProperties<String, String>(map);
	}

	@Test
	public void typedLookups() throws Exception {
		ExtendedProperties<String, String> props = properties();
		assertEquals(42, props.getInt("int"));
		assertEquals(9000000000L, props.getLong("long"));
		assertEquals(2.5, props.getDouble("double"), 0.0);
		assertTrue(props.getBool("bool"));
		assertEquals(dateFormat.parse("2024-03-01"), props.getDate("date", dateFormat));
		assertArrayEquals(new String[] {"1", "2", "3"}, props.getStringList("list"));
		assertArrayEquals(new int[] {1, 2, 3}, props.getIntList("list"));
		assertArrayEquals(new long[] {1, 2, 3}, props.getLongList("list"));
		assertArrayEquals(new double[] {1, 2, 3}, props.getDoubleList("list"), 0.0);
	}

	@Test
	public void defaultsForMissingOrMalformedValues() {
		ExtendedProperties<String, String> props = properties();
		assertEquals(7, props.getInt("missing", 7));
		assertEquals(7, props.getInt("bad", 7));
		assertEquals(7L, props.getLong("bad", 7L));
		assertEquals(1.5, props.getDouble("bad", 1.5), 0.0);
		assertTrue(props.getBool("missing", true));
		// The default is trimmed too, so " d " comes back as "d".
		assertEquals("d", props.getString("missing", " d "));
		assertEquals(42, props.getInt("int", 7));
		int[] defList = {9};
		// assertSame checks that the caller's default array itself is returned.
		assertSame(defList, props.getIntList("missing", defList));
		// One bad item makes the whole list fall back to the default, not to a partial list.
		assertSame(defList, props.getIntList("badList", defList));
		long[] defLongs = {9};
		assertSame(defLongs, props.getLongList("badList", defLongs));
		double[] defDoubles = {9};
		assertSame(defDoubles, props.getDoubleList("badList", defDoubles));
		java.util.Date defDate = new java.util.Date(0);
		assertSame(defDate, props.getDate("bad", dateFormat, defDate));
		// A null default is accepted and returned as is.
		assertNull(props.getDate("bad", dateFormat, null));
	}

	@Test
	public void missingOrMalformedValueThrows() {
		ExtendedProperties<String, String> props = properties();
		assertThrows(PropertyException.class, () -> props.get("missing"));
		assertThrows(PropertyException.class, () -> props.getInt("bad"));
		assertThrows(PropertyException.class, () -> props.getLong("bad"));
		assertThrows(PropertyException.class, () -> props.getDouble("missing"));
		assertThrows(PropertyException.class, () -> props.getDate("bad", dateFormat));
		PropertyException e = assertThrows(PropertyException.class, () -> props.getIntList("badList"));
		// The message gives the zero-based index of the bad item: x is at position 1 in 1,x,3.
		assertTrue(e.getMessage(), e.getMessage().contains("position 1"));
	}

	@Test
	public void keyAndValueProcessors() throws Exception {
		ExtendedProperties<String, String> props = properties();
		// The key processor lowercases BAD to bad, and the value processor uppercases the stored
		// x1 to X1.
		props.setKeyProcessor(ExtendedProperties.ToLowerProcessor.INSTANCE);
		props.setValueProcessor(ExtendedProperties.ToUpperProcessor.INSTANCE);
		assertEquals("X1", props.get("BAD"));
		// The pattern bad.* matches both bad and badList.
		assertEquals(2, props.getMatchingKeys("bad.*").size());
	}

	@Test
	public void createFromFileWithSystemPropertiesOverriding() throws Exception {
		File file = folder.newFile("test.properties");
		FileWriter writer = new FileWriter(file);
		// The spaces around "one " check that getString returns the value trimmed.
		writer.write("a = one \nextprops.test.b=2\n");
		writer.close();
		System.setProperty("extprops.test.b", "3");
		try {
			assertEquals("one", ExtendedProperties.createFrom(file.getPath(), false).getString("a"));
			// With false the file's 2 stands; with true the system property's 3 wins.
			assertEquals(2, ExtendedProperties.createFrom(file.getPath(), false).getInt("extprops.test.b"));
			assertEquals(3, ExtendedProperties.createFrom(file.getPath(), true).getInt("extprops.test.b"));
		} finally {
			System.clearProperty("extprops.test.b");
		}
		// A missing file is reported as PropertyException.
		assertThrows(PropertyException.class,
				() -> ExtendedProperties.createFrom(new File(folder.getRoot(), "none").getPath(), false));
	}
}

/*
 * Exercises a parameter sweep built from a flat key-value map. List keys declare swept parameters
 * by rank, and computed keys hold formulas over those parameters and plain properties. The tests
 * check iteration order, random access by configuration index, recomputation after puts, and
 * refusal of bad input.
 */
package net.sourceforge.quanevio.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MultivaluedPropertiesTest {

	/**
	 * A is swept over 2 values and B over 3, giving 2*3 = 6 configurations; C and D are formulas,
	 * and D also reads the plain property scale.
	 */
	private static Map<String, String> sweep() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("value.list.0.A", "1,2");
		map.put("value.list.1.B", "10,20,30");
		map.put("value.computed.0.C", "max(A, B) * 2");
		map.put("value.computed.1.D", "pow(C, 2) + scale * A");
		map.put("scale", "3");
		return map;
	}

	@Test
	public void sweepOrderMatchesConfigurationIndex() throws Exception {
		MultivaluedProperties props = new MultivaluedProperties(sweep());
		List<Map<String, String>> configs = new ArrayList<Map<String, String>>();
		// The do-while records the starting configuration before the first advance, and the loop
		// ends once setNextParameterValues reports no further configuration.
		do {
			configs.add(props.getCurrentMultivals());
		} while (props.setNextParameterValues());

		assertEquals(6, configs.size());
		Map<String, String> second = new HashMap<String, String>();
		second.put("A", "1");
		second.put("B", "20");
		// Index 1 has A still at its first value and B at its second, so the higher-ranked B
		// varies fastest.
		assertEquals(second, configs.get(1));
		MultivaluedProperties indexed = new MultivaluedProperties(sweep());
		// Walking the indices backwards checks that setParameterValues jumps straight to any index
		// without depending on the previous state.
		for (int n = configs.size() - 1; n >= 0; n--) {
			indexed.setParameterValues(n);
			assertEquals(configs.get(n), indexed.getCurrentMultivals());
		}
		assertEquals(2, indexed.getMultipleValues().size());
		assertEquals("B", indexed.getMultipleValues().get(1).getParameterName());
	}

	@Test
	public void computedValuesFollowParametersAndPuts() throws Exception {
		MultivaluedProperties props = new MultivaluedProperties(sweep());
		// Index 4 = 1*3 + 1 selects A=2 and B=20, so C = max(2, 20)*2 = 40 and D = 40^2 + 3*2 =
		// 1606.
		props.setParameterValues(4);
		assertEquals("2", props.getString("A"));
		assertEquals(20, props.getInt("B"));
		Map<String, String> compvals = new HashMap<String, String>();
		compvals.put("C", "40");
		compvals.put("D", "1606");
		assertEquals(compvals, props.getCurrentCompvals());

		// With scale 0.5, D = 1600 + 0.5*2 = 1601; putAll with false is expected to leave D there,
		// while true gives 1600 + 5*2 = 1610.
		props.put("scale", "0.5");
		assertEquals("1601", props.getString("D"));
		props.putAll(Collections.singletonMap("scale", "5"), false);
		assertEquals("1601", props.getString("D"));
		props.putAll(Collections.singletonMap("scale", "5"), true);
		assertEquals("1610", props.getString("D"));
	}

	@Test
	public void invalidIndexRanksAndFormulasAreRefused() throws Exception {
		MultivaluedProperties props = new MultivaluedProperties(sweep());
		// Six configurations give only indices 0 to 5.
		PropertyException e = assertThrows(PropertyException.class, () -> props.setParameterValues(6));
		assertTrue(e.getMessage().startsWith("Index too big"));

		Map<String, String> sameRank = sweep();
		sameRank.put("value.list.1.E", "5,6");
		assertThrows(PropertyException.class, () -> new MultivaluedProperties(sameRank));

		Map<String, String> badFormula = sweep();
		badFormula.put("value.computed.2.F", "unknown * 2");
		assertThrows(PropertyException.class, () -> new MultivaluedProperties(badFormula));
		assertThrows(IllegalArgumentException.class, () -> props.put("scale", "x"));
	}
}

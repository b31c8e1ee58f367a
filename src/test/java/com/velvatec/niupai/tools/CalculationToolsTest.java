/*
 * Pins the drift of plain double addition and checks that CalculationTools add, sub, mul and div
 * return exact cent values, with zero tolerance. It also checks that div with a negative scale
 * throws IllegalAccessException.
 */
package com.velvatec.niupai.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The money arithmetic that cart and order totals rest on. */
public class CalculationToolsTest {

	@Test
	public void roundsSumsAndProductsToCentsWherePlainDoublesDrift() throws Exception {
		assertEquals(0.30000000000000004, 0.1 + 0.2, 0);
		assertEquals(0.3, CalculationTools.add(0.1, 0.2), 0);
		assertEquals(0.1, CalculationTools.sub(1.0, 0.9), 0);
		assertEquals(3.3, CalculationTools.mul(1.1, 3), 0);
		// 10 / 3 at scale 2 gives 3.33.
		assertEquals(3.33, CalculationTools.div(10, 3, 2), 0);
	}

	@Test(expected = IllegalAccessException.class)
	public void refusesNegativePrecision() throws Exception {
		CalculationTools.div(1, 3, -1);
	}
}

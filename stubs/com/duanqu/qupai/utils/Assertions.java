// Stand-in for the Qupai SDK's assertions (com.duanqu.qupai.utils.Assertions).
package com.duanqu.qupai.utils;

public class Assertions {
	public static void assertTrue(boolean b) {
		if (!b) throw new AssertionError();
	}

	public static void assertFalse(boolean b) {
		assertTrue(!b);
	}

	public static void assertNull(Object o) {
		assertTrue(o == null);
	}

	public static void assertNotNull(Object o) {
		assertTrue(o != null);
	}

	public static void assertEquals(int expected, int actual) {
		if (expected != actual) throw new AssertionError(expected + " != " + actual);
	}
}

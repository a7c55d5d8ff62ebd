package com.belratix;

import org.junit.Test;

/** Runs in a JVM of its own with a small heap (see pom.xml). */
public class CrashGameTest
{
	@Test(expected = OutOfMemoryError.class)
	public void crashGameRunsOutOfMemory()
	{
		new S8DeviceUtils(null).crashGame();
	}
}

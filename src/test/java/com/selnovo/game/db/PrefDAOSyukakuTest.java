/*
 * Tests PrefDAO's latest-harvest list, where each entry is id * 100, plus 10 on a first harvest,
 * plus the amount, and the cap on held amounts.
 */
package com.selnovo.game.db;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The latest-harvest list (id * 100 + 10 first time + amount) and the held-amount cap. */
@RunWith(RobolectricTestRunner.class)
public class PrefDAOSyukakuTest {

	private final Context c = RuntimeEnvironment.getApplication();

	@Test
	public void latestListEncodesMergesAndKeepsTheNewest20() {
		// Because 102 is already held, it gets no first-time 10: 102 * 100 + 1 = 10201. 101 is new
		// and comes twice, so it gives 101 * 100 + 10 + 2 = 10112.
		PrefDAO.setSyokuzaiAmount(c, 102, 3);
		PrefDAO.addLatestSyukakuList(c, Arrays.asList(102, 101, 101));
		assertEquals(Arrays.asList(10112, 10201), PrefDAO.getLatestSyukakuList(c));
		// Adding to the list leaves the held amount of 101 untouched.
		assertEquals(0, PrefDAO.getSyokuzaiAmount(c, 101));
		PrefDAO.addLatestSyukakuList(c, 101);
		// These are 21 more entries; only 20 are kept, so the two entries from the first call are
		// gone.
		for (int i = 0; i < 19; i++) PrefDAO.addLatestSyukakuList(c, 501 + i);
		List<Integer> l = PrefDAO.getLatestSyukakuList(c);
		assertEquals(20, l.size());
		assertEquals(10101, (int) l.get(0));
		// The last entry is 519 * 100 + 10 + 1 = 51911.
		assertEquals(51911, (int) l.get(19));
	}

	@Test
	public void heldAmountStopsAt99() {
		// 100 is stored as 99, while 98 is kept as is.
		PrefDAO.setSyokuzaiAmount(c, 101, 100);
		assertEquals(99, PrefDAO.getSyokuzaiAmount(c, 101));
		PrefDAO.setSyokuzaiAmount(c, 101, 98);
		assertEquals(98, PrefDAO.getSyokuzaiAmount(c, 101));
	}
}

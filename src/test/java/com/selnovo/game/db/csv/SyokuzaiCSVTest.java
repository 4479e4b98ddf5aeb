/*
 * Tests SyokuzaiCSV's weighted random draw and its filtering of available ids by zakka and held
 * ingredients.
 */
package com.selnovo.game.db.csv;

import static org.junit.Assert.*;

import android.content.Context;

import com.selnovo.game.db.PrefDAO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyokuzaiCSVTest {

	private final Context c = RuntimeEnvironment.getApplication();

	@Test
	public void randomDrawIsWeightedByFrequency() {
		SyokuzaiCSV csv = SyokuzaiCSV.getInstance(c);
		FrequencyCSV f = FrequencyCSV.getInstance(c);
		// The classes are 1 to 5, and index 0 is unused.
		double[] share = new double[6];
		double total = 0;
		for (int i = 0; i < csv.getSize(); i++) {
			// Each ingredient adds the FrequencyCSV weight of its class, so share[k] / total is
			// the expected fraction of draws in class k.
			int w = f.get(csv.getKakuritsu(csv.getIdAt(i)));
			share[csv.getKakuritsu(csv.getIdAt(i))] += w;
			total += w;
		}
		int n = 200000;
		int[] got = new int[6];
		for (int i = 0; i < n; i++) got[csv.getKakuritsu(csv.getIdByRandom())]++;
		// kakuritsu 1 (10 slots each) holds about half the draws, 5 (1 slot) about 2 %
		for (int k = 1; k <= 5; k++) assertEquals("kakuritsu " + k, n * share[k] / total, got[k], n * share[k] / total / 10);
	}

	@Test
	public void availableIdsNeedTheirZakkaAndSyokuzai() {
		SyokuzaiCSV csv = SyokuzaiCSV.getInstance(c);
		List<Integer> locked = new ArrayList<>();
		// These ids are unavailable on a fresh start.
		for (int id : new int[] {206, 207, 312, 313, 314, 409, 410, 411}) locked.add(id);
		for (int id = 516; id <= 529; id++) locked.add(id);
		List<Integer> all = csv.getAllAvailableId(c);
		assertEquals(csv.getSize() - locked.size(), all.size());
		for (int id : locked) assertFalse(all.contains(id));
		PrefDAO.setHasZakka(c, 8, true);
		// An amount of 0 is stored here, and with zakka 8 the first five locked ids become
		// available, while 409 and 529 stay unavailable.
		PrefDAO.setSyokuzaiAmount(c, 301, 0);
		all = csv.getAllAvailableId(c);
		assertTrue(all.containsAll(locked.subList(0, 5)));
		assertFalse(all.contains(409) || all.contains(529));
	}
}

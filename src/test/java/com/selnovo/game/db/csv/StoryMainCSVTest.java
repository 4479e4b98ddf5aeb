/*
 * Checks StoryMainCSV.getNextLevel against the sales total and the ekiben-created flags stored
 * through PrefDAO.
 */
package com.selnovo.game.db.csv;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.selnovo.game.db.PrefDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoryMainCSVTest {

	@Test
	public void nextLevelIsTheFirstWhoseSalesOrRecipeTargetIsNotReached() {
		Context c = RuntimeEnvironment.getApplication();
		StoryMainCSV story = StoryMainCSV.getInstance(c);

		// level 0 asks nothing; level 1 asks 500 in sales
		assertEquals(1, story.getNextLevel(c));
		// 499 stays at level 1 and 500 passes, so the sales target is met at equality.
		PrefDAO.setUriage(c, 499);
		assertEquals(1, story.getNextLevel(c));
		PrefDAO.setUriage(c, 500);
		assertEquals(2, story.getNextLevel(c));

		// level 3 asks 5000 in sales and one ekiben created: sales alone don't pass it
		PrefDAO.setUriage(c, 100000);
		// Level 3 blocks here whatever the sales are, until an ekiben has been created.
		assertEquals(3, story.getNextLevel(c));
		PrefDAO.setEkibenCreated(c, 1, true);
		assertEquals(4, story.getNextLevel(c));

		PrefDAO.setUriage(c, 500000);
		for (int id = 1; id <= 35; id++) PrefDAO.setEkibenCreated(c, id, true);
		// With every target met there is no next level, which reads as -1.
		assertEquals(-1, story.getNextLevel(c));
	}
}

/*
 * Checks that timer leaves came and delai unchanged before delai has elapsed, then flips came,
 * resets start to now and picks a delai from 5000 to 10000.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ValseTimerTest {

	@Test
	public void timerFlipsCameraOnlyOnceDelaiHasPassed() {
		valse v = new valse();
		v.delai = 1000;
		v.start = v.millis() - 500;
		v.timer();
		assertFalse(v.came);
		assertEquals(1000, v.delai);

		v.start = v.millis() - 1001;
		v.timer();
		assertTrue(v.came);
		assertTrue(v.millis() - v.start < 100);
		assertTrue(v.delai >= 5000 && v.delai <= 10000);

		v.start = v.millis() - v.delai - 1;
		v.timer();
		assertFalse(v.came);
	}
}

import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import processing.core.PApplet;
import processing.opengl.PGraphics3D;

// un seul sketch par JVM : le dernier test le ferme
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ValseSketchTest {

	static valse sketch = new valse();

	@BeforeClass
	public static void startSketch() throws InterruptedException {
		PApplet.runSketch(new String[] { "--full-screen", "valse" }, sketch);
		assertTrue("no frame drawn", waitFor(() -> sketch.frameCount > 1, 30000));
	}

	static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(5);
		}
		return true;
	}

	@Test
	public void a_startsWindowAndMusic() throws InterruptedException {
		assertEquals(1024, sketch.width);
		assertEquals(768, sketch.height);
		assertTrue(sketch.getGraphics() instanceof PGraphics3D);
		assertEquals(40, sketch.tableau.size());
		assertTrue(sketch.player.isPlaying());
		int position = sketch.player.position();
		assertTrue("music does not move on", waitFor(() -> sketch.player.position() > position, 10000));
	}

	@Test
	public void b_drawsWithTheBeats() throws InterruptedException {
		int frame = sketch.frameCount;
		assertTrue("no hi-hat", waitFor(() -> sketch.beat.isHat(), 5000));
		assertTrue("no frame drawn", waitFor(() -> sketch.frameCount > frame, 5000));
	}

	@Test
	public void c_lineInSpectrumSetsDepth() throws InterruptedException {
		assertTrue("line-in spectrum stays flat", waitFor(() -> sketch.highest > 0 && sketch.h != 0, 10000));
	}

	@Test
	public void d_disposeShutsAudioAndDrawing() throws InterruptedException {
		sketch.dispose();
		assertTrue(sketch.finished);
		Thread.sleep(300);
		int frame = sketch.frameCount;
		int position = sketch.player.position();
		Thread.sleep(1000);
		assertEquals(frame, sketch.frameCount);
		assertEquals(position, sketch.player.position());
	}
}

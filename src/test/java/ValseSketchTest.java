/*
 * Runs one valse sketch full-screen and shares it across every test, which JUnit runs in name
 * order. The tests check that it opens a 1024x768 3D window with 40 tableau entries and playing
 * music, and that beats drive drawing and come only from the player. They also check that a
 * line-in tone sets depth within the far plane, and that dispose stops frames and playback. Test d
 * disposes the sketch, so it must stay last.
 */
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import ddf.minim.AudioOutput;
import ddf.minim.AudioPlayer;
import ddf.minim.ugens.Oscil;
import ddf.minim.ugens.Waves;
import processing.core.PApplet;
import processing.opengl.PGraphics3D;
import processing.opengl.PGraphicsOpenGL;

// un seul sketch par JVM : le dernier test le ferme
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ValseSketchTest {

	/**
	 * Static so every test drives the same running sketch.
	 */
	static valse sketch = new valse();

	@BeforeClass
	public static void startSketch() throws InterruptedException {
		PApplet.runSketch(new String[] { "--full-screen", "valse" }, sketch);
		// A frame count above 1 shows that setup finished and at least one draw ran.
		assertTrue("no frame drawn", waitFor(() -> sketch.frameCount > 1, 30000));
	}

	/**
	 * Polls the condition every 5 ms. Returns true as soon as it holds, or false once the deadline
	 * passes; a condition that already holds returns true at once.
	 */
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
		// The starting position is captured first so the lambda compares against a fixed value.
		int position = sketch.player.position();
		assertTrue("music does not move on", waitFor(() -> sketch.player.position() > position, 10000));
	}

	@Test
	public void b_drawsWithTheBeats() throws InterruptedException {
		int frame = sketch.frameCount;
		assertTrue("no hi-hat", waitFor(() -> sketch.beat.isHat(), 5000));
		assertTrue("no frame drawn", waitFor(() -> sketch.frameCount > frame, 5000));

		// musique en pause, le line-in entend une autre lecture : les temps ne viennent que de la musique
		sketch.player.pause();
		AudioPlayer other = sketch.minim.loadFile("danubeC.mp3", 2048);
		other.play();
		// Gives the second playback time to reach the line-in before listening for beats.
		Thread.sleep(3000);
		boolean beatFromLineIn = waitFor(() -> sketch.beat.isHat() || sketch.beat.isKick(), 5000);
		// The original music is restored before asserting so later tests still have it if this one
		// fails.
		other.close();
		sketch.player.play();
		assertFalse("line-in beats reach the music's detector", beatFromLineIn);
	}

	@Test
	public void c_lineInSpectrumSetsDepth() throws InterruptedException {
		assertTrue("line-in spectrum stays flat", waitFor(() -> sketch.highest > 0 && sketch.h != 0, 10000));

		// un sifflement aigu sur le line-in, camera en orbite : elle reste en deca du plan lointain
		sketch.delai = 60000;
		sketch.came = true;
		AudioOutput out = sketch.minim.getLineOut();
		new Oscil(8200, 0.5f, Waves.SINE).patch(out);
		boolean heard = waitFor(() -> sketch.h / sketch.fact > 100, 10000);
		PGraphicsOpenGL pg = (PGraphicsOpenGL) sketch.getGraphics();
		// Measures the distance from the camera position, taken from the inverse camera matrix, to
		// the screen centre.
		boolean beyondFar = waitFor(() -> PApplet.dist(pg.cameraInv.m03, pg.cameraInv.m13, pg.cameraInv.m23,
				sketch.width / 2f, sketch.height / 2f, 0) > pg.cameraFar, 3000);
		// Closing before the asserts stops the tone even when one of them fails.
		out.close();
		assertTrue("line-in does not hear the tone", heard);
		assertFalse("camera beyond the far plane", beyondFar);
	}

	@Test
	public void d_disposeShutsAudioAndDrawing() throws InterruptedException {
		sketch.dispose();
		assertTrue(sketch.finished);
		// The pause lets any frame already in progress finish before the counters are sampled.
		Thread.sleep(300);
		int frame = sketch.frameCount;
		int position = sketch.player.position();
		Thread.sleep(1000);
		assertEquals(frame, sketch.frameCount);
		assertEquals(position, sketch.player.position());
	}
}

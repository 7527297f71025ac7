import ddf.minim.AudioInput;
import ddf.minim.AudioListener;
import ddf.minim.AudioPlayer;
import ddf.minim.Minim;
import ddf.minim.analysis.BeatDetect;
import ddf.minim.analysis.FFT;

import java.util.ArrayList;

import processing.core.PApplet;

public class valse extends PApplet {
	
	ArrayList tableau = new ArrayList();
	Ell ell;
	float r, g, b;
	int alpha;
	Minim minim;
	AudioPlayer player;
	FFT fftLin;
	FFT fft;
	BeatDetect beat;
	BeatListener bl;
	float tempo = 1;
	float kickSize, snareSize, hatSize;
	AudioInput in;
	float amplitude;
	int highest = 0;
	int h = 0;
	int amp = 0;
	int fact = 1000;
	boolean tempsFort;
	float angC;
	float angZ;
	float ro, orbitRad = 200;
	int delai = 10000;
	int start;
	boolean came = false;
	ArrayList ampli = new ArrayList();

	public void settings() {
		size(1024, 768, P3D); // on set la taille de la fenetre en 3D
	}

	public void setup() {

		background(0); // du noir si background moche

		// load the audio file
		minim = new Minim(this); // need it
		player = minim.loadFile("danubeC.mp3", 2048); // audio buffer size de 2048
		// pour la mesure en entree le son
		in = minim.getLineIn(Minim.STEREO, 2048, 44100);
		// c'est parti pour la musique
		player.play();
		// on set les variables pour la FFT
		fftLin = new FFT(player.bufferSize(), player.sampleRate());
		fftLin.linAverages(30); // on decoupe large tout le spectrum, les changements se verront tjs
		fft = new FFT(in.mix.size(), 44100); // get le mix in dans l'array
		beat = new BeatDetect(in.bufferSize(), in.sampleRate());
		// Minim takes the sensitivity in milliseconds: after an onset, no new one is reported for
		// 300 ms.
		beat.setSensitivity(300);
		bl = new BeatListener(new BeatDetect(in.bufferSize(), in.sampleRate()), in); // son propre detecteur : beat ne suit que la musique
		// define the size of ellipses
		snareSize = 60;
		kickSize = 60;
		hatSize = 50;

		start = millis();
		float inc = 0, pz = 0, px, py, w, h;

		for (int i = 0; i < 20; i++) {
			r = random(190, 255);
			g = random(210, 255);
			b = random(200, 255);
			h = random(480, 530);
			w = random(170, 400);
			alpha = parseInt(random(10, 15));
			inc = random(-0.000001f, 0.0000001f); // to make the shapes rotate

			int c;

			c = color(r, g, b, alpha); // get RGB and alpha

			px = random(10, 45);
			py = random(-50, 50);
			ell = new Ell(px, py, pz, w, h, c, inc);
			tableau.add(ell);
		}

		for (int i = 0; i < 20; i++) {
			r = random(0, 25);
			g = random(0, 20);
			b = random(240, 255);
			h = random(570, 600);
			w = random(270, 370);
			alpha = parseInt(random(15, 20));
			inc = random(-0.000005f, 0.0000005f); // to make the shapes rotate

			int c;

			c = color(r, g, b, alpha); // get RGB and alpha

			px = random(-10, 55);
			py = random(-50, 50);
			ell = new Ell(px, py, pz, w, h, c, inc);
			tableau.add(ell);
		}
		start = millis(); // debut du timing de la camera
		timer(); // premier appel du timer

	}

	// MAIN DRAW
	public void draw() {
		
		timer();
		println(came); // affiche l'etat de la camera

		// for the camera movement
		ro = TWO_PI * millis() / 20000;
		float offX = cos(ro) * orbitRad;
		float offY = sin(ro) * orbitRad;
		float zoomR = (offY + random(-10, 10)) * h + random(100, 500);
		float counterZ;
		if (zoomR > 0) {
			counterZ = -zoomR;
		}

		if (came) {
			// h holds the mapped spectrum height times fact, so h / fact (integer division) gives
			// the mapped value back; e.g. 300000 / 1000 = 300, times tempo 7 times 2 gives 4200,
			// so the eye moves to z = 3200.
			camera(width / 2.0f - offX, height / 2.0f, -1000 + h / fact * tempo * 2.0f, width / 2.0f, height / 2.0f, 0, 0, 1, 0);
		}

		lights();
		// beat follows the played file, and isKick and isHat in Ell read this same detector, not
		// the one in bl.
		beat.detect(player.mix);
		// on set les conditions
		if (beat.isOnset()) {
			tempo = 7;
			tempsFort = true;
		} else {
			tempo = 0.2f;
			tempsFort = false;
		}

		int randFrames = parseInt(random(1, 4));
		// randFrames is 1 to 3, so the veil box is drawn every one to three frames.
		if (frameCount % randFrames == 0) {
			pushMatrix();
			translate((width) / 2, height / 2, 100);
			fill(5, 12); // voile semi-transparent pour estomper les traces
			noStroke();
			box(2000, 2000, 2000);
			popMatrix();
		}

		fft.forward(in.left); // FFT sur le canal gauche de l'entree

		// analyse du spectre
		for (int i = 0; i < width; i++) {
			float sum = 0;

			for (int j = 0; j < fftLin.avgSize(); j++) {//fftLin.avgSize() = 30
				sum += fft.getFreq(i * 8 + j);
				amp = (int) sum;
				if (sum > highest) {
					highest = (int) sum;
				}
				if (sum > 0) {
					// Because highest is never below sum, sum > 0 also keeps highest above zero,
					// so map never gets an empty input range.
					h = (int) map(amp, 0, highest, 0, height - 10) * fact; // h depend du spectre
				}
			}

		}


		// angC comes from the last affiche call of the previous frame, cos * orbitRad * tempo, so
		// it can run from about -1400 to 1400.
		int count = parseInt(map(parseInt(angC), 0.0f, 40, 0, 38));
		constrain(count, 1, 38);
		if (tempsFort) {
			count = tableau.size(); // sur un temps fort, toutes les ellipses
		}
		// loop that determine the number of ellipses displayed
		for (int i = 0; i < min(1 + abs(count), tableau.size()); i++) {
			Ell free = (Ell) tableau.get(i);
			free.affiche();
		} // end loop
	} // end Main Loop

	// *********************************************************************************************
	// ***************************************************************
	public void timer() {
		// The first switch happens after 10 s; later ones wait 5 to 10 s each.
		if (millis() > start + delai) {
			start = millis(); // cette version il faut touj reset le NOW moment mais je
			// dois refresh moi meme la nouvelle heure
			delai = parseInt(random(5000, 10000));
			if (came == false) {
				came = true;
			} else {
				came = false;
			}
		}
	}

	// *******************************************************************
	class Ell { // ellipse animee

		float px, py, pz;
		float w, h; // for width & height
		int c;
		float inc;
		float v = 0.0000000000000000001f;
		Ell(float px, float py, float pz, float w, float h, int c, float inc) {
			this.px = px;
			this.py = py;
			this.pz = pz;
			this.w = w;
			this.h = h;
			this.c = c;
			this.inc = inc;
		}

		void affiche() {
			ellipseMode(CENTER);
			// set the weight of the line based on if it's a hat
			if (beat.isHat()) {
				strokeWeight((2 + hatSize) * tempo);
				float n = random(0, 55);
				float bef = random(0, 20);
				float aft = random(240, 255);
				noStroke();
				fill(n, bef, aft, 7.0f);
			} else {
				strokeWeight(2);
				noFill();
			}

			stroke(c); // on catch the color
			ro = TWO_PI * millis() / 20000;

			float offX = cos(ro) * orbitRad;
			angC = cos(ro) * orbitRad * tempo;
			float offY = sin(ro) * orbitRad;
			angZ = sin(ro) * orbitRad * tempo;

			pushMatrix();
			// valse.this.h reads the sketch's spectrum height, since Ell has its own h field.
			translate((width) / 2 + offX, (height) / 2 + offX / 2, 0 + offY * 2 + valse.this.h / fact);// width/2, height/2 =
			//  the center
			if (beat.isKick()) {
				rotateY(radians(inc * angC / 40));
			} else {
				rotateY(-radians(inc * angZ / 40));
			}

			// v grows by one on each affiche call, so the ellipse falls until py - v reaches 5,
			// then v goes back to near zero.
			if (py - v > 5.0f) {
				if (parseInt(random(2)) == 1) {
					ellipse(px, py - v, w, h + offX * 2);
				} else {
					ellipse(px - offX / 4, py - v, w - offX, h + offX * 2);
				}
			} else {
				v = 0.0000000000000000001f;
				if (parseInt(random(20)) == 1 && tempsFort == false) { // 1 chance on 20
					ellipse(px + offX + v * 2, py + v, w - offY, (h + offY) * tempo * 4);
				} else { // when reaches the bottom
					ellipse(px - offX - v, py - v, w - offX, h + offX * 2);
				}
			}
			popMatrix();
			// inc starts at a tiny random value, so this increment soon sets the turn angle.
			inc++; // angle increment
			v++; // for the falling vertically
		}

	} // end class Ell

	class BeatListener implements AudioListener {

		private BeatDetect beat;
		private AudioInput source;

		BeatListener(BeatDetect beat, AudioInput source) {
			this.source = source;
			// Registering here means samples runs on the audio thread for each input buffer.
			this.source.addListener(this);
			this.beat = beat;
		}

		public void samples(float[] samps) {
			beat.detect(source.mix);
		}

		public void samples(float[] sampsL, float[] sampsR) {

			beat.detect(source.mix);
		}
	} // end of BeatListener
	// *******************************************************************

	public void dispose() {
		// The player is closed before Minim stops.
		player.close();
		minim.stop(); // needed to deal with Minim audio file
		super.dispose();
	}

	static public void main(String args[]) {
		String[] fullArgs = new String[] { "--full-screen", "--bgcolor=#666666", "--stop-color=#cccccc", "valse" };

		// User args go after the sketch name.
		if (args!=null) {
			PApplet.main(concat(fullArgs, args));
		} else {
			PApplet.main(fullArgs);
		}
	}

} // end public class valse

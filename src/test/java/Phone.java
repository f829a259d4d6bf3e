import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the Default MIDlet in MicroEmulator inside the test JVM and plays it as a phone would:
 * keys go through the display's event thread, and waits poll with generous timeouts.
 */
class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	static Default midlet;
	static GameScreen gs;

	/** Starts the emulator and the MIDlet, once per JVM, and keeps what the program prints. */
	static void start() throws Exception {
		System.setOut(new PrintStream(new TeeStream(System.out, out), true));
		Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "Default"});
		waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof Default);
		midlet = (Default) MIDletBridge.getCurrentMIDlet();
		waitFor("the game screen", () -> midlet.gs != null);
		gs = midlet.gs;
	}

	interface Check {
		boolean ok() throws Exception;
	}

	static void waitFor(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(5);
		}
	}

	/** Runs r on the display's event thread and waits until it has run. */
	static void serially(Runnable r) throws Exception {
		final boolean[] done = {false};
		final Throwable[] failed = {null};
		Display.getDisplay(midlet).callSerially(() -> {
			try {
				r.run();
			} catch (Throwable t) {
				failed[0] = t;
			}
			done[0] = true;
		});
		waitFor("the event thread", () -> done[0]);
		if (failed[0] != null) throw new AssertionError(failed[0]);
	}

	static void press(int key) throws Exception {
		serially(() -> gs.keyPressed(key));
	}

	static void release(int key) throws Exception {
		serially(() -> gs.keyReleased(key));
	}

	/** A press and release, as a tap of the key. */
	static void tap(int key) throws Exception {
		serially(() -> {
			gs.keyPressed(key);
			gs.keyReleased(key);
		});
	}

	/** Reads one of GameScreen's private fields. */
	static int get(String name) throws Exception {
		return field(name).getInt(gs);
	}

	static int get(GameScreen screen, String name) throws Exception {
		return field(name).getInt(screen);
	}

	static int get(String name, int i) throws Exception {
		return ((int[]) field(name).get(gs))[i];
	}

	static Field field(String name) throws Exception {
		Field f = GameScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** What the program printed since the given mark (out.size()). */
	static String printed(int mark) {
		return out.toString().substring(mark);
	}

	static void waitScreen(int screen) throws Exception {
		waitFor("screen " + screen, () -> get("screen") == screen);
	}

	/** Writes one int record into a store, as save_store does. */
	static void store(String name, int value) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(name, true);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		new DataOutputStream(b).writeInt(value);
		byte[] bytes = b.toByteArray();
		if (rs.getNumRecords() == 0) rs.addRecord(bytes, 0, bytes.length);
		else rs.setRecord(1, bytes, 0, bytes.length);
		rs.closeRecordStore();
	}

	static int read(String name) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(name, true);
		try {
			return new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readInt();
		} finally {
			rs.closeRecordStore();
		}
	}

	/** From the splash through the title and welcome screen to the five-entry main menu. */
	static void toMenu() throws Exception {
		if (get("screen") == 2) {
			waitFor("the menu keys", () -> get("ani_step") > 1);
			return;
		}
		waitScreen(1);
		waitFor("the title prompt", () -> get("ani_step") > 7);
		tap(FIRE);
		waitScreen(123);
		waitFor("the welcome screen", () -> get("ani_step") > 1);
		tap(RIGHT_SOFT);
		waitScreen(2);
		waitFor("the menu keys", () -> get("ani_step") > 1);
	}

	/**
	 * Waits for play to take keys: state 1 with the status strip drawn. p_mode is read first, as
	 * the frame that draws the strip sets state 0 for the intro before it sets p_mode 2.
	 */
	static void waitPlay() throws Exception {
		waitScreen(10);
		waitFor("play", () -> get("p_mode") == 2 && get("state") == 1);
	}

	/** Entry 1 of the main menu, the intro skipped with right soft. */
	static void newGame() throws Exception {
		toMenu();
		tap(FIRE);
		waitScreen(200);
		tap(RIGHT_SOFT);
		waitPlay();
	}

	/** Writes a save in save_store's layout into stores a, b and c, and picks Continue. */
	static void resume(int stage, int x, int chap, int hp, int mp, int gold, int heal, int mana, int weapon) throws Exception {
		store("a", hp * 1000 + mp);
		store("b", gold * 1000 + heal * 100 + mana * 10 + weapon);
		store("c", stage * 1000 + x * 10 + chap);
		toMenu();
		tap(50);
		waitPlay();
	}

	/** Walks step by step to position x on the hero's row. */
	static void walkTo(int x) throws Exception {
		while (get("h_x") != x) {
			int from = get("h_x"), key = from < x ? RIGHT : LEFT;
			press(key);
			waitFor("a step", () -> get("h_x") != from);
			release(key);
			waitFor("the step's end", () -> get("h_dir") == 0);
		}
	}

	/** Holds right until check holds, pressing again where a hit or a landing stopped the walk. */
	static void walkRight(String what, Check check) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		press(RIGHT);
		while (!check.ok()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out walking to " + what);
			if (get("h_dir") == 0 && get("state") == 1) press(RIGHT);
			Thread.sleep(5);
		}
		release(RIGHT);
	}

	/** From the ladder on row 5 at x 7 up rows 3 and 1 and out of the top of the room. */
	static void climbOut() throws Exception {
		climb();
		walkTo(16);
		climb();
		walkTo(19);
		press(UP);
		waitFor("the climb out", () -> get("h_y") != 1);
		release(UP);
	}

	/** Holds up at a ladder until the hero stands on another row, and lets go. */
	static void climb() throws Exception {
		int from = get("h_y");
		press(UP);
		waitFor("the climb", () -> get("h_y") != from && get("h_dir") == 0);
		release(UP);
	}

	/** Presses and releases key on the event thread and returns how much the field changed. */
	static int change(int key, String name) throws Exception {
		final int[] diff = new int[1];
		serially(() -> {
			try {
				diff[0] = -get(name);
				gs.keyPressed(key);
				gs.keyReleased(key);
				diff[0] += get(name);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		return diff[0];
	}

	/** Fights enemy n on the hero's row: closes in, faces it and attacks until it is gone. */
	static void fight(int n) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (get("e_k", n) >= 0) {
			if (System.currentTimeMillis() > end) throw new AssertionError("enemy " + n + " still stands");
			int dx = get("e_x", n) - get("h_x");
			if (get("e_y", n) != get("h_y") || get("e_stage", n) != get("stage") || get("h_dir") != 0) {
				Thread.sleep(5);
			} else if (dx > 3 || dx < -3) {
				walkTo(get("h_x") + (dx > 0 ? 1 : -1));
			} else {
				int face = dx >= 0 ? RIGHT : LEFT;
				if (get("h_mo") != (dx >= 0 ? 0 : 2)) tap(face);
				tap(FIRE);
				waitFor("the attack's end", () -> get("w_dir") == 0 && get("att_d") == 0);
			}
		}
	}

	static class TeeStream extends OutputStream {
		final OutputStream a, b;

		TeeStream(OutputStream a, OutputStream b) {
			this.a = a;
			this.b = b;
		}

		public synchronized void write(int c) throws IOException {
			a.write(c);
			b.write(c);
		}
	}
}

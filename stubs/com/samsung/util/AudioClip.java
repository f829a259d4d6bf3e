package com.samsung.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the Samsung phone's sound device. It opens the named resource like the phone
 * would and prints one line saying what the device would do instead of playing it.
 */
public class AudioClip {
	private String file;

	public AudioClip(int type, String file) throws IOException {
		InputStream in = AudioClip.class.getResourceAsStream(file);
		if (in == null) throw new IOException("no sound " + file);
		in.close();
		this.file = file;
	}

	public void play(int loop, int volume) {
		System.out.println("AudioClip: play " + file + " loop " + loop + " volume " + volume);
	}

	public void stop() {
		System.out.println("AudioClip: stop " + file);
	}
}

package com.samsung.util;

/**
 * Stand-in for the Samsung phone's vibration device: it prints one line saying what the device
 * would do.
 */
public class Vibration {
	public static void start(int duration, int strength) {
		System.out.println("Vibration: " + duration + " ms strength " + strength);
	}
}

package com.nokia.mid.ui;

/**
 * Stand-in for the phone's DeviceControl (Nokia UI API, a device API that no registry serves).
 * It drives no lights: it only records and prints the level the program asks for.
 */
public class DeviceControl {
	private static int level = -1;

	public static void setLights(int num, int newLevel) {
		if (newLevel != level) {
			System.out.println("[DeviceControl] lights " + num + " level " + newLevel);
		}
		level = newLevel;
	}
}

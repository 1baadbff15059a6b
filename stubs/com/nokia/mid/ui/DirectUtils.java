/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves:
 * only what the game calls, on top of MIDP 2.0.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {
	public static DirectGraphics getDirectGraphics(Graphics graphics) {
		return new DirectGraphics(graphics);
	}
}

/*
 * Stand-in for Nokia's UI API (com.nokia.mid.ui), which no registry serves:
 * only what the game calls, drawn through MIDP 2.0's Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectGraphics {
	public static final int FLIP_HORIZONTAL = 0x2000;
	public static final int FLIP_VERTICAL = 0x4000;
	public static final int ROTATE_90 = 90;
	public static final int ROTATE_180 = 180;
	public static final int ROTATE_270 = 270;

	private final Graphics graphics;

	DirectGraphics(Graphics graphics) {
		this.graphics = graphics;
	}

	public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
		graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform(manipulation), x, y,
				anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
	}

	// Nokia turns counter-clockwise and flips the turned image; Sprite turns clockwise.
	private static int transform(int manipulation) {
		switch (manipulation) {
		case FLIP_HORIZONTAL:
			return Sprite.TRANS_MIRROR;
		case FLIP_VERTICAL:
			return Sprite.TRANS_MIRROR_ROT180;
		case ROTATE_90:
			return Sprite.TRANS_ROT270;
		case ROTATE_180:
			return Sprite.TRANS_ROT180;
		case ROTATE_270:
			return Sprite.TRANS_ROT90;
		case FLIP_HORIZONTAL | ROTATE_90:
			return Sprite.TRANS_MIRROR_ROT90;
		case FLIP_HORIZONTAL | ROTATE_270:
			return Sprite.TRANS_MIRROR_ROT270;
		default:
			return Sprite.TRANS_NONE;
		}
	}
}

/*
 * Stand-in for the phone maker's UI extension API (com.nokia.mid.ui), which no registry serves:
 * draws an image flipped or rotated counter-clockwise by 90, 180 or 270 degrees.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Nokia's interface also has drawing methods and pixel formats. Only these two flags and drawImage
 * are imitated.
 */
public interface DirectGraphics
{
	int FLIP_HORIZONTAL = 0x2000;
	int FLIP_VERTICAL = 0x4000;

	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}

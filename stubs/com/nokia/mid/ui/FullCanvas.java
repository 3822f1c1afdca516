/*
 * Stand-in for the phone maker's UI extension API (com.nokia.mid.ui), which no registry serves:
 * a Canvas in full-screen mode, so the soft keys reach keyPressed as -6 and -7.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Nokia's FullCanvas also has soft-key constants and rejects commands. This stub does neither.
 */
public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode(true);
	}
}

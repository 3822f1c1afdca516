/*
 * Stand-in for the phone maker's UI extension API (com.nokia.mid.ui), which no registry serves:
 * DirectGraphics drawn through MIDP 2.0's drawRegion with a Sprite transform, and filled images.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils
{
	public static DirectGraphics getDirectGraphics(final Graphics g)
	{
		return new DirectGraphics()
		{
			public void drawImage(Image img, int x, int y, int anchor, int manipulation)
			{
				int transform=Sprite.TRANS_NONE;

				// Combined manipulations draw unturned here, whereas Nokia applies each one.
				switch (manipulation)
				{
					case FLIP_HORIZONTAL: transform=Sprite.TRANS_MIRROR; break;
					case FLIP_VERTICAL: transform=Sprite.TRANS_MIRROR_ROT180; break;
					case 90: transform=Sprite.TRANS_ROT270; break;
					case 180: transform=Sprite.TRANS_ROT180; break;
					case 270: transform=Sprite.TRANS_ROT90; break;
				}
				g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
			}
		};
	}

	public static Image createImage(int width, int height, int argb)
	{
		Image img=Image.createImage(width, height);
		Graphics g=img.getGraphics();
		// Alpha is ignored and the fill is opaque, unlike Nokia.
		g.setColor(argb);
		g.fillRect(0, 0, width, height);
		return img;
	}
}

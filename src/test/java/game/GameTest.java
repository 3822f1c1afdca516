/*
 * Drives the game one DoAll call per tick through the Phone helpers. It checks the fade into level
 * one, the player's moves, the run through every level, and the pause and inventory keys. Each
 * test starts a fresh MIDlet with the canvas timer stopped and the random source seeded, so tick
 * counts and positions repeat exactly. Positions are kept in thousandths of a pixel, so 110000 is
 * column 110.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class GameTest
{
	@Test
	public void startFadesInWithTheBannerAndThePlayerComesOutOfTheEntryDoor() throws Exception
	{
		gamecanvas g=Phone.title();
		Phone.press(Phone.LEFTSOFT);
		assertEquals(1, g.faderdir);
		// Mode 20 must come within 20 ticks; at that point the entry door is shown, the player is
		// hidden and levelok is still negative.
		Phone.until(20, 20);
		assertEquals(0, g.level);
		assertTrue(g.levelok<0);
		assertEquals(1, g.getHide(g.door1));
		assertEquals(0, g.getHide(g.player));

		// Twelve ticks later the door's slot 7 has counted below 110 and the player appears;
		// within 30 more the door is gone, levelok is 0 and faderypos is back at 0.
		Phone.tick(12);
		assertTrue(g.sprites[g.door1][7]<110);
		assertEquals(1, g.getHide(g.player));
		Phone.tick(30);
		assertEquals(0, g.getHide(g.door1));
		assertEquals(0, g.levelok);
		assertEquals(0, g.faderypos);
	}

	@Test
	public void playerRunsAttacksJumpsClimbsDucksFallsAndWallsStopHim() throws Exception
	{
		final gamecanvas g=Phone.play(0);
		int scroll=g.scrollX;
		Phone.runTo(110);
		assertEquals(110000, g.playerXpos);
		// The view scrolled 30 pixels right while the player ran to column 110.
		assertEquals(scroll+30000, g.scrollX);

		g.keyPressed(Phone.FIRE);
		Phone.tick(1);
		assertEquals(8, g.getSpriteAnim(g.player));
		Phone.tick(3);
		assertEquals(9, g.getSpriteAnim(g.player));
		g.keyReleased(Phone.FIRE);

		// At 3 pixels a tick, 40 ticks could cover 120 pixels, but the wall holds the player at
		// column 14 after 96.
		Phone.hold(Phone.LEFT, 40);
		assertEquals(14000, g.playerXpos);

		int floor=g.playerYpos/1000;
		Phone.press(Phone.UP);
		Phone.tick(8);
		// Within 8 ticks the jump rises over 20 pixels, and 30 more ticks bring him back to the
		// same floor row.
		assertTrue(g.playerYpos/1000<floor-20);
		Phone.tick(30);
		assertEquals(floor, g.playerYpos/1000);

		// Up the ladder to the ledge, down again, up, and off the ledge's end.
		Phone.runTo(32);
		// Holding UP at the ladder climbs until y reaches row 75 or above; 5 idle ticks later he
		// rests on the ledge at 74.
		Phone.holdWhile(Phone.UP, () -> g.playerYpos>75000);
		Phone.tick(5);
		assertEquals(74, g.playerYpos/1000);
		// Climbing down ends once animation frame 13 shows, which is back on the floor.
		Phone.holdWhile(Phone.DOWN, () -> g.getSpriteAnim(g.player)!=13);
		assertEquals(floor, g.playerYpos/1000);
		Phone.holdWhile(Phone.UP, () -> g.playerYpos>75000);
		// After climbing up again, running right past the ledge's end at 130 drops him to the
		// floor within 20 ticks.
		Phone.runTo(130);
		Phone.tick(20);
		assertEquals(floor, g.playerYpos/1000);
	}

	@Test
	public void everyLevelEndsAtItsExitAndTheNinthLeadsToTheFinalScreen() throws Exception
	{
		final gamecanvas g=Phone.play(0);
		// Smashing the vase at 128 yields the key for this level's gate, so the held right key can
		// carry the player through every level.
		Phone.smash(128);
		g.keyPressed(Phone.RIGHT);
		for (int lv=1;lv<9;lv++)
		{
			// Each exit brings mode 11 with levelok positive; one tick later the level number has
			// advanced and its levelinfo row is copied into the level, enemy and sky values.
			Phone.until(11, 300);
			assertTrue(g.levelok>0);
			Phone.tick(1);
			assertEquals(lv, g.level);
			assertEquals(g.levelinfo[lv][0], g.lastlevelnr);
			assertEquals(g.levelinfo[lv][1], g.lastenemynr);
			assertEquals(g.levelinfo[lv][2], g.skycolor);
		}
		// After the ninth level, mode 14 shows; FIRE then leads to mode 13 with level 9.
		Phone.until(14, 300);
		Phone.tick(5);
		assertEquals(14, g.mode);
		g.keyReleased(Phone.RIGHT);
		Phone.hold(Phone.FIRE, 5);
		assertEquals(13, g.mode);
		assertEquals(9, g.level);
	}

	@Test
	public void rightSoftKeyPausesAndResumesAndStarShowsTheInventory() throws Exception
	{
		gamecanvas g=Phone.play(0);
		int x=g.playerXpos;
		Phone.press(Phone.RIGHTSOFT);
		// While paused, ten ticks of RIGHT leave the player where he was.
		assertEquals(1, g.pause);
		Phone.hold(Phone.RIGHT, 10);
		assertEquals(x, g.playerXpos);
		Phone.press(Phone.RIGHTSOFT);
		assertEquals(0, g.pause);

		g.keyPressed(Phone.STAR);
		Phone.tick(10);
		Image screen=Image.createImage(128, 128);
		// Painting after STAR must show the inventory's red at pixel (14,100); the alpha byte is
		// masked off because getRGB returns ARGB.
		g.paint(screen.getGraphics());
		int[] pixel=new int[1];
		screen.getRGB(pixel, 0, 1, 14, 100, 1, 1);
		assertEquals(0xAA0000, pixel[0]&0xFFFFFF);
		g.keyReleased(Phone.STAR);

		Phone.hold(Phone.RIGHT, 10);
		// With pause and inventory closed, ten ticks of RIGHT move him 30 pixels, 3 a tick.
		assertEquals(x+30000, g.playerXpos);
	}
}

/*
 * Checks the options screen: cursor movement over entries 1 to 6, the toggles for sound, music and
 * difficulty, the credits page, and quitting, which must close the score store and stop the timer
 * as well as destroy the MIDlet.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.TimerTask;

import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class OptionsTest
{
	@Test
	public void cursorWrapsAndEntriesToggle() throws Exception
	{
		gamecanvas g=Phone.options();
		assertEquals(1, g.optioncur);
		// Up from entry 1 wraps to 6, and holding DOWN for 4 ticks brings the cursor back to 1.
		Phone.press(Phone.UP);
		assertEquals(6, g.optioncur);
		Phone.hold(Phone.DOWN, 4);
		assertEquals(1, g.optioncur);

		// The left soft key selects the entry as FIRE does.
		Phone.press(Phone.LEFTSOFT);
		assertEquals("NO", g.soundopt);

		assertTrue(Phone.playing());
		// Turning music off stops the tune, and turning it on plays it again.
		Phone.select(2);
		assertEquals("NO", g.musicopt);
		assertFalse(Phone.playing());
		Phone.select(2);
		assertTrue(Phone.playing());

		// Difficulty cycles 1, 2, 3 and back to 1.
		Phone.select(3);
		assertEquals(2, g.difficulty);
		Phone.select(3);
		assertEquals(3, g.difficulty);
		Phone.select(3);
		assertEquals(1, g.difficulty);

		// Entry 6 returns to the title, mode 10.
		Phone.select(6);
		assertEquals(10, g.mode);
	}

	@Test
	public void creditsOpenAndAnyKeyReturns() throws Exception
	{
		gamecanvas g=Phone.options();
		Phone.select(4);
		// Credits run in mode 801 with text mode 802; a key after 10 ticks returns to the options,
		// mode 800.
		assertEquals(801, g.mode);
		assertEquals(802, g.textmode);
		Phone.tick(10);
		Phone.press(Phone.LEFT);
		assertEquals(800, g.mode);
	}

	@Test
	public void quitClosesTheStoreStopsTheTimerAndDestroysTheMIDlet() throws Exception
	{
		gamecanvas g=Phone.options();
		Phone.select(5);

		// The tick that quits does not return: its repaint waits on the destroyed MIDlet's display.
		Thread quit=new Thread()
		{
			public void run()
			{
				Phone.tick(1);
			}
		};
		// The thread is a daemon so that, blocked, it cannot keep the JVM alive after the test.
		quit.setDaemon(true);
		quit.start();
		// Polls until the emulator's current MIDlet is no longer this one.
		while (MIDletBridge.getCurrentMIDlet()==Phone.midlet)
		{
			Thread.sleep(5);
		}

		assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
		try
		{
			gamecanvas.HighScore.getNumRecords();
			fail("store still open");
		}
		catch (RecordStoreNotOpenException e) { }
		try
		{
			// Scheduling on a cancelled Timer throws IllegalStateException, so this shows the
			// timer stopped.
			g.animTimer.schedule(new TimerTask() { public void run() { } }, 0);
			fail("timer still running");
		}
		catch (IllegalStateException e) { }
	}
}

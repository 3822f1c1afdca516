/*
 * Checks the intro, the title screen and its two soft keys, each from a fresh MIDlet. The first
 * run seeds a six-entry score table and writes it to the "Scores" record store.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class TitleTest
{
	@Test
	public void introFadesToTheTitleWithTheSeededTable() throws Exception
	{
		gamecanvas g=Phone.start();
		// The intro, mode 71, comes within 20 ticks with the iecom sprite shown, and the title
		// comes within 30 more.
		Phone.until(71, 20);
		assertEquals(1, g.getHide(g.iecom));
		Phone.until(10, 30);

		assertArrayEquals(new String[]{"NINJA", "MOMO", "BRUNO", "TEMPO", "PIXEL", "KID"}, g.highscoreplayers);
		assertArrayEquals(new int[]{5000, 4000, 3000, 2000, 1000, 500}, g.highscorepoints);
		// The store holds one record per table entry.
		assertEquals(6, RecordStore.openRecordStore("Scores", false).getNumRecords());
		assertEquals(0, g.score);
	}

	@Test
	public void titlePansLevelOneAndShowsLogoAndTopPlayersInTurn() throws Exception
	{
		gamecanvas g=Phone.title();
		int scroll=g.scrollX;
		Phone.tick(40);
		// The title pans one pixel a tick: 40 ticks move scrollX by 40000.
		assertEquals(scroll+40000, g.scrollX);
		assertEquals(20, g.getSpriteYpos(g.logo));
		assertEquals(1, g.getHide(g.logo));
		assertTrue(Phone.playing());

		// The table replaces the logo once the title has run 100 ticks, and the logo returns.
		Phone.tick(70);
		assertEquals(0, g.getHide(g.logo));
		Phone.tick(110);
		assertEquals(1, g.getHide(g.logo));
	}

	@Test
	public void startKeyFadesIntoTheGameAndOptionsKeyOpensTheOptions() throws Exception
	{
		gamecanvas g=Phone.title();
		Phone.press(Phone.RIGHTSOFT);
		assertEquals(800, g.mode);

		// Phone.title starts a new MIDlet, so the checks below use Phone.game rather than g.
		Phone.title();
		Phone.press(Phone.LEFTSOFT);
		// The left soft key starts the fade in mode 11, and level index 0 is loaded within 20
		// ticks.
		assertEquals(11, Phone.game.mode);
		Phone.until(20, 20);
		assertEquals(0, Phone.game.level);
	}
}

/*
 * Checks what follows a game over. A score too low for the table goes straight to the title, and
 * the next game starts afresh. A top score asks for a name, takes its rank in the six-entry table
 * and is read back by a new canvas. gameOver runs into the spikes of level index 1 on the last
 * life with a chosen score.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoresTest
{
	/** Plays level 2 with the given score on the last life and runs into the spikes. */
	static gamecanvas gameOver(int score) throws Exception
	{
		gamecanvas g=Phone.play(1);
		g.score=score;
		g.lives=1;
		g.keyPressed(Phone.LEFT);
		Phone.until(13, 200);
		Phone.tick(5);
		g.keyReleased(Phone.LEFT);
		return g;
	}

	@Test
	public void gameOverWaitsForAKeyThenGoesToTheTitleAndTheNextGameStartsAtZero() throws Exception
	{
		gamecanvas g=gameOver(300);
		assertEquals(13, g.mode);
		// 300 is below the lowest entry, 500, so FIRE leads to the title within 5 ticks.
		Phone.press(Phone.FIRE);
		Phone.until(10, 5);
		Phone.press(Phone.LEFTSOFT);
		Phone.until(20, 20);
		assertEquals(0, g.score);
		assertEquals(3, g.lives);
	}

	@Test
	public void topScoreIsNamedSavedInItsRankAndReadBackByANewRun() throws Exception
	{
		gamecanvas g=gameOver(4500);
		Phone.press(Phone.FIRE);
		// 4500 beats 4000, so FIRE opens name entry, mode 803.
		assertEquals(803, g.mode);

		// One step per press: '.' then '/' then '0'; up from '0' wraps to 'Z'.
		Phone.hold(Phone.DOWN, 4);
		Phone.hold(Phone.DOWN, 4);
		Phone.press(Phone.UP);
		Phone.press(Phone.LEFT);
		assertEquals(0, g.arrow_x);
		for (int i=0;i<8;i++)
		{
			Phone.press(Phone.RIGHT);
		}
		// Eight presses stop at position 6, the last of the seven characters.
		assertEquals(6, g.arrow_x);
		for (int i=0;i<12;i++)
		{
			Phone.press(Phone.DOWN);
		}
		assertEquals("Z.....A", g.playerName);

		Phone.press(Phone.LEFTSOFT);
		Phone.until(10, 5);
		String[] table={"NINJA", "Z.....A", "MOMO", "BRUNO", "TEMPO", "PIXEL"};
		// The name takes second place, and the lowest entry, KID with 500, drops out.
		assertArrayEquals(table, g.highscoreplayers);
		assertArrayEquals(new int[]{5000, 4500, 4000, 3000, 2000, 1000}, g.highscorepoints);

		gamecanvas again=new gamecanvas(Phone.midlet);
		// The timer is cancelled at once so the second canvas never ticks; its constructor alone
		// loads the table.
		again.animTimer.cancel();
		assertArrayEquals(table, again.highscoreplayers);
	}
}

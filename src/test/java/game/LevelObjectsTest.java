/*
 * Plays single scenes on chosen levels to check vases and their prizes, the keyed gate, the
 * guardian that comes out of a door, hazards, plasma, the lift, respawning and whether sounds
 * reach the tone player. Level arguments to Phone.play are indices, so play(1) is level 2. Sprites
 * are found by the image they were born with. A guardian's slot 8 holds the index of its door
 * sprite, and that door's own slot 8 holds its power.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.nokia.mid.sound.Sound;

public class LevelObjectsTest
{
	/** On level 2, jumps the spikes from the start towards the vases and the door. */
	static gamecanvas overTheSpikes() throws Exception
	{
		gamecanvas g=Phone.play(1);
		Phone.runTo(222);
		// The jump from column 222, carried on by 30 ticks of LEFT, clears the spikes that
		// hazardsCostALife finds near column 200.
		Phone.press(Phone.UP);
		Phone.hold(Phone.LEFT, 30);
		return g;
	}

	@Test
	public void swordBreaksVasesAndTheirPrizesAreCollected() throws Exception
	{
		gamecanvas g=overTheSpikes();
		Phone.smash(160);
		// The vase at 160 gives a yin-yang, one sword power and 100 points, and its tile at
		// (184,130) becomes icon 80.
		assertEquals(1, g.diamant);
		assertEquals(1, g.swordpower);
		assertEquals(100, g.score);
		assertEquals(80, g.GetIcon(184, 130));

		Phone.smash(128);
		// The vase at 128 adds 75 points; the one at 96 adds 50 and raises the lowered power back
		// to 100 within 30 ticks.
		assertEquals(175, g.score);

		g.playerpower=50;
		Phone.smash(96);
		assertEquals(225, g.score);
		Phone.tick(30);
		assertEquals(100, g.playerpower);
	}

	@Test
	public void tenYinYangsGiveAnExtraLife() throws Exception
	{
		gamecanvas g=overTheSpikes();
		g.diamant=9;
		Phone.smash(160);
		// The tenth yin-yang resets the count to 0 and adds a life; the score is 350 where the
		// same vase alone gave 100, so the extra life brings 250 more.
		assertEquals(0, g.diamant);
		assertEquals(4, g.lives);
		assertEquals(350, g.score);
	}

	@Test
	public void closedGateNeedsAKeyAndOpensDownToTheFloor() throws Exception
	{
		gamecanvas g=Phone.play(0);
		Phone.hold(Phone.RIGHT, 50);
		// Fifty ticks of RIGHT stop at column 206, in front of the gate, whose gateblocks value
		// between 0 and 100 marks it closed.
		assertEquals(206000, g.playerXpos);
		assertTrue(g.gateblocks>0 && g.gateblocks<100);

		Phone.smash(128);
		assertEquals(1, g.keys);
		// Walking into the gate at 240 with the key spends it, pushes gateblocks above 100 and
		// clears the gate's tiles at column 232 down to row 150.
		Phone.runTo(240);
		assertEquals(0, g.keys);
		assertTrue(g.gateblocks>100);
		assertEquals(0, g.GetIcon(232, 130));
		assertEquals(0, g.GetIcon(232, 150));
	}

	/** Steps up to the guardian and swings until the sword hits it; its strikes knock the player back. */
	static void swingUntilHit(int door)
	{
		// Swings at most ten times and stops as soon as the door's power changes; each swing first
		// runs back to 85, since a strike may have knocked the player away.
		int power=Phone.game.sprites[door][8];
		for (int swing=0;swing<10 && Phone.game.sprites[door][8]==power;swing++)
		{
			Phone.runTo(85);
			Phone.attack();
		}
	}

	@Test
	public void guardianComesOutStrikesAndFallsToTheSwordAndReturns() throws Exception
	{
		final gamecanvas g=overTheSpikes();
		final int e=Phone.sprite(26);
		final int door=g.sprites[e][8];
		Phone.runTo(100);
		// Until the player comes near, the guardian is hidden with -99; it then comes out within
		// 250 ticks.
		assertEquals(-99, g.getHide(e));
		Phone.until(() -> g.getHide(e)==1, 250);

		// It chases up to its turn tile, then strikes when the player comes close.
		Phone.until(() -> g.getSpriteXpos(e)==88, 60);
		Phone.runTo(85);
		// Standing at 85 next to the guardian at 88 brings a strike: power falls from 100 to 84,
		// 16 per strike, and within 5 ticks the player is knocked back to 105.
		Phone.until(() -> g.playerhit>0, 200);
		assertEquals(84, g.playerpower);
		Phone.tick(5);
		assertEquals(105000, g.playerXpos);

		int power=g.sprites[door][8];
		swingUntilHit(door);
		// One sword hit takes 5 from the door's power.
		assertEquals(power-5, g.sprites[door][8]);

		// The last hit scores, drops the door's yin-yang and sends the guardian back in.
		g.sprites[door][8]=5;
		swingUntilHit(door);
		assertEquals(175, g.score);
		assertEquals(18, g.getSpriteAnim(g.extra));
		assertEquals(g.getSpriteXpos(door)+8, g.getSpriteXpos(e));
		assertEquals(120, g.sprites[door][7]);
		Phone.until(() -> g.getHide(e)==1, 300);
	}

	@Test
	public void strikeThatTakesTheLastPowerCostsALife() throws Exception
	{
		final gamecanvas g=overTheSpikes();
		final int e=Phone.sprite(26);
		Phone.runTo(100);
		Phone.until(() -> g.getSpriteXpos(e)==88, 300);
		// With power at 16, exactly one strike's worth, the strike takes a life: lives go from 3
		// to 2, playerlostlive is 30 and power is refilled to 100.
		g.playerpower=16;
		Phone.runTo(85);
		Phone.until(() -> g.playerhit>0, 200);
		assertEquals(2, g.lives);
		assertEquals(30, g.playerlostlive);
		assertEquals(100, g.playerpower);
	}

	@Test
	public void hardDifficultyRaisesGuardianPowerAndShortensItsRelease() throws Exception
	{
		gamecanvas g=Phone.options();
		// Selecting difficulty twice takes it from 1 to 3, and entry 6 leaves the options before
		// the game starts on level index 1.
		Phone.select(3);
		Phone.select(3);
		Phone.select(6);
		Phone.press(Phone.LEFTSOFT);
		g.level=1;
		Phone.until(20, 20);
		int door=g.sprites[Phone.sprite(26)][8];
		// At difficulty 3 the door starts with 133 power, and the sprite after it has 170 in slot
		// 9.
		assertEquals(133, g.sprites[door][8]);
		assertEquals(170, g.sprites[door+1][9]);
	}

	@Test
	public void hazardsCostALife() throws Exception
	{
		// level index and the x the player runs to and stands at: spikes, fire, burner, dropper, riser
		int[][] spots={{1, 200}, {2, 60}, {5, 178}, {6, 128}, {7, 128}};
		for (final int[] spot : spots)
		{
			final gamecanvas g=Phone.play(spot[0]);
			// For each spot, LEFT is held until the player passes the column or a life is lost;
			// then a life must go within 100 ticks.
			Phone.holdWhile(Phone.LEFT, () -> g.playerXpos>spot[1]*1000 && g.lives==3);
			Phone.until(() -> g.lives==2, 100);
			assertTrue(g.playerlostlive>0);
		}
	}

	@Test
	public void plasmaTurnsOnItsTilesAndHurtsUnlessThePlayerDucks() throws Exception
	{
		final gamecanvas g=Phone.play(3);
		// One bobs up and down in a column, the one born after it flies along the head row.
		final int bob=Phone.sprite(24);
		final int across=bob+1;
		// The first plasma sprite's slot 7 switches between 23 and 22 as it bobs.
		Phone.until(() -> g.sprites[bob][7]==23, 40);
		Phone.until(() -> g.sprites[bob][7]==22, 40);

		Phone.runTo(100);
		// Once the player is at 100, the flying one turns on at column 47 with state 20; ducking
		// under it keeps power at 100 until it passes 110.
		Phone.until(() -> g.sprites[across][7]==20, 80);
		assertEquals(47, g.getSpriteXpos(across)-8);
		Phone.holdWhile(Phone.DOWN, () -> g.getSpriteXpos(across)<110);
		assertEquals(100, g.playerpower);
		Phone.until(() -> g.sprites[across][7]==21, 40);
		assertEquals(128, g.getSpriteXpos(across)-8);
		// Its state 21 comes at column 128, and the hit then costs 32 power, from 100 to 68.
		Phone.until(() -> g.playerpower<100, 60);
		assertEquals(68, g.playerpower);
	}

	@Test
	public void liftCarriesThePlayerUpToThePlatform() throws Exception
	{
		final gamecanvas g=Phone.play(4);
		final int lift=Phone.sprite(23);
		Phone.runTo(72);
		Phone.until(() -> g.getSpriteYpos(lift)==152, 200);
		// With the lift down at y 152, two ticks of LEFT step onto it, and playerONlift holds its
		// sprite index.
		Phone.hold(Phone.LEFT, 2);
		assertEquals(lift, g.playerONlift);
		Phone.until(() -> g.getSpriteYpos(lift)==90, 70);
		// At lift y 90 the player stands at y 60. Stepping off at 100 clears playerONlift and
		// leaves him on tile row 5, since (y+23)/16 is 5 for y from 57 to 72.
		assertEquals(60, g.playerYpos/1000);
		Phone.runTo(100);
		Phone.tick(10);
		assertEquals(0, g.playerONlift);
		assertEquals(5, (g.playerYpos/1000+23)/16);
	}

	@Test
	public void lostLifeRespawnsAtTheLastSafeSpotWithGuardiansBackAndTheLastEndsTheGame() throws Exception
	{
		final gamecanvas g=Phone.play(1);
		final int e=Phone.sprite(26);
		Phone.until(() -> g.getHide(e)==1, 250);
		Phone.tick(20);
		Phone.runTo(214);
		// Two ticks left from 214 reach the spikes and cost a life at once; within 10 ticks the
		// player sprite is drawn turned, with manipulation above 0.
		Phone.hold(Phone.LEFT, 2);
		assertEquals(2, g.lives);
		Phone.tick(10);
		assertTrue(g.getSpriteManipulation(g.player)>0);
		// Mode 12 comes with faderypos at 68. One tick later, play resumes in mode 20 at 214, the
		// last safe spot, with the guardian back beside its door and slot 7 at 200.
		Phone.until(12, 60);
		assertEquals(68, g.faderypos);
		Phone.tick(1);
		assertEquals(20, g.mode);
		assertEquals(214000, g.playerXpos);
		assertEquals(200, g.sprites[e][7]);
		assertEquals(g.getSpriteXpos(g.sprites[e][8])+8, g.getSpriteXpos(e));

		// Clearing playerflashing lets the next spike touch count; with one life left it ends in
		// mode 13 with none.
		g.playerflashing=0;
		g.lives=1;
		Phone.hold(Phone.LEFT, 2);
		Phone.until(13, 100);
		assertEquals(0, g.lives);
	}

	@Test
	public void effectsAndTunesReachTheTonePlayerOnlyWhenTheOptionsAllow() throws Exception
	{
		gamecanvas g=Phone.play(0);
		Sound title=g.sound;
		Phone.smash(128);
		// Breaking the vase swaps the title tune's Sound for a new one, which is playing.
		assertNotSame(title, g.sound);
		assertTrue(Phone.playing());

		g=Phone.options();
		// Entries 1 and 2 turn sound and music off before entry 6 leaves the options.
		Phone.select(1);
		Phone.select(2);
		Phone.select(6);
		Phone.press(Phone.LEFTSOFT);
		Phone.until(20, 20);
		Phone.tick(40);
		title=g.sound;
		Phone.smash(128);
		Phone.runTo(440);
		Phone.until(11, 30);
		// With both off, the Sound object from the start of play stays in place and silent through
		// the vase, the gate and the level's end.
		assertSame(title, g.sound);
		assertFalse(Phone.playing());
	}
}

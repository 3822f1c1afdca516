package game;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.nokia.mid.sound.Sound;

/**
 * Starts game.main in MicroEmulator's headless runner as the emulator starts it, stops the
 * canvas's timer, and then drives the game tick by tick with keys sent to the canvas.
 */
class Phone
{
	/**
	 * The soft keys are -6 and -7 as FullCanvas delivers them. STAR is the '*' key code, 42.
	 */
	static final int LEFTSOFT=-6, RIGHTSOFT=-7, UP=-1, DOWN=-2, LEFT=-3, RIGHT=-4, FIRE=-5, STAR=42;

	static main midlet;
	static gamecanvas game;

	static gamecanvas start() throws Exception
	{
		// The system class loader lets the game's classes be the test's own, so the casts to main
		// and gamecanvas hold.
		Headless.main(new String[]{"--appclassloader", "system", "game.main"});
		midlet=(main) MIDletBridge.getCurrentMIDlet();
		// The MIDlet sets its canvas on its own thread, so this polls until one is current.
		while (Display.getDisplay(midlet).getCurrent()==null)
		{
			Thread.sleep(5);
		}
		game=(gamecanvas) Display.getDisplay(midlet).getCurrent();

		// Cancelled from the timer's own thread, so no tick of it runs beside the test's.
		final CountDownLatch stopped=new CountDownLatch(1);
		game.animTimer.schedule(new TimerTask()
		{
			public void run()
			{
				game.animTimer.cancel();
				stopped.countDown();
			}
		}, 0);
		stopped.await();
		// A fixed seed makes the game's random choices repeat on every run.
		game.random=new Random(1);
		return game;
	}

	/** Starts the MIDlet and ticks until the title screen runs. */
	static gamecanvas title() throws Exception
	{
		start();
		until(10, 200);
		return game;
	}

	/** Starts the MIDlet and opens the options from the title. */
	static gamecanvas options() throws Exception
	{
		title();
		press(RIGHTSOFT);
		return game;
	}

	/** Starts a game from the title on the given level index and ticks until its banner is gone. */
	static gamecanvas play(int level) throws Exception
	{
		title();
		press(LEFTSOFT);
		// Set during the fade, before mode 20, so that this index is the level that starts.
		game.level=level;
		until(20, 20);
		tick(40);
		return game;
	}

	static void tick(int ticks)
	{
		for (int t=0;t<ticks;t++)
		{
			game.DoAll();
		}
	}

	/** Ticks until the game is in the given mode, failing after max ticks. */
	static void until(final int mode, int max)
	{
		until(() -> game.mode==mode, max);
	}

	static void until(BooleanSupplier condition, int max)
	{
		// The condition is checked before each tick, so one that already holds costs no tick. It
		// fails after max ticks.
		for (int t=0;!condition.getAsBoolean();t++)
		{
			if (t==max)
			{
				throw new AssertionError("not reached in "+max+" ticks");
			}
			game.DoAll();
		}
	}

	/** Holds a key for the given ticks, then releases it. */
	static void hold(int key, int ticks)
	{
		game.keyPressed(key);
		tick(ticks);
		game.keyReleased(key);
	}

	/** Holds a key while the condition holds (at most 400 ticks), then releases it for a tick. */
	static void holdWhile(int key, BooleanSupplier condition)
	{
		game.keyPressed(key);
		for (int t=0;t<400 && condition.getAsBoolean();t++)
		{
			game.DoAll();
		}
		game.keyReleased(key);
		// One tick after the release lets the game see the key go up.
		game.DoAll();
	}

	/** Runs until the player's x passes the given pixel column. */
	static void runTo(final int x)
	{
		// Positions are thousandths of a pixel, so x is scaled by 1000.
		if (game.playerXpos<x*1000)
		{
			holdWhile(RIGHT, () -> game.playerXpos<x*1000);
		}
		else
		{
			holdWhile(LEFT, () -> game.playerXpos>x*1000);
		}
	}

	/** One full swing of the sword. */
	static void attack()
	{
		hold(FIRE, 14);
		tick(1);
	}

	/** Runs to x facing right, breaks the vase ahead with the sword and walks over its prize. */
	static void smash(int x)
	{
		// Going to x-6 first means he always arrives at x running right, even when he starts past
		// it.
		runTo(x-6);
		runTo(x);
		attack();
		// Thirty ticks let the prize come out before he walks 20 pixels on over it.
		tick(30);
		runTo(x+20);
	}

	/** The first sprite born with the given image. */
	static int sprite(int image)
	{
		int i=5;
		// Field 1 of a sprite row is its image.
		while (game.sprites[i][1]!=image)
		{
			i++;
		}
		return i;
	}

	/** Moves the options cursor to an entry and selects it. */
	static void select(int entry)
	{
		while (game.optioncur!=entry)
		{
			press(DOWN);
		}
		press(FIRE);
	}

	static void press(int key)
	{
		hold(key, 1);
	}

	/** Whether the tone player stand-in is playing. */
	static boolean playing() throws Exception
	{
		// Sound has no getter for its flag, so it is read by reflection.
		Field f=Sound.class.getDeclaredField("playing");
		f.setAccessible(true);
		return game.sound!=null && f.getBoolean(game.sound);
	}
}

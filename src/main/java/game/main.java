/*
 * Entry point that builds the game canvas once, shows it on start and whenever it becomes visible,
 * and on exit closes the high-score store and stops the canvas animation timer.
 */
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class main extends MIDlet {
    private gamecanvas screen;
    private Display display;
    public boolean started = false;

    public main() {
        this.screen = new gamecanvas(this);
    }

    public void startApp() throws MIDletStateChangeException {
        // startApp can run again after a pause, so the Display is looked up only once and then
        // reused.
        if (this.display == null) {
            this.display = Display.getDisplay(this);
        }

        this.display.setCurrent(this.screen);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    	// Any failure closing the store is swallowed, so the timer is still cancelled and the exit
    	// still happens.
    	try {
    		gamecanvas.HighScore.closeRecordStore();
    	} catch(Exception e) {};
        this.screen.animTimer.cancel();
        this.notifyDestroyed();
    }

    public void hideNotify() {
    }

    public void showNotify() {
        this.display.setCurrent(this.screen);
    }

    public void exitRequested() {
    	this.destroyApp(false);
    }
}

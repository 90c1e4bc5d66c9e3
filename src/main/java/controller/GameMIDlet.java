/*
 * MIDlet lifecycle: builds the SMS helper, creates and shows the game canvas on first start, and
 * forwards pause and resume to that canvas.
 */
package controller;

import com.qq.sms.QQSMS;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class GameMIDlet extends MIDlet {
	
	public static GameCanvas canvas = null;
	public static QQSMS sms = null;

	public GameMIDlet() {
		sms = new QQSMS(this);
	}

	public void startApp() {
		// The static canvas is kept across pauses, so later starts resume it instead of building a
		// new one.
		if (canvas == null) {
			canvas = new GameCanvas(this);
		} else {
			canvas.showNotify();	
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	public void pauseApp() {
		canvas.hideNotify();
	}
	
	public void destroyApp(boolean unconditional) {
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
		canvas = null;
	}
}

/*
 * Plays one MIDI resource through a single Player. The player is kept while musicFile stays the
 * same and rebuilt when the name changes. play creates, realizes and prefetches before starting;
 * stop only stops the player and keeps it.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 背景音乐: 播放 musicFile (资源根目录下的 MIDI 文件)
 */
public final class EffectPlayer {
	public String musicFile = null;
	private String loadedFile = null;
	private Player player = null;
	private int loopCount = 1;

	public void setLoopCount(int count) {
		loopCount = count;
	}

	public void play() {
		try {
			if (player == null || musicFile == null || !musicFile.equals(loadedFile)) {
				// close clears the player and its remembered name first, so a failed load leaves
				// player null and the next play tries again.
				close();
				InputStream in = getClass().getResourceAsStream("/" + musicFile);
				player = Manager.createPlayer(in, "audio/midi");
				player.realize();
				player.prefetch();
				loadedFile = musicFile;
			}
			// Starts only when the player is not already playing, so repeated calls do not restart
			// the track. loopCount is applied at each start.
			if (player.getState() != Player.STARTED) {
				player.setLoopCount(loopCount);
				player.start();
			}
		} catch (Exception e) {
			System.out.println("music " + musicFile + ": " + e);
		}
	}

	public void stop() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void close() {
		if (player != null) {
			player.close();
			player = null;
			loadedFile = null;
		}
	}

}

/*
 * Holds shared game settings and runtime flags as static fields, filled once by a static
 * initializer that first runs SaveStore.loadOrCreate and then reads a bundled resource with
 * DataInputStream. The resource supplies a size string, which is parsed while the 240x320 layout
 * stays. When firstRun is false, it also supplies three bracket-delimited strings that fill the
 * parallel arrays itemNames, itemLabels and itemValues. Any exception while reading is printed and
 * leaves the fields as far as they were set, and the stream is closed in every case.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class GameConfig {

	public static boolean onWorldMap = false;
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	/**
	 * Derived from the initial width and height (120 and 160); the initializer recomputes both
	 * after the size text is read.
	 */
	public static int centerX = screenWidth >> 1;
	public static int centerY = screenHeight >> 1;

	public static int dreamIndex = 0;
	public static boolean paused = false;
	public static boolean inDream = false;
	public static boolean restoreStage = false;
	public static int[][] dreamScenes = {{23, 21, 2, 38, 37}, {1, 1, 2, 0, 0}};
	public static int[] miniGameFlags = {178, 179, 180};
	public static int[] dreamFlags = {183, 184, 185, 186, 187};
	public static String[] itemNames = null;
	public static String[] itemLabels = null;
	public static int[] itemValues = null;
	public static boolean musicOn = false;
	public static EffectPlayer music = new EffectPlayer();
	public static int loadRecord = 0;
	public static int sceneId = 2;
	public static int entrance = 1;
	public static String[][] saveLabels = new String[3][3];
	public static boolean firstRun = true;
	public static boolean debugLog = false;
	public static boolean errorFlag = false;
	public static boolean muted = false;
	public static boolean fullscreen = false;
	static {
		SaveStore.loadOrCreate();

		// If the resource is missing the stream is null, so the skip below throws and is printed
		// by the catch, and the close in finally throws and is printed too.
		InputStream in = new Object().getClass().getResourceAsStream("/scnb.png");
		DataInputStream dis = new DataInputStream(in);
		try {
			dis.skip(20L);
			String sizeText = dis.readUTF();
			// the size text is parsed, but the fixed 240x320 layout is kept
			screenWidth = 240;
			Integer.parseInt(sizeText.substring(0, 3));
			screenHeight = 320;
			Integer.parseInt(sizeText.substring(4, sizeText.length()));
			centerX = screenWidth >> 1;
			centerY = screenHeight >> 1;
			if (!firstRun) {
				dis.readBoolean();
				dis.readInt();
				String namesText = dis.readUTF();
				String idForward = null;
				String idBackward = dis.readUTF();
				String textOn = dis.readUTF();
				// The item count is the single leading character of namesText, so it must be a
				// digit and allows at most nine items; the three arrays share that length and are
				// indexed together.
				itemNames = new String[Integer.parseInt(namesText.substring(0, 1))];
				itemLabels = new String[Integer.parseInt(namesText.substring(0, 1))];
				itemValues = new int[Integer.parseInt(namesText.substring(0, 1))];
				namesText = namesText.substring(1, namesText.length());
				// The second string holds two halves split at its first ';', each a run of
				// bracketed parts; a label joins the i-th part of each half.
				idForward = idBackward.substring(0, idBackward.indexOf(';'));
				idBackward = idBackward.substring(idBackward.indexOf(';') + 1);
				int nameStart = 0;
				int nameEnd = 0;
				int leftStart = 0;
				int leftEnd = 0;
				int rightStart = 0;
				int rightEnd = 0;
				int valueStart = 0;
				int valueEnd = 0;
				// Each search resumes at the previous closing bracket, so the i-th bracket pair
				// gives the i-th entry. For example, names "2[a][b]" gives a count of 2, then a
				// and b; halves "[x][y]" and "[1][2]" give labels x1 and y2.
				for (int i = 0; i < itemNames.length; i++) {
					nameStart = namesText.indexOf("[", nameEnd) + 1;
					nameEnd = namesText.indexOf(']', nameStart);
					itemNames[i] = namesText.substring(nameStart, nameEnd);
					leftStart = idForward.indexOf("[", leftEnd) + 1;
					leftEnd = idForward.indexOf(']', leftStart);
					rightStart = idBackward.indexOf("[", rightEnd) + 1;
					rightEnd = idBackward.indexOf(']', rightStart);
					itemLabels[i] = idForward.substring(leftStart, leftEnd) + idBackward.substring(rightStart, rightEnd);
					valueStart = textOn.indexOf('[', valueEnd) + 1;
					valueEnd = textOn.indexOf(']', valueStart);
					itemValues[i] = Integer.parseInt(textOn.substring(valueStart, valueEnd));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}

/*
 * Pairs per-instance image keys and tile layers with a static image cache shared by all instances,
 * kept as three parallel arrays of keys, images and reference counts. releaseUnused drops this
 * instance's images and gives up its claim on each of its keys. It decrements the matching count
 * and shrinks the shared arrays when a count reaches zero.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ResourceCache {

	public int slot = 0;
	public String label = "";
	public static Image[] cachedImages = null;
	public static String[] cachedKeys = null;
	public static int[] refCounts = null;
	public String[] keys = null;
	public Image[] loadedImages = null;
	public short[][] layerA = null;
	public short[][] layerB = null;
	public short[][] layerC = null;
	public short[][] layerD = null;

	public final void releaseUnused() {
		loadedImages = null;
		for (int i = 0; i < keys.length; i++) {
			for (int j = 0; j < cachedKeys.length; j++) {
				if (!keys[i].equals(cachedKeys[j])) {
					continue;
				}
				refCounts[j]--;
				// Only the first matching cache entry is touched, and a key absent from the cache
				// is skipped. Example: with three entries and the match's count falling from 1 to
				// 0, all three arrays are rebuilt with two entries in their old order.
				if (refCounts[j] != 0) {
					break;
				}
				// last reference gone: drop the entry from the shared cache
				String[] keyCopy = new String[cachedImages.length - 1];
				Image[] imageCopy = new Image[cachedImages.length - 1];
				int[] counterCopy = new int[cachedImages.length - 1];
				int l = 0;
				for (int k = 0; k < cachedKeys.length; k++) {
					if (k == j) {
						continue;
					}
					keyCopy[l] = cachedKeys[k];
					imageCopy[l] = cachedImages[k];
					counterCopy[l] = refCounts[k];
					l++;
				}

				cachedKeys = keyCopy;
				cachedImages = imageCopy;
				refCounts = counterCopy;
				break;
			}

		}

		System.gc();
	}
}

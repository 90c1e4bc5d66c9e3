/*
 * Holds a stage number, an array of flags and a dirty marker, with no behavior of its own.
 */
package unnamed;

public final class Progress {
   public int stage = 0;
   public int[] flags = null;
   public boolean dirty = false;

   public Progress() {
   }
}

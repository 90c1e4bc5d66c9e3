/*
 * Holds one unlock flag per node, plus a shared static two-dimensional table of nodes.
 */
package unnamed;

/**
 * 紫府修炼的节点表 (存档的最后一段, 每个节点一个字节)
 */
public final class AchievementData {
	public boolean unlocked = false;

	public static AchievementData[][] nodes = null;
}

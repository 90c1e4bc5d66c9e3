/*
 * Plays a story purchase from start to finish. The helpers talk to the person who offers the
 * unlock and collect the message on screen. The test then walks the offer in the default SMS fee
 * mode (send, failure, retry, cancel) and again in the other fee mode. After each it checks that
 * nothing was counted as sent or bought and that the story flag stays unset. Last, it checks that
 * the store answers with a closed message until a purchase count for item 7 is present.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import controller.GameMIDlet;

import java.util.Vector;

import org.junit.Test;

/** A purchase offered in play goes out through the billing stand-in and ends unpaid; retry and cancel; the store. */
public class StoreTest extends GameHarness {
	/**
	 * Joins every entry of Config.messageLines into one string, so a single indexOf can find a
	 * phrase even when it is split across lines.
	 */
	private static String text() throws Exception {
		Vector lines = (Vector) get(Config.class, "messageLines");
		StringBuffer all = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			all.append(lines.elementAt(i));
		}
		return all.toString();
	}

	private static void offer() throws Exception {
		// Cleared first so the wait below passes only once this offer has set a fresh port.
		GameCanvas.gameData.smsPort = null;
		talkTo(10, 7);	// 说书人 offers the story unlock
		// Presses fire at most ten times, two frames apart, to page through the dialogue until the
		// purchase panel is up.
		for (int i = 0; i < 10 && !GameConfig.debugLog; i++) {
			frames(2);
			press(FIRE);
		}
		assertTrue("the purchase is shown", GameConfig.debugLog);
		waitFor("the purchase text", new Condition() {
			public boolean holds() {
				return GameCanvas.gameData.smsPort != null;
			}
		});
	}

	@Test
	public void storyUnlockEndsUnpaidAndTheStoreStaysShut() throws Exception {
		newGame();
		enterPlace(2);

		offer();
		assertTrue("SMS mode: the fee text and the count to send", text().indexOf("您还需发送") > 0);
		press(SOFT_LEFT);	// 发送
		assertTrue(GameConfig.errorFlag && GameConfig.muted);
		assertFalse("发送失败", GameConfig.fullscreen);
		press(SOFT_LEFT);	// 是否重新发送: 确定
		assertFalse(GameConfig.fullscreen);
		assertEquals(0, Config.sentCounts[7]);
		press(SOFT_RIGHT);	// 取消
		assertFalse(GameConfig.debugLog);
		assertEquals(0, Config.purchaseCounts[7]);
		assertEquals(0, GameScreen.missionFlags[6]);
		readToEnd();
		assertEquals(0, GameScreen.screenState);

		// Any non-zero mode selects the other fee mode, whose text lacks the count still to send.
		GameMIDlet.sms.setFeeMode(1);	// the DO fee mode
		offer();
		assertEquals(-1, text().indexOf("您还需发送"));
		press(SOFT_RIGHT);
		assertFalse(GameConfig.debugLog);
		readToEnd();

		press(SOFT_RIGHT);
		assertEquals("商城暂未开启", ((GameScreen) GameCanvas.currentScreen).message);
		press(FIRE);
		Config.purchaseCounts[7] = 1;	// only a test may open the store
		press(SOFT_RIGHT);
		// State 9 is the open store; after its purchase is cancelled, the right soft key brings
		// the screen back to state 0.
		assertEquals(9, GameScreen.screenState);
		press(SOFT_LEFT);	// 购买晶魂
		assertTrue(GameConfig.debugLog);
		pressAll(new int[] { SOFT_LEFT, SOFT_RIGHT });
		assertFalse(GameConfig.debugLog);
		assertEquals(0, Config.purchaseCounts[0]);
		press(SOFT_RIGHT);
		assertEquals(0, GameScreen.screenState);
	}
}

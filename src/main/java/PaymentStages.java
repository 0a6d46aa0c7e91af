/**
 * 计费点: 0 开启后续关卡, 1 再来一次, 2 竹蜻蜓, 3 冲击波, 4 超级火箭, 5 能量上限, 6 时间急速, 7 时间延缓.
 * 先在画面18上确认, 选"是"后向计费服务付费, 付费成功才给奖励并存档.
 */
public class PaymentStages {
	public static boolean[] active = {true, true, true, true, true, true, true, true};
	public static boolean[] unlocked = new boolean[8];
	public static byte stage = -1; // 正在确认的计费点
	private static int returnScreen;

	public static void enterStage(byte id, boolean oneShot) {
		// A one-shot stage that is already unlocked only shows a hint and never opens the confirm
		// screen.
		if (oneShot && unlocked[id]) {
			GameState.level.drawShadowedNotice(0, MessageBox.hintText, (byte) 0);
			return;
		}
		stage = id;
		// The current screen is remembered so confirm returns there whatever the answer.
		returnScreen = GameState.screen;
		GameState.selection = 0;
		GameState.setState(18);
	}

	/**
	 * 画面18的回答: yes为true时付费.
	 */
	public static void confirm(boolean yes) {
		GameState.setState(returnScreen);
		if (!yes) {
			return;
		}
		if (!BillingService.pay(stage)) {
			GameState.level.drawShadowedNotice(0, "支付未成功", (byte) 0);
			return;
		}
		// Stages 4 and 5 add an item or 200 bonus on every payment; the other stages set their
		// unlocked entry.
		if (stage == 4) {
			GameLevel.itemCount++;
		} else if (stage == 5) {
			GameState.level.addBonus(200);
		} else {
			unlocked[stage] = true;
		}
		// Stage 0 also opens the next level at the current difficulty, except at difficulty 3.
		if (stage == 0 && GameState.difficulty != 3) {
			GameState.unlockedLevels[GameState.difficulty][GameState.levelIndex + 1] = 1;
		}
		GameState.saveProgress();
		// Stage 0 enters the next level and stage 1 the same one; for example, with levelIndex 2,
		// stage 0 enters 3 and stage 1 enters 2.
		if (stage <= 1) {
			GameState.enterLevel(GameState.levelIndex + 1 - stage);
		}
	}
}

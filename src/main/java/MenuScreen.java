/*
 * Runs the game's menu screens as a state machine built from static fields and methods: the
 * settings menu, level info, level menu, shop, records, level select, mode select and challenge
 * result. changeState either pushes a screen id onto a history stack or rewinds to an earlier copy
 * of it, then runs that screen's reset method. resume is the per-tick entry that runs the current
 * screen's update, and paint draws the scene, a background and then the screen on top of the
 * stack. Each screen keeps its cursor and dialog flags in static fields; its update changes them
 * from KeyInput masks and its draw renders them through UiDraw layout panels. onPointer turns taps
 * into cursor moves or key codes sent to the canvas, testing the same layout rectangles that
 * drawing uses.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MenuScreen {

    /** 当前界面状态 */
    public static int previousState;
    /**
     * Id of the screen on top of the history. previousState is the id just below it, or -1 when
     * the top is the first slot. Only changeState sets either of them.
     */
    public static int currentState;

    /** 状态历史栈（用于返回上一个界面） */
    private static int[] stateHistory = new int[15];
    /**
     * stateHistory holds screen ids in visit order, and historyIndex marks the top; -1 means
     * empty. changeState pushes an id only if it is not already in slots 0..historyIndex, so those
     * slots never repeat an id. Returning to an earlier screen drops every slot above it. paint
     * reads the top slot, so changeState must run once before the first paint.
     */
    private static int historyIndex = -1;

    /**
     * Refreshed from GameState.level on every resume call.
     */
    public static GameLevel player;

    public static KeyPad cursorSprite;

    /** 游戏画布 */
    public static GameState canvas;

    public static int reserved = 0;

    public static int idleCounter = 0;

    /**
     * itemEntity and itemSprite show the reward item on the level info and challenge result
     * screens. Both are created only while null and then reused on later frames, so the animation
     * chosen when the sprite is created stays in place while it remains set.
     */
    public static Actor itemEntity;

    public static KeyPad itemSprite;

    /**
     * Fixed y for the reward item sprite, which is drawn at x 190.
     */
    private static short itemY = 260;

    /** 关卡菜单选项 */
    private static String[] levelMenuItems = {" \u4e0b\u4e00\u5173\u5361 ", " \u518d\u6765\u4e00\u6b21 ",
            " \u67e5\u770b\u8bb0\u5f55 ", " \u9009\u62e9\u5173\u5361 ", "\u8fd4\u56de\u4e3b\u83dc\u5355 "};
    /** 关卡菜单光标位置 */
    private static int levelMenuCursor = 0;

    /** 关卡菜单子状态标志 */
    private static boolean showStageResult = false;  // 是否显示关卡结果
    /**
     * Dialog flags shared by the level menu (state 3) and the challenge result screen (state 12).
     * While a flag is set, that screen's update handles only the dialog keys. onPointer checks
     * these flags before any screen-specific hit tests.
     */
    private static boolean showReturnConfirm = false; // 是否显示返回确认
    
    /** 购买菜单光标   */
    private static int shopCursor = 0;

    /** 商品数*/
    private static int shopItemCount = 6;

    /** 商品名称*/
    private static String[] shopItemNames = {"\u8d2d\u4e70 \u7af9\u873b\u8713", "\u8d2d\u4e70 \u51b2\u51fb\u6ce2",
            "\u8d2d\u4e70\u8d85\u7ea7\u706b\u7bad", "\u8d2d\u4e70\u65f6\u95f4\u5ef6\u7f13",
            "\u8d2d\u4e70\u65f6\u95f4\u6025\u901f", "\u8d2d\u4e70\u80fd\u91cf\u4e0a\u9650"};

    /** 商品描述*/
    private static String[] shopItemDescs = {"\u7af9\u873b\u8713\u6280\u80fd\uff0c\u4f7f\u7528\u540e\uff0c\u73a9\u5bb6\u53ef\u4ee5\u75282\uff0c8\u952e\u6216\u5bfc\u822a\u952e\u4e0a\uff0c\u4e0b\u63a7\u5236\u89d2\u8272\u4e0a\u4e0b\u79fb\u52a8\uff0c\u4e14\u4e0d\u6d88\u8017\u80fd\u91cf\u3002",
            "\u51b2\u51fb\u6ce2\uff0c\u4f7f\u7528\u540e\u91ca\u653e\u5927\u8303\u56f4\u5149\u675f\uff0c\u5149\u675f\u6240\u5230\u4e4b\u5904\u5c06\u98de\u7070\u6e6e\u706d\uff01",
            "\u8d85\u7ea7\u706b\u7bad\uff0c\u6d88\u8017\u54c1\uff0c\u6bcf\u4f7f\u7528\u4e00\u6b21\uff0c\u6d88\u8017\u4e00\u652f\u706b\u7bad\u3002\u4f7f\u7528\u540e\u89d2\u8272\u9ad8\u901f\u98de\u884c\uff0c\u62e5\u6709\u4f60\u60f3\u4e0d\u5230\u7684\u6301\u7eed\u65f6\u95f4\uff0c\u4e0d\u8fc7\u53ef\u88ab\u5176\u4ed6\u6280\u80fd\u6253\u65ad\u3002",
            "\u65f6\u95f4\u5ef6\u7f13\uff0c\u6240\u6709\u6280\u80fd\u5ef6\u957f100%\u7684\u6301\u7eed\u65f6\u95f4\u3002",
            "\u65f6\u95f4\u6025\u901f\uff0c\u6240\u6709\u6280\u80fd\u964d\u4f4e50%\u7684\u51b7\u5374\u65f6\u95f4\u3002",
            "\u80fd\u91cf\u4e0a\u9650\uff0c\u589e\u52a0200\u80fd\u91cf\u4e0a\u9650\uff0c\u8ba9\u4f60\u633a\u7684\u66f4\u957f\u4e45\u3002"};

    /** 商品开启情况*/
    public static boolean[] shopItemAvailable = {true, true, true, true, true, true};

    /** 商品动画编号*/
    private static short[] shopItemFrames = {26, 29, 30, 11, 11, 11};

    /** 购买菜单子状态标志 */
    private static boolean shopLocked = false;

    /** 商店图片精灵 */
    public static KeyPad shopSprite;
    /** 成绩菜单光标 */
    private static int recordCursor = 0;
    /** 成绩菜单页码（每页5项） */
    private static int recordPage = 0;
    /** 成绩菜单模式光标 */
    private static int recordMode = 0;
    /** 游戏模式名称 */
    private static String[] recordModeNames = {"\u7b80\u5355", "\u666e\u901a", "\u56f0\u96be"};
    /** 关卡选择界面列光标 */
    private static int levelSelCol = 0;
    /** 关卡选择界面行光标 */
    private static int levelSelRow = 0;
    /** 关卡选择界面页码 */
    private static int levelSelPage = 0;
    /** 关卡选择界面列数 */
    private static int levelCols = 3;  // 列数（3列）
    /** 关卡选择界面行数 */
    private static int levelRows = 4;  // 行数（4行）
    /** 关卡选择界面页数 */
    private static int levelPages = 2; // 页数（2页）
    /** 关卡选择界面每页显示关卡数 */
    private static int levelsPerPage = 12; // 每页关卡数
    /** 关卡选择界面数字图片 */
    private static Image numberImage = null;
    /** 是否显示关卡未开启提示 */
    private static boolean levelLocked = false;
    /** 游戏模式选择界面选项 */
    private static String[] modeNames = {"\u7b80\u5355\u6a21\u5f0f", "\u666e\u901a\u6a21\u5f0f", "\u56f0\u96be\u6a21\u5f0f",
            "\u6311\u6218\u6a21\u5f0f"};
    /** 游戏模式选择界面光标位置 */
    private static int modeCursor = 0;
    /** 游戏模式选择界面存档信息 */
    public static boolean hasSavedGame = false;

    /** 平台界面返回的选择 */
    public static int choice;
    public static boolean choiceChanged;

    /** 挑战模式结果菜单选项 */
    private static String[] resultMenuItems = {" \u4e0b\u4e00\u5173\u5361 ", " \u518d\u6765\u4e00\u6b21 ",
            "\u8fd4\u56de\u4e3b\u83dc\u5355 "};
    /**
     * Index into resultMenuItems. The bounds checks in updateChallengeResult and the touch loop
     * keep it in 0..2, and resetChallengeResult sets it back to 0.
     */
    private static int resultCursor = 0; // 光标位置

    /**
     * This class never sets it true, only clears it. While true it blocks other input on the
     * challenge result screen, and any tap dismisses it through onPointer.
     */
    public static boolean showMessage = false; // 是否显示消息
    public static String message;     // 显示的消息内容

    /**
     * Index into menuItems. Up and down skip the empty entry at index 2, but a tap on that row can
     * still select it.
     */
    public static int mainMenuCursor;

    /** 主菜单选项 */
    private static final String[] menuItems = {"\u97f3\u4e50\u8bbe\u7f6e", "\u97f3\u6548\u8bbe\u7f6e", "",
            "\u6e38\u620f\u5e2e\u52a9", "\u56de\u4e3b\u83dc\u5355"};

    /** 显示返回主菜单确认 */
    private static boolean showSettingsConfirm = false;
    /** 确认返回文本 */
    private static String confirmReturnText = "\u786e\u5b9a\u8fd4\u56de\u4e3b\u83dc\u5355";

    /** 触摸处理使用的状态 */
    public static int inputState;

    /** 触摸按钮区域 */
    private static final short[][][] buttonRects = {
            {{32, 160, 26, 45}, {62, 160, 26, 45}, {92, 160, 26, 45}, {122, 160, 26, 45}, {152, 160, 26, 45}, {182, 160, 26, 45}},
            {{62, 185, 33, 22}, {145, 185, 33, 22}},
            {{25, 190, 45, 30}, {180, 190, 40, 24}},
            {{195, 290, 45, 30}, {0, 290, 45, 30}},
            {{70, 290, 100, 30}},
    };

    /**
     * Cover image that drawBackground loads on demand. Setting it to null when the title flow ends
     * makes drawBackground load it again on its next use.
     */
    public static Image backgroundImage = null;

    public static int frameTimer = 0;

    public static int selectedLevel = 0;

    public static int lastLevel = 0;

    public static int scrollOffset = 0;

    public static int animTick = 0;

    public static int stateFlags = 0;

    /**
     * 同步玩家引用并分发当前状态的更新
     */
    public static void resume() {
        // Runs once per tick. The player reference is read again first so that the screen update
        // sees the current level object.
        player = GameState.level;
        updateState(currentState);
    }

    /**
     * 界面主绘制方法
     *
     * @param g 绘图上下文
     */
    public static void paint(Graphics g) {
        // The game scene is drawn first so that the background and menu panels drawn later lie on
        // top of it.
        GameState.drawScene(g, 0);

        // The shared sprite sheet is selected before any drawing. The sprite-drawing paths below
        // do the same before they paint.
        ImageCache.use(GameState.sprites.image);

        // From the title flow the cover image is drawn. During play the level background is drawn
        // at the camera position instead.
        if (!GameState.fromTitle) {
            GameState.background.draw(g, Camera.x, Camera.y);
        } else {
            drawBackground(g);
        }

        // The clip is reset to the full 240x320 screen so that no clip left over from scene
        // drawing cuts off the panels.
        g.setClip(0, 0, 240, 320);
        g.setFont(UiMetrics.smallFont);
        // Draws the screen on the top of the history stack. After any changeState call this is the
        // same id as currentState.
        drawState(g, stateHistory[historyIndex]);
    }

    /**
     * 切换到指定状态
     * 支持返回上一状态（如果 id 在历史栈中已存在）
     * 新状态入栈并调用 init
     *
     * @param id 状态 ID
     */
    public static void changeState(int id) {
        // canvas is refreshed on every change because onPointer sends its key codes to it.
        canvas = CMIDlet.canvas;
        // inputState chooses the touch layout in onPointer and follows every change, rewinds
        // included.
        inputState = id;
        
        boolean found = false;
        // Searching the live part of the stack first means a revisited screen is rewound to, not
        // pushed twice. Example: history [3, 5] plus changeState(10) gives [3, 5, 10] with
        // previousState 5. A later changeState(3) sets historyIndex to 0, currentState to 3 and
        // previousState to -1.
        for(int i = 0; i <= historyIndex; i++) {
            if(stateHistory[i] == id) {
                found = true;
                historyIndex = i;
                currentState = stateHistory[historyIndex];
                if(historyIndex > 0) {
                    previousState = stateHistory[historyIndex - 1];
                } else {
                    previousState = -1;
                }
                break;
            }
        }
        // For a new id, the old top becomes previousState and the id goes into the next slot.
        if(!found) {
            previousState = currentState;
            currentState = id;
            historyIndex++;
            stateHistory[historyIndex] = currentState;
        }
        // The reset runs after both a push and a rewind, so returning to a screen also resets its
        // cursor.
        enterState(currentState);
    }

    /**
     * 进入状态的初始化方法
     *
     * @param id 状态 ID
     */
    private static void enterState(int id) {
        // Only these eight ids have screens, and updateState and drawState use the same set. Any
        // other id changes the history but gets no reset, no update and no drawing.
        switch(id) {
            case 0: resetMainMenu(); break;
            case 2: enterLevelInfo(); break;
            case 3: resetMenuCursor(); break;  // 结果界面
            case 4: resetShop(); break;
            case 5: resetRecords(); break;
            case 10: enterLevelSelect(); break;
            case 11: resetModeSelect(); break;
            case 12: resetChallengeResult(); break;  // 挑战模式结果
        }
    }

    /**
     * 状态更新分发方法
     *
     * @param id 状态 ID
     */
    private static void updateState(int id) {
        switch(id) {
            case 0: updateMainMenu(); break;
            case 2: updateLevelInfo(); break;
            case 3: updateResultMenu(); break;  // 结果界面
            case 4: updateShop(); break;
            case 5: updateRecords(); break;
            case 10: updateLevelSelect(); break;
            case 11: updateModeSelect(); break;
            case 12: updateChallengeResult(); break;  // 挑战模式结果
        }
        // UiDraw.touchState is cleared after the screen has read its input, so a touched tick
        // leaves it at 0 for the next tick.
        if (KeyInput.isTouched()) {
            UiDraw.touchState = 0;
        }
    }

    /**
     * 状态绘制分发方法
     *
     * @param g  绘图上下文
     * @param id 状态 ID
     */
    private static void drawState(Graphics g, int id) {
        switch(id) {
            case 0: drawMainMenu(g); break;
            case 2: drawLevelInfo(g); break;
            case 3: drawResultScreen(g); break;  // 结果界面
            case 4: drawShop(g); break;
            case 5: drawRecords(g); break;
            case 10: drawLevelSelect(g); break;
            case 11: drawModeSelect(g); break;
            case 12: drawChallengeResult(g); break;  // 挑战模式结果
        }
    }

    /**
     * 绘制指定索引的面板列表
     *
     * @param g     绘图上下文
     * @param panel 面板索引
     */
    public static void drawPanel(Graphics g, int panel) {
        // Draws each entry of the layout in index order, so later entries paint over earlier ones.
        for (int i=0; i<UiDraw.layouts[panel].length; i++) {
            UiDraw.drawEntry(g, panel, i);
        }
    }

    // ======== 关卡信息界面 ========

    private static void updateLevelInfo() {
        // Confirm leaves the info screen for the level menu (state 3), which is pushed onto the
        // history.
        if(KeyInput.isPressed(20480)) {
            changeState(3);
        }
    }

    /**
     * There is nothing to reset on entry. The cached reward item fields are reused as they are.
     */
    private static void enterLevelInfo() {
    }

    private static void drawLevelInfo(Graphics g) {
        // 绘制背景面板
        drawPanel(g, 6);

        // 绘制成绩信息
        UiDraw.drawScrollingText(g, new StringBuffer().append(GameLevel.score).append(" ").toString(), 6, 16, 17, 0, -1, 16);
        UiDraw.drawScrollingText(g, new StringBuffer().append(GameLevel.bonus).append(" ").toString(), 6, 17, 17, 0, -1, 17);
        UiDraw.drawScrollingText(g, new StringBuffer().append(GameLevel.roundScore).append("").toString(), 6, 31, 17, 0, -1, 31);
        // Best and target scores are indexed by difficulty and then by level. This class uses the
        // same [difficulty][levelIndex] order everywhere.
        UiDraw.drawScrollingText(g, new StringBuffer().append(GameState.bestScores[GameState.difficulty][GameState.levelIndex]).append("").toString(), 6, 32, 17, 0, -1, 32);
        UiDraw.drawScrollingText(g, new StringBuffer().append(GameState.targetScores[GameState.difficulty][GameState.levelIndex]).append("").toString(), 6, 33, 17, 0, -1, 33);


        // 绘制各类计数及对应模型
        int offset = 0;
        // Counters equal to -1 are skipped, and offset grows only for counters that are shown.
        // Visible rows therefore pack into consecutive layout entries: 18+offset for the count and
        // 35+offset for the model.
        for (int i = 0; i < Enemy.counters.length; i++) {
            if (Enemy.counters[i] != -1) {
                // 数量
                UiDraw.drawScrollingText(g, new StringBuffer().append(Enemy.counters[i]).append("").toString(), 6, 18 + offset, 33, 0, -1, 18 + offset);
                // 模型图
                short[] rect = UiDraw.getRect(6, 35 + offset);
                // Centre of the layout rectangle, moved from layout coordinates to screen
                // coordinates by subtracting UiDraw's offsets. hitTest does the reverse by adding
                // them.
                int posX = rect[0] + rect[2]/2-UiDraw.offsetX;
                int posY = rect[1] + rect[3]/2-UiDraw.offsetY;
                KeyPad model = null;
                // A temporary actor of type 1 is spawned only to read its spriteId. The model uses
                // animation i of that sprite and is painted once, then the actor is marked dead.
                // All of this repeats on every frame.
                Actor entity = Actor.spawn(1, Camera.centerX<<8, Camera.centerY<<8, false);
                model = new KeyPad(GameState.sprites.animations[entity.spriteId], 120, 160, i);
                model.setPosition(posX, posY);
                ImageCache.use(GameState.sprites.image);
                model.update();
                model.paint(g);
                model = null;
                entity.setAlive(false);
                offset++;
            }
        }

        // A non-negative readParam(16401) is used as the actor type for the reward item. The
        // entity is spawned once and kept in itemEntity.
        if (GameState.level.readParam(16401) >= 0) {
            if(MenuScreen.itemEntity == null)
                MenuScreen.itemEntity = Actor.spawn(GameState.level.readParam(16401), (Camera.centerX<<8), (Camera.centerY<<8), false);
        }
        if (MenuScreen.itemSprite == null) {
            if (MenuScreen.itemEntity != null) {
                // A passing score picks animation 0 and a failing score picks 2. With a target of
                // 500, a round score of 500 gives 0 and 499 gives 2.
                if (GameLevel.roundScore >= GameState.targetScores[GameState.difficulty][GameState.levelIndex]) {
                    MenuScreen.itemSprite = new KeyPad(GameState.sprites.animations[MenuScreen.itemEntity.spriteId], 190, MenuScreen.itemY, 0);
                }
                else {
                    MenuScreen.itemSprite = new KeyPad(GameState.sprites.animations[MenuScreen.itemEntity.spriteId], 190, MenuScreen.itemY, 2);
                }
            }
        }

        ImageCache.use(GameState.sprites.image);
        if (MenuScreen.itemSprite != null) {
            MenuScreen.itemSprite.paint(g);
            // When the sprite reports state 4 while on an even animation, it moves to the next odd
            // one: 0 becomes 1 and 2 becomes 3. The odd number then fails the check, so the switch
            // happens only once.
            if(MenuScreen.itemSprite.testState(4) && MenuScreen.itemSprite.animation%2==0){
                MenuScreen.itemSprite.setAnimation(MenuScreen.itemSprite.animation+1);
            }
            MenuScreen.itemSprite.update();
        }

    }

    // ======== 关卡菜单界面 ========
    private static void resetMenuCursor() {
        // Entering the level menu always puts the cursor on its first item.
        levelMenuCursor = 0;
    }

    private static void updateResultMenu() {
        // 关卡结果显示子状态
        if(showStageResult) {
            if(KeyInput.isPressed(20480)) {
                showStageResult = false;
            }
            return; // 跳过后续逻辑
        }
        // While the return dialog is open, only its two keys act. The return below ignores every
        // other key.
        if(showReturnConfirm) {
            if(KeyInput.isPressed(20480)) { // 确认返回
                showReturnConfirm = false;
                GameState.setState(2); // 返回主菜单
            }
            else if(KeyInput.isPressed(8192)) { // 取消
                showReturnConfirm = false;
            }
            return; // 跳过后续逻辑
        }
        if(KeyInput.isPressed(2)) {
            // 下方向：光标下移，不能超过菜单项数量
            levelMenuCursor++;
            // The cursor is clamped, not wrapped: down on the last of the five items stays on
            // index 4.
            if(levelMenuCursor > levelMenuItems.length - 1) {
                levelMenuCursor = levelMenuItems.length - 1;
            }
        } else if(KeyInput.isPressed(1)) {
            // 上方向：光标上移，不能小于0
            levelMenuCursor--;
            if(levelMenuCursor < 0) {
                levelMenuCursor = 0;
            }
        } else if(KeyInput.isPressed(20480)) {
            switch(levelMenuCursor) {
                case 0: // 下一关卡
                    // Moving on needs a next level to exist and the round score to reach this
                    // level's target. If either fails, the result dialog opens instead.
                    if(GameState.levelIndex + 1 < GameState.levelNames.length) {
                        if (GameLevel.roundScore >= GameState.targetScores[GameState.difficulty][GameState.levelIndex]) {
                            // If PaymentStages slot 0 is active but not unlocked, that stage runs
                            // first and this press does not load the level.
                            if (!PaymentStages.unlocked[0] && PaymentStages.active[0]) {
                                PaymentStages.enterStage((byte) 0, true);
                                return;
                            }
                            else {
                                // Difficulty 3, the fourth mode entry, neither records unlocks nor
                                // saves progress. The other modes mark the next level unlocked and
                                // save before loading it.
                                if (GameState.difficulty != 3) {
                                    GameState.unlockedLevels[GameState.difficulty][GameState.levelIndex + 1] = 1;
                                    GameState.saveProgress();
                                }
                                // 执行关卡加载
                                GameState.startLevel(GameState.levelIndex + 1,
                                        GameState.startPoints[GameState.levelIndex + 1][0] * 16 + 8,
                                        GameState.startPoints[GameState.levelIndex + 1][1] * 16 + 8,
                                        1, false);
                            }
                        }
                        else {
                            showStageResult = true;
                        }
                    }
                    else {
                        showStageResult = true;
                    }
                    break;

                // Start points are stored as 16-unit cells and turned into the cell centre as
                // cell*16+8. For example, cell 3 gives 56.
                case 1: // 再来一次
                    // 重新加载当前关卡
                    GameState.startLevel(GameState.levelIndex, GameState.startPoints[GameState.levelIndex][0]*16+8, GameState.startPoints[GameState.levelIndex][1]*16+8, 1, false);
                    break;

                case 2: // 查看记录
                    // Records and level select are pushed onto the history. From play, their
                    // cancel key comes back here through changeState(3), which rewinds the stack.
                    changeState(5);
                    break;

                case 3: // 选择关卡
                    changeState(10);
                    break;

                case 4: // 返回主菜单
                    // This only opens the dialog. Leaving happens in the dialog branch above, on
                    // the next confirm.
                    showReturnConfirm = true;
                    break;

            }
        }
    }

    private static void drawResultScreen(Graphics g) {
        // 绘制关卡菜单背景面板
        drawPanel(g, 3);
        // The selected row's highlight is layout entry 9 plus the cursor, and the item texts use
        // entries 14 to 18.
        UiDraw.drawSprite(g, 3, 9+levelMenuCursor, null);
        // 绘制菜单选项
        for(int i = 0; i < levelMenuItems.length; i++) {
            // 绘制菜单文本
            UiDraw.drawScrollingText(g, levelMenuItems[i], 3, 14 + i, 17, 0, -1, 14 + i);
        }
        // 关卡结果提示
        if(showStageResult) {
            // The text for passing every level appears only on the last level with a passing
            // score. Any other reason for opening the dialog shows the failure text.
            if(GameState.levelIndex + 1 >= GameState.levelNames.length) {
                if (GameLevel.roundScore >= GameState.targetScores[GameState.difficulty][GameState.levelIndex]) {
                    drawPanel(g, 8);
                    UiDraw.drawScrollingText(g, "你已通过所有关卡!", 8, 3, 17, 0, -1,3);
                }
                else {
                    drawPanel(g, 8);
                    UiDraw.drawScrollingText(g, "你未能通过此关", 8, 3, 17, 0, -1,3);
                }
            }
            else {
                drawPanel(g, 8);
                UiDraw.drawScrollingText(g, "你未能通过此关", 8, 3, 17, 0, -1,3);
            }
        }
        // 绘制返回确认面板
        if(showReturnConfirm) {
            drawPanel(g, 9);
            UiDraw.drawScrollingText(g, "是否返回主菜单", 9, 4, 17, 0, -1,3);
        }
    }

    // ======== 购买界面 ========

    private static void resetShop() {
        // 重置购买界面子状态
        shopLocked = false;
    }

    private static void updateShop() {
        // 处理购买菜单锁定状态
        if(shopLocked) {
            if(KeyInput.isPressed(20480)) {
                shopLocked = false;
            }
            return; // 锁定时不处理其他输入
        }

        // Up and down wrap around all six items: down on 5 goes to 0, and up on 0 goes to 5.
        if(KeyInput.isPressed(2)) {
            if(shopCursor < shopItemCount - 1) {
                shopCursor++;
            }
            else {
                shopCursor = 0;
            }
        }
        else if(KeyInput.isPressed(1)) {
            if(shopCursor > 0) {
                shopCursor--;
            }
            else {
                shopCursor = shopItemCount - 1;
            }
        }
        else if(KeyInput.isPressed(4)) {
            // Masks 4 and 8 jump three items between the groups 0-2 and 3-5, with no wrap. For
            // example, with mask 4 the cursor moves from 4 to 1, while 1 stays where it is.
            if(shopCursor > 2) {
                shopCursor = shopCursor - 3;
            }
        }
        else if(KeyInput.isPressed(8)) {
            if(shopCursor < 3) {
                shopCursor = shopCursor + 3;
            }
        }

        // This check is separate from the navigation chain, so confirm is still handled on an
        // update in which a navigation key also registered.
        if(KeyInput.isPressed(20480))  {
            // 检查商品是否可用
            if(!shopItemAvailable[shopCursor]) {
                shopLocked = true;
                return;
            }

            // 购买处理
            switch(shopCursor) {
                // Items 0, 1, 3 and 4 set MessageBox.hintText and enter their stage with true.
                // Items 2 and 5 pass false and set no hint. Cursor 3 maps to stage 7 and cursor 4
                // to stage 6.
                case 0: // 竹蜻蜓
                    MessageBox.hintText = "此功能已购买";
                    PaymentStages.enterStage((byte) 2, true);
                    break;

                case 1: // 冲击波
                    MessageBox.hintText = "此功能已购买";
                    PaymentStages.enterStage((byte)3, true);
                    break;

                case 2: // 超级火箭
                    PaymentStages.enterStage((byte)4, false);
                    break;

                case 3: // 时间延缓
                    MessageBox.hintText = "此功能已购买";
                    PaymentStages.enterStage((byte)7, true);
                    break;

                case 4: // 时间急速
                    MessageBox.hintText = "此功能已购买";
                    PaymentStages.enterStage((byte)6, true);
                    break;

                case 5: // 能量上限
                    PaymentStages.enterStage((byte)5, false);
                    break;
            }

        }
        else if(KeyInput.isPressed(8192)) {
            // Cancel leaves the shop through GameState.setState(4), not through the history stack.
            GameState.setState(4);
        }
    }

    private static void drawShop(Graphics g) {
        // 绘制购买界面背景面板
        drawPanel(g, 4);
        // The highlight is layout entry 9 plus the cursor, the same rectangles that onPointer
        // tests for this screen.
        UiDraw.drawSprite(g, 4, 9+shopCursor, null);
        UiDraw.drawScrollingText(g, "精品商店", 4, 19, 17, 0, -1,19);
        // 显示当前选择的商品信息
        UiDraw.drawScrollingText(g, shopItemNames[shopCursor], 4, 20, 33, 0, -1,20);
        UiDraw.drawScrollingText(g, shopItemDescs[shopCursor], 4, 23, 17, 0, -1,23);

        // Each available item gets an extra marker at entry 3 plus its index.
        for (int i=0;i<shopItemAvailable.length;i++)
        {
            if(shopItemAvailable[i]==true)
                UiDraw.drawSprite(g, 4, 3+i, null);
        }

        ImageCache.use(GameState.sprites.image);
        // The preview sprite is built once from the first animation set and then reused. Its
        // animation changes only when the selected item needs a different one, so moving among
        // items 3 to 5, which share animation 11, does not restart it.
        if (shopSprite == null) {
            shopSprite = new KeyPad(GameState.sprites.animations[0]);
            shopSprite.setAnimation(26);
            shopSprite.frameIndex = 0;
            shopSprite.tick = 0;
            shopSprite.setPosition(120, 160);
            ImageCache.use(GameState.sprites.image);
        }
        if (shopItemFrames[shopCursor] != shopSprite.animation) {
            shopSprite.setAnimation(shopItemFrames[shopCursor]);
        }
        if (shopSprite != null) {
            shopSprite.paint(g);
            shopSprite.update();
        }

        // 绘制未开启提示
        if(shopLocked) {
            drawPanel(g, 8);
            UiDraw.drawScrollingText(g, "此功能尚未开启！", 8, 3, 17, 0, -1,3);
        }
    }

    // ======== 成绩界面 ========

    private static void resetRecords() {
        // The difficulty tab is kept between visits. Only the list position resets.
        recordCursor = 0;
        recordPage = 0;
    }

    private static void updateRecords() {
        // Masks 4 and 8 step through the three difficulties with wrap-around, and both move the
        // list back to its top.
        if(KeyInput.isPressed(4)) {
            if(recordMode > 0) {
                recordMode--;
            } else if(recordMode == 0) {
                recordMode = recordModeNames.length - 1;
            }
            recordCursor = 0;
            recordPage = 0;
        } else if(KeyInput.isPressed(8)) {
            if(recordMode < recordModeNames.length - 1) {
                recordMode++;
            } else if(recordMode == recordModeNames.length - 1) {
                recordMode = 0;
            }
            recordCursor = 0;
            recordPage = 0;
        } else if(KeyInput.isPressed(2)) {
            // The absolute index page*5+cursor may grow only up to the last level, and a cursor
            // reaching 5 rolls over to the next page. Example with 12 levels: page 2, cursor 1 is
            // index 11, and down does nothing more.
            if(recordPage * 5 + recordCursor < GameState.levelNames.length - 1) {
                recordCursor++;
                if(recordCursor >= 5) {
                    recordCursor = 0;
                    recordPage++;
                }
            }
        } else if(KeyInput.isPressed(1)) {
            // Up from row 0 goes to the last row of the previous page, or stays at 0 on the first
            // page.
            recordCursor--;
            if(recordCursor < 0) {
                if(recordPage > 0) {
                    recordPage--;
                    recordCursor = 4;
                } else {
                    recordCursor = 0;
                }
            }
        } else if(KeyInput.isPressed(8192)) {
            // During play, records return to the level menu. From the title they clear the cover
            // image and go to GameState state 2.
            if(!GameState.fromTitle) {
                changeState(3);
            } else {
                backgroundImage = null;
                GameState.setState(2);
            }
        }
    }

    private static void drawRecords(Graphics g) {
        drawPanel(g, 5);
        UiDraw.drawSprite(g, 5, 20+recordCursor, null);
        // 每页5条关卡名称及成绩
        for(int i = 0; i < 5; i++) {
            // On a partial page, rows past the last level stay blank.
            if(i + recordPage * 5 < GameState.levelNames.length) {
                UiDraw.drawScrollingText(g, GameState.levelNames[i + recordPage*5], 5, 9 + i, 17, 0, -1, 9 + i);
                UiDraw.drawScrollingText(g, new StringBuffer().append(GameState.bestScores[recordMode][i + recordPage*5]).append("").toString(), 5, 15 + i,  17, 0, -1, 15 + i);
            }
        }

        // 滚动条
        short[] rect = UiDraw.getRect(5, 25);
        short barWidth  = rect[2];
        int barHeight = 4;
        g.setColor(16711680);
        // The bar's y moves in proportion to the absolute index. With rect[3] at 100, 20 levels
        // and index 7, the bar sits 35 below rect[1]. Multiplying before dividing keeps integer
        // division from rounding the offset down to zero.
        g.fillRect(rect[0]-UiDraw.offsetX,
                rect[1] + (recordPage*5+recordCursor) * rect[3] / GameState.levelNames.length-UiDraw.offsetY,
                barWidth, barHeight);

        // The tab highlight is entry 31 plus recordMode. The tab texts use entries 34 to 36, which
        // are the rectangles onPointer tests.
        UiDraw.drawSprite(g, 5, 31+recordMode, null);
        for (int i=0;i<recordModeNames.length;i++) {
            UiDraw.drawScrollingText(g, recordModeNames[i], 5, 34+i, 17, 0, -1, 34+i);
        }

    }

    // ======== 关卡选择界面 ========

    private static void enterLevelSelect() {
        // The grid position resets on every entry, while the digit image is loaded once and kept.
        levelSelCol = 0;
        levelSelRow = 0;
        levelSelPage = 0;
        if(numberImage == null) {
            numberImage = Gfx.loadImage("gksz");
        }
    }

    /**
     * The selected level index is row*3 + col + 12*page. For example, page 1, row 2, column 1 is
     * index 19, which is shown as level 20.
     */
    private static void updateLevelSelect() {
        // 处理提示框状态
        if(levelLocked) {
            if(KeyInput.isPressed(20480)) {
                levelLocked = false;
            }
            return; // 不处理其他输入
        }

        // 方向键导航
        if(KeyInput.isPressed(8)) {
            if(levelSelCol < levelCols - 1) {
                levelSelCol++;
            } else if(levelSelRow < levelRows - 1) {
                levelSelRow++;
                levelSelCol = 0;
            }
            else if(levelSelPage < levelPages - 1) {
                levelSelPage++;
                levelSelRow = 0;
                levelSelCol = 0;
            }
        }
        else if(KeyInput.isPressed(4)) {
            if(levelSelCol > 0) {
                levelSelCol--;
            } else if(levelSelRow > 0) {
                levelSelRow--;
                levelSelCol = levelCols - 1;
            }
            else if(levelSelPage > 0) {
                levelSelPage--;
                levelSelRow = levelRows - 1;
                levelSelCol = levelCols - 1;
            }
        }
        else if(KeyInput.isPressed(2)) {
            // Down walks column by column instead: next row, then the top of the next column, then
            // the next page. Example: row 3, column 0 moves to row 0, column 1.
            if(levelSelRow < levelRows - 1) {
                levelSelRow++;
            } else if(levelSelCol < levelCols - 1) {
                levelSelCol++;
                levelSelRow = 0;
            }
            else if(levelSelPage < levelPages - 1) {
                levelSelPage++;
                levelSelRow = 0;
                levelSelCol = 0;
            }
        }
        else if(KeyInput.isPressed(1)) {
            if(levelSelRow > 0) {
                levelSelRow--;
            } else if(levelSelCol > 0) {
                levelSelCol--;
                levelSelRow = levelRows - 1;
            }
            else if(levelSelPage > 0) {
                levelSelPage--;
                levelSelRow = levelRows - 1;
                levelSelCol = levelCols - 1;
            }
        }
        else if(KeyInput.isPressed(8192)) {
            // From the title, cancel goes back to mode select. changeState(11) rewinds to it
            // because mode select pushed this screen.
            if(!GameState.fromTitle) {
                changeState(3);
            } else {
                GameState.fromTitle = true;
                GameState.setState(20);
                changeState(11);
            }
        }
        else if(KeyInput.isPressed(20480)) {
            // 检查关卡是否已解锁
            if(levelSelRow*levelCols+levelSelCol+levelsPerPage*levelSelPage < GameState.levelNames.length&&GameState.unlockedLevels[GameState.difficulty][levelSelRow*levelCols+levelSelCol+levelsPerPage*levelSelPage] == 1) {
                // From the title, the level is entered through enterLevel after setting startFlag
                // and storing 1 in a record slot. During play, startLevel loads the level at its
                // start cell instead.
                if(GameState.fromTitle) {
                    GameState.startFlag = 1;
                    RecordStore2.saveSlot("XZ_GAME_RL", 1);
                    GameState.enterLevel(levelSelRow*levelCols+levelSelCol+levelsPerPage*levelSelPage);
                    return;
                }
                GameState.startLevel(levelSelRow*levelCols+levelSelCol+levelsPerPage*levelSelPage,
                        GameState.startPoints[levelSelRow*levelCols+levelSelCol+levelsPerPage*levelSelPage][0]*16+8,
                        GameState.startPoints[levelSelRow*levelCols+levelSelCol+levelsPerPage*levelSelPage][1]*16+8,
                        1, false);
            } else {
                // Cells that are out of range or locked open the notice, which only confirm
                // closes.
                levelLocked = true;
            }
        }
    }

    private static void drawLevelSelect(Graphics g) {
        // 绘制关卡选择界面背景面板
        drawPanel(g, 10);
        // Highlight entries 18 to 29 follow the same row*3+col order that onPointer uses to map a
        // tap back to a cell.
        UiDraw.drawSprite(g, 10, 18+levelSelCol+ levelSelRow * levelCols, null);
        UiDraw.drawScrollingText(g, new StringBuffer().append(GameState.levelNames[levelsPerPage*levelSelPage+levelSelCol+ levelSelRow * levelCols]).append("").toString(), 10, 31, 33, 0, -1,31);
        for (int i=0;i<levelsPerPage;i++)
        {
            // Locked slots draw nothing, so only the numbers of unlocked levels appear.
            if(GameState.unlockedLevels[GameState.difficulty][i+levelsPerPage*levelSelPage]!=0) {
                UiDraw.drawSprite(g, 10, 2+i, null);
                int digits = GameState.digitCount(i+levelsPerPage*levelSelPage+1);
                short[] rect = UiDraw.getRect(10, 2+i);
                int offsetX = rect[0] + rect[2]/2-UiDraw.offsetX;
                int offsetY = rect[1] + rect[3]/2-UiDraw.offsetY;
                // Numbers with two or more digits start left of the centre by digits*8-5; for
                // level 20 that is 11 pixels. Single digits are drawn at the centre.
                if(digits>1) {
                    Gfx.drawNumber(g, numberImage, new StringBuffer().append((i + 1 + levelsPerPage*levelSelPage)).append("").toString(), offsetX-digits*8+5, offsetY, 3, 10);
                }
                else {
                    Gfx.drawNumber(g, numberImage, new StringBuffer().append((i + 1 + levelsPerPage*levelSelPage)).append("").toString(), offsetX, offsetY, 3, 10);
                }
            }
        }

        // Only the page control that leads to the other page is drawn: 17 on page 0 and 16 on page
        // 1. onPointer flips the page using the same entries.
        if(levelSelPage==0)
        {
            UiDraw.drawSprite(g, 10, 17, null);
        }
        else
        {
            UiDraw.drawSprite(g, 10, 16, null);
        }

        // 绘制提示框
        if(levelLocked) {
            drawPanel(g, 8);
            UiDraw.drawScrollingText(g, "此关未开启!", 8, 3, 17, 0, -1,3);
        }
    }

    // ======== 模式选择界面 ========

    private static void resetModeSelect() {
        modeCursor = 0;
    }

    private static void updateModeSelect() {
        // 下方向：下移，到达边界保持
        if(KeyInput.isPressed(2)) {
            if(modeCursor < modeNames.length - 1) {
                modeCursor++;
            }
        }
        // 上方向：上移，到达边界保持
        else if(KeyInput.isPressed(1)) {
            if(modeCursor > 0) {
                modeCursor--;
            }
        }
        // 返回键：返回主菜单
        else if(KeyInput.isPressed(8192)) {
            backgroundImage = null;
            GameState.setState(2);
        }
        // 确认键：根据模式索引跳转
        else if(KeyInput.isPressed(20480)) {
            // The cursor index becomes the difficulty directly, so the fourth entry gives
            // difficulty 3.
            GameState.difficulty = modeCursor;
            // With a saved game, the mode choice resumes play at once through GameState.start.
            // Without one, the title flow continues into level select with fromTitle set, and
            // records and level select then take their title-flow paths.
            if (hasSavedGame){
                GameState.setState(2);
                GameState.continueGame = true;
                GameState.fromTitle = false;
                GameState.loadStep = 0;
                GameState.start((byte)1, 0, 1000);
                backgroundImage =  null;
            }
            else {
                GameState.fromTitle = true;
                GameState.setState(20);
                changeState(10);
            }
        }
    }

    private static void drawModeSelect(Graphics g) {
        // 绘制模式选择菜单背景
        drawPanel(g, 11);
        UiDraw.drawSprite(g, 11, 12+modeCursor, null);
        for (int i=0;i< modeNames.length;i++){
            UiDraw.drawScrollingText(g, modeNames[i], 11, 8+i, 17, 0, -1, 8+i);
        }
    }

    // ======== 挑战模式结果界面 ========

    private static void resetChallengeResult() {
        // 重置挑战模式结果菜单状态
        resultCursor = 0;
        // The dialog flags are shared with the level menu, so entering this screen clears any that
        // were left open there.
        showStageResult = false;
        showReturnConfirm = false;
    }

    private static void updateChallengeResult() {
        // 处理关卡结果显示子状态
        if(showStageResult) {
            if(KeyInput.isPressed(20480)) {
                showStageResult = false;
            }
            return;
        }

        // Dialogs are checked in a fixed order: stage result, then message, then return confirm.
        // Only the first open one sees input.
        if(showMessage){
            if(KeyInput.isPressed(20480)) {
                showMessage = false;
            }
            return;
        }

        // 处理返回确认子状态
        if(showReturnConfirm) {
            if(KeyInput.isPressed(20480)) { // 确认返回
                showReturnConfirm = false;
                GameState.setState(2); // 返回主菜单
            }
            else if(KeyInput.isPressed(8192)) { // 取消
                showReturnConfirm = false;
            }
            return;
        }

        // 处理菜单导航
        if(KeyInput.isPressed(2)) {
            // 下方向：光标下移
            if(resultCursor < resultMenuItems.length - 1) {
                resultCursor++;
                // A null or empty entry is skipped with one more step, as long as that step stays
                // within the menu.
                if((resultMenuItems[resultCursor] == null) || resultMenuItems[resultCursor]=="") {
                    if(resultCursor < resultMenuItems.length - 1) {
                        resultCursor++;
                    }
                }
            }
        }
        else if(KeyInput.isPressed(1) ) {
            // 上方向：光标上移
            if(resultCursor > 0) {
                resultCursor--;
                if((resultMenuItems[resultCursor]==null) || (resultMenuItems[resultCursor]=="")) {
                    if(resultCursor > 0) {
                        resultCursor--;
                    }
                }
            }
        }
        else if(KeyInput.isPressed(20480)) {
            // 确认键：执行选中项操作
            switch(resultCursor) {
                // Submits the total score through GameMain.view, creating the view first if it
                // does not exist yet.
                case -1:
                    if (GameMain.view == null) {
                        GameMain.init();
                    }
                    GameMain.view.submit(GameState.level.totalScore, "", 0, 0, "", "", "");
                    break;

                case 0: // 下一关卡
                    if(GameState.levelIndex + 1 < GameState.levelNames.length) {
                        if (GameLevel.roundScore >= GameState.targetScores[GameState.difficulty][GameState.levelIndex]) {
                            if (!PaymentStages.unlocked[0] && PaymentStages.active[0]) {
                                PaymentStages.enterStage((byte) 0, true);
                                return;
                            }
                            else {
                                if (GameState.difficulty != 3) {
                                    GameState.unlockedLevels[GameState.difficulty][GameState.levelIndex + 1] = 1;
                                    GameState.saveProgress();
                                }
                                // 执行关卡加载
                                GameState.startLevel(GameState.levelIndex + 1,
                                        GameState.startPoints[GameState.levelIndex + 1][0] * 16 + 8,
                                        GameState.startPoints[GameState.levelIndex + 1][1] * 16 + 8,
                                        1, false);
                            }
                        }
                        else {
                            showStageResult = true;
                        }
                    }
                    else {
                        showStageResult = true;
                    }
                    break;

                case 1: // 再来一次
                    // Retry here goes through PaymentStages stage 1, not a direct reload of the
                    // level as in the level menu.
                    PaymentStages.enterStage((byte) 1, false);
                    break;

                case 2: // 返回主菜单
                    showReturnConfirm = true;
                    break;
            }
        }
    }

    private static void drawChallengeResult(Graphics g) {
        // 绘制关卡菜单背景面板
        drawPanel(g, 12);
        // Target, round score, previous total and new total occupy entries 9, 10, 11 and 20 of
        // panel 12.
        UiDraw.drawScrollingText(g, new StringBuffer().append(GameState.targetScores[GameState.difficulty][GameState.levelIndex]).append("").toString(), 12, 9, 17, 0, -1, 9);
        UiDraw.drawScrollingText(g, new StringBuffer().append(GameLevel.roundScore).append("").toString(), 12, 10, 17, 0, -1, 10);
        UiDraw.drawScrollingText(g, new StringBuffer().append(GameState.level.prevTotal).append("").toString(), 12, 11, 17, 0, -1, 11);
        UiDraw.drawScrollingText(g, new StringBuffer().append(GameState.level.totalScore).append("").toString(), 12, 20, 17, 0, -1, 20);
        // 绘制选中项高亮
        UiDraw.drawSprite(g, 12, 12+resultCursor, null);
        // 绘制菜单选项
        for(int i = 0; i < resultMenuItems.length; i++) {
            UiDraw.drawScrollingText(g, resultMenuItems[i], 12, 16+i, 17, 0, -1, 16+i);
        }
        // 关卡结果提示
        if(showStageResult) {
            if(GameState.levelIndex + 1 >= GameState.levelNames.length && GameLevel.roundScore >= GameState.targetScores[GameState.difficulty][GameState.levelIndex]) {
                drawPanel(g, 8);
                UiDraw.drawScrollingText(g, "你已通过所有关卡!", 8, 3, 17, 0, -1,3);
            }
            else {
                drawPanel(g, 8);
                UiDraw.drawScrollingText(g, "你未能通过此关", 8, 3, 17, 0, -1,3);
            }
        }
        // 绘制返回确认面板
        if(showReturnConfirm) {
            drawPanel(g, 9);
            UiDraw.drawScrollingText(g, "是否返回主菜单", 9, 4, 17, 0, -1,3);
        }

        // This is the same cached reward item as on the level info screen, sharing itemEntity and
        // itemSprite.
        if (GameState.level.readParam(16401) >= 0) {
            if(MenuScreen.itemEntity == null)
                MenuScreen.itemEntity = Actor.spawn(GameState.level.readParam(16401), (Camera.centerX<<8), (Camera.centerY<<8), false);
        }
        if (MenuScreen.itemSprite == null) {
            if (MenuScreen.itemEntity != null) {
                if (GameLevel.roundScore >= GameState.targetScores[GameState.difficulty][GameState.levelIndex]) {
                    MenuScreen.itemSprite = new KeyPad(GameState.sprites.animations[MenuScreen.itemEntity.spriteId], 190, MenuScreen.itemY, 0);
                }
                else {
                    MenuScreen.itemSprite = new KeyPad(GameState.sprites.animations[MenuScreen.itemEntity.spriteId], 190, MenuScreen.itemY, 2);
                }
            }
        }

        ImageCache.use(GameState.sprites.image);
        if (MenuScreen.itemSprite != null) {
            MenuScreen.itemSprite.paint(g);
            if(MenuScreen.itemSprite.testState(4) && MenuScreen.itemSprite.animation%2==0){
                MenuScreen.itemSprite.setAnimation(MenuScreen.itemSprite.animation+1);
            }
            MenuScreen.itemSprite.update();
        }

        // The message is drawn only when the flag is set and the text is not null. The flag alone
        // still blocks input in updateChallengeResult.
        if(showMessage && (message != null))
        {
            drawPanel(g, 8);
            UiDraw.drawScrollingText(g, message, 8, 3, 17, 0, -1,3);
        }
    }

    // ======== 主菜单界面 ========

    private static void resetMainMenu() {
        // The cursor starts at 0, or at 1 if entry 0 is empty.
        mainMenuCursor = 0;
        if (menuItems[mainMenuCursor] == "") {
            mainMenuCursor = 1;
        }
    }

    private static void updateMainMenu() {
        // 上方向：上移，跳过空项，到达边界循环到底部
        if(KeyInput.isPressed(1)) {
            // One extra step skips an empty entry. From 3, up lands on the empty 2 and moves on to
            // 1. From 0, the cursor goes below zero and wraps to 4.
            mainMenuCursor--;
            if(mainMenuCursor >= 0 && (menuItems[mainMenuCursor] == null || menuItems[mainMenuCursor] == "")) {
                mainMenuCursor--;
            }
            if(mainMenuCursor < 0) {
                mainMenuCursor = menuItems.length - 1;
            }
        }
        // 下方向：下移，跳过空项，到达边界循环到顶部
        else if(KeyInput.isPressed(2)) {
            // From 1, down lands on the empty 2 and moves on to 3. From 4, it passes the end and
            // wraps to 0, or to 1 if entry 0 is empty.
            mainMenuCursor++;
            if(mainMenuCursor <= menuItems.length-1 && (menuItems[mainMenuCursor] == null || menuItems[mainMenuCursor] == "")) {
                mainMenuCursor++;
            }
            if(mainMenuCursor > menuItems.length-1) {
                mainMenuCursor = 0;
                if(menuItems[mainMenuCursor]=="")
                {
                    mainMenuCursor = 1;
                }
            }
        }
        // 确认键：执行选中项操作
        else if(KeyInput.isPressed(20480)) {
            // While the return dialog is open, confirm resets GameState and leaves, whatever the
            // cursor is on.
            if(showSettingsConfirm) {
                showSettingsConfirm = false;
                GameState.reset(true);
                GameState.setState(2);
            }
            else {
                switch (mainMenuCursor) {
                    case 0: // 音乐
                        // Turning music on starts the loop from track 0, and turning it off stops
                        // playback.
                        SoundPlayer.musicOn = !SoundPlayer.musicOn;
                        if (!SoundPlayer.musicOn) {
                            SoundPlayer.stopMusic();
                            break;
                        }
                        SoundPlayer.loopMusic(0);
                        break;
                    case 1: // 音效
                        SoundPlayer.enabled = !SoundPlayer.enabled;
                        break;
                    // Entry 2 has no label and the keys skip it, but a tap on its row selects it.
                    // Confirming it then opens GameMain.view, creating the view on first use.
                    case 2:
                        if (GameMain.view == null) {
                            GameMain.init();
                        }
                        GameMain.view.open(1, 10);
                        break;
                    case 3: // 帮助
                        GameState.setState(9);
                        break;
                    case 4: // 返回主菜单
                        showSettingsConfirm = true;
                        break;
                }
            }
        }
        // 返回键
        else if(KeyInput.isPressed(8192)) {
            // The first cancel closes the dialog. A second cancel leaves through
            // GameState.setState(4).
            if(showSettingsConfirm) {
                showSettingsConfirm = false;
            }
            else {
                GameState.setState(4);
            }
        }
    }

    private static void drawMainMenu(Graphics g) {
        drawPanel(g, 0);
        UiDraw.drawScrollingText(g, "- 游戏菜单 -", 0, 3, 17, 240895, 0, 0);
        // The highlight uses entries 4 to 8 by cursor. Item labels use entries 11 to 15, and the
        // on/off texts for music and sound use entries 9 and 10.
        UiDraw.drawSprite(g, 0, 4+mainMenuCursor, null);
        for(int i = 0; i < menuItems.length; i++) {
            UiDraw.drawScrollingText(g, menuItems[i], 0, i+11, 33, 0, -1, 0);
        }
        UiDraw.drawScrollingText(g, SoundPlayer.musicOn?"开":"关", 0, 9, 17, 0, -1, 0);
        UiDraw.drawScrollingText(g, SoundPlayer.enabled ?"开":"关", 0, 10, 17, 0, -1, 0);

        if(showSettingsConfirm) {
            drawPanel(g, 9);
            UiDraw.drawScrollingText(g, "是否返回主菜单", 9, 4, 17, 0, -1, 3);
        }
    }

    // ======== 触摸事件处理 ========

    /***
     * 处理屏幕点击事件，转换为按键事件或直接移动光标。
     * 命中区域需与 UiDraw.getRect() 返回的布局一致。
     * @param x 点击的X坐标
     * @param y 点击的Y坐标
     */
    public static void onPointer(int x, int y) {
        // Every tap clears the touch state before anything else.
        UiDraw.touchState = 0;
        // 显示提示框时，任意点击直接放行
        if(showStageResult || levelLocked || showMessage) {
            // While a notice is open, any tap sends key code 6 to the canvas, wherever it lands.
            canvas.keyPressed(6);
            return;
        }
        // 确认框的两个按钮
        if(showReturnConfirm || showSettingsConfirm) {
            // The dialog buttons come from buttonRects[2] with isDialog true, so they are tested
            // in raw screen coordinates. The left button sends 6 and the right button sends 7.
            if(hitTest(x, y, buttonRects[2][0], true)) {
                canvas.keyPressed(6);
            }
            else if(hitTest(x, y, buttonRects[2][1], true)) {
                canvas.keyPressed(7);
            }
            return;
        }
        // inputState follows the last changeState id, so the layout tested here matches the screen
        // on top.
        switch(inputState) {
            case 11: // 模式选择界面
                // The row pattern is the same on every screen: a tap on an unselected row only
                // moves the cursor, and a tap on the selected row sends code 5.
                for(int i = 0; i < 4; i++) {
                    if(hitTest(x, y, UiDraw.getRect(11, 8 + i), false)) {
                        if(modeCursor == i)
                            canvas.keyPressed(5);
                        else
                            modeCursor = i;
                    }
                }
                if(hitTest(x, y, UiDraw.getRect(11, 6), false)) {
                    canvas.keyPressed(6);
                }
                else if(hitTest(x, y, UiDraw.getRect(11, 7), false)) {
                    canvas.keyPressed(7);
                }
                break;

            case 10: // 关卡选择界面
                // Cells map back to the grid with i / 3 for the row and i % 3 for the column; cell
                // 7 is row 2, column 1. The page is not part of i, so the same twelve rectangles
                // serve both pages.
                for(int i = 0; i < 12; i++) {
                    if(hitTest(x, y, UiDraw.getRect(10, 18 + i), false)) {
                        if(levelSelRow * levelCols+levelSelCol  == i)
                            canvas.keyPressed(5);
                        else {
                            levelSelRow = i / levelCols;
                            levelSelCol = i % levelCols;
                        }
                    }
                }
                // The page controls only flip between pages 0 and 1.
                if(hitTest(x, y, UiDraw.getRect(10, 17), false)) {
                    if(levelSelPage==0)
                            levelSelPage=1;
                }
                else if(hitTest(x, y, UiDraw.getRect(10, 16), false)) {
                    if(levelSelPage==1)
                        levelSelPage=0;
                }
                else if(hitTest(x, y, UiDraw.getRect(10, 14), false)) {
                    canvas.keyPressed(6);
                }
                else if(hitTest(x, y, UiDraw.getRect(10, 15), false)) {
                    canvas.keyPressed(7);
                }
                break;
            case 0: // 主菜单
                // i 从 0 到 1 对应 mainMenuCursor 从 1 到 2
                for(int i = 0; i < 2; i++) {
                    if(hitTest(x, y, UiDraw.getRect(0, 12 + i), false)) {
                        if(mainMenuCursor == i + 1)
                            canvas.keyPressed(5);
                        else
                            mainMenuCursor = i + 1;
                    }
                }
                if(hitTest(x, y, UiDraw.getRect(0, 1), false)) {
                    canvas.keyPressed(6);
                }
                else if(hitTest(x, y, UiDraw.getRect(0, 2), false)) {
                    canvas.keyPressed(7);
                }
                break;
            case 2: // 关卡信息界面
                if(hitTest(x, y, UiDraw.getRect(6, 34), false)) {
                    canvas.keyPressed(6);
                }
                break;
            case 5: // 成绩界面
                if(hitTest(x, y, UiDraw.getRect(5, 5), false)) {
                    canvas.keyPressed(7);
                }
                // 模式选择
                for(int i = 0; i < 3; i++) {
                    if(hitTest(x, y, UiDraw.getRect(5, 34 + i), false)) {
                        if(recordMode == i)
                            canvas.keyPressed(5);
                        else
                            recordMode = i;
                    }
                }

                for(int i = 0; i < 5; i++) {
                    if(hitTest(x, y, UiDraw.getRect(5, 20+i), false)) {
                        if(recordCursor == i)
                            canvas.keyPressed(5);
                        else
                            recordCursor = i;
                    }
                }
                // The scroll area is split at a raw y of 160: taps above send 1 and taps below
                // send 2. hitTest shifts only its own copies of x and y, so this comparison uses
                // the unshifted screen y.
                if(hitTest(x, y, UiDraw.getRect(5, 6), false)) {
                    if(y<160)
                        canvas.keyPressed(1);
                    else
                        canvas.keyPressed(2);
                }
                break;

            case 3: // 关卡结果界面
                for(int i = 0; i < 5; i++) {
                    if(hitTest(x, y, UiDraw.getRect(3, 14 + i), false)) {
                        if(levelMenuCursor == i)
                            canvas.keyPressed(5);
                        else
                            levelMenuCursor = i;
                    }
                }
                if(hitTest(x, y, UiDraw.getRect(3, 8), false)) {
                    canvas.keyPressed(6);
                }
                break;

            case 4: // 购买界面
                for(int i = 0; i < 6; i++) {
                    if(hitTest(x, y, UiDraw.getRect(4, 9 + i), false)) {
                        if(shopCursor == i)
                            canvas.keyPressed(5);
                        else
                            shopCursor = i;
                    }
                }
                if(hitTest(x, y, UiDraw.getRect(4, 17), false)) {
                    canvas.keyPressed(6);
                }
                else if(hitTest(x, y, UiDraw.getRect(4, 18), false)) {
                    canvas.keyPressed(7);
                }
                break;

            case 12: // 挑战模式结果界面
                // The loop runs over resultMenuItems.length, which matches entries 12 to 14 that
                // drawChallengeResult highlights.
                for(int i = 0; i < resultMenuItems.length; i++) {
                    if(hitTest(x, y, UiDraw.getRect(12, 12 + i), false)) {
                        if(resultCursor == i)
                            canvas.keyPressed(5);
                        else
                            resultCursor = i;
                    }
                }
                if(hitTest(x, y, UiDraw.getRect(12, 21), false)) {
                    canvas.keyPressed(6);
                }
                break;

        }
    }

    /** 命中检测方法，判断点击点是否落在指定矩形区域内 */
    public static boolean hitTest(int x, int y, short[] rect, boolean isDialog) {
        // Drawing subtracts UiDraw's offsets from layout rectangles, so a screen tap is shifted by
        // the same offsets before the test. Dialog rectangles are already in screen coordinates.
        if (!isDialog)
        {
            // 非对话框区域需加上界面偏移
            x+=UiDraw.offsetX;
            y+=UiDraw.offsetY;
        }
        // Strict comparisons leave out the border. For {25, 190, 45, 30}, x must be 26..69 and y
        // must be 191..219.
        return x > rect[0] && x < rect[0 ] + rect[2] && y > rect[1] && y < rect[1 ] + rect[3];
    }

    /**
     * 绘制界面背景图片
     *
     * @param g 绘图上下文
     */
    public static void drawBackground(Graphics g) {
        // Loaded on first use and kept until a caller sets backgroundImage back to null.
        if (backgroundImage == null) {
            backgroundImage = Gfx.loadImage("fengmian");
        }
        // Anchor 3, HCENTER together with VCENTER, at point (120, 160) centres the image on the
        // 240x320 screen.
        g.drawImage(backgroundImage, 120, 160, 3);
    }

}

/*
 * Runs one player round: a swinging power meter, an aim charge, a launch, free flight with thrust
 * and five skills, a crash-and-slide landing, and a score tally. dispatchState calls update once
 * per frame. update polls the skill keys, runs the handler for the current state (0 to 7), then
 * ticks cooldowns and skill timers and recomputes the distance score. paint draws the actor with
 * whichever meter, aiming balls, time bar and scrolling hint fits that state. Round data such as
 * skill timers, charge, power and scores lives in static fields, so the summon, shield and charge
 * actors and the HUD all read one copy. Positions and velocities are 8.8 fixed point, so >> 8
 * gives pixels.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The static fields belong to the class, so a second instance would share skill timers, charge,
 * power and scores with the first.
 */
public class GameLevel extends Actor {
    /**
     * Target of the synthetic key presses sent by handleTouch; the constructor sets it to
     * CMIDlet.canvas.
     */
    public GameState keyHandler;
    /**
     * Distance score for the round, equal to segmentDistance plus distanceBase, recomputed each
     * frame in update and once more in handleFinish.
     */
    public static int score;
    /**
     * Pixels travelled since startX in the current stretch; scrollCamera adds it to distanceBase
     * and zeroes it whenever the actor is moved back near the level's end.
     */
    public static int segmentDistance;
    public static int distanceBase;
    /**
     * Extra points that only handleFinish adds, giving roundScore; resetFrame clears it.
     */
    public static int bonus;
    public static int roundScore;
    /**
     * totalScore adds each roundScore across levels and prevTotal keeps the value before the
     * latest addition; resetFrame zeroes both only on level index 0.
     */
    public int prevTotal;
    public int totalScore;
    public static boolean enabled;
    /**
     * While true, handleFlight returns after moving the summon and camera, so no physics or input
     * is applied.
     */
    public boolean blocked;
    /**
     * Frame counters that tickCooldowns lowers to zero. stunTimer lifts the vertical speed clamps
     * and forces zero vertical acceleration. hurtTimer stops thrust from draining stats[0] and
     * shows effectImage. jumpCooldown, set to 20 at launch, holds off horizontal slowdown.
     */
    public int stunTimer;
    public int hurtTimer;
    public int jumpCooldown;
    public Image effectImage;
    /**
     * Active length in frames for each skill index 0 to 4, matching skillTimers; doubled when
     * PaymentStages.unlocked[6] is set. Skill 1 does not read it.
     */
    public static final int[] skillCosts;
    public static Actor shieldObject;
    /**
     * Cooldown in frames written to skillCooldowns when a skill starts, halved when
     * PaymentStages.unlocked[7] is set; skill 3 waits 500 frames, or 250.
     */
    public static int[] skillDurations;
    public static Actor chargeObject;
    public static Actor summonObject;
    /**
     * Uses left for skill 4; each start spends one, and the skill cannot start at zero.
     */
    public static int itemCount;
    /**
     * Index of the last skill started. handleReturn reads it to finish skills 0 and 4, and paint
     * hides the time bar while it is 1 or 4.
     */
    public static short activeSkill;
    /**
     * skillTimers holds the active frames left for each skill and skillCooldowns the frames until
     * it can be used again; update ticks both every frame and resetAll clears them.
     */
    public static int[] skillTimers;
    public static int[] skillCooldowns;
    /**
     * velX, velY, accelX and accelY in that order, written by saveState before a skill freezes the
     * actor and read back by restoreState when flight resumes.
     */
    private int[] savedState;
    public int startX;
    public int startY;
    /**
     * jumpPower, bounceVy, diveSpeed and diveDelay are set per charge band by setZoneParams and
     * used once by handleLaunch, as whole pixels shifted into 8.8 form.
     */
    private int jumpPower;
    private int bounceVy;
    private int baseSpeed;
    /**
     * Cruise speed 1024, which is 4 px per frame: above it flight slows by 16 a frame down to this
     * value, and at or below it gliding speeds back up.
     */
    private int groundLimit;
    /**
     * Fastest upward velY allowed while thrusting; minVy (-768) is the clamp used while gliding.
     */
    private int floorLimit;
    private int minVy;
    /**
     * Hard cap on velX in flight: 3840 is 15 px per frame.
     */
    private int maxX;
    /**
     * dashSpeed becomes velX and lastSpeed becomes velY when the actor crashes, before handleFall
     * winds the speed down.
     */
    private int dashSpeed;
    private int lastSpeed;
    private int diveSpeed;
    private int diveDelay;
    /**
     * Rows 0 to 4 hold minimum horizontal speeds tested while rising and rows 5 to 8 maximum
     * vertical speeds tested while falling; see findZone.
     */
    private static final int[][] zoneTable;
    /**
     * Flight zone from findZone, or -1 when none matches; handleFlight uses it to pick gravity and
     * slowdown, and updateZone uses it to pick the animation.
     */
    public int zone;
    private int prevZone;
    private static KeyPad fxSprite;
    /**
     * Frames left for updateAim to read a choice; once a choice is made it is set to -1, and any
     * value at or below zero skips updateAim.
     */
    public int aimTimer;
    public static final int[][] aimTables;
    public static final int[][] aimIndices;
    public static final int aimCount;
    /**
     * Bit i set means aim option i is still eligible; aimStep picks the column of aimTables to
     * test, and aimIndex records the option chosen.
     */
    public static int aimMask;
    public static byte aimStep;
    public static int aimIndex;
    /**
     * Cleared at the start of every dispatchState.
     */
    public static boolean showNotice;
    private static boolean showHint;
    private String hintText;
    /**
     * While set, paint picks the hint for the current state until state 3 clears it. hintIndex
     * selects the hint line, the touch arrows and the hintSprite animation. scrollX is the text's
     * x position, moved by drawHint.
     */
    public static boolean hintPending;
    public static int hintIndex;
    private static int scrollX;
    private Actor hintSprite;
    private String[] hintLines;
    private static Image qtImage;
    private static Image f1Image;
    private static Image f2Image;
    private static Image pImage;
    private static Image pbImage;
    /**
     * powerLevel swings between 0 and 100 in handlePowerMeter, with powerRising giving the
     * direction. pendingPower holds the launch bonus taken from powerValues when the meter stops.
     * flashFrame cycles the full-meter flash.
     */
    private static int powerLevel;
    private static boolean powerRising;
    private static int flashFrame;
    private static int pendingPower;
    /**
     * Pixel marks along the meter image, measured from the first one (38); powerForDistance and
     * the flash test compare the filled width with these offsets.
     */
    private static int[] powerThresholds;
    private static int[] powerValues;
    private static Image timeImage;
    private static Image timeBarImage;
    /**
     * Remaining and starting frames of the running skill, drawn as a shrinking bar; tickTimers
     * sets timeMax at the first tick, so the bar scales from full.
     */
    public static int timeLeft;
    public static int timeMax;
    private static short barX;
    private static short barY;
    private static short timeY;
    /**
     * Distances of the six aiming balls along the aim line, 50 to 100 in steps of 10, passed to
     * Gfx.offsetX and Gfx.offsetY together with charge.
     */
    public static short slotA;
    public static short slotB;
    public static short slotC;
    public static short slotD;
    public static short slotE;
    public static short slotF;
    /**
     * Aim value kept between minCharge 0 and maxCharge 64. handleCharge moves it by one per frame,
     * and setZoneParams maps it to a launch band.
     */
    public static int minCharge;
    public static int maxCharge;
    public static int charge;
    public static int ballBaseX;
    public static int ballBaseY;
    public static boolean effectsOn;
    public static Image smallBallImage;
    public static Image midBallImage;
    /**
     * Frame counter that makes the highlighted ball in drawBalls walk along the line.
     */
    public static int ballFrame;
    public KeyPad cursorSprite;
    public boolean showCursor;
    public Hashtable spriteMap;
    public Hashtable imageMap;
    public short[] drawOffset;
    /**
     * Two recycled ghost sprites that shiftTrail rotates.
     */
    public static KeyPad[] trailSprites;
    public KeyPad trailCurrent;
    public int lastMark;
    private boolean paused;
    private KeyPad noticeSprite;
    private int reserved;
    private boolean showWarning;
    private KeyPad warnSprite;
    /**
     * Sum of every addBonus amount; resetStats adds it to the starting 200 of stats[0] and
     * stats[1], so the bonus outlasts resets.
     */
    public static int bonusTotal;
    
    /**
     * Sets per-instance defaults. startX and startY stay -1 until resetFrame records the real
     * start.
     */
    public GameLevel() {
        this.prevTotal = 0;
        this.totalScore = 0;
        this.blocked = false;
        this.stunTimer = 0;
        this.hurtTimer = 0;
        this.jumpCooldown = 0;
        this.savedState = new int[4];
        this.startX = -1;
        this.startY = -1;
        this.jumpPower = 4;
        this.bounceVy = -2;
        this.baseSpeed = 0;
        this.groundLimit = 1024;
        this.floorLimit = -512;
        this.minVy = -768;
        this.maxX = 3840;
        this.dashSpeed = 1024;
        this.lastSpeed = 0;
        this.diveSpeed = 0;
        this.diveDelay = 0;
        this.zone = -1;
        this.prevZone = -1;
        this.hintLines = new String[] { "\u63095\u952e\u6216\u5bfc\u822a\u952e\u4e2d\u952e\u786e\u5b9a\u529b\u5ea6.",
                "\u63092\u30018\u952e\u6216\u5bfc\u822a\u952e\u4e0a\u3001\u4e0b\u952e\u9009\u62e9\u65b9\u5411\uff0c\u518d\u63095\u952e\u6216\u5bfc\u822a\u952e\u4e2d\u952e\u53d1\u5c04." };
        this.spriteMap = new Hashtable();
        this.imageMap = new Hashtable();
        this.paused = false;
        this.reserved = 0;
        this.showWarning = false;
        // Starting flash colour; paint switches flashColor between 16754688 and -1 on every call.
        this.flashColor = 15661575;
        this.keyHandler = CMIDlet.canvas;
    }
    
    /**
     * Prepares a new round, lazily loading effectImage once and keeping it across later inits.
     */
    public void init() {
        super.init();
        // Sets bits 0 and 24 of flags on top of whatever super.init left there.
        this.flags |= 0x1000001;
        // Enters state 0, the power meter, with its animation.
        this.changeState(0, -1, true);
        // Needs spriteId and the position to be set already, since both trail sprites copy them.
        this.createTrails();
        this.overlaySprite = null;
        this.cursorSprite = null;
        if (this.effectImage == null) {
            this.effectImage = Gfx.loadImage("effect");
        }
        // The meter restarts empty, but powerRising keeps its last direction.
        GameLevel.powerLevel = 0;
    }
    
    /**
     * Zeroes every stat, then gives stats[0] and stats[1] a value of 200 plus bonusTotal; after
     * one addBonus(50) they start at 250. Thrust drains stats[0] in handleFlight, and isDead tests
     * it.
     */
    public void resetStats() {
        for (int i = 0; i < this.stats.length; ++i) {
            this.stats[i] = 0;
        }
        this.stats[0] = this.stats[1] = (short)(200 + GameLevel.bonusTotal);
        this.spriteId = 0;
    }
    
    /**
     * Runs super.onKey, then sets flag bit 0 only for inputs 0 to 2 while no target is held and
     * clears it in every other case, resets renderFlags to 1548, and always returns true.
     */
    public boolean onKey(final int input) {
        super.onKey(input);
        if (input == 1 || input == 0 || input == 2) {
            if (this.target == null) {
                this.flags |= 0x1;
            }
            else {
                this.flags &= 0xFFFFFFFE;
            }
        }
        else {
            this.flags &= 0xFFFFFFFE;
        }
        this.renderFlags = 1548;
        return true;
    }
    
    /**
     * Passes the new state through onKey and clears inTransition. When animate is true it queues
     * action (unless -1) and plays the state's animation: states 0 to 3 use the same number, 4
     * uses 11, 5 uses 20 and 6 uses 23. State 7 has no case here, so the skills that enter it set
     * their own animation and pass false.
     */
    public boolean changeState(final int newState, final int action, final boolean animate) {
        this.onKey(newState);
        this.inTransition = false;
        if (animate) {
            if (action != -1) {
                this.animation.setNextAction(action);
            }
            switch (newState) {
                case 0: {
                    this.setAnim(0);
                    break;
                }
                case 1: {
                    this.setAnim(1);
                    break;
                }
                case 2: {
                    this.setAnim(2);
                    break;
                }
                case 3: {
                    this.setAnim(3);
                    break;
                }
                case 4: {
                    this.setAnim(11);
                    break;
                }
                case 5: {
                    this.setAnim(20);
                    break;
                }
                case 6: {
                    this.setAnim(23);
                    break;
                }
            }
        }
        return true;
    }
    
    /**
     * A successful activation starts a 12-tick blink; while blinkTick is above zero, paint draws
     * the actor only on even values.
     */
    public boolean activate(final int value) {
        if (super.activate(value)) {
            this.blinkTick = 12;
            return true;
        }
        return false;
    }
    
    /**
     * Clears every skill timer and cooldown, hides the time bar and removes the summon actor, so
     * the next flight spawns a new one in updateSummon.
     */
    public static void resetAll() {
        for (int i = 0; i < GameLevel.skillTimers.length; ++i) {
            GameLevel.skillTimers[i] = 0;
        }
        for (int j = 0; j < GameLevel.skillCooldowns.length; ++j) {
            GameLevel.skillCooldowns[j] = 0;
        }
        GameLevel.timeMax = (GameLevel.timeLeft = 0);
        if (GameLevel.summonObject != null) {
            GameLevel.summonObject.setAlive(false);
            GameLevel.summonObject = null;
        }
    }
    
    /**
     * Stops every skill timer except the given index and hides the time bar, so only one timed
     * skill runs at a time. Because timeMax becomes 0, the next tickTimers re-reads it from the
     * kept skill's timer. The shield actor is killed unless the kept skill is 3; the shieldObject
     * reference itself is not cleared here.
     */
    public static void clearSkillsExcept(final int skill) {
        for (int i = 0; i < GameLevel.skillTimers.length; ++i) {
            if (i != skill) {
                GameLevel.skillTimers[i] = 0;
                GameLevel.timeMax = (GameLevel.timeLeft = 0);
            }
        }
        if (skill != 3 && GameLevel.shieldObject != null) {
            GameLevel.shieldObject.setAlive(false);
        }
    }
    
    /**
     * Counts cooldowns down to zero, then counts each running skill timer down and handles its
     * expiry. After the loop, timeLeft comes from the highest-index timer still running.
     */
    public void tickTimers() {
        for (int i = 0; i < GameLevel.skillCooldowns.length; ++i) {
            if (GameLevel.skillCooldowns[i] > 0) {
                --GameLevel.skillCooldowns[i];
            }
        }
        for (int j = 0; j < GameLevel.skillTimers.length; ++j) {
            if (GameLevel.skillTimers[j] > 0) {
                --GameLevel.skillTimers[j];
                if (GameLevel.skillTimers[j] <= 0) {
                    GameLevel.timeMax = (GameLevel.timeLeft = 0);
                    GameLevel.skillTimers[j] = 0;
                    // An expiring shield skill (3) removes its actor, and an expiring skill 0
                    // drops vertical speed so the actor stops moving up or down.
                    if (j == 3 && GameLevel.shieldObject != null) {
                        GameLevel.shieldObject.setAlive(false);
                    }
                    if (j == 0) {
                        this.velY = 0;
                    }
                }
            }
            // Sets timeMax only while it is zero. Skill 2 starts at 100 frames; the first tick
            // makes it 99, so timeLeft = timeMax = 99, and on the next frame the bar shows 98/99.
            if (GameLevel.skillTimers[j] > 0) {
                GameLevel.timeLeft = GameLevel.skillTimers[j];
                if (GameLevel.timeMax == 0) {
                    GameLevel.timeMax = GameLevel.skillTimers[j];
                }
            }
        }
    }
    
    /**
     * saveState, resetPhysics and restoreState work as a pair around a frozen skill: the skill
     * saves the motion, zeroes it, and handleReturn puts it back.
     */
    private void saveState() {
        this.savedState[0] = this.velX;
        this.savedState[1] = this.velY;
        this.savedState[2] = this.accelX;
        this.savedState[3] = this.accelY;
    }
    
    private void resetPhysics() {
        this.accelY = 0;
        this.velY = 0;
        this.accelX = 0;
        this.velX = 0;
    }
    
    private void restoreState() {
        this.velX = this.savedState[0];
        this.velY = this.savedState[1];
        this.accelX = this.savedState[2];
        this.accelY = this.savedState[3];
    }
    
    /**
     * Per-frame logic. The skill keys go first, then the state handler, then the counters, so a
     * skill started this frame acts in this frame's handler before its timer first ticks.
     */
    private void update() {
        // When key code 2048 is pressed, this frame only toggles GameState.debugMode; nothing else
        // runs.
        if (!KeyInput.isPressed(2048)) {
            // Skills 0 and 4 move to state 7, which blocks every later try this frame because each
            // needs state 4. Skills 1, 2 and 3 stay in state 4, so a later key pressed in the same
            // frame also fires, and its clearSkillsExcept stops the earlier timer.
            this.tryActivateSkill0();
            this.tryActivateSkill1();
            this.tryActivateSkill4();
            this.tryActivateSkill2();
            this.tryActivateSkill3();
            // pollInput returns a menu code that handleMenuItem turns into a setting toggle.
            this.handleMenuItem(this.pollInput());
            this.updateAim();
            switch (this.state) {
                case 0: {
                    this.handlePowerMeter();
                    break;
                }
                case 1: {
                    this.handlePowerSet();
                    break;
                }
                case 2: {
                    this.handleCharge();
                    break;
                }
                case 3: {
                    this.handleLaunch();
                    break;
                }
                case 4: {
                    this.handleFlight();
                    break;
                }
                case 5: {
                    this.handleFall();
                    break;
                }
                case 6: {
                    this.handleFinish();
                    break;
                }
                case 7: {
                    this.handleReturn();
                    break;
                }
            }
            this.tickCooldowns();
            this.tickTimers();
            // Pixel distance from the start of this stretch: at posX 102400 (400 px) with startX
            // 272, segmentDistance is 128, and score adds distanceBase to it.
            GameLevel.segmentDistance = (this.posX >> 8) - this.startX;
            GameLevel.score = GameLevel.segmentDistance + GameLevel.distanceBase;
        }
        else {
            GameState.debugMode = !GameState.debugMode;
        }
    }
    
    /**
     * State 7: waits for the freeze animation of skill 0 or 4 to finish, then starts that skill's
     * timer, restores the saved motion, re-enables enemies and goes back to flight.
     */
    private void handleReturn() {
        if (this.animation.testState(4)) {
            if (GameLevel.activeSkill == 0) {
                // Skill 0 runs for 200 frames, or 400 with PaymentStages.unlocked[6].
                GameLevel.skillTimers[GameLevel.activeSkill] = GameLevel.skillCosts[GameLevel.activeSkill] * (PaymentStages.unlocked[6] ? 2 : 1);
            }
            // Plays the animation one after the current subState; changeState is called with
            // animate false so that choice is not replaced.
            this.setAnim(this.subState + 1);
            this.changeState(4, -1, false);
            this.restoreState();
            Enemy.disabled = false;
            if (GameLevel.activeSkill == 4) {
                // Skill 4 resumes at 3072, which is 12 px per frame, on top of the restored state.
                this.velX = 3072;
                GameLevel.skillTimers[GameLevel.activeSkill] = GameLevel.skillCosts[GameLevel.activeSkill];
            }
        }
    }
    
    /**
     * State 0. resetFrame runs every frame here, so start position, scores and charge reflect
     * wherever the actor stands when the meter is stopped.
     */
    private void handlePowerMeter() {
        this.resetFrame();
        // Key code 16384 stops the meter. pendingPower is computed from powerLevel before this
        // frame's swing step.
        if (KeyInput.isPressed(16384)) {
            this.changeState(1, -1, true);
            GameLevel.pendingPower = powerForDistance(GameLevel.powerLevel);
        }
        // the meter swings between 0 and 100
        if (GameLevel.powerRising) {
            // Climbs in steps of 5: 95 becomes 100, the next step gives 105, which is clamped back
            // to 100 and reverses, so the top is shown for two frames; the bottom works the same
            // way.
            GameLevel.powerLevel += 5;
            if (GameLevel.powerLevel > 100) {
                GameLevel.powerLevel = 100;
                GameLevel.powerRising = false;
            }
        }
        else {
            GameLevel.powerLevel -= 5;
            if (GameLevel.powerLevel < 0) {
                GameLevel.powerLevel = 0;
                GameLevel.powerRising = true;
            }
        }
    }
    
    /**
     * State 1 only waits for its animation to end before moving to the charge state.
     */
    private void handlePowerSet() {
        if (this.animation.testState(4)) {
            this.changeState(2, -1, true);
        }
    }
    
    /**
     * State 2: key 1 raises charge and key 2 lowers it, by one per frame while held, within 0 to
     * 64. Key code 16384 launches only when neither is held. Holding key 1 for 30 frames from 0
     * gives 30, which setZoneParams puts in the 26 to 38 band.
     */
    private void handleCharge() {
        if (KeyInput.isHeld(1) || KeyInput.isPressed(1)) {
            ++GameLevel.charge;
            if (GameLevel.charge > GameLevel.maxCharge) {
                GameLevel.charge = GameLevel.maxCharge;
            }
        }
        else if (KeyInput.isHeld(2) || KeyInput.isPressed(2)) {
            --GameLevel.charge;
            if (GameLevel.charge < GameLevel.minCharge) {
                GameLevel.charge = GameLevel.minCharge;
            }
        }
        else if (KeyInput.isPressed(16384)) {
            this.changeState(3, -1, false);
            this.setZoneParams(GameLevel.charge, 0);
        }
    }
    
    /**
     * With mode 0, value is the charge and picks one of seven bands (0, 1-12, 13-25, 26-38, 39-51,
     * 52-63, 64), each with its own launch animation and launch numbers. Because charge stays
     * within 0 to 64, every value hits a band. With mode 1, value is a launch animation number (4
     * to 10), mapped to its flight animation (11 to 15).
     */
    public void setZoneParams(final int value, final int mode) {
        if (mode == 0) {
            if (value == 0) {
                this.setAnim(4);
                this.jumpPower = 4;
                this.bounceVy = 0;
                this.diveSpeed = 80;
                this.diveDelay = 40;
            }
            else if (value < 13) {
                this.setAnim(5);
                this.jumpPower = 3;
                this.bounceVy = -1;
                this.diveSpeed = 70;
                this.diveDelay = 50;
            }
            else if (value < 26) {
                this.setAnim(6);
                this.jumpPower = 3;
                this.bounceVy = -1;
                this.diveSpeed = 65;
                this.diveDelay = 55;
            }
            else if (value < 39) {
                this.setAnim(7);
                this.jumpPower = 3;
                this.bounceVy = -1;
                this.diveSpeed = 60;
                this.diveDelay = 60;
            }
            else if (value < 52) {
                this.setAnim(8);
                this.jumpPower = 2;
                this.bounceVy = -2;
                this.diveSpeed = 50;
                this.diveDelay = 70;
            }
            else if (value < 64) {
                this.setAnim(9);
                this.jumpPower = 2;
                this.bounceVy = -1;
                this.diveSpeed = 40;
                this.diveDelay = 80;
            }
            else if (value == 64) {
                this.setAnim(10);
                this.jumpPower = 0;
                this.bounceVy = -1;
                this.diveSpeed = 20;
                this.diveDelay = 110;
            }
        }
        else if (mode == 1) {
            switch (value) {
                case 4: {
                    this.setAnim(11);
                    break;
                }
                case 5:
                case 6: {
                    this.setAnim(12);
                    break;
                }
                case 7: {
                    this.setAnim(13);
                    break;
                }
                case 8:
                case 9: {
                    this.setAnim(14);
                    break;
                }
                case 10: {
                    this.setAnim(15);
                    break;
                }
            }
        }
    }
    
    /**
     * State 3: adds the power bonus once, then waits for the launch animation. A charge of 30 with
     * pendingPower 3 gives jumpPower 6, so velX = 1536 (6 px/frame), velY = -256, and the actor is
     * moved 60 px right and 60 px up.
     */
    private void handleLaunch() {
        if (GameLevel.pendingPower > 0) {
            this.jumpPower += GameLevel.pendingPower;
            // Clearing it keeps the bonus from being added again on later frames of the animation.
            GameLevel.pendingPower = 0;
        }
        if (this.animation.testState(4)) {
            this.velX = this.jumpPower << 8;
            this.velY = this.bounceVy << 8;
            this.accelY = this.baseSpeed << 8;
            this.posX += this.diveSpeed << 8;
            this.posY -= this.diveDelay << 8;
            this.changeState(4, -1, false);
            // zone 0 and a 20-frame jumpCooldown start the flight, so slowdown is held off
            // briefly.
            this.setZoneParams(this.subState, 1);
            this.zone = 0;
            this.jumpCooldown = 20;
        }
    }
    
    /**
     * State 4, called every frame in flight. It moves the summon and camera, handles a crash,
     * picks the zone, then applies cruise slowdown, smoothing, gravity or thrust, and the up/down
     * steering of skill 0.
     */
    private void handleFlight() {
        this.updateSummon();
        this.scrollCamera();
        if (this.blocked) {
            return;
        }
        // A crash switches to state 5 with a fixed slide: velX 1024 decaying by accelX -16 in
        // handleFall.
        if (this.crashed) {
            SoundPlayer.playSound(0, 1);
            this.velY = this.lastSpeed;
            this.velX = this.dashSpeed;
            this.accelY = 0;
            this.accelX = -16;
            this.changeState(5, -1, true);
            return;
        }
        // Zones are only re-evaluated while skills 0, 2 and 4 are idle, so their animations are
        // not replaced by zone animations.
        if (GameLevel.skillTimers[2] <= 0 && GameLevel.skillTimers[0] <= 0 && GameLevel.skillTimers[4] <= 0) {
            this.updateZone();
        }
        // Above cruise speed, once jumpCooldown is over and skills 2 and 4 are idle, flight slows
        // by 16 per frame. Within 256 of the limit it snaps to it: 1200 becomes 1024 with no more
        // deceleration.
        if (this.velX > this.groundLimit && this.jumpCooldown <= 0 && GameLevel.skillTimers[2] <= 0 && GameLevel.skillTimers[4] <= 0) {
            this.accelX = -16;
            if (this.velX - this.groundLimit < 256) {
                this.velX = this.groundLimit;
                this.accelX = 0;
            }
        }
        else {
            this.accelX = 0;
        }
        if (this.velX > this.maxX) {
            this.velX = this.maxX;
        }
        // Adds half the acceleration per frame, since (2v + a) / 2 = v + a / 2 with truncation
        // toward zero: velY -256 with accelY 16 becomes -248.
        this.velY = (this.velY + this.velY + this.accelY) / 2;
        this.velX = (this.velX + this.velX + this.accelX) / 2;
        // The gliding branch runs unless thrust (key code 128 or 16384) is held with stats[0]
        // above zero and skill 0 idle. Skill 0, energy at zero, or no thrust key all mean gliding.
        if (!KeyInput.isHeld(128) && !KeyInput.isPressed(128) && !KeyInput.isHeld(16384) && !KeyInput.isPressed(16384) || this.stats[0] <= 0
                || GameLevel.skillTimers[0] != 0) {
            if (this.velX < 0) {
                this.velX = 0;
            }
            // Rising is capped at minVy unless stunned, and the upward acceleration stops at the
            // cap.
            if (this.velY < this.minVy && this.stunTimer <= 0) {
                this.velY = this.minVy;
                this.accelY = 0;
            }
            if (this.stunTimer > 0) {
                this.accelY = 0;
            }
            else if (this.zone >= 6 && this.zone <= 8 && GameLevel.skillTimers[4] == 0) {
                this.accelY = 4;
            }
            else if (this.zone == 0 && GameLevel.skillTimers[4] == 0) {
                this.accelY = 4;
            }
            else {
                this.accelY = 16;
            }
            // At or below cruise speed, gliding builds speed back up by 64 per frame.
            if (this.velX <= this.groundLimit) {
                this.accelX = 64;
            }
        }
        else {
            // Thrust costs 2 of stats[0] per frame unless hurtTimer is running, floored at zero,
            // which ends thrust on the next frame.
            if (this.hurtTimer == 0) {
                this.stats[0] -= 2;
            }
            if (this.stats[0] < 0) {
                this.stats[0] = 0;
            }
            // Pushes upward by -256 until velY reaches floorLimit, which caps upward speed at -512
            // unless stunned.
            if (this.velY > this.floorLimit) {
                this.accelY = -256;
            }
            if (this.velY < this.floorLimit && this.stunTimer <= 0) {
                this.velY = this.floorLimit;
                this.accelY = 0;
            }
            // Once jumpCooldown is over, thrust slows forward speed by 16 in rising zones 2 to 4
            // and by 4 elsewhere.
            if (this.jumpCooldown <= 0) {
                if (this.zone >= 2 && this.zone <= 4) {
                    this.accelX = -16;
                }
                else {
                    this.accelX = -4;
                }
            }
            if (this.velX < 0) {
                this.velX = 0;
            }
        }
        // While skill 0 runs and stats[0] is above zero, key 2 sets a fixed downward speed of 1024
        // and otherwise key 1 sets a fixed upward 1024; key 2 wins when both are held.
        if (!KeyInput.isHeld(2) && !KeyInput.isPressed(2) || this.stats[0] <= 0 || GameLevel.skillTimers[0] <= 0) {
            if ((KeyInput.isHeld(1) || KeyInput.isPressed(1)) && this.stats[0] > 0 && GameLevel.skillTimers[0] > 0) {
                this.velY = -1024;
            }
        }
        else {
            this.velY = 1024;
        }
    }
    
    /**
     * Spawns actor type 1 once at the level actor's rect midpoint (the sum shifted by 7 is half of
     * it in 8.8 form), then pins it to the player every frame and changes its animation when
     * pickSummonAnim asks.
     */
    private void updateSummon() {
        if (GameLevel.summonObject == null) {
            GameState.level.getRect(1, Actor.boxA);
            GameLevel.summonObject = Actor.spawn(1, Actor.boxA[0] + Actor.boxA[2] << 7, Actor.boxA[3] + Actor.boxA[1] << 7, false);
            if (GameLevel.summonObject != null) {
                GameLevel.summonObject.priority = 100;
                GameLevel.summonObject.setAnim(33);
            }
        }
        if (GameLevel.summonObject != null) {
            GameLevel.summonObject.posX = this.posX;
            GameLevel.summonObject.posY = this.posY;
            final int summonAnim = this.pickSummonAnim(GameLevel.summonObject.subState);
            if (summonAnim != 0) {
                GameLevel.summonObject.setAnim(summonAnim);
            }
        }
    }
    
    /**
     * Returns the summon animation for the current speed, or 0 to keep the current one. At velX
     * 768 (3 px) it returns 35, then 0 while 35 is showing. Above 4 px it returns 36 or 37,
     * depending on whether a skill timer is shown.
     */
    private int pickSummonAnim(final int current) {
        if (this.crashed) {
            return 33;
        }
        if (this.velX >> 8 <= 2 && current != 34) {
            return 34;
        }
        if (this.velX >> 8 <= 4 && current != 35) {
            return 35;
        }
        if (this.velX >> 8 > 4) {
            if (GameLevel.timeLeft == 0 && current != 36) {
                return 36;
            }
            if (GameLevel.timeLeft != 0 && current != 37) {
                return 37;
            }
        }
        return 0;
    }
    
    private void scrollCamera() {
        // near the end of the level the actor and camera are moved back, keeping the travelled distance
        if (this.posX >> 8 >= ScreenSize.level.width - 240) {
            final int offsetX = (this.posX >> 8) - Camera.x;
            final int offsetY = (this.posY >> 8) - Camera.y;
            this.posX = 69632;
            Camera.x = (this.posX >> 8) - offsetX;
            Camera.y = (this.posY >> 8) - offsetY;
            // A new startX makes segmentDistance count again from 272.
            this.startX = this.posX >> 8;
            GameLevel.distanceBase += GameLevel.segmentDistance;
            GameLevel.segmentDistance = 0;
        }
    }
    
    /**
     * Rising uses the speed rows and falling the vertical rows; the zone animation is played only
     * when the zone changes to a valid value.
     */
    private void updateZone() {
        this.prevZone = this.zone;
        if (this.velY < 0) {
            this.zone = this.findZone(0);
        }
        else {
            this.zone = this.findZone(1);
        }
        if (this.zone != this.prevZone) {
            if (this.zone >= 0) {
                this.playZoneAnim(this.zone);
            }
            this.prevZone = this.zone;
        }
    }
    
    /**
     * State 5: slows velX by half of accelX each frame. With -16 from the crash, 1024 drops by 8
     * per frame, and any speed under 256 (0 px) becomes 0. When the slide animation ends, motion
     * is stopped and state 6 begins.
     */
    private void handleFall() {
        this.velX = (this.velX + (this.velX + this.accelX)) / 2;
        if (this.velX >> 8 <= 0) {
            this.velX = 0;
        }
        if (this.animation.testState(4)) {
            this.velX = 0;
            this.accelX = 0;
            this.changeState(6, -1, true);
        }
    }
    
    /**
     * State 6: when the landing animation ends, freezes the actor, totals the round, saves a new
     * best, and hands control to the menu.
     */
    private void handleFinish() {
        if (this.animation.testState(4)) {
            this.velX = 0;
            this.accelX = 0;
            this.velY = 0;
            GameLevel.segmentDistance = (this.posX >> 8) - this.startX;
            GameLevel.score = GameLevel.segmentDistance + GameLevel.distanceBase;
            GameLevel.roundScore = GameLevel.score + GameLevel.bonus;
            this.prevTotal = this.totalScore;
            this.totalScore += GameLevel.roundScore;
            // Difficulty 3 never updates bestScores and goes to menu state 12 instead of 2.
            if (GameLevel.roundScore > GameState.bestScores[GameState.difficulty][GameState.levelIndex] && GameState.difficulty != 3) {
                GameState.bestScores[GameState.difficulty][GameState.levelIndex] = GameLevel.roundScore;
                GameState.saveProgress();
            }
            if (GameState.difficulty == 3) {
                GameState.setState(20);
                MenuScreen.changeState(12);
            }
            else {
                GameState.setState(20);
                MenuScreen.changeState(2);
            }
        }
    }
    
    /**
     * While rising (direction 0), returns the first of rows 0 to 4 whose speed the horizontal
     * pixel speed meets: 5 px gives zone 0, but zone 1 if also rising faster than 1 px; 2 px gives
     * zone 2. While falling, returns the first of rows 5 to 8 at or above the vertical speed: 2 px
     * down gives zone 6, and over 5 px gives -1.
     */
    private int findZone(final int direction) {
        int result = -1;
        final int speedX = this.velX >> 8;
        final int speedY = this.velY >> 8;
        if (direction == 0) {
            for (int i = 0; i < 5; ++i) {
                if (speedX >= GameLevel.zoneTable[i][0]) {
                    result = i;
                    if (result == 0 && speedY < -1) {
                        result = 1;
                        break;
                    }
                    break;
                }
            }
            return result;
        }
        if (direction == 1) {
            for (int j = 5; j < GameLevel.zoneTable.length; ++j) {
                if (speedY <= GameLevel.zoneTable[j][1]) {
                    return j;
                }
            }
            return result;
        }
        return result;
    }
    
    /**
     * Zone n plays animation 11 + n, for zones 0 to 8.
     */
    private void playZoneAnim(final int zone) {
        switch (zone) {
            case 0: {
                this.setAnim(11);
                break;
            }
            case 1: {
                this.setAnim(12);
                break;
            }
            case 2: {
                this.setAnim(13);
                break;
            }
            case 3: {
                this.setAnim(14);
                break;
            }
            case 4: {
                this.setAnim(15);
                break;
            }
            case 5: {
                this.setAnim(16);
                break;
            }
            case 6: {
                this.setAnim(17);
                break;
            }
            case 7: {
                this.setAnim(18);
                break;
            }
            case 8: {
                this.setAnim(19);
                break;
            }
        }
    }
    
    /**
     * Plays the shared fx sprite once over the actor, then releases it and clears the reference
     * when its animation ends.
     */
    private void drawEffect(final Graphics graphics) {
        if (GameLevel.fxSprite != null) {
            GameLevel.fxSprite.setPosition(this.posX >> 8, this.posY >> 8);
            GameLevel.fxSprite.setFlip(1);
            GameLevel.fxSprite.paint(graphics, null);
            GameLevel.fxSprite.update();
            if (GameLevel.fxSprite.testState(4)) {
                GameLevel.fxSprite.release();
                GameLevel.fxSprite = null;
            }
        }
    }
    
    /**
     * While aimTimer runs, takes the first eligible option whose key for aimStep is pressed,
     * records it, and drops from aimMask each other option that is not also pressed or has reached
     * its last step. A choice sets aimTimer to -1, which ends polling.
     */
    public void updateAim() {
        if (this.aimTimer <= 0) {
            return;
        }
        --this.aimTimer;
        for (int i = 0; i < GameLevel.aimCount; ++i) {
            if ((GameLevel.aimMask & 1 << i) != 0x0 && KeyInput.isPressed(GameLevel.aimTables[i][GameLevel.aimStep])) {
                GameLevel.aimIndex = i;
                for (int j = 0; j < GameLevel.aimCount; ++j) {
                    if (i != j && (GameLevel.aimMask & 1 << j) != 0x0 && (!KeyInput.isPressed(GameLevel.aimTables[j][GameLevel.aimStep]) || GameLevel.aimStep >= GameLevel.aimTables[j].length - 1)) {
                        GameLevel.aimMask &= ~(1 << j);
                    }
                }
                this.aimTimer = -1;
                break;
            }
        }
    }
    
    /**
     * Menu codes from pollInput: 8 vibrates for 100 ms, 9, 12, 13 and 14 toggle sound, vibration,
     * info and auto play, and 15 resets Settings; any other code does nothing.
     */
    private void handleMenuItem(final int item) {
        switch (item) {
            case 8: {
                Display.getDisplay(CMIDlet.midlet).vibrate(100);
                break;
            }
            case 9: {
                SoundPlayer.enabled = !SoundPlayer.enabled;
                break;
            }
            case 12: {
                Settings.vibrationOn = !Settings.vibrationOn;
                break;
            }
            case 13: {
                Settings.showInfo = !Settings.showInfo;
                break;
            }
            case 14: {
                Settings.autoPlay = !Settings.autoPlay;
                break;
            }
            case 15: {
                Settings.reset();
                break;
            }
        }
    }
    
    /**
     * Walks the actor list from GameState.firstActor through nextActor until -1. For every actor
     * with flag 32 it adds pushX to velX, and for each one that also hits this actor it calls
     * hit() and takes that push back off.
     */
    public void applyAreaEffects() {
        for (int index = GameState.firstActor; index != -1; index = GameState.nextActor[index]) {
            final Actor actor = GameState.actors[index];
            if (actor.hasFlag(32)) {
                if (this.pushX != 0) {
                    this.velX += this.pushX;
                }
                if (actor != this && this.checkHit(actor)) {
                    this.hit();
                    if (this.pushX != 0) {
                        this.velX -= this.pushX;
                    }
                }
            }
        }
    }
    
    /**
     * For state codes 103, 110 and 213, keeps the actor as target while the two rects still
     * overlap and releases it once they part. A new contact needs collision bits 0xC (mask 15) or
     * bit 2 (mask 2). Other codes never hit.
     */
    public boolean checkHit(final Actor actor) {
        switch (Assets.stateCodes[actor.stateIndex]) {
            case 103:
            case 110: {
                if (this.target == actor && this.target != null) {
                    this.target.getRect(1, Actor.boxA);
                    this.getRect(1, Actor.boxB);
                    if (this.target == actor && !Gfx.collides(Actor.boxA, Actor.boxB)) {
                        this.lastResult = 0;
                        this.target = null;
                        return false;
                    }
                    return true;
                }
                final int result = this.collisionFlags(actor, 15);
                if ((result & 0xC) != 0x0) {
                    this.lastResult = result;
                    this.target = actor;
                    return true;
                }
                break;
            }
            case 213: {
                if (this.target == actor && this.target != null) {
                    this.target.getRect(1, Actor.boxA);
                    this.getRect(1, Actor.boxB);
                    if (this.target == actor && !Gfx.collides(Actor.boxA, Actor.boxB)) {
                        this.lastResult = 0;
                        this.target = null;
                        return false;
                    }
                    return true;
                }
                final int result = this.collisionFlags(actor, 2);
                if ((result & 0x2) != 0x0) {
                    this.lastResult = result;
                    this.target = actor;
                    return true;
                }
                break;
            }
            default: {
                break;
            }
        }
        return false;
    }
    
    /**
     * Always returns false, so dispatchState always goes on to super.dispatchState.
     */
    private boolean isBlocked() {
        return false;
    }
    
    /**
     * Runs the frame when super.dispatchState allows it. If update has switched to screen 2 or 23,
     * it returns false before clamping and camera work.
     */
    public boolean dispatchState() {
        GameLevel.showNotice = false;
        ScreenSize.dirty = true;
        if (this.isBlocked()) {
            return true;
        }
        if (super.dispatchState()) {
            this.update();
            if (GameState.screen == 2 || GameState.screen == 23) {
                return false;
            }
            this.clampPosition();
            if (Camera.following) {
                this.applyCamera(Camera.focus);
            }
        }
        return true;
    }
    
    /**
     * Draws the shadow, extras and warning first, then the actor and its sprites (skipped on odd
     * blink ticks), then the HUD for the state: aiming balls in state 2, the power meter in states
     * 0 to 3, the hurt effect, and the skill time bar.
     */
    public void paint(final Graphics graphics) {
        if (this.animation == null) {
            return;
        }
        this.drawShadow(graphics, (this.posX >> 8) - Camera.x, (this.posY >> 8) - Camera.y);
        this.drawExtras(graphics);
        this.drawOverlay(graphics);
        this.flashColor = ((this.flashColor == 16754688) ? -1 : 16754688);
        if (this.blinkTick <= 0 || this.blinkTick % 2 == 0) {
            this.animation.setPosition(this.posX >> 8, this.posY >> 8);
            this.animation.paint(graphics, this.drawOffset);
            this.drawEffect(graphics);
            this.drawCursor(graphics);
            this.drawCountdown(graphics);
        }
        if (2 == this.state) {
            drawBalls(graphics);
        }
        if (this.state <= 3) {
            drawPowerBar(graphics);
        }
        if (this.hurtTimer > 0) {
            if (this.effectImage == null) {
                this.effectImage = Gfx.loadImage("effect");
            }
            graphics.drawImage(this.effectImage, (this.posX >> 8) - Camera.x - 5, (this.posY >> 8) - Camera.y - 10, 3);
        }
        if (GameLevel.activeSkill != 4 && GameLevel.activeSkill != 1) {
            drawTimeBar(graphics, GameLevel.timeLeft, GameLevel.timeMax);
        }
        if (GameLevel.hintPending) {
            switch (this.state) {
                case 0: {
                    GameLevel.hintIndex = 0;
                    this.hintText = this.hintLines[0];
                    GameLevel.showHint = true;
                    break;
                }
                case 1: {
                    GameLevel.scrollX = 120;
                    this.hintText = null;
                    GameLevel.showHint = true;
                    break;
                }
                case 2: {
                    GameLevel.hintIndex = 1;
                    this.hintText = this.hintLines[1];
                    GameLevel.showHint = true;
                    break;
                }
                case 3: {
                    GameLevel.hintIndex = 0;
                    this.hintText = null;
                    GameLevel.hintPending = false;
                    if (this.hintSprite != null) {
                        this.hintSprite.setAlive(false);
                        this.hintSprite = null;
                        break;
                    }
                    break;
                }
                default: {
                    GameLevel.showHint = false;
                    GameLevel.hintPending = false;
                    break;
                }
            }
        }
        if (GameLevel.showHint && GameState.screen == 4) {
            if (this.hintText == null) {
                // A null hintText skips drawing; state 1 uses this to pause the hint between
                // texts.
                return;
            }
            this.drawHint(this.hintText, graphics);
        }
    }
    
    /**
     * Draws a band at y 80 and scrolls the text left by 2 px per frame. Once the text passes x =
     * -12 per character (-240 for 20 characters), it restarts at 240. Hint 0 spawns a pointer
     * sprite near the camera's corner, and hint 1 moves it to the camera origin with animation 1.
     */
    private void drawHint(final String text, final Graphics graphics) {
        Gfx.fillRect(graphics, 0, 80, 240, 20, -1442840576);
        Gfx.drawString(graphics, text, GameLevel.scrollX, 84, 20, 16777215, 10441728);
        GameLevel.scrollX -= 2;
        if (GameLevel.scrollX < 0 - text.length() * 12) {
            GameLevel.scrollX = 240;
        }
        if (GameLevel.hintIndex == 0 && this.hintSprite == null) {
            this.hintSprite = Actor.spawn(2, Camera.x + 20 << 8, Camera.y + 64 << 8, false);
            if (this.hintSprite != null) {
                this.hintSprite.animation.setAnimation(0);
            }
        }
        if (GameLevel.hintIndex == 1 && this.hintSprite != null && this.hintSprite.animation.animation == 0) {
            this.hintSprite.posX = Camera.x << 8;
            this.hintSprite.posY = Camera.y << 8;
            this.hintSprite.animation.setAnimation(1);
        }
    }
    
    /**
     * Lazily loads the meter images, then clips the fill image to powerLevel percent of its width.
     * While the filled width reaches the fifth mark (179 px past the first), it alternates f1 for
     * flashFrame 0 to 2 and f2 for 3 to 5.
     */
    private static void drawPowerBar(final Graphics graphics) {
        if (GameLevel.qtImage == null) {
            GameLevel.qtImage = Gfx.loadImage("qt");
        }
        if (GameLevel.f1Image == null) {
            GameLevel.f1Image = Gfx.loadImage("f1");
        }
        if (GameLevel.f2Image == null) {
            GameLevel.f2Image = Gfx.loadImage("f2");
        }
        if (GameLevel.pImage == null) {
            GameLevel.pImage = Gfx.loadImage("P");
        }
        if (GameLevel.pbImage == null) {
            GameLevel.pbImage = Gfx.loadImage("PB");
        }
        graphics.drawImage(GameLevel.pbImage, 33, 290, 36);
        graphics.setClip(36, 287 - GameLevel.pImage.getHeight(), GameLevel.pImage.getWidth() * GameLevel.powerLevel / 100, GameLevel.pImage.getHeight());
        graphics.drawImage(GameLevel.pImage, 36, 287, 36);
        // Restores the full 240 x 320 clip so later drawing is not cut off.
        graphics.setClip(0, 0, 240, 320);
        if (GameLevel.powerLevel * GameLevel.pImage.getWidth() >= (GameLevel.powerThresholds[4] - GameLevel.powerThresholds[0]) * 100) {
            if (GameLevel.flashFrame < 3) {
                graphics.drawImage(GameLevel.f1Image, 20, 260, 3);
            }
            else {
                graphics.drawImage(GameLevel.f2Image, 20, 260, 3);
            }
            GameLevel.flashFrame++;
            if (GameLevel.flashFrame > 5) {
                GameLevel.flashFrame = 0;
            }
        }
        else {
            GameLevel.flashFrame = 0;
        }
        graphics.drawImage(GameLevel.qtImage, 20, 270, 3);
    }
    
    /**
     * Returns the value of the last mark the filled width reaches, where powerLevel * width / 100
     * is compared with each mark's offset from 38. A filled width of 120 px reaches offsets 0, 59
     * and 114, giving index 2 and a bonus of 3; a level of 0 or less gives 0. It reads pImage,
     * which drawPowerBar loads while the state is 0 to 3.
     */
    private static int powerForDistance(final int level) {
        if (level <= 0) {
            return 0;
        }
        int index = 0;
        for (int i = 0; i < GameLevel.powerThresholds.length; ++i) {
            if (level * GameLevel.pImage.getWidth() >= (GameLevel.powerThresholds[i] - GameLevel.powerThresholds[0]) * 100) {
                index = i;
            }
        }
        return GameLevel.powerValues[index];
    }
    
    /**
     * A zero remaining time hides the bar and clears timeMax. Otherwise the bar image is clipped
     * to remaining / total of its width: 50 of 100 frames shows half. total must be nonzero
     * whenever remaining is, which tickTimers keeps by setting timeMax first.
     */
    public static void drawTimeBar(final Graphics graphics, final int remaining, final int total) {
        if (remaining == 0) {
            GameLevel.timeMax = 0;
            return;
        }
        if (GameLevel.timeImage == null) {
            GameLevel.timeImage = Gfx.loadImage("time");
        }
        if (GameLevel.timeBarImage == null) {
            GameLevel.timeBarImage = Gfx.loadImage("T");
        }
        graphics.drawImage(GameLevel.timeImage, 120, GameLevel.timeY, 33);
        graphics.setClip(GameLevel.barX, GameLevel.barY, GameLevel.timeBarImage.getWidth() * remaining / total, GameLevel.timeBarImage.getHeight());
        graphics.drawImage(GameLevel.timeBarImage, GameLevel.barX, GameLevel.barY, 20);
        graphics.setClip(0, 0, 240, 320);
    }
    
    /**
     * Draws six balls at slot distances along the charge direction, relative to a point 30 px left
     * of and 10 px above the level actor. Their y offsets are subtracted because screen y grows
     * downward.
     */
    public static void drawBalls(final Graphics graphics) {
        ++GameLevel.ballFrame;
        GameLevel.ballBaseX = (GameState.level.posX >> 8) - Camera.x - 30;
        GameLevel.ballBaseY = (GameState.level.posY >> 8) - Camera.y - 10;
        if (GameLevel.smallBallImage == null) {
            GameLevel.smallBallImage = Gfx.loadImage("smallball");
            GameLevel.midBallImage = Gfx.loadImage("midball");
        }
        graphics.setColor(16777215);
        final int x1 = Gfx.offsetX(GameLevel.slotA, GameLevel.charge);
        final int y1 = Gfx.offsetY(GameLevel.slotA, GameLevel.charge);
        final int x2 = Gfx.offsetX(GameLevel.slotB, GameLevel.charge);
        final int y2 = Gfx.offsetY(GameLevel.slotB, GameLevel.charge);
        final int x3 = Gfx.offsetX(GameLevel.slotC, GameLevel.charge);
        final int y3 = Gfx.offsetY(GameLevel.slotC, GameLevel.charge);
        final int x4 = Gfx.offsetX(GameLevel.slotD, GameLevel.charge);
        final int y4 = Gfx.offsetY(GameLevel.slotD, GameLevel.charge);
        final int x5 = Gfx.offsetX(GameLevel.slotE, GameLevel.charge);
        final int y5 = Gfx.offsetY(GameLevel.slotE, GameLevel.charge);
        final int x6 = Gfx.offsetX(GameLevel.slotF, GameLevel.charge);
        final int y6 = Gfx.offsetY(GameLevel.slotF, GameLevel.charge);
        // the highlighted ball walks along the aiming line
        final int highlight = GameLevel.ballFrame / 2;
        if (highlight != 1) {
            graphics.drawImage(GameLevel.smallBallImage, GameLevel.ballBaseX + x1, GameLevel.ballBaseY - y1, 3);
        }
        else {
            graphics.drawImage(GameLevel.midBallImage, GameLevel.ballBaseX + x1, GameLevel.ballBaseY - y1, 3);
        }
        if (highlight != 2) {
            graphics.drawImage(GameLevel.smallBallImage, GameLevel.ballBaseX + x2, GameLevel.ballBaseY - y2, 3);
        }
        else {
            graphics.drawImage(GameLevel.midBallImage, GameLevel.ballBaseX + x2, GameLevel.ballBaseY - y2, 3);
        }
        if (highlight != 3) {
            graphics.drawImage(GameLevel.smallBallImage, GameLevel.ballBaseX + x3, GameLevel.ballBaseY - y3, 3);
        }
        else {
            graphics.drawImage(GameLevel.midBallImage, GameLevel.ballBaseX + x3, GameLevel.ballBaseY - y3, 3);
        }
        if (highlight != 4) {
            graphics.drawImage(GameLevel.smallBallImage, GameLevel.ballBaseX + x4, GameLevel.ballBaseY - y4, 3);
        }
        else {
            graphics.drawImage(GameLevel.midBallImage, GameLevel.ballBaseX + x4, GameLevel.ballBaseY - y4, 3);
        }
        if (highlight != 5) {
            graphics.drawImage(GameLevel.smallBallImage, GameLevel.ballBaseX + x5, GameLevel.ballBaseY - y5, 3);
        }
        else {
            graphics.drawImage(GameLevel.midBallImage, GameLevel.ballBaseX + x5, GameLevel.ballBaseY - y5, 3);
        }
        if (highlight != 6) {
            graphics.drawImage(GameLevel.smallBallImage, GameLevel.ballBaseX + x6, GameLevel.ballBaseY - y6, 3);
        }
        else {
            graphics.drawImage(GameLevel.midBallImage, GameLevel.ballBaseX + x6, GameLevel.ballBaseY - y6, 3);
        }
        if (GameLevel.ballFrame > 12) {
            GameLevel.ballFrame = 0;
        }
    }
    
    /**
     * While hasOverlay is set, plays the countdown sprite once at a fixed spot, then clears
     * hasOverlay and Animation.overlayActive. The sprite is rebuilt if missing or if its frames
     * are gone.
     */
    public void drawCountdown(final Graphics graphics) {
        if (this.hasOverlay) {
            if (this.overlaySprite == null || this.overlaySprite.frames == null) {
                this.overlaySprite = new KeyPad(GameState.assets.animData[44], 0, 0, 3);
            }
            this.getRect(1, Actor.boxA);
            this.overlaySprite.setPosition(Camera.x + 120, Camera.y + 160 + 20);
            this.overlaySprite.setFlip(1);
            this.overlaySprite.paint(graphics, null);
            this.overlaySprite.update();
            if (this.overlaySprite.testState(4)) {
                this.overlaySprite.clearState(4);
                this.hasOverlay = false;
                Animation.overlayActive = false;
            }
        }
    }
    
    /**
     * While showCursor is set, plays the cursor sprite once at the first two values of the actor's
     * kind-2 rect, then hides it; the sprite is kept for reuse.
     */
    public void drawCursor(final Graphics graphics) {
        if (this.showCursor) {
            if (this.cursorSprite == null || this.cursorSprite.frames == null) {
                this.cursorSprite = new KeyPad(GameState.assets.animData[19], 0, 0, 14);
            }
            this.getRect(2, Actor.boxA);
            this.cursorSprite.setPosition(Actor.boxA[0], Actor.boxA[1]);
            this.cursorSprite.setFlip(1);
            this.cursorSprite.paint(graphics, null);
            this.cursorSprite.update();
            if (this.cursorSprite.testState(4)) {
                this.cursorSprite.clearState(4);
                this.showCursor = false;
            }
        }
    }
    
    public boolean canPause(final int value) {
        return true;
    }
    
    /**
     * On the play screen (4), maps touch zones to keys: the hint arrows while hint 1 shows, the
     * bottom buttons, then the centre. Screen 18 is a two-row menu, where the first tap selects a
     * row and a second tap on it confirms; any other screen treats a tap as key 5.
     */
    public void handleTouch(final int x, final int y) {
        if (GameState.screen == 4) {
            if (GameLevel.showHint && GameLevel.hintIndex == 1) {
                if (Gfx.inRect(x, y, new short[] { 105, 100, 130, 130 })) {
                    this.keyHandler.keyPressed(1);
                    return;
                }
                if (Gfx.inRect(x, y, new short[] { 105, 190, 130, 215 })) {
                    this.keyHandler.keyPressed(2);
                    return;
                }
            }
            if (Gfx.inRect(x, y, new short[] { 0, 290, 40, 320 })) {
                this.keyHandler.keyPressed(6);
                return;
            }
            if (Gfx.inRect(x, y, new short[] { 200, 290, 240, 320 })) {
                this.keyHandler.keyPressed(7);
                return;
            }
            if (Gfx.inRect(x, y, new short[] { 40, 300, 60, 320 })) {
                this.keyHandler.keyPressed(Canvas.KEY_NUM7);
                return;
            }
            // The zone for key 0 only works while GameState.shopMenu exists.
            if (GameState.shopMenu != null && Gfx.inRect(x, y, new short[] { 80, 300, 100, 320 })) {
                this.keyHandler.keyPressed(Canvas.KEY_NUM0);
                return;
            }
            if (Gfx.inRect(x, y, new short[] { 60, 300, 80, 320 })) {
                this.keyHandler.keyPressed(Canvas.KEY_NUM1);
                return;
            }
            if (Gfx.inRect(x, y, new short[] { 160, 300, 180, 320 })) {
                this.keyHandler.keyPressed(Canvas.KEY_NUM3);
                return;
            }
            if (Gfx.inRect(x, y, new short[] { 180, 300, 200, 320 })) {
                this.keyHandler.keyPressed(Canvas.KEY_NUM9);
                return;
            }
            if (Gfx.inRect(x, y, new short[] { 100, 300, 130, 320 })) {
                this.keyHandler.keyPressed(Canvas.KEY_STAR);
                return;
            }
            if (Gfx.inRect(x, y, GameState.centerRect)) {
                this.keyHandler.keyPressed(5);
            }
        }
        else if (GameState.screen == 18) {
            final int margin = 20;
            // With a font 16 px high, max(56, 64) = 64, so top = 128: row 0 spans y 128 to 144 and
            // row 1 spans 144 to 160.
            final int top = 160 - Math.max(UiMetrics.fontHeight * 3 + 8, 64) / 2;
            if (x > margin && x < 240 - 2 * margin) {
                if (y > top && y < top + UiMetrics.fontHeight) {
                    if (GameState.selection == 0) {
                        this.keyHandler.keyPressed(5);
                    }
                    else {
                        GameState.selection = 0;
                    }
                }
                else if (y > top + UiMetrics.fontHeight && y < top + UiMetrics.fontHeight * 2) {
                    if (GameState.selection == 1) {
                        this.keyHandler.keyPressed(5);
                    }
                    else {
                        GameState.selection = 1;
                    }
                }
            }
        }
        else {
            this.keyHandler.keyPressed(5);
        }
        // On the play screen, a tap that no zone consumed also steers: more than 5 px below the
        // actor sends key 2, more than 15 px above sends key 1.
        if (GameState.screen != 4) {
            return;
        }
        final int actorY = (this.posY >> 8) - Camera.y;
        if (y > actorY + 5 && y < 300) {
            this.keyHandler.keyPressed(2);
        }
        else if (y < actorY - 15 && y > 10) {
            this.keyHandler.keyPressed(1);
        }
    }
    
    /**
     * Creates the two trail sprites from the current spriteId at the current pixel position.
     */
    public void createTrails() {
        GameLevel.trailSprites[0] = new KeyPad(Assets.animData[this.spriteId], this.posX >> 8, this.posY >> 8);
        GameLevel.trailSprites[1] = new KeyPad(Assets.animData[this.spriteId], this.posX >> 8, this.posY >> 8);
    }
    
    /**
     * Reuses the older trail sprite as the newest ghost, copying the current animation, frame,
     * position and flip in drawMode 2, and makes it slot 1 while the other sprite moves to slot 0.
     */
    public void shiftTrail() {
        this.trailCurrent = GameLevel.trailSprites[0];
        GameLevel.trailSprites[0] = GameLevel.trailSprites[1];
        this.trailCurrent.setAnimation(this.subState);
        this.trailCurrent.frameIndex = this.animation.frameIndex;
        this.trailCurrent.setPosition(this.posX >> 8, this.posY >> 8);
        this.trailCurrent.setFlip(this.animation.getFlip());
        this.trailCurrent.drawMode = 2;
        GameLevel.trailSprites[1] = this.trailCurrent;
    }
    
    /**
     * Dead when stats[0] is 0 or less, the same value thrust uses up.
     */
    public boolean isDead() {
        return this.stats[0] <= 0;
    }
    
    /**
     * Plays the warning sprite once while showWarning is set, then drops it so the next warning
     * builds a new one.
     */
    public void drawWarning(final Graphics graphics) {
        if (this.showWarning) {
            if (this.warnSprite == null || this.warnSprite.frames == null) {
                this.warnSprite = new KeyPad(GameState.assets.animData[44], 0, 0, 2);
            }
            this.getRect(1, Actor.boxA);
            this.warnSprite.setPosition(Camera.x + 120, Camera.y + 160 + 20);
            this.warnSprite.paint(graphics, null);
            this.warnSprite.update();
            if (this.warnSprite.testState(4)) {
                this.warnSprite.clearState(4);
                this.showWarning = false;
                this.warnSprite = null;
            }
        }
    }
    
    private void drawOverlay(final Graphics graphics) {
        this.drawWarning(graphics);
    }
    
    /**
     * Called every frame in state 0: records the start position, zeroes the round scores, timers
     * and power bonus, resets charge, and removes the summon. Totals reset only on level index 0.
     */
    public void resetFrame() {
        this.startX = this.posX >> 8;
        this.startY = this.posY >> 8;
        GameLevel.score = 0;
        GameLevel.segmentDistance = 0;
        GameLevel.bonus = 0;
        GameLevel.roundScore = 0;
        GameLevel.distanceBase = 0;
        GameLevel.charge = GameLevel.minCharge;
        this.blocked = false;
        this.stunTimer = 0;
        this.hurtTimer = 0;
        this.jumpCooldown = 0;
        GameLevel.pendingPower = 0;
        if (GameLevel.summonObject != null) {
            GameLevel.summonObject.setAlive(false);
            GameLevel.summonObject = null;
        }
        if (GameState.levelIndex == 0) {
            this.prevTotal = 0;
            this.totalScore = 0;
        }
    }
    
    /**
     * Fills rect from the charge actor if present, else from the shield while skill 3 runs, else
     * from the level actor.
     */
    public void forwardInput(final int kind, final short[] rect) {
        if (GameLevel.chargeObject != null) {
            GameLevel.chargeObject.getRect(kind, rect);
        }
        else if (GameLevel.skillTimers[3] > 0) {
            GameLevel.shieldObject.getRect(kind, rect);
        }
        else {
            GameState.level.getRect(kind, rect);
        }
    }
    
    /**
     * Each counter drops by one per frame and stops at zero.
     */
    private void tickCooldowns() {
        if (this.stunTimer > 0) {
            --this.stunTimer;
            if (this.stunTimer < 0) {
                this.stunTimer = 0;
            }
        }
        if (this.jumpCooldown > 0) {
            --this.jumpCooldown;
            if (this.jumpCooldown < 0) {
                this.jumpCooldown = 0;
            }
        }
        if (this.hurtTimer > 0) {
            --this.hurtTimer;
            if (this.hurtTimer < 0) {
                this.hurtTimer = 0;
            }
        }
    }
    
    /**
     * Key code 32 in flight with energy starts skill 0 if PaymentStages.unlocked[2] is set and its
     * cooldown is over. It freezes the actor in state 7 until handleReturn starts the timer.
     * Otherwise it posts the cooldown notice, or two purchase notices.
     */
    private void tryActivateSkill0() {
        if (KeyInput.isPressed(32) && this.state == 4 && this.stats[0] > 0) {
            if (PaymentStages.unlocked[2]) {
                if (GameLevel.skillCooldowns[0] == 0) {
                    SoundPlayer.playSound(3, 1);
                    this.setAnim(25);
                    this.changeState(7, -1, false);
                    clearSkillsExcept(0);
                    GameLevel.activeSkill = 0;
                    Enemy.disabled = true;
                    this.saveState();
                    this.resetPhysics();
                    // Cooldown of 1200 frames, or 600 with PaymentStages.unlocked[7].
                    GameLevel.skillCooldowns[0] = GameLevel.skillDurations[0] / (PaymentStages.unlocked[7] ? 2 : 1);
                    if (GameLevel.shieldObject != null) {
                        GameLevel.shieldObject.setAlive(false);
                    }
                }
                else {
                    this.drawShadowedNotice(0, "\u6280\u80fd\u51b7\u5374\u4e2d", (byte)0);
                }
            }
            else {
                this.drawShadowedNotice(0, "\u63090\u952e\u8fdb\u5165\u7cbe\u54c1\u5546\u5e97", (byte)0);
                this.drawShadowedNotice(0, "\u6b64\u529f\u80fd\u9700\u8981\u8d2d\u4e70\uff01", (byte)0);
            }
        }
    }
    
    /**
     * Key code 64 replaces any existing charge actor with one of the level's type, read from param
     * 16400, spawned at the camera origin. It needs PaymentStages.unlocked[3] and sets no skill
     * timer.
     */
    private void tryActivateSkill1() {
        if (KeyInput.isPressed(64) && this.state == 4 && this.stats[0] > 0) {
            if (PaymentStages.unlocked[3]) {
                if (GameLevel.skillCooldowns[1] == 0) {
                    SoundPlayer.playSound(4, 1);
                    if (GameLevel.chargeObject != null) {
                        GameLevel.chargeObject.setAlive(false);
                        Actor.chargeActive = false;
                    }
                    GameLevel.chargeObject = null;
                    if (GameState.level.readParam(16400) >= 0) {
                        GameLevel.chargeObject = Actor.spawn(GameState.level.readParam(16400), Camera.x << 8, Camera.y << 8, false);
                    }
                    if (GameLevel.chargeObject != null) {
                        GameLevel.chargeObject.priority = 3;
                        GameLevel.chargeObject.setAnim(11);
                    }
                    clearSkillsExcept(1);
                    this.setAnim(11);
                    GameLevel.activeSkill = 1;
                    Actor.chargeActive = true;
                    GameLevel.skillCooldowns[1] = GameLevel.skillDurations[1] / (PaymentStages.unlocked[7] ? 2 : 1);
                    return;
                }
                else {
                    this.drawShadowedNotice(0, "\u6280\u80fd\u51b7\u5374\u4e2d", (byte)0);
                }
            }
            else {
                this.drawShadowedNotice(0, "\u63090\u952e\u8fdb\u5165\u7cbe\u54c1\u5546\u5e97", (byte)0);
                this.drawShadowedNotice(0, "\u6b64\u529f\u80fd\u9700\u8981\u8d2d\u4e70\uff01", (byte)0);
            }
        }
        // Runs every frame, pressed or not: removes the charge actor when its animation ends.
        if (GameLevel.chargeObject != null && GameLevel.chargeObject.animation.testState(4)) {
            GameLevel.chargeObject.setAlive(false);
            Actor.chargeActive = false;
            GameLevel.chargeObject = null;
        }
    }
    
    /**
     * Key code 1024 starts skill 4 if its cooldown is zero and an item is left, using the same
     * freeze-and-return path as skill 0; its timer is set by handleReturn.
     */
    private void tryActivateSkill4() {
        if (KeyInput.isPressed(1024) && this.state == 4 && this.stats[0] > 0) {
            if (GameLevel.skillCooldowns[4] == 0) {
                if (GameLevel.itemCount > 0) {
                    SoundPlayer.playSound(3, 1);
                    this.setAnim(27);
                    this.changeState(7, -1, false);
                    clearSkillsExcept(4);
                    GameLevel.activeSkill = 4;
                    Enemy.disabled = true;
                    this.saveState();
                    this.resetPhysics();
                    --GameLevel.itemCount;
                    if (GameLevel.shieldObject != null) {
                        GameLevel.shieldObject.setAlive(false);
                    }
                }
                else {
                    this.drawShadowedNotice(0, "\u63090\u952e\u8fdb\u5165\u7cbe\u54c1\u5546\u5e97", (byte)0);
                    this.drawShadowedNotice(0, "\u6b64\u9053\u5177\u9700\u8981\u8d2d\u4e70\uff0c", (byte)0);
                }
            }
            else {
                this.drawShadowedNotice(0, "\u6280\u80fd\u51b7\u5374\u4e2d", (byte)0);
            }
        }
    }
    
    /**
     * Key code 256 starts skill 2 at once: velX 2560 (10 px/frame), a 100-frame timer (200 when
     * doubled) during which cruise slowdown and zone changes are off.
     */
    private void tryActivateSkill2() {
        if (KeyInput.isPressed(256) && this.state == 4 && this.stats[0] > 0) {
            if (GameLevel.skillCooldowns[2] == 0) {
                SoundPlayer.playSound(4, 1);
                this.setAnim(24);
                this.velX = 2560;
                GameLevel.skillTimers[2] = GameLevel.skillCosts[2] * (PaymentStages.unlocked[6] ? 2 : 1);
                clearSkillsExcept(2);
                GameLevel.activeSkill = 2;
                GameLevel.skillCooldowns[2] = GameLevel.skillDurations[2] / (PaymentStages.unlocked[7] ? 2 : 1);
                if (GameLevel.shieldObject != null) {
                    GameLevel.shieldObject.setAlive(false);
                }
            }
            else {
                this.drawShadowedNotice(0, "\u6280\u80fd\u51b7\u5374\u4e2d", (byte)0);
            }
        }
    }
    
    /**
     * Key code 512 spawns a shield actor at the level actor's rect midpoint, runs skill 3 for 100
     * frames (or 200), and sets a 500-frame cooldown (or 250).
     */
    private void tryActivateSkill3() {
        if (KeyInput.isPressed(512) && this.state == 4 && this.stats[0] > 0) {
            if (GameLevel.skillCooldowns[3] == 0) {
                SoundPlayer.playSound(3, 1);
                GameState.level.getRect(1, Actor.boxA);
                GameLevel.shieldObject = null;
                if (GameState.level.readParam(16400) >= 0) {
                    GameLevel.shieldObject = Actor.spawn(GameState.level.readParam(16400), Actor.boxA[0] + Actor.boxA[2] << 7, Actor.boxA[3] + Actor.boxA[1] << 7, false);
                }
                if (GameLevel.shieldObject != null) {
                    GameLevel.shieldObject.priority = 100;
                    GameLevel.shieldObject.setAnim(9);
                }
                clearSkillsExcept(3);
                this.setAnim(11);
                GameLevel.skillTimers[3] = GameLevel.skillCosts[3] * (PaymentStages.unlocked[6] ? 2 : 1);
                GameLevel.activeSkill = 3;
                GameLevel.skillCooldowns[3] = GameLevel.skillDurations[3] / (PaymentStages.unlocked[7] ? 2 : 1);
                return;
            }
            else {
                this.drawShadowedNotice(0, "\u6280\u80fd\u51b7\u5374\u4e2d", (byte)0);
            }
        }
        // Keeps the shield on the player every frame while the reference is held.
        if (GameLevel.shieldObject != null) {
            GameLevel.shieldObject.posX = this.posX;
            GameLevel.shieldObject.posY = this.posY;
        }
    }
    
    /**
     * Positive amounts raise both current stats and the running bonusTotal; zero or less is
     * ignored.
     */
    public void addBonus(final int amount) {
        if (amount <= 0) {
            return;
        }
        GameLevel.bonusTotal += amount;
        this.stats[0] += amount;
        this.stats[1] += amount;
    }
    
    static {
        // Skill index order for all per-skill arrays: 0 frozen-steer, 1 charge actor, 2 dash, 3
        // shield, 4 item boost.
        skillCosts = new int[] { 200, 100, 100, 100, 400000 };
        GameLevel.shieldObject = null;
        GameLevel.skillDurations = new int[] { 1200, 1200, 1200, 500, 1000 };
        GameLevel.chargeObject = null;
        GameLevel.summonObject = null;
        GameLevel.itemCount = 0;
        GameLevel.activeSkill = 0;
        GameLevel.skillTimers = new int[5];
        GameLevel.skillCooldowns = new int[5];
        GameLevel.enabled = true;
        // Row layout as used by findZone: column 0 is the minimum horizontal pixel speed for
        // rising rows 0 to 4, and column 1 is the maximum vertical pixel speed for falling rows 5
        // to 8.
        zoneTable = new int[][] { { 4, 0 }, { 3, -2 }, { 2, -2 }, { 1, -2 }, { 0, -1 }, { 3, 1 }, { 2, 2 }, { 1, 3 }, { 0, 5 } };
        GameLevel.fxSprite = null;
        aimTables = new int[][] { { 16384, 16384, 16384 }, { 16384, 16384, 16384 }, { 16384, 16384, 16384 } };
        aimIndices = new int[][] { { 18, 19, 20 }, { 18, 19, 20 }, { 18, 19, 20 } };
        aimCount = GameLevel.aimTables.length;
        GameLevel.showHint = false;
        GameLevel.hintPending = false;
        GameLevel.hintIndex = 0;
        GameLevel.scrollX = 120;
        GameLevel.qtImage = null;
        GameLevel.f1Image = null;
        GameLevel.f2Image = null;
        GameLevel.pImage = null;
        GameLevel.pbImage = null;
        GameLevel.powerLevel = 0;
        GameLevel.powerRising = true;
        GameLevel.flashFrame = 0;
        GameLevel.pendingPower = 0;
        // Each mark pairs with the powerValues entry at the same index: reaching the mark at 152
        // gives a bonus of 3.
        GameLevel.powerThresholds = new int[] { 38, 97, 152, 189, 217, 235 };
        GameLevel.powerValues = new int[] { 1, 2, 3, 4, 5, 6 };
        GameLevel.timeImage = null;
        GameLevel.timeBarImage = null;
        GameLevel.timeLeft = 0;
        GameLevel.timeMax = 0;
        GameLevel.barX = 90;
        GameLevel.barY = 283;
        GameLevel.timeY = 295;
        GameLevel.slotA = 50;
        GameLevel.slotB = 60;
        GameLevel.slotC = 70;
        GameLevel.slotD = 80;
        GameLevel.slotE = 90;
        GameLevel.slotF = 100;
        GameLevel.minCharge = 0;
        GameLevel.maxCharge = 64;
        GameLevel.charge = GameLevel.minCharge;
        GameLevel.ballBaseX = 0;
        GameLevel.ballBaseY = 0;
        GameLevel.effectsOn = true;
        GameLevel.smallBallImage = null;
        GameLevel.midBallImage = null;
        GameLevel.ballFrame = 0;
        GameLevel.trailSprites = new KeyPad[2];
        GameLevel.bonusTotal = 0;
    }
}

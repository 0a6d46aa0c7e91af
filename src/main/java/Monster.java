/*
 * Monster is an Actor whose behaviour on each frame depends on a code. dispatchState looks up that
 * code in Assets.stateCodes at stateIndex and runs one of twelve handlers. Most handlers work the
 * same way: while flag 1074266112 is set, they read their settings with readParam into params or
 * counters and then clear the flag. On later frames they run a small state machine that is driven
 * by state or subState, moves forward with onKey and setAnim, and waits for
 * animation.testState(4). Many handlers test against the level's rectangle with index 1, and most
 * end by calling destroy. Positions are fixed-point values, and >> 8 turns them into pixels.
 */
import javax.microedition.lcdui.Graphics;

public class Monster extends Actor {
/**
 * Keeps its own copy of the rectangle that updateAttack marks as block 10, so that state 2 clears
 * exactly the same area.
 */
private short[] savedBounds = new short[4];

  public int variant = 0;
  private boolean triggered;
  /**
   * Counts the frames in updateAttack's state 0 on which inRange held. A frame out of range does
   * not reset it; only the setup branch sets it back to 0.
   */
  private byte stepCount = 0;

public Monster() {
}

  public void refreshState() {
    // Runs before the base refresh, so the base class already sees the cleared motion and the
    // OR-ed flags.
    if (hasFlag(8)) {
      resetMotion();
      flags = flags | 0x1000001;
    }
    super.refreshState();
  }

  public boolean dispatchState() {
    // If the base dispatch fails, no per-code handler runs on this frame.
    if (!super.dispatchState()) {
      return false;
    }

    // A code that has no case does nothing extra, and the method still returns true.
    switch (Assets.stateCodes[stateIndex]) {
      case 3: updateSwitch(); break;
      case 7: updateFollow(); break;
      case 8: updateCoinDrop(); break;
      case 9: spawnMinions(); break;
      case 202: updateLaunch(); break;
      case 203: updateAttack(); break;
      case 204: updateLunge(); break;
      case 213: updateMovement(); break;
      case 222: updatePatrol(); break;
      case 1000: checkExit(); break;
      case 103: updateHurt(); break;
      case 104: checkTargetReady();
    }
    return true;
  }




  /**
   * Loops through states 20, 21, 22, 23 and back to 20. It starts when the level's rectangle 1
   * overlaps a 60x20 box around the monster. It plays animation 1 to its end, holds animation
   * variant while the overlap lasts, and plays animation 2 to its end once the overlap ends. For
   * example, a posX of 25600 is 100 px, so the box runs from x 70 to 130.
   */
  public void updatePatrol() {
    if (hasFlag(1074266112)) {
      // A variant of 0 stops state 20 from ever leaving. Any other value is also the animation
      // index held in state 22.
      this.variant = readParam(16399);
      onKey(20);
      setAnim(0);
      clearFlag(1074266112);
      return;
    }
    switch (state) {
      case 20:
        GameState.level.getRect(1, this.bounds);
        if (this.variant != 0 &&
            Gfx.collides(new short[] {
                (short) ((this.posX >> 8) - 30),
                (short) ((this.posY >> 8) - 10),
                (short) ((this.posX >> 8) + 30),
                (short) ((this.posY >> 8) + 10)},
                bounds)) {
          onKey(21);
          setAnim(1);
        }
        break;
      case 21:
        if (animation.testState(4)) {
          onKey(22);
          setAnim(this.variant);
        }
        break;
      case 22:
        GameState.level.getRect(1, this.bounds);
        if (!Gfx.collides(new short[] {
            (short) ((this.posX >> 8) - 30),
            (short) ((this.posY >> 8) - 10),
            (short) ((this.posX >> 8) + 30),
            (short) ((this.posY >> 8) + 10)},
                bounds)) {
          onKey(23);
          setAnim(2);
        }
        break;
      case 23:
        if (animation.testState(4)) {
          onKey(20);
          setAnim(0);
        }
        break;
    }
  }

  /**
   * Setup reads five parameters. When params[3] is 0, it sets the direction params[7] to -1 and
   * sets the y limits. params[5] is the start y and params[6] is the start y minus params[2]. For
   * example, a start y of 200 and a params[2] of 50 give limits 200 and 150.
   */
  private void updateMovement() {
    if (hasFlag(1074266112)) {
      clearFlag(1074266112);
      this.params[0] = readParam(16403);
      this.params[1] = readParam(16399);
      this.params[2] = readParam(16400);
      this.params[3] = readParam(16401);
      this.params[4] = readParam(16402);
      if (this.params[3] == 0) {
        this.params[7] = -1;
        this.params[5] = (this.posY >> 8);
        this.params[6] = (this.posY >> 8) + (this.params[2] * this.params[7]);
      }
      onKey(1);
    } else {
      GameState.level.checkHit(this);
      this.timer += getStep();
      // The clamps use the direction stored in params[7] on the previous frame, because params[7]
      // is reassigned below.
      switch (this.state) {
        case 1: //移动
          if (this.params[7] == 1) {
            if ( (this.params[3] == 1 || this.params[3] == 0)) {
              // When the direction is +1 (y rising), posY stops at the start y, params[5].
              if (this.posY >= this.params[5] << 8) {
                this.posY = this.params[5] << 8;
              }
            }
          } else {
            if (this.params[3] == 1 || this.params[3] == 0) {
              // When the direction is -1, posY stops at the far limit, params[6].
              if (this.posY <= this.params[6] << 8) {
                this.posY = this.params[6] << 8;
              }
            }
          }
          break;
      }

      // While the level's target field refers to this monster, it moves at direction -1 and pulls
      // the level along. Otherwise it moves at direction +1.
      if (GameState.level.target != null && GameState.level.target == this) {
        setAnim(1);
        this.params[7] = -1;
        // The multiply runs before the shift. With params[1] = -3 and direction -1, this gives (3
        // * -1) << 8 = -768, which is 3 px per frame toward smaller y.
        this.velY = Math.abs(this.params[1]) * this.params[7] << 8;
        updatePosition();
        // Keeps the level's posY at the monster's position plus the frame box's y offset, both in
        // fixed point.
        GameState.level.posY = this.posY + (animation.frameBox[1] << 8);
        if (this.params[3] == 2 || this.params[3] == 3) {
          GameState.level.pushX = this.velX;
        }
        // When state is 0, the push is zeroed again, whatever the line above set.
        if (this.state == 0) {
          GameState.level.pushX = 0;
        }
      } else {
        setAnim(0);
        this.params[7] = 1;
        this.velY = Math.abs(this.params[1]) * this.params[7] << 8;
        updatePosition();
      }
    }
  }

  /**
   * The triggered latch means animation 1 starts only on the first overlap. After that, each frame
   * adds the old velocity to the position before adding acceleration to the velocity. The monster
   * is destroyed once that animation has finished.
   */
  public void updateLunge() {
    if (hasFlag(1074266112)) {
      clearFlag(1074266112);
      this.triggered = false;
    } else {
      getRect(this.offsetX, this.rect);
      GameState.level.getRect(1, this.bounds);
      if (Gfx.collides(this.rect, bounds) && !triggered) {
        setAnim(1);
        this.triggered = true;
      }
      if (this.triggered) {
        this.posX = this.posX + this.velX;
        this.posY = this.posY + this.velY;
        this.velX = this.velX + this.accelX;
        this.velY = this.velY + this.accelY;
      }
      if (this.triggered && animation.testState(4)) {
        destroy(false);
      }
    }
  }

  public void updateAttack() {
    if (hasFlag(1074266112)) {
      clearFlag(1074266112);
      // Takes the monster's own rectangle 1, moves its first two values by 16, and marks that area
      // as block 10 in the scene.
      getRect(1, this.bounds);
      this.bounds[1] = (short) (this.bounds[1] + 16);
      this.bounds[0] = (short) (this.bounds[0] + 16);
      for (int i = 0; i < 4; i++) {
        this.savedBounds[i] = this.bounds[i];
      }
      GameState.scene.blocks.setBlock(this.bounds, 10, true);
      onKey(0);
      stepCount = 0;
    } else {
      GameLevel level = GameState.level;
      switch (state) {
        case 0: //攻击之前
          if (inRange(level)) {
            this.stepCount++;
            // The count has to exceed 5, so the sixth in-range frame moves the state to 1.
            if (this.stepCount > 5) {
              onKey(1);
              setAnim(1);
            }
          }
          break;
        case 1: //攻击动画
          // The attack frame is only confirmed if the target is still in range when animation 1
          // ends. If it is not, the monster waits in state 1.
          if (animation.testState(4) && inRange(level)) {
            onKey(2);
            animation.addFlag(8);
          }
          break;
        case 2:
          // Removes the block through savedBounds and not bounds, so the area cleared matches the
          // area set at setup.
          GameState.scene.blocks.setBlock(this.savedBounds, -1, false);
          onKey(3);
          setAnim(2);
          break;
        case 3: //等待画面过去
          // Falls during the closing animation and destroys itself when the animation ends.
          updateFall();
          if (animation.testState(4)) {
            animation.addFlag(8);
            destroy(false);
          }
          break;
      }
    }
  }

  /**
   * Loads ten parameters. params[5] turns on a clear condition that watches up to four actor ids
   * in params[6] to params[9]. params[4] chooses between locking the camera and writing
   * cameraFlags while the level's rectangle 1 overlaps this switch.
   */
  public void updateSwitch() {
    if (hasFlag(1074266112)) {
      this.params[0] = readParam(16399);
      this.params[1] = readParam(16400);
      this.params[2] = readParam(16401);
      this.params[3] = readParam(16402);
      this.params[4] = readParam(16403);
      this.params[5] = readParam(16404);
      this.params[6] = readParam(16405);
      this.params[7] = readParam(16406);
      this.params[8] = readParam(16407);
      this.params[9] = readParam(16408);
      clearFlag(1074266112);
    }

    if (this.params[5] != 0) {
      boolean allCleared = true;
      for (int i = 0; i < 4; i++) {
        // A negative id, or an id that findActor cannot find, is skipped. So if every id is
        // skipped, the switch clears itself on the first frame it runs.
        if (this.params[6 + i] < 0) {
          continue;
        }
        Actor actor = findActor(params[6 + i], false);
        if (actor == null) {
          continue;
        }
        // One watched actor that still has a positive counters[0] or flag 1075838976 is enough to
        // keep the switch alive.
        if (actor.counters[0] > 0 || actor.hasFlag(1075838976)) {
          allCleared = false;
          break;
        }
      }
      if (allCleared) {
        Camera.locked = false;
        destroy(false);
        GameState.level.cameraFlags = 0;
        this.params[0] = 0;
        this.params[1] = 0;
        return;
      }
    }

    GameLevel level = GameState.level;
    if (this.params[4] != 0) {
      // lockBounds is copied only when the camera changes from unlocked to locked, so the first
      // switch that overlaps the view sets the bounds. For example, x values of 500 and 700 become
      // 260 and 940.
      if (Gfx.collides(Camera.view, getRect(this.offsetX, this.rect))) {
        if (!Camera.locked) {
          System.arraycopy(this.rect, 0, Camera.lockBounds, 0, 4);
          Camera.lockBounds[0] -= 240;
          Camera.lockBounds[2] += 240;
        }
        Camera.locked = true;
        // The early return skips the subState bits at the end. If the view does not overlap,
        // control falls through to that OR.
        return;
      }
    } else {
      getRect(this.offsetX, this.rect);
      GameState.level.getRect(1, this.bounds);
      if (Gfx.collides(this.rect, this.bounds)) {
        if (this.params[0] == 0 && this.params[1] == 0) {
          // Only the low nibbles are kept. For example, params[2] = 0x13 adds 0x300, and params[3]
          // = 0x25 adds 0x5.
          level.cameraFlags = level.cameraFlags | (this.params[2] & 0x0000000F) << 8;
          level.cameraFlags = level.cameraFlags | this.params[3] & 0x0000000F;
        } else if (this.params[0] != 0 && this.params[1] != 0) {
          level.cameraX = this.posX >> 8;
          level.cameraY = this.posY >> 8;
          level.cameraFlags = level.cameraFlags | 0x08000000;
        } else if (this.params[0] != 0) {
          level.cameraFlags = level.cameraFlags | 0x02000000;
          level.cameraX = this.posX >> 8;
        } else if (this.params[1] != 0) {
          level.cameraFlags = level.cameraFlags | 0x04000000;
          level.cameraY = this.posY >> 8;
        }
      } else {
        // Flags are cleared when the overlap ends only for a switch with no clear condition and at
        // least one axis set. The return skips the subState OR.
        if (this.params[5] == 0) {
          if (this.params[0] != 0 || this.params[1] != 0) {
            level.cameraFlags = 0;
          }
        }
        return;
      }
    }
    // Puts subState into bit 24 and above. For example, subState 1 adds 0x01000000.
    level.cameraFlags = level.cameraFlags | this.subState << 24;
  }

  /**
   * Setup stores the amount in params[0]. Each frame the coin falls and stops all motion on the
   * ground. Touching the level shows the amount, adds it to GameLevel.bonus and destroys the coin.
   */
  public void updateCoinDrop() {
    if (hasFlag(1074266112)) {
      clearFlag(1074266112);
      onKey(0);
      this.params[0] = readParam(16399);
    } else {
      GameLevel level = GameState.level;
      updateFall();
      if (onGround) {
        accelY = 0;
        velY = 0;
        accelX = 0;
        velX = 0;
      }
      if (isTouching(level)) {
        GameState.level.drawShadowedNotice(this.params[0], "金钱+" + this.params[0], (byte)
                                     1);
        GameLevel.bonus += this.params[0];
        destroy(false);
        setFlag( -2147483520);
      } else if (offsetX < 0 && timer++ > 130) {
        if (!hasFlag( -2147483520)) {
          destroy(false);
        }
      }
    }
  }

    public void updateLaunch() {
    if (hasFlag(1074266112)) {
      // On the setup frame the method returns right after storing the parameter, so no state logic
      // runs on that frame.
      this.counters[4] = readParam(16399);
      clearFlag(1074266112);
      return;
    }

    // When flag 1074790400 is seen in subState 0 or 1, it switches to animation 4 and, if isFacing
    // holds, calls react. The flag is cleared in every subState.
    if (hasFlag(1074790400)) {
      if (subState == 0 || subState == 1) {
        setAnim(4);
        if (isFacing(GameState.level)) {
          react();
        }
      }
      clearFlag(1074790400);
    }

    GameLevel level = GameState.level;
    updateFacing();
    // Goes 0 to 1 when in range, 1 to 2 when the animation ends, and 2 to 3 on landing. subStates
    // 3 and 4 end in destroy.
    switch (subState) {
      case 0:
        if (inRange(level)) {
          setAnim(1);
        }
        break;
      case 1:
        if (animation.testState(4)) {
          setAnim(2);
        }
        break;
      case 2:
        updateFall();
        if (onGround) {
          setAnim(3);
        }
        break;
      case 3:
      case 4:
        if (animation.testState(4)) {
          destroy(false);
        }
        break;
    }
  }


  /**
   * Setup reads two parameters. After that it falls each frame and is destroyed when it touches
   * the level, or after the same time limit as the coin but with a threshold of 230.
   */
  private void updateFollow() {
    if (hasFlag(1074266112)) {
      clearFlag(1074266112);
      this.params[0] = readParam(16399);
      this.params[1] = readParam(16400);
    } else {
      updateFall();
      if (isTouching(GameState.level)) {
        destroy(false);
      }
      if (offsetX < 0 && timer++ > 230) {
        if (!hasFlag( -2147483520)) {
          destroy(false);
        }
      }
    }
  }

  private void updateHurt() {
    // Runs checkHit on every frame, before the subState switch. Flag 1074790400 is only read here,
    // not cleared.
    GameState.level.checkHit(this);
    switch (subState) {
      case 0: //如果正在受伤
        if (hasFlag(1074790400)) {
          setAnim(1);
        }
        break;
      case 1: //动画
        if (animation.testState(4)) {
          destroy(false);
        }
        break;
      case 2:
        break;
      case 3:
        break;
      case 4:
        if (animation.testState(4)) {
          setAnim(5);
        }
        break;
      case 5:
        if (animation.testState(4)) {
          ;
        }
        break;
    }
  }

  /**
   * This is not a one-time trigger. On every frame that the monster touches the level, it looks up
   * the actor whose id is in parameter 16399. If that actor's subState is 3, it moves the actor to
   * animation 4 and this monster to animation 2.
   */
  public void checkTargetReady() {
    if (isTouching(GameState.level)) {
      Actor actor = findActor(readParam(16399), false);
      if (actor == null) {
        return;
      }
      if (actor.subState == 3) {
        actor.setAnim(4);
        setAnim(2);
      }
    }
  }

  /**
   * Flag 1074790400 starts state 4 and animation 1, and marks the monster with two flags. When
   * animation 1 ends in subState 1, the monster destroys itself and spawns the dynamic NPCs from
   * its own position and direction.
   */
  public void spawnMinions() {
    if (hasFlag(1074790400)) {
        onKey(4);
        setAnim(1);
        setFlag( -2147483392);
        clearFlag(1074790400);
    setFlag(1075838976);
    } else if (this.subState == 1 && animation.testState(4)) {
      destroy(false);
      short npcId = readParam(16406); //动态NPCId
      readParam(16403); //原地生成物品代码
      // The spawn count is read again with readParam on each pass through the loop. Actors that
      // fail to spawn are skipped, but they still count toward the total.
      for (int i = 0; i < readParam(16400); ++i) {
        Actor actor = spawn(npcId, posX, posY, getDir() == -1);
        if (null == actor) {
          continue;
        }
        actor.params[0] = 10;

        // Each spawned actor gets a random speed in whole pixels, shifted into fixed point, so 3
        // becomes 768. A negative velY throws it toward smaller y. accelY 512 adds 2 px to its
        // speed each frame.
        actor.velX = Gfx.randomRange( -5, 5) << 8;
        actor.velY = Gfx.randomRange( -16, -9) << 8;
        actor.accelY = 512;
      }
    }
  }


  public void paint(Graphics g) {
    super.paint(g);
  }

  /**
   * subStates 9 and 11 never exit. Any other subState calls destroy(true) once the animation ends.
   */
  public void checkExit() {
    if (subState == 9 || subState == 11) {
      return;
    } else if (animation.testState(4)) {
      destroy(true);
    }
  }


}

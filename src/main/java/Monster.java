import javax.microedition.lcdui.Graphics;

public class Monster extends Actor {
private short[] savedBounds = new short[4];

  public int variant = 0;
  private boolean triggered;
  private byte stepCount = 0;

public Monster() {
}

  public void refreshState() {
    if (hasMode(8)) {
      resetMotion();
      flags = flags | 0x1000001;
    }
    super.refreshState();
  }

  public boolean dispatchState() {
    if (!super.dispatchState()) {
      return false;
    }

    switch (Assets.behaviors[defId]) {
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




  public void updatePatrol() {
    if (hasFlag(1074266112)) {
      this.variant = readParam(16399);
      setState(20);
      setAction(0);
      clearFlag(1074266112);
      return;
    }
    switch (state) {
      case 20:
        GameState.level.fillBounds(1, this.bounds);
        if (this.variant != 0 &&
            Gfx.intersects(new short[] {
                (short) ((this.posX >> 8) - 30),
                (short) ((this.posY >> 8) - 10),
                (short) ((this.posX >> 8) + 30),
                (short) ((this.posY >> 8) + 10)},
                bounds)) {
          setState(21);
          setAction(1);
        }
        break;
      case 21:
        if (anim.testFlag(4)) {
          setState(22);
          setAction(this.variant);
        }
        break;
      case 22:
        GameState.level.fillBounds(1, this.bounds);
        if (!Gfx.intersects(new short[] {
            (short) ((this.posX >> 8) - 30),
            (short) ((this.posY >> 8) - 10),
            (short) ((this.posX >> 8) + 30),
            (short) ((this.posY >> 8) + 10)},
                bounds)) {
          setState(23);
          setAction(2);
        }
        break;
      case 23:
        if (anim.testFlag(4)) {
          setState(20);
          setAction(0);
        }
        break;
    }
  }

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
        this.params[5] = (this.startX >> 8);
        this.params[6] = (this.startX >> 8) + (this.params[2] * this.params[7]);
      }
      setState(1);
    } else {
      GameState.level.checkContact(this);
      this.timer += getStep();
      switch (this.state) {
        case 1: //移动
          if (this.params[7] == 1) {
            if ( (this.params[3] == 1 || this.params[3] == 0)) {
              if (this.posY >= this.params[5] << 8) {
                this.posY = this.params[5] << 8;
              }
            }
          } else {
            if (this.params[3] == 1 || this.params[3] == 0) {
              if (this.posY <= this.params[6] << 8) {
                this.posY = this.params[6] << 8;
              }
            }
          }
          break;
      }

      if (GameState.level.grabbed != null && GameState.level.grabbed == this) {
        setAction(1);
        this.params[7] = -1;
        this.velY = Math.abs(this.params[1]) * this.params[7] << 8;
        updatePosition();
        GameState.level.posY = this.posY + (anim.frameBox[1] << 8);
        if (this.params[3] == 2 || this.params[3] == 3) {
          GameState.level.platformVelX = this.velX;
        }
        if (this.state == 0) {
          GameState.level.platformVelX = 0;
        }
      } else {
        setAction(0);
        this.params[7] = 1;
        this.velY = Math.abs(this.params[1]) * this.params[7] << 8;
        updatePosition();
      }
    }
  }

  public void updateLunge() {
    if (hasFlag(1074266112)) {
      clearFlag(1074266112);
      this.triggered = false;
    } else {
      computeBox(this.offsetX, this.rect);
      GameState.level.fillBounds(1, this.bounds);
      if (Gfx.intersects(this.rect, bounds) && !triggered) {
        setAction(1);
        this.triggered = true;
      }
      if (this.triggered) {
        this.posX = this.posX + this.velX;
        this.posY = this.posY + this.velY;
        this.velX = this.velX + this.accelX;
        this.velY = this.velY + this.accelY;
      }
      if (this.triggered && anim.testFlag(4)) {
        destroy(false);
      }
    }
  }

  public void updateAttack() {
    if (hasFlag(1074266112)) {
      clearFlag(1074266112);
      fillBounds(1, this.bounds);
      this.bounds[1] = (short) (this.bounds[1] + 16);
      this.bounds[0] = (short) (this.bounds[0] + 16);
      for (int i = 0; i < 4; i++) {
        this.savedBounds[i] = this.bounds[i];
      }
      GameState.scene.blocks.setBlock(this.bounds, 10, true);
      setState(0);
      stepCount = 0;
    } else {
      GameLevel level = GameState.level;
      switch (state) {
        case 0: //攻击之前
          if (inRange(level)) {
            this.stepCount++;
            if (this.stepCount > 5) {
              setState(1);
              setAction(1);
            }
          }
          break;
        case 1: //攻击动画
          if (anim.testFlag(4) && inRange(level)) {
            setState(2);
            anim.addFlag(8);
          }
          break;
        case 2:
          GameState.scene.blocks.setBlock(this.savedBounds, -1, false);
          setState(3);
          setAction(2);
          break;
        case 3: //等待画面过去
          updateFall();
          if (anim.testFlag(4)) {
            anim.addFlag(8);
            destroy(false);
          }
          break;
      }
    }
  }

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
      boolean bool = true;
      for (int i = 0; i < 4; i++) {
        if (this.params[6 + i] < 0) {
          continue;
        }
        Actor actor = findActor(params[6 + i], false);
        if (actor == null) {
          continue;
        }
        if (actor.counters[0] > 0 || actor.hasFlag(1075838976)) {
          bool = false;
          break;
        }
      }
      if (bool) {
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
      if (Gfx.intersects(Camera.view, computeBox(this.offsetX, this.rect))) {
        if (!Camera.locked) {
          System.arraycopy(this.rect, 0, Camera.lockBounds, 0, 4);
          Camera.lockBounds[0] -= 240;
          Camera.lockBounds[2] += 240;
        }
        Camera.locked = true;
        return;
      }
    } else {
      computeBox(this.offsetX, this.rect);
      GameState.level.fillBounds(1, this.bounds);
      if (Gfx.intersects(this.rect, this.bounds)) {
        if (this.params[0] == 0 && this.params[1] == 0) {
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
        if (this.params[5] == 0) {
          if (this.params[0] != 0 || this.params[1] != 0) {
            level.cameraFlags = 0;
          }
        }
        return;
      }
    }
    level.cameraFlags = level.cameraFlags | this.subState << 24;
  }

  public void updateCoinDrop() {
    if (hasFlag(1074266112)) {
      clearFlag(1074266112);
      setState(0);
      this.params[0] = readParam(16399);
    } else {
      GameLevel level = GameState.level;
      int temp = velY;
      updateFall();
      if (onGround) {
        accelY = 0;
        velY = 0;
        accelX = 0;
        velX = 0;
      }
      if (isTouching(level)) {
        GameState.level.showPopup(this.params[0], "金钱+" + this.params[0], (byte)
                                     1);
        GameState.level.addMoney(this.params[0]);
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
      this.counters[4] = readParam(16399);
      clearFlag(1074266112);
      return;
    }

    if (hasFlag(1074790400)) {
      if (subState == 0 || subState == 1) {
        setAction(4);
        if (isFacing(GameState.level)) {
          react();
        }
      }
      clearFlag(1074790400);
    }

    GameLevel level = GameState.level;
    updateFacing();
    switch (subState) {
      case 0:
        if (inRange(level)) {
          setAction(1);
        }
        break;
      case 1:
        if (anim.testFlag(4)) {
          setAction(2);
        }
        break;
      case 2:
        updateFall();
        if (onGround) {
          setAction(3);
        }
        break;
      case 3:
      case 4:
        if (anim.testFlag(4)) {
          destroy(false);
        }
        break;
    }
  }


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
    GameState.level.checkContact(this);
    switch (subState) {
      case 0: //如果正在受伤
        if (hasFlag(1074790400)) {
          setAction(1);
        }
        break;
      case 1: //动画
        if (anim.testFlag(4)) {
          destroy(false);
        }
        break;
      case 2:
        break;
      case 3:
        break;
      case 4:
        if (anim.testFlag(4)) {
          setAction(5);
        }
        break;
      case 5:
        if (anim.testFlag(4)) {
          ;
        }
        break;
    }
  }

  public void checkTargetReady() {
    if (isTouching(GameState.level)) {
      Actor actor = findActor(readParam(16399), false);
      if (actor == null) {
        return;
      }
      if (actor.subState == 3) {
        actor.setAction(4);
        setAction(2);
      }
    }
  }

  public void spawnMinions() {
    if (hasFlag(1074790400)) {
        setState(4);
        setAction(1);
        setFlag( -2147483392);
        clearFlag(1074790400);
    setFlag(1075838976);
    } else if (this.subState == 1 && anim.testFlag(4)) {
      destroy(false);
      short npcId = readParam(16406); //动态NPCId
      readParam(16403); //原地生成物品代码
      for (int i = 0; i < readParam(16400); ++i) {
        Actor actor = spawn(npcId, posX, posY, getDirection() == -1 ? true : false);
        if (null == actor) {
          continue;
        }
        actor.params[0] = 10;

        actor.velX = Gfx.random( -5, 5) << 8;
        actor.velY = Gfx.random( -16, -9) << 8;
        actor.accelY = 512;
      }
    }
  }


  public void paint(Graphics g) {
    super.paint(g);
  }

  public void checkExit() {
    if (subState == 9 || subState == 11) {
      return;
    } else if (anim.testFlag(4)) {
      destroy(true);
    }
  }


}

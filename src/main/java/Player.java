/*
 * Models the player as a timed state machine that works through the game screen object held in
 * world. On each tick update() calls updateFrame(), which adds the milliseconds since the previous
 * update to stateTimer, advances the current state's frame and movement, and runs checkHit against
 * world.enemies. update() then reads the returned finished flag and nextState and moves on through
 * setState, which resets the per-state fields and does entry work such as paying energy or loading
 * effect images. draw() renders shadow, body and per-state effects from the same fields, and
 * health and energy changes also write the bar widths held by world.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Player {
   /**
    * Scratch values that checkHit writes for the enemy being tested: the gap between feet lines
    * here, the horizontal gap in hitDistX and the allowed vertical gap in hitRangeY.
    */
   private int hitDistY;
   /**
    * Life of each state-10 strike, one slot per index of strikeXs: 2 while it falls, 1 on its
    * impact cell, then 0 or below when it is no longer drawn. setState(10) refills every slot with
    * 2.
    */
   private int[] strikeCounters = new int[]{2, 2, 2, 2, 2, 2};
   public int posX;
   /**
    * Anchor for the shadow. move() copies posX/posY here, but the jump changes only posY and the
    * knockdown adjusts these directly, so they can differ from posX/posY.
    */
   public int drawX;
   public int posY;
   private boolean hurting;
   public int hurtCount;
   public boolean dead;
   /**
    * Pixels risen so far in the current jump; setState clears it.
    */
   private int riseHeight;
   public int iconFrame;
   private int pendingFrame;
   private boolean rising;
   /**
    * Current state code. When updateFrame reports the state finished, update() usually enters
    * nextState.
    */
   public int state;
   public boolean facingLeft;
   /**
    * Fixed screen x of each state-10 strike. strikeYs holds where each lands, and both arrays
    * share indexes 0 to 5 with strikeOffsets and strikeCounters.
    */
   private int[] strikeXs = new int[]{170, 85, 37, 160, 125, 47};
   private int[] strikeYs = new int[]{231, 208, 246, 181, 241, 187};
   public int health;
   /**
    * Current bottom y of each falling strike. setState(10) starts them between -40 and -310, above
    * the screen, and updateFrame adds strikeSpeed until a strike is within strikeSpeed of its
    * strikeYs entry.
    */
   private int[] strikeOffsets = new int[6];
   /**
    * Cell of a secondary animation, such as the dust cell 0 to 2 in state 3; setState resets it to
    * 0.
    */
   private int subFrame;
   public int level = 0;
   public int energy;
   /**
    * draw() reads this only in state 3, where it adds the dust trail.
    */
   private boolean attacking;
   public boolean moving;
   private int[] levelUpFrames;
   private int[] jumpFrames;
   /**
    * Pixels a strike falls per step. For strike 0, offset -40 and landing y 231 need 33 steps of
    * 8, reaching 224 where 231 - 224 = 7 ≤ 8, before its counter starts dropping.
    */
   private int strikeSpeed = 8;
   private int[] knockdownFrames;
   /**
    * Hit tally. States 4, 5, 6, 7 and 15 add 1 each time checkHit reports a hit, even if several
    * enemies were struck. checkHit adds 3 per enemy struck in states 8, 9, 10 and 16.
    */
   public int hitCount;
   public int spriteId;
   private Image effectImage = null;
   private Image effectImage2 = null;
   private Image effectImage3 = null;
   private Image effectImage4 = null;
   private int[] attackCFrames;
   public GameCanvas world;
   public int drawY;
   /**
    * Time of the last update() in ms. A value of 0 makes the next update() start timing from that
    * moment, so its first elapsed time is 0 and not the whole clock value.
    */
   public long lastUpdateTime;
   public Image bodyImage = null;
   private int hitDistX;
   private int attackDamage;
   public int height;
   private int[] attackAFrames;
   public boolean animationEnded;
   private int[] idleFrames = null;
   private int[] dashSlashFrames;
   private int[] blockFrames;
   private int[] attackBFrames;
   /**
    * This class only clears it. When it is true at an attack's last frame, play continues 4 → 5 →
    * 6 → 4 instead of returning to state 1.
    */
   public boolean chained;
   private int[] holyGuardFrames;
   private Image iconImage = null;
   private int[] bigMagicFrames;
   /**
    * Switches checkHit to its special branch, which tests only enemy types 1 to 10 and only box
    * overlap, and never returns true. States -50, 14, 8, 9, 10 and 16 set it on entry.
    */
   public boolean specialAttack;
   public int nextState;
   private int[] strikeFrames;
   /**
    * Milliseconds gathered in the current state. Most animated states zero it on each frame tick,
    * so it then measures time since the last tick. The dash, jump and hurt states keep counting
    * from entry.
    */
   public int stateTimer;
   private Image thunderImage = null;
   private int[] dashFrames = null;
   private int[] standFrames = null;
   public boolean transitioning;
   public int width;
   private int[] thunderFrames;
   public int frameIndex;
   public int hurtFrame;
   public int experience;
   private int hitRangeY;
   public boolean hitLanded;

   /**
    * Loads the body, icon and thunder images, fills the bars for 200 health and 0 energy, and
    * enters state 1. world must be assigned first because the bar widths are written into it; at
    * full health the bar is 200 × 81 / 200 = 81 px.
    */
   public Player(GameCanvas world) {
      this.specialAttack = false;
      this.world = world;
      this.bodyImage = loadImage("/playerRight.png");
      this.iconImage = loadImage("/armEffImage5.png");
      this.thunderImage = loadImage("/thunder.png");
      this.health = 200;
      this.energy = 0;
      this.world.hpBarWidth = this.health * 81 / 200;
      this.world.energyBarWidth = this.energy * 81 / 100;
      this.drawX = this.posX;
      this.drawY = this.posY;
      this.width = 55;
      this.height = 54;
      // Each array lists bodyImage cells for one state. Its length sets how many timed ticks the
      // state lasts, so six bigMagicFrames at 150 ms make state 8 last 900 ms.
      this.standFrames = new int[]{0, 1};
      this.idleFrames = new int[]{2, 3, 4, 5};
      this.dashFrames = new int[]{6};
      this.attackAFrames = new int[]{15, 16};
      this.attackBFrames = new int[]{17, 18, 19, 20};
      this.attackCFrames = new int[]{17, 18, 19, 14};
      this.jumpFrames = new int[]{12, 13, 14};
      this.dashSlashFrames = new int[]{16, 17, 18, 13, 20};
      this.holyGuardFrames = new int[]{8, 12, 12, 12, 12, 12, 12};
      this.bigMagicFrames = new int[]{15, 16, 17, 18, 13, 14};
      this.thunderFrames = new int[]{10, 12, 12, 12, 12, 12, 12, 12, 12, 12};
      this.strikeFrames = new int[]{10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10};
      this.blockFrames = new int[]{8, 8, 8, 8};
      this.knockdownFrames = new int[]{7, 11, 11, 11, 11, 11, 11, 11, 11};
      this.levelUpFrames = new int[]{10, 10, 10, 10, 10, 10};
      this.nextState = 1;
      this.setState(1);
      this.attackDamage = this.level * 5 + 10;
   }

   /**
    * Prints the stack trace and returns null when the image cannot be created. Every call,
    * including the effect loads in setState, then requests a garbage collection and yields the
    * thread.
    */
   private static Image loadImage(String path) {
      Image image = null;

      try {
         image = Image.createImage(path);
      } catch (Exception e) {
         e.printStackTrace();
      }

      System.gc();
      Thread.yield();
      return image;
   }

   /**
    * experience is a running total that nothing here lowers. The next level needs (level + 1)² ×
    * 3000 in total: 3000 for level 1, 12000 for level 2, up to 75000 for level 5. A call gains at
    * most one level, and level stops at 5.
    */
   public final void gainExperience(int amount) {
      this.experience += amount;
      if (this.experience >= (this.level + 1) * (this.level + 1) * 3000 && this.level < 5) {
         ++this.level;
         // attackDamage is level × 5 + 10, which is 10 at level 0 and 35 at level 5. It is passed
         // to checkHit as the damage.
         this.attackDamage = this.level * 5 + 10;
         // Entering state 14 plays the level-up animation, and setState deals 10 damage once to
         // every living enemy except kinds 7 and 10.
         this.setState(14);
      }

   }

   /**
    * Turns a hit count into experience and energy by band. 1 to 3 hits give 5 each, with 2 energy
    * only for exactly 3; 4 to 6 give 8 each and 3 energy; 7 to 9 give 12 each and 4 energy; 10 or
    * more give 15 each and 5 energy. For example, 8 hits give 96 experience and 4 energy, and
    * gainExperience may then level up.
    */
   public final void rewardHits(int count) {
      switch(count) {
         case 0:
            return;
         case 1:
         case 2:
         case 3:
            this.gainExperience(count * 5);
            if (count == 3) {
               this.gainEnergy(2);
               return;
            }
            break;
         case 4:
         case 5:
         case 6:
            this.gainExperience(count * 8);
            this.gainEnergy(3);
            return;
         case 7:
         case 8:
         case 9:
            this.gainExperience(count * 12);
            this.gainEnergy(4);
            return;
         default:
            this.gainExperience(count * 15);
            this.gainEnergy(5);
            break;
      }

   }

   /**
    * Puts the player at (x, y) in state 1 with full health, while energy, experience and level
    * carry over. Clearing lastUpdateTime makes the first update() afterwards measure from that
    * moment.
    */
   public final void reset(int x, int y) {
      this.posX = x;
      this.posY = y;
      this.drawX = this.posX;
      this.drawY = this.posY;
      this.specialAttack = false;
      this.dead = false;
      this.health = 200;
      this.world.hpBarWidth = this.health * 81 / 200;
      this.world.energyBarWidth = this.energy * 64 / 100;
      this.facingLeft = false;
      this.stateTimer = 0;
      this.chained = false;
      this.moving = false;
      this.rising = false;
      this.hurting = false;
      this.transitioning = false;
      this.lastUpdateTime = 0L;
      this.nextState = 1;
      this.setState(1);
   }

   private void clearEffects() {
      this.effectImage = null;
      this.effectImage2 = null;
      this.effectImage3 = null;
      this.effectImage4 = null;
   }

   /**
    * Caps health at 200. For example, 180 healed by 70 gives 200 and an 81 px bar.
    */
   public final void heal(int amount) {
      this.health = this.health + amount >= 200 ? 200 : this.health + amount;
      this.world.hpBarWidth = this.health * 81 / 200;
   }

   /**
    * Caps energy at 100 and sizes its bar as energy × 64 / 100, so 50 energy draws 32 px.
    */
   public final void gainEnergy(int amount) {
      this.energy = this.energy + amount >= 100 ? 100 : this.energy + amount;
      this.world.energyBarWidth = this.energy * 64 / 100;
   }

   /**
    * Floors energy at 0, so a skill started with less energy than its cost leaves 0.
    */
   private void loseEnergy(int amount) {
      this.energy -= amount;
      if (this.energy <= 0) {
         this.energy = 0;
      }

      this.world.energyBarWidth = this.energy * 64 / 100;
   }

   /**
    * States 12 and 16 bypass the normal damage path. In other states health is floored at 0, and
    * reaching 0 starts the knockdown with dead set.
    */
   public final void takeDamage(int amount) {
      if (this.state != 12 && this.state != 16) {
         this.health = this.health - amount <= 0 ? 0 : this.health - amount;
         if (this.health <= 0) {
            this.world.frameDelay = 120;
            this.world.hpBarWidth = 0;
            // dead is set after setState because setState does not touch it. update() reads it
            // when the knockdown animation ends.
            this.setState(12);
            this.dead = true;
         } else {
            this.world.hpBarWidth = this.health * 81 / 200;
            // hurting stays true through the 600 ms hurt state. The first hit sets hurtCount
            // to 0 and enters state 11, and each hit during it adds one, so the seventh hit in a
            // row knocks the player down.
            if (this.hurting) {
               ++this.hurtCount;
            } else {
               this.hurtCount = 0;
            }

            // too many hits in a row knock the player down
            if (this.hurtCount > 5) {
               if (this.state != 12) {
                  this.world.resetMoveKeys();
                  this.setState(12);
               }

               this.hurtCount = 0;
            } else {
               this.setState(11);
            }

         }
      } else {
         // In state 16 the loss still applies and the bar shrinks, but no hurt or knockdown state
         // is entered, so the animation keeps running. setState(16) relies on this: it assigns
         // state before calling takeDamage, so its own cost lands here.
         if (this.state == 16) {
            this.health -= amount;
            this.world.hpBarWidth = this.health * 81 / 200;
         }

      }
   }

   /**
    * drawX/drawY take the new position before the limits below. posX is kept between -27 and
    * screenWidth - 27, half of width 55 rounded down, and posY between fieldTop - 40 and
    * fieldBottom - height.
    */
   public final void move(int dx, int dy) {
      this.posX += dx;
      this.posY += dy;
      this.drawX = this.posX;
      this.drawY = this.posY;
      if (this.posX <= -this.width / 2) {
         this.posX = -this.width / 2;
      }

      if (this.posX >= this.world.screenWidth - this.width / 2) {
         this.posX = this.world.screenWidth - this.width / 2;
      }

      // autoScroll is recomputed on every move. For example, on a 240-wide screen it is true once
      // posX reaches 120.
      if (this.posX >= this.world.screenWidth / 2) {
         this.world.autoScroll = true;
      } else {
         this.world.autoScroll = false;
      }

      if (this.posY <= this.world.fieldTop - 40) {
         this.posY = this.world.fieldTop - 40;
      }

      if (this.posY >= this.world.fieldBottom - this.height) {
         this.posY = this.world.fieldBottom - this.height;
      }

   }

   /**
    * Clears the timer, frame, flags and jump values that all states share, then does the new
    * state's entry work. state is assigned first, so anything called from here already sees the
    * new state.
    */
   public final void setState(int newState) {
      this.state = newState;
      this.stateTimer = 0;
      this.transitioning = false;
      this.moving = false;
      this.frameIndex = 0;
      this.specialAttack = false;
      this.subFrame = 0;
      this.rising = false;
      this.attacking = false;
      this.riseHeight = 0;
      this.hitLanded = false;
      switch(this.state) {
         case -50:
         case 14:
            // Level-up shockwave: 10 damage, passed with state code 6, to every living enemy
            // except kinds 7 and 10. It runs once on entry.
            for(int i = 0; i < this.world.enemies.length; ++i) {
               if (this.world.enemies[i].alive && this.world.enemies[i].kind != 7 && this.world.enemies[i].kind != 10) {
                  this.world.enemies[i].takeHit(10, 6);
               }
            }

            this.world.resetMoveKeys();
            this.specialAttack = true;
            break;
         case 1:
            this.spriteId = this.standFrames[0];
            this.clearEffects();
            break;
         case 2:
            this.spriteId = this.idleFrames[0];
            this.clearEffects();
            // nextState equal to state keeps update() in state 2 until another method changes
            // nextState. State 17 does the same below.
            this.nextState = this.state;
            break;
         case 3:
            this.subFrame = 0;
            this.attacking = true;
            this.spriteId = this.dashFrames[0];
            this.clearEffects();
            break;
         case 4:
            this.spriteId = this.attackAFrames[0];
            break;
         case 5:
            this.spriteId = this.attackBFrames[0];
            break;
         case 6:
            this.spriteId = this.attackCFrames[0];
            break;
         case 7:
            this.world.resetMoveKeys();
            this.moving = true;
            this.rising = true;
            this.spriteId = this.jumpFrames[0];
            // The take-off point is frozen here. The jump moves only posY, and the fall ends when
            // posY is back at drawY.
            this.drawX = this.posX;
            this.drawY = this.posY;
            break;
         case 8:
            this.specialAttack = true;
            // The energy cost is paid on entry through loseEnergy: 30 here, 60 for state 9 and 90
            // for state 10.
            this.loseEnergy(30);
            this.spriteId = this.bigMagicFrames[0];
            this.effectImage = loadImage("/armEffImage0.png");
            break;
         case 9:
            this.specialAttack = true;
            this.loseEnergy(60);
            this.spriteId = this.thunderFrames[0];
            // draw() uses these four images on different frames. clearEffects drops them when
            // state 1, 2, 3, 11 or 12 is entered.
            this.effectImage = loadImage("/armEffImage20.png");
            this.effectImage2 = loadImage("/armEffImage21.png");
            this.effectImage3 = loadImage("/armEffImage22.png");
            this.effectImage4 = loadImage("/armEffImage23.png");
            break;
         case 10:
            this.loseEnergy(90);
            this.specialAttack = true;
            // Starting heights are staggered from 40 to 310 px above the top. All strikes fall at
            // the same speed, so the six land in turn.
            this.strikeOffsets[0] = -40;
            this.strikeOffsets[1] = -100;
            this.strikeOffsets[2] = -150;
            this.strikeOffsets[3] = -210;
            this.strikeOffsets[4] = -250;
            this.strikeOffsets[5] = -310;

            for(int i = 0; i < this.strikeOffsets.length; ++i) {
               this.strikeCounters[i] = 2;
            }

            this.spriteId = this.strikeFrames[0];
            this.effectImage = loadImage("/armEffImage3.png");
            break;
         case 11:
            // takeDamage reads hurting to count a streak of hits. It is cleared when state 11 runs
            // its 600 ms and by reset.
            this.hurting = true;
            this.world.resetMoveKeys();
            this.spriteId = 7;
            this.clearEffects();
            break;
         case 12:
            this.world.resetMoveKeys();
            this.spriteId = this.knockdownFrames[0];
            this.clearEffects();
            break;
         case 13:
            this.spriteId = 9;
            break;
         case 15:
            this.world.resetMoveKeys();
            this.spriteId = this.dashSlashFrames[0];
            break;
         case 16:
            this.specialAttack = true;
            // Costs 5% of current health with integer division: 200 costs 10, 30 costs 1, and
            // anything below 20 costs 0.
            this.takeDamage(this.health * 5 / 100);
            this.spriteId = this.holyGuardFrames[0];
            this.effectImage = loadImage("/armEffImage1.png");
            break;
         case 17:
            // iconFrame starts at 0, so no icon is drawn until it is raised; draw() shows it for
            // values 1 to 3.
            this.iconFrame = 0;
            this.spriteId = this.blockFrames[0];
            this.nextState = this.state;
      }

   }

   /**
    * Returns true when update() may switch state. Animated states step frameIndex once stateTimer
    * passes their period (100, 150, 200 or 1000 ms) and then zero the timer, so time beyond the
    * period is dropped. Movement in states 3, 7 and 12 and the strike fall in state 10 run per
    * call, so their speed depends on how often update() runs.
    */
   private boolean updateFrame() {
      boolean finished = false;
      this.stateTimer = (int)(this.stateTimer + (System.currentTimeMillis() - this.lastUpdateTime));
      switch(this.state) {
         case -50:
         case 14:
            // Six levelUpFrames at 200 ms: the state finishes when frameIndex reaches 6, after
            // 1200 ms, and frameIndex is then held at 5.
            if (this.stateTimer >= 200) {
               this.stateTimer = 0;
               ++this.frameIndex;
               if (this.frameIndex > 2) {
                  ++this.subFrame;
                  if (this.subFrame >= 2) {
                     this.subFrame = 2;
                  }
               }

               if (this.frameIndex >= this.levelUpFrames.length) {
                  this.specialAttack = false;
                  finished = true;
                  this.frameIndex = this.levelUpFrames.length - 1;
               }

               this.spriteId = this.levelUpFrames[this.frameIndex];
            }
            break;
         case 1:
            // States 1 and 2 report finished on every call. update() has no transition for state
            // 1, so a setState call from another method ends it, while state 2 leaves as soon as
            // nextState differs.
            finished = true;
            if (this.stateTimer >= 1000) {
               this.stateTimer = 0;
               ++this.frameIndex;
               if (this.frameIndex >= this.standFrames.length) {
                  this.frameIndex = 0;
               }

               this.spriteId = this.standFrames[this.frameIndex];
            }
            break;
         case 2:
            finished = true;
            if (this.stateTimer >= 150) {
               this.stateTimer = 0;
               ++this.frameIndex;
               if (this.frameIndex >= this.idleFrames.length) {
                  this.frameIndex = 0;
               }

               this.spriteId = this.idleFrames[this.frameIndex];
            }
            break;
         case 3:
            // The dust cell follows time: 0 before 150 ms, 1 from 150 ms and 2 from 300 ms.
            if (this.stateTimer >= 150) {
               this.subFrame = 1;
            }

            if (this.stateTimer >= 300) {
               this.subFrame = 2;
            }

            // The dash moves 6 px per call, not per millisecond.
            if (this.facingLeft) {
               this.move(-6, 0);
            } else {
               this.move(6, 0);
            }

            // transitioning is set by the game screen when attack is pressed during the dash, and
            // setState clears it. nextState 15 makes update() go on to the dash slash.
            if (this.transitioning) {
               this.nextState = 15;
               // Zeroing stateTimer here keeps the 600 ms test below from also firing in this call
               // and overwriting nextState 15 with 1.
               this.stateTimer = 0;
               this.transitioning = false;
               finished = true;
            }

            if (this.stateTimer >= 600) {
               this.stateTimer = 0;
               this.nextState = 1;
               this.world.moveDirection = 0;
               this.transitioning = false;
               finished = true;
            }
            break;
         case 4:
            // Two frames at 150 ms: one hit test when frameIndex becomes 1, 150 ms in. The attack
            // finishes at 300 ms with frameIndex held at 1.
            if (this.stateTimer >= 150) {
               this.stateTimer = 0;
               ++this.frameIndex;
               if (this.frameIndex == 1) {
                  if (this.facingLeft) {
                     // Facing left, the box is 30 wide and starts 20 px left of posX; facing
                     // right, it is 55 wide and starts 25 px right of posX. Both are 50 tall from
                     // posY.
                     if (this.checkHit(this.posX - 20, this.posY, 30, 50, this.attackDamage)) {
                        ++this.hitCount;
                     } else {
                        this.hitLanded = false;
                     }
                  } else if (this.checkHit(this.posX + 25, this.posY, 55, 50, this.attackDamage)) {
                     ++this.hitCount;
                  } else {
                     this.hitLanded = false;
                  }
               }

               if (this.frameIndex >= this.attackAFrames.length) {
                  // chained picks the next attack of the combo, and the default branch of update()
                  // then enters nextState.
                  if (this.chained) {
                     this.nextState = 5;
                  } else {
                     this.nextState = 1;
                  }

                  this.chained = false;
                  this.frameIndex = this.attackAFrames.length - 1;
                  finished = true;
               }
            }

            this.spriteId = this.attackAFrames[this.frameIndex];
            break;
         case 5:
            // Four frames, 600 ms in all, with tests at frames 1 and 3. On the tick to frame 3 the
            // player steps 12 px forward first, so the second test uses the new posX.
            if (this.stateTimer >= 150) {
               this.stateTimer = 0;
               ++this.frameIndex;
               if (this.frameIndex == 3) {
                  if (this.facingLeft) {
                     this.move(-12, 0);
                  } else {
                     this.move(12, 0);
                  }
               }

               if (this.frameIndex == 1 || this.frameIndex == 3) {
                  if (this.facingLeft) {
                     if (this.checkHit(this.posX - 20, this.posY, 35, 50, this.attackDamage)) {
                        ++this.hitCount;
                     } else {
                        this.hitLanded = false;
                     }
                  } else if (this.checkHit(this.posX + 25, this.posY, 60, 50, this.attackDamage)) {
                     ++this.hitCount;
                  } else {
                     this.hitLanded = false;
                  }
               }

               if (this.frameIndex >= this.attackBFrames.length) {
                  if (this.chained) {
                     this.nextState = 6;
                  } else {
                     this.nextState = 1;
                  }

                  this.chained = false;
                  this.frameIndex = this.attackBFrames.length - 1;
                  finished = true;
               }
            }

            this.spriteId = this.attackBFrames[this.frameIndex];
            break;
         // Four frames, 600 ms in all. Before frameIndex advances, the player steps 7 px on the
         // tick out of frame 0 and 11 px on the tick out of frame 2, so the tests at frames 2 and
         // 3 start from the shifted position.
         case 6:
            this.attacking = true;
            if (this.stateTimer >= 150 && this.frameIndex == 1) {
               this.subFrame = 1;
            }

            if (this.stateTimer >= 150) {
               this.stateTimer = 0;
               if (this.frameIndex == 0) {
                  if (this.facingLeft) {
                     this.move(-7, 0);
                  } else {
                     this.move(7, 0);
                  }
               }

               if (this.frameIndex == 2) {
                  if (this.facingLeft) {
                     this.move(-11, 0);
                  } else {
                     this.move(11, 0);
                  }
               }

               ++this.frameIndex;
               this.subFrame = 2;
               if (this.frameIndex == 2 || this.frameIndex == 3) {
                  if (this.facingLeft) {
                     if (this.checkHit(this.posX - 30, this.posY, 60, 50, this.attackDamage)) {
                        ++this.hitCount;
                     } else {
                        this.hitLanded = false;
                     }
                  } else if (this.checkHit(this.posX + 20, this.posY, 65, 50, this.attackDamage)) {
                     ++this.hitCount;
                  } else {
                     this.hitLanded = false;
                  }
               }

               if (this.frameIndex >= this.attackCFrames.length) {
                  if (this.chained) {
                     this.nextState = 4;
                  } else {
                     this.nextState = 1;
                  }

                  this.chained = false;
                  this.frameIndex = this.attackCFrames.length - 1;
                  finished = true;
               }
            }

            this.spriteId = this.attackCFrames[this.frameIndex];
            break;
         case 7:
            if (this.stateTimer >= 350 && this.stateTimer <= 700) {
               this.attacking = true;
            } else {
               this.attacking = false;
            }

            // The jump rises 3 px per update for 12 updates (riseHeight 3 up to 36), then falls
            // 3 px per update. Height is counted per call, not per millisecond.
            if (this.rising) {
               this.posY -= 3;
               this.riseHeight += 3;
               if (this.riseHeight == 36) {
                  this.rising = false;
               }

               // only the start and the end of the jump can hit
               if (this.riseHeight < 6 || this.riseHeight > 30) {
                  // riseHeight has already been raised, so the tests run when it is 3, 33 and 36:
                  // one update at take-off and two at the top. The box uses drawX/drawY, the
                  // take-off point, so it stays on the ground line while posY rises.
                  if (this.facingLeft) {
                     if (this.checkHit(this.drawX - 20, this.drawY, 30, 50, this.attackDamage)) {
                        ++this.hitCount;
                     } else {
                        this.hitLanded = false;
                     }
                  } else if (this.checkHit(this.drawX + 25, this.drawY, 1, 50, this.attackDamage)) {
                     ++this.hitCount;
                  } else {
                     this.hitLanded = false;
                  }

               }
            } else {
               // Twelve 3 px falls undo the 36 px rise exactly, which is what lets the equality
               // test against drawY end the jump.
               this.posY += 3;
               if (this.posY == this.drawY) {
                  finished = true;
               }
            }

            // The sprite follows time, not riseHeight: frame 0 up to 250 ms, frame 1 up to 700
            // ms, then frame 2.
            if (this.stateTimer <= 250) {
               this.frameIndex = 0;
            } else if (this.stateTimer <= 700) {
               this.frameIndex = 1;
            } else {
               this.frameIndex = 2;
            }

            this.spriteId = this.jumpFrames[this.frameIndex];
            break;
         case 8:
            if (this.stateTimer >= 150) {
               this.stateTimer = 0;
               ++this.frameIndex;
               // Damage is attackDamage/2, tested on frames 1 and 5: 5 at level 0, 17 at level 5.
               if (this.frameIndex == 1 || this.frameIndex == 5) {
                  // The box is a thin band at posY + 14, 25 px wide from posX + 10, the same for
                  // either facing. Six frames make the state finish after 900 ms.
                  this.checkHit(this.posX + 10, this.posY + 14, 25, 1, this.attackDamage / 2);
               }

               if (this.frameIndex >= this.bigMagicFrames.length) {
                  finished = true;
                  this.frameIndex = this.bigMagicFrames.length - 1;
               }

               this.spriteId = this.bigMagicFrames[this.frameIndex];
            }
            break;
         case 9:
            // Ten frames at 150 ms, 1500 ms in all. The test below runs for frameIndex 2 through
            // 10, nine times, though checkHit skips any enemy whose hurt flag is set.
            if (this.stateTimer >= 150) {
               this.stateTimer = 0;
               ++this.frameIndex;
               if (this.frameIndex >= 2) {
                  // Damage is attackDamage/5, tested every 150 ms from frame 2: 2 at level 0, 7 at
                  // level 5.
                  this.checkHit(this.posX + 10, this.posY + 14, 25, 1, this.attackDamage / 5);
               }

               if (this.frameIndex >= this.thunderFrames.length) {
                  finished = true;
                  this.frameIndex = this.thunderFrames.length - 1;
               }

               this.spriteId = this.thunderFrames[this.frameIndex];
            }
            break;
         case 10:
            // This loop runs on every call, and the same step repeats below on each 150 ms tick,
            // so strikes drop 16 px on tick calls. A strike within strikeSpeed of its landing y
            // stops moving, and its counter falls by one per step: falling cell, then impact cell,
            // then hidden.
            for(int i = 0; i < this.strikeOffsets.length; ++i) {
               if (this.strikeYs[i] - this.strikeOffsets[i] <= this.strikeSpeed) {
                  --this.strikeCounters[i];
               } else {
                  this.strikeOffsets[i] += this.strikeSpeed;
               }
            }

            if (this.stateTimer >= 150) {
               this.stateTimer = 0;
               ++this.frameIndex;
               // Screen-wide damage starts at frame 5, 750 ms in. checkHit is called once per
               // enemy slot and each call scans all enemies, so an enemy is struck again in a
               // later pass only if its hurt flag is still clear.
               if (this.frameIndex >= 5) {
                  for(int i = 0; i < this.world.enemies.length; ++i) {
                     // Damage is attackDamage/10: 1 at level 0, 3 at level 5.
                     this.checkHit(0, 0, this.world.screenWidth, this.world.screenHeight, this.attackDamage / 10);
                  }
               }

               for(int i = 0; i < this.strikeOffsets.length; ++i) {
                  if (this.strikeYs[i] - this.strikeOffsets[i] <= this.strikeSpeed) {
                     --this.strikeCounters[i];
                  } else {
                     this.strikeOffsets[i] += this.strikeSpeed;
                  }
               }

               // Thirteen strikeFrames make the state last 1950 ms, so the screen-wide damage runs
               // on frames 5 to 13, nine ticks.
               if (this.frameIndex >= this.strikeFrames.length) {
                  this.specialAttack = false;
                  finished = true;
                  this.frameIndex = this.strikeFrames.length - 1;
               }

               this.spriteId = this.strikeFrames[this.frameIndex];
            }
            break;
         case 11:
            this.spriteId = 7;
            // Hurt lasts 600 ms from the last setState(11); each further hit re-enters the state
            // and restarts the count.
            if (this.stateTimer >= 600) {
               finished = true;
               this.pendingFrame = this.pendingFrame <= 0 ? 7 : 0;
               this.hurting = false;
            }
            break;
         case 12:
            // Frames 1 and 2 raise posY 2 px per call and frames 3 and 4 lower it 2 px per call.
            // Meanwhile the player slides 3 px per call away from the facing direction.
            if (this.frameIndex <= 4 && this.frameIndex >= 1) {
               if (this.frameIndex >= 3) {
                  if (this.facingLeft) {
                     this.move(3, 0);
                     this.drawX = this.posX;
                     this.posY += 2;
                  } else {
                     this.move(-3, 0);
                     this.drawX -= 2;
                     this.posY += 2;
                  }
               } else if (this.facingLeft) {
                  this.move(3, 0);
                  this.drawX += 2;
                  this.posY -= 2;
               } else {
                  this.move(-3, 0);
                  this.drawX -= 2;
                  this.posY -= 2;
               }
            }

            if (this.stateTimer >= 100) {
               this.stateTimer = 0;
               ++this.frameIndex;
               if (this.frameIndex >= 5) {
                  this.attacking = true;
                  ++this.subFrame;
               }

               // Nine knockdownFrames at 100 ms: the state finishes after 900 ms with the last
               // cell held.
               if (this.frameIndex >= this.knockdownFrames.length) {
                  finished = true;
                  this.frameIndex = this.knockdownFrames.length - 1;
               }

               this.spriteId = this.knockdownFrames[this.frameIndex];
            }
            break;
         case 13:
            this.spriteId = 9;
            // State 13 holds sprite 9 for 400 ms. It follows a survived knockdown and a pickup.
            if (this.stateTimer >= 400) {
               this.stateTimer = 0;
               finished = true;
            }
            break;
         case 15:
            // Five frames at 100 ms, 500 ms in all, with hit tests on frames 3 and 4. Facing left
            // the box is 10 wide from posX + 10; facing right it is 50 wide from posX.
            if (this.stateTimer >= 100) {
               this.stateTimer = 0;
               ++this.frameIndex;
               if (this.frameIndex == 3 || this.frameIndex == 4) {
                  if (this.facingLeft) {
                     if (this.checkHit(this.posX + 10, this.posY, 10, 50, this.attackDamage)) {
                        ++this.hitCount;
                     } else {
                        this.hitLanded = false;
                     }
                  } else if (this.checkHit(this.posX, this.posY, 50, 50, this.attackDamage)) {
                     ++this.hitCount;
                  } else {
                     this.hitLanded = false;
                  }
               }

               if (this.frameIndex >= this.dashSlashFrames.length) {
                  this.nextState = 1;
                  this.frameIndex = this.dashSlashFrames.length - 1;
                  finished = true;
               }
            }

            this.spriteId = this.dashSlashFrames[this.frameIndex];
            break;
         case 16:
            // Seven frames at 150 ms, 1050 ms in all. From frame 2 each tick tests the same thin
            // band as state 8 for 1 damage, and the special branch of checkHit retypes any enemy
            // it strikes.
            if (this.stateTimer >= 150) {
               this.stateTimer = 0;
               ++this.frameIndex;
               if (this.frameIndex >= 2) {
                  this.checkHit(this.posX + 10, this.posY + 14, 25, 1, 1);
               }

               if (this.frameIndex >= this.holyGuardFrames.length) {
                  this.specialAttack = false;
                  finished = true;
                  this.frameIndex = this.holyGuardFrames.length - 1;
               }

               this.spriteId = this.holyGuardFrames[this.frameIndex];
            }
            break;
         case 17:
            if (this.stateTimer >= 100) {
               this.stateTimer = 0;
               ++this.frameIndex;
               // iconFrame counts down by one per 100 ms tick. The timer keeps ticking while the
               // held block frame is shown, so the count continues after the animation has ended.
               if (this.iconFrame > 0) {
                  --this.iconFrame;
               }

               if (this.frameIndex >= this.blockFrames.length) {
                  this.frameIndex = this.blockFrames.length - 1;
                  finished = true;
               }

               this.spriteId = this.blockFrames[this.frameIndex];
            }
      }

      return finished;
   }

   // Overlap test between a unit's bounds and a rectangle.
   private static boolean intersects(Unit unit, int x, int y, int w, int h) {
      // Edges are inclusive, so touching counts: a unit spanning x 100 to 120 overlaps a box that
      // starts at x 120. With h = 1 the box covers y and y + 1.
      return unit.y + unit.height >= y && unit.y <= y + h && unit.x + unit.width >= x && unit.x <= x + w;
   }

   /**
    * Tests every living enemy that is not kind 7 or 10 and not dead or hurt against the box (x, y,
    * w, h), and calls takeHit with the damage and the current state code. One call may strike
    * several enemies. It returns true only when the normal branch lands a hit.
    */
   private boolean checkHit(int x, int y, int w, int h, int damage) {
      boolean hit = false;

      for(int i = 0; i < this.world.enemies.length; ++i) {
         if (this.world.enemies[i].alive && this.world.enemies[i].kind != 7 && this.world.enemies[i].kind != 10) {
            if (!this.world.enemies[i].dead && !this.world.enemies[i].hurt) {
               // Special branch: only enemy types 1 to 10 qualify, and only box overlap is tested.
               // States 9, 10 and 16 also swap a struck enemy's type: type 9 becomes 6, and any
               // other type becomes 9 with flagged set.
               if (this.specialAttack) {
                  if (this.world.enemies[i].type >= 1 && this.world.enemies[i].type <= 10 && intersects(this.world.enemies[i], x, y, w, h)) {
                     this.world.enemies[i].takeHit(damage, this.state);
                     if (this.state == 8) {
                        this.hitCount += 3;
                     } else if (this.state == 9) {
                        this.hitCount += 3;
                        if (this.world.enemies[i].type == 9) {
                           this.world.enemies[i].setType(6);
                        } else {
                           this.world.enemies[i].setType(9);
                           this.world.enemies[i].flagged = true;
                        }
                     } else if (this.state == 10) {
                        this.hitCount += 3;
                        if (this.world.enemies[i].type == 9) {
                           this.world.enemies[i].setType(6);
                        } else {
                           this.world.enemies[i].setType(9);
                           this.world.enemies[i].flagged = true;
                        }
                     } else if (this.state == 16) {
                        this.hitCount += 3;
                        if (this.world.enemies[i].type == 9) {
                           this.world.enemies[i].setType(6);
                        } else {
                           this.world.enemies[i].setType(9);
                           this.world.enemies[i].flagged = true;
                        }
                     }
                  }
               } else {
                  // Normal branch: hitDistX is the gap between posX, not the box x, and the
                  // enemy's x shifted by a per-type, per-facing offset. For type 3 facing right,
                  // enemy x 100 and posX 90 give |100 + 5 - 90| = 15.
                  switch(this.world.enemies[i].type) {
                     case 1:
                        if (this.facingLeft) {
                           this.hitDistX = Math.abs(this.world.enemies[i].x - 10 - this.posX);
                        } else {
                           this.hitDistX = Math.abs(this.world.enemies[i].x + 5 - this.posX);
                        }
                        break;
                     case 2:
                        if (this.facingLeft) {
                           this.hitDistX = Math.abs(this.world.enemies[i].x - this.posX);
                        } else {
                           this.hitDistX = Math.abs(this.world.enemies[i].x - this.posX);
                        }
                        break;
                     case 3:
                        if (this.facingLeft) {
                           this.hitDistX = Math.abs(this.world.enemies[i].x + 12 - this.posX);
                        } else {
                           this.hitDistX = Math.abs(this.world.enemies[i].x + 5 - this.posX);
                        }
                        break;
                     case 4:
                        if (this.facingLeft) {
                           this.hitDistX = Math.abs(this.world.enemies[i].x - this.posX);
                        } else {
                           this.hitDistX = Math.abs(this.world.enemies[i].x - this.posX);
                        }
                        break;
                     case 5:
                        if (this.facingLeft) {
                           if (this.world.enemies[i].facingLeft) {
                              this.hitDistX = Math.abs(this.world.enemies[i].x - 10 - this.posX);
                           } else {
                              this.hitDistX = Math.abs(this.world.enemies[i].x + 11 - this.posX);
                           }
                        } else if (this.world.enemies[i].facingLeft) {
                           this.hitDistX = Math.abs(this.world.enemies[i].x - (this.posX + 5));
                        } else {
                           this.hitDistX = Math.abs(this.world.enemies[i].x - this.posX);
                        }
                        break;
                     case 6:
                        if (this.facingLeft) {
                           this.hitDistX = Math.abs(this.world.enemies[i].x - this.posX);
                        } else {
                           this.hitDistX = Math.abs(this.world.enemies[i].x - this.posX);
                        }
                        break;
                     case 7:
                        if (this.facingLeft) {
                           this.hitDistX = Math.abs(this.world.enemies[i].x + 20 - this.posX);
                        } else {
                           this.hitDistX = Math.abs(this.world.enemies[i].x + 10 - (this.posX + 15));
                        }
                        break;
                     case 8:
                        if (this.facingLeft) {
                           this.hitDistX = Math.abs(this.world.enemies[i].x - this.posX);
                        } else {
                           this.hitDistX = Math.abs(this.world.enemies[i].x + 35 - (this.posX + 15));
                        }
                        break;
                     case 9:
                        if (this.facingLeft) {
                           this.hitDistX = Math.abs(this.world.enemies[i].x - this.posX);
                        } else {
                           this.hitDistX = Math.abs(this.world.enemies[i].x + 10 - this.posX);
                        }
                        break;
                     case 10:
                        if (this.facingLeft) {
                           this.hitDistX = Math.abs(this.world.enemies[i].x - 5 - this.posX);
                        } else {
                           this.hitDistX = Math.abs(this.world.enemies[i].x + 20 - this.posX);
                        }
                        break;
                     case 11:
                        if (this.facingLeft) {
                           this.hitDistX = Math.abs(this.world.enemies[i].x - 10 - this.posX);
                        } else {
                           this.hitDistX = Math.abs(this.world.enemies[i].x + 5 - (this.posX + 15));
                        }
                        break;
                     case 12:
                     case 13:
                     case 14:
                     case 15:
                        if (this.facingLeft) {
                           this.hitDistX = Math.abs(this.world.enemies[i].x - 16 - this.posX);
                        } else {
                           this.hitDistX = Math.abs(this.world.enemies[i].x - (this.posX + 5));
                        }
                  }

                  // Compares feet lines: the enemy's bottom against the box y plus the player's
                  // height. Attacks pass posY, giving the player's own feet, while the jump passes
                  // drawY, the ground line.
                  this.hitDistY = Math.abs(this.world.enemies[i].y + this.world.enemies[i].height - (y + this.height));
                  // types 12..15 are pickups: 12/13 restore energy, 14/15 restore health
                  if (this.world.enemies[i].type >= 12 && this.world.enemies[i].type <= 15) {
                     // A pickup needs hitDistX ≤ 8 and hitDistY ≤ 4. It gives (type - 11) × 40 -
                     // 10 energy or (type - 13) × 40 - 10 health, so types 12 and 14 give 30 and
                     // types 13 and 15 give 70. The pickup is removed by clearing alive, and the
                     // player enters state 13.
                     if (this.hitDistX <= 8 && this.hitDistY <= 4) {
                        this.setState(13);
                        if (this.world.enemies[i].type == 12 || this.world.enemies[i].type == 13) {
                           this.gainEnergy((this.world.enemies[i].type - 11) * 40 - 10);
                        }

                        if (this.world.enemies[i].type == 14 || this.world.enemies[i].type == 15) {
                           this.heal((this.world.enemies[i].type - 13) * 40 - 10);
                        }

                        this.world.enemies[i].alive = false;
                     }
                  } else {
                     // Other targets need hitDistX ≤ 35, a feet-line gap within hitRangeY, and box
                     // overlap. hitRangeY is 5 px, or 20 px for an enemy flagged by states 9, 10
                     // or 16. For example, a flagged enemy 12 px off the feet line can be hit and
                     // an unflagged one cannot.
                     if (this.world.enemies[i].flagged) {
                        this.hitRangeY = 20;
                     } else {
                        this.hitRangeY = 5;
                     }

                     if (!(this.hitDistX > 35) && !(this.hitDistY > this.hitRangeY)) {
                        if (intersects(this.world.enemies[i], x, y, w, h)) {
                           if (this.world.enemies[i].type <= 10) {
                              // hitLanded turns true when a hit lands. Callers set it back to false
                              // when checkHit returns false.
                              this.hitLanded = true;
                              this.world.enemies[i].takeHit(damage, this.state);
                              hit = true;
                           } else if (this.world.enemies[i].kind != 17) {
                              this.hitLanded = true;
                              hit = true;
                              this.world.enemies[i].takeHit(damage, this.state);
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      return hit;
   }

   /**
    * When lastUpdateTime is 0, after construction or reset, it is set to now so updateFrame sees 0
    * elapsed. lastUpdateTime is stamped again at the end, so the next call measures the whole gap,
    * including any work done between calls.
    */
   public final void update() {
      if (this.lastUpdateTime == 0L) {
         this.lastUpdateTime = System.currentTimeMillis();
      }

      this.animationEnded = this.updateFrame();
      switch(this.state) {
         case -50:
         case 14:
            if (this.animationEnded) {
               this.setState(this.nextState);
            }
            break;
         case 1:
            break;
         case 2:
            if (this.animationEnded && this.nextState != this.state) {
               this.setState(this.nextState);
            }
            break;
         case 3:
            // updateFrame sets nextState when the dash ends: 15 for the dash slash, else 1.
            if (this.animationEnded) {
               this.setState(this.nextState);
            }
            break;
         case 7:
            if (this.animationEnded) {
               this.nextState = 1;
               this.setState(1);
            }
            break;
         case 8:
            if (this.animationEnded) {
               // States 8, 9 and 10 zero hitCount when they end, so their 3-per-enemy tally only
               // exists while they play.
               this.hitCount = 0;
               this.setState(1);
               this.specialAttack = false;
            }
            break;
         case 9:
            if (this.animationEnded) {
               this.hitCount = 0;
               this.setState(1);
               this.specialAttack = false;
            }
            break;
         case 10:
            if (this.animationEnded) {
               this.hitCount = 0;
               this.setState(1);
               this.specialAttack = false;
            }
            break;
         case 11:
            if (this.animationEnded) {
               this.nextState = 1;
               this.setState(1);
               // If world.score equals 1 when the hurt ends, the player turns to face left and
               // goes to state 2 instead of staying in 1.
               if (this.world.score == 1) {
                  this.facingLeft = true;
                  this.setState(2);
               }
            }
            break;
         case 12:
            if (this.animationEnded) {
               // A fatal knockdown assigns state 1 directly instead of calling setState, so the
               // timer and frame are not reset, and then asks world for the continue prompt. A
               // survived knockdown passes through state 13 first.
               if (this.dead) {
                  this.dead = false;
                  this.state = 1;
                  this.world.showContinuePrompt();
               } else {
                  this.setState(13);
               }
            }
            break;
         case 13:
            if (this.animationEnded) {
               this.setState(1);
            }
            break;
         case 15:
            if (this.animationEnded) {
               this.setState(1);
            }
            break;
         case 16:
            if (this.animationEnded) {
               this.setState(1);
            }
            break;
         case 17:
            if (this.animationEnded && this.nextState != this.state) {
               this.setState(this.nextState);
            }
            break;
         // Covers states 4, 5 and 6, whose updateFrame has already set nextState from chained.
         default:
            if (this.animationEnded) {
               this.setState(this.nextState);
            }
      }

      this.lastUpdateTime = System.currentTimeMillis();
   }

   /**
    * Draws the shadow at drawX/drawY, then the body at posX/posY (17 px further left when facing
    * left), then the state's effect. The body cell is width × height, the dust and hurt sheets are
    * cut into 3 cells, and the thunder sheet into 2.
    */
   public final void draw(Graphics g) {
      if (this.facingLeft) {
         this.world.drawFrame(this.world.shadowImage, 1, this.drawX + 12, this.drawY + this.height - 10, 27, 15, 0, g);
      } else {
         this.world.drawFrame(this.world.shadowImage, 1, this.drawX - 3, this.drawY + this.height - 10, 27, 15, 0, g);
      }

      if (this.facingLeft) {
         this.world.drawSpriteFrameMode(this.bodyImage, this.spriteId, this.posX - 17, this.posY, this.width, this.height, g, this.facingLeft);
      } else {
         this.world.drawSpriteFrameMode(this.bodyImage, this.spriteId, this.posX, this.posY, this.width, this.height, g, this.facingLeft);
      }

      switch(this.state) {
         // States -50 and 14 alternate the two thunder cells on even and odd frameIndex; only
         // state 14 also writes the label.
         case -50:
            if (this.facingLeft) {
               if (this.frameIndex % 2 == 0) {
                  this.world.drawFrame(this.thunderImage, 0, this.posX + 10, this.posY + this.height - this.thunderImage.getHeight(), this.thunderImage.getWidth() / 2, this.thunderImage.getHeight(), 0, g);
               } else {
                  this.world.drawFrame(this.thunderImage, 1, this.posX + 10, this.posY + this.height - this.thunderImage.getHeight(), this.thunderImage.getWidth() / 2, this.thunderImage.getHeight(), 0, g);
               }
            } else if (this.frameIndex % 2 == 0) {
               this.world.drawFrame(this.thunderImage, 0, this.posX - 3, this.posY + this.height - this.thunderImage.getHeight(), this.thunderImage.getWidth() / 2, this.thunderImage.getHeight(), 0, g);
            } else {
               this.world.drawFrame(this.thunderImage, 1, this.posX - 3, this.posY + this.height - this.thunderImage.getHeight(), this.thunderImage.getWidth() / 2, this.thunderImage.getHeight(), 0, g);
            }
            return;
         case 1:
         case 2:
            return;
         case 3:
            // Dust appears only while attacking is set, which setState(3) does. subFrame picks
            // cell 0 to 2 by time.
            if (this.attacking) {
               if (this.facingLeft) {
                  this.world.drawSpriteFrameMode(this.world.dustImage, this.subFrame, this.drawX + this.width / 2, this.drawY + this.height - this.world.dustImage.getHeight(), this.world.dustImage.getWidth() / 3, this.world.dustImage.getHeight(), g, this.facingLeft);
               } else {
                  this.world.drawSpriteFrameMode(this.world.dustImage, this.subFrame, this.drawX - 15, this.drawY + this.height - this.world.dustImage.getHeight(), this.world.dustImage.getWidth() / 3, this.world.dustImage.getHeight(), g, this.facingLeft);
               }
            }
            break;
         case 4:
         case 5:
         case 6:
            return;
         case 7:
            return;
         case 8:
            // Only the spriteIds listed here draw an effect. Each is a 77 × 24 cell placed 23 px
            // above the feet line at drawY + height, mirrored or not by facing.
            switch(this.spriteId) {
               case 6:
                  if (this.facingLeft) {
                     this.world.drawMirroredFrame(this.effectImage, 0, this.posX + 3, this.drawY + this.height - 23, 77, 24, 0, g);
                  } else {
                     this.world.drawFrame(this.effectImage, 0, this.posX - 30, this.drawY + this.height - 23, 77, 24, 0, g);
                  }
                  break;
               case 8:
                  if (this.facingLeft) {
                     this.world.drawMirroredFrame(this.effectImage, 2, this.posX, this.drawY + this.height - 23, 77, 24, 0, g);
                  } else {
                     this.world.drawFrame(this.effectImage, 2, this.posX - 27, this.drawY + this.height - 23, 77, 24, 0, g);
                  }
                  break;
               case 9:
                  if (this.facingLeft) {
                     this.world.drawFrame(this.effectImage, 2, this.posX - 24, this.drawY + this.height - 23, 77, 24, 0, g);
                  } else {
                     this.world.drawMirroredFrame(this.effectImage, 2, this.posX - 3, this.drawY + this.height - 23, 77, 24, 0, g);
                  }
                  break;
               case 18:
                  if (this.facingLeft) {
                     this.world.drawFrame(this.effectImage, 1, this.posX - 19, this.drawY + this.height - 23, 77, 24, 0, g);
                  } else {
                     this.world.drawMirroredFrame(this.effectImage, 1, this.posX - 8, this.drawY + this.height - 23, 77, 24, 0, g);
                  }
                  break;
               case 19:
                  if (this.facingLeft) {
                     this.world.drawFrame(this.effectImage, 1, this.posX - 12, this.drawY + this.height - 23, 77, 24, 0, g);
                  } else {
                     this.world.drawMirroredFrame(this.effectImage, 1, this.posX - 15, this.drawY + this.height - 23, 77, 24, 0, g);
                  }
                  break;
               case 20:
                  if (this.facingLeft) {
                     this.world.drawMirroredFrame(this.effectImage, 1, this.posX + 3, this.drawY + this.height - 23, 77, 24, 0, g);
                  } else {
                     this.world.drawFrame(this.effectImage, 1, this.posX - 30, this.drawY + this.height - 23, 77, 24, 0, g);
                  }
            }

            return;
         case 9:
            // Frames 2 to 7 alternate the two full-height columns, and frames 8 and 9 switch to
            // shorter images lowered by 54 and 124 px. The bottom stays at posY + height + 4 in
            // each case (-203 + 207, -203 + 54 + 153, -203 + 124 + 83), so the column shrinks from
            // the top.
            switch(this.frameIndex) {
               case 2:
               case 4:
               case 6:
                  if (this.facingLeft) {
                     this.world.drawMirroredFrame(this.effectImage, 0, this.posX + 2, this.posY + this.height - 203, 64, 207, 0, g);
                  } else {
                     this.world.drawFrame(this.effectImage, 0, this.posX - 16, this.posY + this.height - 203, 64, 207, 0, g);
                  }
                  break;
               case 3:
               case 5:
               case 7:
                  if (this.facingLeft) {
                     this.world.drawMirroredFrame(this.effectImage2, 0, this.posX + 2, this.posY + this.height - 203, 64, 207, 0, g);
                  } else {
                     this.world.drawFrame(this.effectImage2, 0, this.posX - 16, this.posY + this.height - 203, 64, 207, 0, g);
                  }
                  break;
               case 8:
                  if (this.facingLeft) {
                     this.world.drawMirroredFrame(this.effectImage3, 0, this.posX + 2, this.posY + this.height - 203 + 54, 64, 153, 0, g);
                  } else {
                     this.world.drawFrame(this.effectImage3, 0, this.posX - 16, this.posY + this.height - 203 + 54, 64, 153, 0, g);
                  }
                  break;
               case 9:
                  if (this.facingLeft) {
                     this.world.drawMirroredFrame(this.effectImage4, 0, this.posX + 2, this.posY + this.height - 203 + 124, 64, 83, 0, g);
                  } else {
                     this.world.drawFrame(this.effectImage4, 0, this.posX - 16, this.posY + this.height - 203 + 124, 64, 83, 0, g);
                  }
            }

            // The body is drawn a second time so it sits over the lightning column.
            if (this.facingLeft) {
               this.world.drawSpriteFrameMode(this.bodyImage, this.spriteId, this.posX - 17, this.posY, this.width, this.height, g, this.facingLeft);
            } else {
               this.world.drawSpriteFrameMode(this.bodyImage, this.spriteId, this.posX, this.posY, this.width, this.height, g, this.facingLeft);
            }

            return;
         case 10:
            // Each strike is drawn at its fixed strikeXs column. Counter 2 shows the falling cell
            // with its bottom at strikeOffsets, and counter 1 shows the impact cell with its
            // bottom at strikeYs.
            for(int i = 0; i < this.strikeOffsets.length; ++i) {
               if (this.strikeCounters[i] > 0) {
                  if (this.strikeCounters[i] == 2) {
                     this.world.drawFrame(this.effectImage, 0, this.strikeXs[i], this.strikeOffsets[i] - this.effectImage.getHeight(), this.effectImage.getWidth() / 2, this.effectImage.getHeight(), 0, g);
                  } else if (this.strikeCounters[i] == 1) {
                     this.world.drawFrame(this.effectImage, 1, this.strikeXs[i], this.strikeYs[i] - this.effectImage.getHeight(), this.effectImage.getWidth() / 2, this.effectImage.getHeight(), 0, g);
                  }
               }
            }

            return;
         case 11:
            if (this.spriteId == 7) {
               if (this.facingLeft) {
                  // hurtFrame picks one of the three cells of the hurt sheet, drawn a third of the
                  // way down the body.
                  this.world.drawFrame(this.world.hurtImage, this.hurtFrame, this.posX + 15, this.posY + this.height / 3, this.world.hurtImage.getWidth() / 3, this.world.hurtImage.getHeight(), 0, g);
               } else {
                  this.world.drawFrame(this.world.hurtImage, this.hurtFrame, this.posX - 5, this.posY + this.height / 3, this.world.hurtImage.getWidth() / 3, this.world.hurtImage.getHeight(), 0, g);
               }
            }
            break;
         case 12:
         case 13:
         case 15:
            return;
         case 14:
            if (this.facingLeft) {
               if (this.frameIndex % 2 == 0) {
                  this.world.drawFrame(this.thunderImage, 0, this.posX + 10, this.posY + this.height - this.thunderImage.getHeight(), this.thunderImage.getWidth() / 2, this.thunderImage.getHeight(), 0, g);
               } else {
                  this.world.drawFrame(this.thunderImage, 1, this.posX + 10, this.posY + this.height - this.thunderImage.getHeight(), this.thunderImage.getWidth() / 2, this.thunderImage.getHeight(), 0, g);
               }
            } else if (this.frameIndex % 2 == 0) {
               this.world.drawFrame(this.thunderImage, 0, this.posX - 3, this.posY + this.height - this.thunderImage.getHeight(), this.thunderImage.getWidth() / 2, this.thunderImage.getHeight(), 0, g);
            } else {
               this.world.drawFrame(this.thunderImage, 1, this.posX - 3, this.posY + this.height - this.thunderImage.getHeight(), this.thunderImage.getWidth() / 2, this.thunderImage.getHeight(), 0, g);
            }

            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the label's top-left corner sits at
            // (2, 86).
            g.setColor(0xFFFFFF);
            g.drawString("升级", 2, 86, 20);
            return;
         case 16:
            // Frames 2 to 5 map to cells 0 to 3 of the four-cell effect sheet.
            if (this.frameIndex >= 2 && this.frameIndex <= 5) {
               if (this.facingLeft) {
                  this.world.drawMirroredFrame(this.effectImage, this.frameIndex - 2, this.posX - 5, this.posY, this.effectImage.getWidth() / 4, this.effectImage.getHeight(), 0, g);
               } else {
                  this.world.drawFrame(this.effectImage, this.frameIndex - 2, this.posX - 15, this.posY, this.effectImage.getWidth() / 4, this.effectImage.getHeight(), 0, g);
               }
            }
            break;
         case 17:
            // The icon shows only on block sprite 8 with iconFrame 1 to 3, drawn as cell 3 -
            // iconFrame, so counting iconFrame down from 3 plays cells 0, 1 and 2.
            if (this.spriteId == 8) {
               if (this.facingLeft) {
                  if (this.iconFrame > 0 && this.iconFrame < 4) {
                     this.world.drawMirroredFrame(this.iconImage, 3 - this.iconFrame, this.posX + 15, this.posY + 10, 19, 19, 0, g);
                  }

                  return;
               }

               if (this.iconFrame > 0 && this.iconFrame < 4) {
                  this.world.drawFrame(this.iconImage, 3 - this.iconFrame, this.posX + 16, this.posY + 10, 19, 19, 0, g);
               }

               return;
            }
            break;
         default:
            // Only states not handled above reach here. The body is drawn again at posX, without
            // the left-facing shift.
            this.world.drawSpriteFrameMode(this.bodyImage, this.spriteId, this.posX, this.posY, this.width, this.height, g, this.facingLeft);
      }

   }
}

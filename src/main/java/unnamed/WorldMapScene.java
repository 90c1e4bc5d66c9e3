/*
 * Runs the world map screen, where the hero walks over a scrolling map image and picks a place to
 * enter. onEnter loads the scene one step per call, and it must finish before update, render or
 * onKey run, since they use the images, animations and hotspot boxes it sets up. update moves the
 * hero from the held keys. clampCamera and syncScreenPos then turn the hero's map position into a
 * map offset and a screen position, which render uses for drawing. While GameScreen.screenState is
 * 1, update, render and onKey hand control to Battle.
 */
package unnamed;

import controller.GameMIDlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WorldMapScene extends Screen {
   public AnimationSprite heroAnimation = null;
   public AnimationSprite exitArrowAnimation = null;
   public Image mapImage = null;
   public Image shadowImage = null;
   public int heroScreenX = 0;
   public int heroScreenY = 0;
   public int heroX = 0;
   public int heroY = 0;
   /**
    * Picks the sideways direction moveHero tries when the hero is blocked at a map edge, and flips
    * when that retry is also blocked.
    */
   public boolean turnFlag = false;
   /**
    * For each place, the index into GameScreen.missionFlags of its status. Status 5 hides the
    * place, and a status above 9 sends the hero to a portal entrance instead. It must be set
    * before render or onKey run.
    */
   public static int[] placeFlags = null;
   public int frameCounter = 0;
   /**
    * Map pixel coordinates of each place's center. GameConfig.entrance picks the one the hero
    * starts on.
    */
   public int[][] hotspotCenters = new int[][]{{323, 121}, {141, 236}, {207, 138}, {141, 170},{239, 220},{146, 95},{83, 117}};
   /**
    * Left, top, right, bottom of a 40-pixel box around each center, filled in onEnter step 7.
    */
   public int[][] hotspotBounds = new int[11][4];
   /**
    * Per place, the {sceneId, entrance} pair used when the place is entered.
    */
   public int[][] placeEntrances = new int[][]{{7, 0}, {14, 1}, {19, 0}, {15, 1},{24, 0},{6,1},{33,0}};
   /**
    * Indexed by a place's status minus 10.
    */
   public int[][] portalEntrances = new int[][]{{13 , 0}};
   /**
    * Map draw offset, always zero or negative after clampCamera.
    */
   public int mapOffsetX = 0;
   public int mapOffsetY = 0;

   public WorldMapScene(GameCanvas canvas) {
   }

   /**
    * Does one loading step per call and returns true only at step 16. Steps with no case just
    * advance. The order matters: the map image and hero position must exist before clampCamera,
    * and each animation is created before its setState.
    */
   public final boolean onEnter() {
      switch(this.enterStep) {
      case 0:
         this.mapImage = GameUtil.loadImage("/worldmap.png");
         this.shadowImage = GameUtil.loadImage("/yingzi.png");
         break;
      case 1:
         this.heroX = this.hotspotCenters[GameConfig.entrance][0];
         this.heroY = this.hotspotCenters[GameConfig.entrance][1];
         break;
      case 2:
         this.clampCamera();
         break;
      case 3:
         this.syncScreenPos();
         break;
      case 4:
         this.heroAnimation = new AnimationSprite("/animationFile/hero01", 0);
         break;
      case 5:
         this.heroAnimation.setState(5);
         break;
      case 7:
         for(int i = 0; i < this.hotspotCenters.length; ++i) {
            // Example: center (323, 121) gives the box (303, 101, 343, 141).
            this.hotspotBounds[i][0] = this.hotspotCenters[i][0] - 20;
            this.hotspotBounds[i][1] = this.hotspotCenters[i][1] - 20;
            this.hotspotBounds[i][2] = this.hotspotCenters[i][0] + 20;
            this.hotspotBounds[i][3] = this.hotspotCenters[i][1] + 20;
         }
         break;
      case 9:
         this.exitArrowAnimation = new AnimationSprite("/animationFile/exitArrow", 0);
         break;
      case 11:
         this.exitArrowAnimation.setState(1);
         break;
      case 13:
         Battle.prepare();
         break;
      case 16:
         GameConfig.music.musicFile = Battle.musicId + ".mid";
         Battle.tick = 0;
         if(GameConfig.musicOn) {
            GameConfig.music.stop();
            GameConfig.music.setLoopCount(-1);
            GameConfig.music.play();
         }
         return true;
      }

      ++this.enterStep;
      return false;
   }

   public final void update() {
      switch(GameScreen.screenState) {
      case 1:
         Battle.update();
         break;
      default:
         this.moveHero(KeyMapper.pressedKey, true);
         ++this.frameCounter;
         // Wraps the counter so it never overflows. drawHero only uses it modulo 31.
         if(this.frameCounter > 1000000) {
            this.frameCounter = 0;
         }
      }

      this.exitArrowAnimation.advance();
   }

   // When blocked at the map edge, the first call retries once in a sideways direction.
   private void moveHero(int keys, boolean allowFallback) {
      int direction = -1;
      final int step = 4;
      if((keys & 1) != 0) {
         direction = 0;
         if(this.heroY - step < 60) {
            if(allowFallback) {
               this.moveHero(this.turnFlag?8:4, false);
               return;
            }
            this.turnFlag = !this.turnFlag;
            return;
         }

         this.heroY -= step;
      } else if((keys & 2) != 0) {
         direction = 1;
         if(this.heroY + step > this.mapImage.getHeight() - 40) {
            if(allowFallback) {
               this.moveHero(this.turnFlag?8:4, false);
               return;
            }
            this.turnFlag = !this.turnFlag;
            return;
         }

         this.heroY += step;
      } else if((keys & 4) != 0) {
         direction = 2;
         if(this.heroX - step < 15) {
            if(allowFallback) {
               this.moveHero(this.turnFlag?1:2, false);
               return;
            }
            this.turnFlag = !this.turnFlag;
            return;
         }

         this.heroX -= step;
      } else if((keys & 8) != 0) {
         direction = 3;
         if(this.heroX + step > this.mapImage.getWidth() - 15) {
            if(allowFallback) {
               this.moveHero(this.turnFlag?1:2, false);
               return;
            }
            this.turnFlag = !this.turnFlag;
            return;
         }
         this.heroX += step;
      }
      clampCamera();
      syncScreenPos();
      // Walking states are 8 to 11. With no key held, the state drops to idle 4 to 7 with the same
      // facing, so state 10 becomes 6.
      if(direction >= 0) {
         if(this.heroAnimation.state != 8 + direction) {
            this.heroAnimation.setState(8 + direction);
         }
      } else if(this.heroAnimation.state >= 8 || this.heroAnimation.state < 4) {
         this.heroAnimation.setState(4 + this.heroAnimation.state % 4);
      }

      this.heroAnimation.advance();
   }

   public final void render(Graphics g) {
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      g.drawImage(this.mapImage, this.mapOffsetX, this.mapOffsetY, 0);
      int i;
      // Draws each visible place's arrow 30 pixels above its center's screen y plus 7. Arrows
      // whose base lies above the hero are drawn before the hero, so the hero covers them; the
      // loop after drawHero draws the rest on top of the hero.
      for(i = 0; i < this.hotspotCenters.length; ++i) {
         if(GameScreen.missionFlags[placeFlags[i]] != 5 && this.hotspotBounds[i][1] + 20 + this.mapOffsetY + 7 < this.heroScreenY) {
            this.exitArrowAnimation.draw(g, this.hotspotBounds[i][0] + 20 + this.mapOffsetX, this.hotspotBounds[i][1] + 20 + this.mapOffsetY + 7 - 30);
         }
      }
      this.drawHero(g);
      for(i = 0; i < this.hotspotCenters.length; ++i) {
         if(GameScreen.missionFlags[placeFlags[i]] != 5 && this.hotspotBounds[i][1] + 20 + this.mapOffsetY + 7 >= this.heroScreenY) {
            this.exitArrowAnimation.draw(g, this.hotspotBounds[i][0] + 20 + this.mapOffsetX, this.hotspotBounds[i][1] + 20 + this.mapOffsetY + 7 - 30);
         }
      }

      switch(GameScreen.screenState) {
      case 1:
         Battle.paint(g);
         return;
      default:
         GameUtil.resetClip(g);
         // -1 sets white. Anchor 36 is BOTTOM|LEFT, placing the label at the bottom-left corner.
         g.setColor(-1);
         g.drawString("进入", 0, GameConfig.screenHeight, 36);
      }
   }

   private void drawHero(Graphics g) {
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      // Anchor 33 is BOTTOM|HCENTER, so the shadow sits centered under the hero's point.
      g.drawImage(this.shadowImage, this.heroScreenX + 1, this.heroScreenY + 6, 33);
      // Draws GameScreen.flightAnim instead of heroAnimation, using heroAnimation's state modulo 4
      // as the facing.
      GameScreen.flightAnim.setState(this.heroAnimation.state % 4);
      GameScreen.flightAnim.setFrame(this.frameCounter % 31);
      GameScreen.flightAnim.draw(g, this.heroScreenX, this.heroScreenY);
   }

   public final void onKey(int key) {
      switch(GameScreen.screenState) {
      case 1:
         Battle.handleKey(key);
         return;
      default:
         // Only key codes -5 and -6 try to enter a place.
         if(key != -5 && key != -6) {
            return;
         }
         for(int i = 0; i < this.hotspotBounds.length; ++i) {
            // A place counts when the hero's map position is inside its box and its status is not
            // 5.
            if(this.heroX >= this.hotspotBounds[i][0] && this.heroY >= this.hotspotBounds[i][1] && this.heroX <= this.hotspotBounds[i][2] && this.heroY <= this.hotspotBounds[i][3] && GameScreen.missionFlags[placeFlags[i]] != 5) {
               if(GameScreen.missionFlags[placeFlags[i]] > 9) {
                  // A status of 10 selects portalEntrances[0].
                  GameConfig.sceneId = this.portalEntrances[GameScreen.missionFlags[placeFlags[i]]-10][0];
                  GameConfig.entrance = this.portalEntrances[GameScreen.missionFlags[placeFlags[i]]-10][1];
                  System.out.println("到哪个场景  "+GameConfig.sceneId);
                  System.out.println("到哪个入口  "+GameConfig.entrance);
               } else {
                  GameConfig.sceneId = this.placeEntrances[i][0];
                  GameConfig.entrance = this.placeEntrances[i][1];
               }

               GameMIDlet.canvas.switchScreen(4);
            }
         }

      }
   }

   public final void onKeyReleased(int key) {
   }

   /**
    * Clears placeFlags, so it has to be set again before the map is shown next.
    */
   public final void release() {
      System.out.println("释放大地图");
      this.mapImage = null;
      Battle.release();
      GameConfig.music.stop();
      GameScreen.screenState = 0;
      GameConfig.onWorldMap = false;
      placeFlags = null;
      this.shadowImage = null;
      this.frameCounter = 0;
      GameConfig.music.stop();
   }

   private void clampCamera() {
      // Centers the hero horizontally and puts him 20 pixels below centerY. The offset is then
      // clamped so no area outside the map shows. The >0 checks run last, so the left and top
      // edges stay aligned when the map is smaller than the screen. Example: screen width 240,
      // centerX 120, map width 400, heroX 380 gives -260, which is clamped to -160.
      this.mapOffsetX = -(this.heroX - GameConfig.centerX);
      this.mapOffsetY = -(this.heroY - GameConfig.centerY - 20);
      if(GameConfig.screenWidth - this.mapOffsetX > this.mapImage.getWidth()) {
         this.mapOffsetX = GameConfig.screenWidth - this.mapImage.getWidth();
      }

      if(GameConfig.screenHeight - this.mapOffsetY > this.mapImage.getHeight()) {
         this.mapOffsetY = GameConfig.screenHeight - this.mapImage.getHeight();
      }

      if(this.mapOffsetX > 0) {
         this.mapOffsetX = 0;
      }

      if(this.mapOffsetY > 0) {
         this.mapOffsetY = 0;
      }

   }

   /**
    * Must run after clampCamera so it uses the current offset.
    */
   private void syncScreenPos() {
      this.heroScreenX = this.heroX + this.mapOffsetX;
      this.heroScreenY = this.heroY + this.mapOffsetY;
   }
}

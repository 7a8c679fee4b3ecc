/*
 * Runs a three-seat card game on a MIDP Graphics canvas. In battle mode, or when hasItemBonus is
 * set, the result of each hand becomes hit-point damage. The constructor reads settings from
 * /card/card.txt, loads every image, and deals through resetRound. After that the host calls
 * updateState for key input, tick for timed steps and paint for drawing. Each of these three
 * dispatches on gameState: 0 deal, 1 bidding, 2 the human's turn, 3 a computer seat's turn, 6 the
 * item and fight screen, 7 and 8 the win and lose damage screens. The static piles array holds the
 * hands: index 0 is the human, and seats 1 and 2 are played by settleRound.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Static fields are shared by every instance. resetRound empties the existing CardPile objects in
 * place rather than replacing them, and loadImages overwrites the four static card images each
 * time an instance is built.
 */
public final class CardScene {
   /**
    * While true, tick advances GameCanvas.screenManager every frame and paint draws the transition
    * over the scene. updateBet and updateEnd set it back to true to leave the scene.
    */
   public static boolean transitionActive = true;
   /**
    * Frames per dealt card. advanceDeal and drawDeal divide stateTimer by it, so it must be
    * non-zero. Because stateTimer is a byte, this value times the hand size must stay below 128,
    * or the deal can never reach its end.
    */
   public byte faCardSpeed;
   /**
    * Frame counter for the deal animation. It is reset to 0 when bidding starts.
    */
   public byte stateTimer;
   /**
    * Counts ticks while a computer seat is thinking. When it equals thinkSpeed, settleRound plays
    * for that seat and the counter returns to 0.
    */
   public byte animTimer;
   /**
    * Ticks a computer seat waits before acting, read from the key computerthinkspeed2.
    */
   public byte thinkSpeed;
   /**
    * Seat whose turn it is, 0 to 2. It is -1 until bidding settles, and drawHeads uses it to index
    * itemPos in pairs to place the turn marker.
    */
   public byte selectedPlayer = -1;
   /**
    * Seat that played currentHand. When the acting seat equals it, every other seat passed, so
    * that seat leads freely.
    */
   public byte lastPlayer = -1;
   /**
    * Bidding cursor from 0 to 3. Options 0 to 2 are bids 1 to 3, and option 3 is no bid.
    */
   public byte menuCursor = 0;
   /**
    * The three hands. Index 0 belongs to the human; indexes 1 and 2 are driven by PileOps through
    * settleRound.
    */
   public static CardPile[] piles = new CardPile[]{new CardPile(0), new CardPile(1), new CardPile(2)};
   /**
    * First seat to empty its hand, or -1 while no seat has. The check against -1 keeps setWinner
    * from running twice in one hand.
    */
   public byte winner = -1;
   /**
    * Set by setWinner: 1 when the human's side won the hand and 0 when it lost. It picks the win
    * screen (7) or the lose screen (8), and it picks which formula updateEnd uses.
    */
   public byte playerSide = 0;
   /**
    * Seat that won the bidding. It receives the three pickedValues cards, and setWinner doubles or
    * negates its score.
    */
   public static byte firstPlayer = -1;
   /**
    * Three card codes, each frame * 100 + id, added to the bid winner's hand in pickRound.
    */
   public static int[] pickedValues = new int[3];
   /**
    * Hand that the next play must beat. updatePick and settleRound replace it with a fresh Hand(0,
    * 0, 0) when a seat leads.
    */
   public Hand currentHand = new Hand(0, 0, 0);
   /**
    * Winning bid from 1 to 3, or 1 when nobody bids. It scales the final scores, and when
    * playerSide is 1 it also scales damage.
    */
   public int roundScore = 0;
   /**
    * Starts at 1 and doubles each time a hand of type 5 or higher is played. For example, two such
    * hands give 4.
    */
   public int betMultiplier = 1;
   /**
    * Key handed to GameCanvas.leaveCard when an exit transition finishes. updateBet and updateEnd
    * set it to 99 before they start that transition.
    */
   public static byte defaultKey = 99;
   public static Image cardBackImage;
   public static Image vcardImage;
   public static Image hcardImage;
   public static Image mkImage;
   /**
    * Drives the switch statements in updateState, tick and paint. Values 10 and 11 are tested
    * there, but this class never assigns them.
    */
   public byte gameState;
   /**
    * When set, a finished hand goes to the result screens even outside a battle, and a won hand
    * adds 50 * betMultiplier gold.
    */
   public boolean hasItemBonus;
   /**
    * True when the scene is a battle. It enables the hit-point bars, and drawDamage zeroes damage
    * when it is false.
    */
   private boolean battle;
   /**
    * True from resetRound until fight is chosen in updateEnd. drawMessage shows the item and fight
    * choice while it is set, and updateEffects only chains the hit animation once it is cleared.
    */
   private boolean introShown;
   /**
    * While true, drawPiles skips seats that have no played cards showing. settleRound and a fire
    * press clear it.
    */
   private boolean waitingInput;
   /**
    * Vertical position of the rising damage text. updateMessage moves it up one pixel per tick.
    */
   private short msgY;
   private Image[] cardImages;
   private String[] cardNames;
   /**
    * For each card image, a flat list of triples. paint reads the first value of each triple as x,
    * the second as y and the third as the drawRegion transform.
    */
   private short[][] cardPositions;
   private String boxPath;
   private Image[] boxImages;
   private short[] boxPos;
   private String cardBackPath;
   private String hcardPath;
   private String vcardPath;
   private String mkPath;
   /**
    * Animation currently playing. updateEffects drops it at its final sub-frame, and paint hides
    * the tip bubble while it exists.
    */
   private FrameAnimation effectAnim;
   private String[] skillAniPaths;
   private String[] ckPaths;
   private ScrollBackground winBackground;
   private String winBkPath;
   public Image backgroundImage;
   /**
    * Set to maxParty in resetRound. decayShake then lowers it by one per tick until it reaches
    * thinkTarget.
    */
   private byte prevState;
   private Image cardBorderImage;
   private String selectPath;
   private Image selectWordImage;
   private String selectWordPath;
   private short[] selectPos;
   private short dxCard;
   private String[] headPaths;
   private Image headImage;
   private Image playerHeadImage;
   private Image computerHeadImage;
   private short[] headPos;
   public Popup cardPopup;
   private String itemPath;
   private Image itemImage;
   private short[] itemPos;
   private String numPath;
   private Image numImage;
   private String[] itemAniPaths;
   private String[] playerAniPaths;
   /**
    * Ticks since the animation last advanced. It is compared against aniSpeeds[aniIndex].
    */
   private byte aniFrame;
   private byte[] aniSpeeds;
   /**
    * Chooses the aniSpeeds entry for the current animation. Each place that starts an animation
    * sets it.
    */
   private byte aniIndex;
   /**
    * Prices charged from GameCanvas.maxParty: entry 0 for the # skill, 1 for the 0 skill and 2 for
    * the * skill.
    */
   private byte[] skillPrices;
   private byte thinkTarget;
   /**
    * Counts ticks in two phases. With no tip showing it counts up to 80 during state 2; with a tip
    * showing it counts to 15.
    */
   private byte tipTimer;
   /**
    * Set once the hit animation has been chained after the fight animation, so the chain happens
    * only once per round.
    */
   private boolean endFlag;
   private boolean tipShowing;
   /**
    * Side of the screen for the tip bubble, 0 or 1. pickTip flips it for every tip and uses it to
    * index tipPos.
    */
   private byte tipSide;
   private String[] tipTexts;
   private Image tipBubble;
   private String[] tipLines;
   private short[] tipPos;
   private String msgText;
   private short[] mpPos;
   private Image mpImage;
   private String mpPath;
   private String winPath;
   private String losePath;
   private Image winImage;
   private Image loseImage;
   private short[] winPos;
   private short[] giveupPos;
   private Image uiImage;
   private String uiPath;
   private String goBackText;
   private String againText;
   /**
    * Set by updateMessage after the damage text finishes rising. It switches updateEnd to the
    * leave or replay choice.
    */
   private boolean roundOver;
   private String fightMapPath;
   private Image fightMapImage;
   private short[] fightMapPos;
   private short[] choicePos;
   private short[] itemEffect;
   private short[] biaotiPos;
   private String kuangPath;
   private Image kuangImage;
   private Image biaotiImage;
   private short[] playerAniPos;
   private String giveupPath;
   private Image giveupImage;
   private String[] dizhuPaths;
   private Image[] dizhuImages;
   private String gangPath;
   private Image gangImage;
   private String hpPath;
   private Image hpImage;
   private String qiuPath;
   private Image qiuImage;
   private String xPath;
   private Image xImage;
   private Image shiImage;
   private String[] xingPaths;
   private Image[] xingImages;
   /**
    * Percentages applied in the updateEnd damage formula; 100 leaves a term unchanged. Items 0 to
    * 2 overwrite skillPowerA and items 3 to 5 overwrite skillPowerB, so a second item of the same
    * group replaces the first rather than adding to it.
    */
   private short skillPowerA;
   private short skillPowerB;
   private short thinkBoostB;
   private short thinkBoostA;
   /**
    * Hit points the result screens take away. setWinner sets it first, and updateEnd recomputes it
    * when fight is chosen.
    */
   private int damage;
   private int barMaxValue;
   private int barMaxOpp;
   /**
    * How much of damage has been taken off so far, one point per frame in drawDamage. updateBet
    * applies the rest at once.
    */
   private int damageDealt;
   /**
    * Offset in pixels of the sliding result banner. It shrinks by 15 per frame, and the shake
    * starts only after it drops below 1.
    */
   private int shakeX;
   /**
    * Horizontal jitter applied by paint. Its sign flips each frame and its size drops by one on
    * each positive swing, so 10 reaches 0 after about twenty frames.
    */
   private int shakeAmp;
   private String rollingText;
   private short[] rollInfo;
   private ScrollingText rollingPanel;
   private InGameMenu menu;
   /**
    * Item and fight cursor in state 6. Values 0 to 5 index GameCanvas.itemCounts and 6 is fight.
    */
   private byte menuStep;

   /**
    * Order matters here: loadImages needs the paths that loadConfig read, and resetRound reads
    * loseImage's height for the banner slide.
    */
   public CardScene(boolean battle) {
      String[] seatNames = new String[]{"您", "下家", "上家"};
      String[] rankLabels = new String[]{"NO.1", "NO.2", "NO.3"};
      this.skillPowerA = 100;
      this.skillPowerB = 100;
      this.thinkBoostB = 100;
      this.thinkBoostA = 100;
      new NumberDisplay();
      this.battle = battle;
      this.loadConfig();
      this.loadImages();
      this.resetRound();
   }

   /**
    * Reads each setting from /card/card.txt with ResourceLoader, keyed by name; arrays run up to
    * an end marker. Most paths are only stored here, and loadImages turns them into images.
    */
   private void loadConfig() {
      String config = ResourceLoader.readText("/card/card.txt");
      this.cardNames = ResourceLoader.readStringArray(config, "card", "end", "=");
      this.boxPath = ResourceLoader.readString(config, "box");
      ResourceLoader.readString(config, "back");
      this.boxPos = ResourceLoader.readShortArray(config, "boxpos", "end", "=");
      this.xingPaths = ResourceLoader.readStringArray(config, "xing", "end", "=");
      // Positions are read only for card names that are present and non-empty, under the keys
      // pos0, pos1 and so on. paint skips any entry left null.
      if (this.cardNames != null && this.cardNames.length != 0) {
         this.cardPositions = new short[this.cardNames.length][];

         for(byte index = 0; index < this.cardNames.length; ++index) {
            if (this.cardNames[index] != null && this.cardNames[index].length() != 0) {
               this.cardPositions[index] = ResourceLoader.readShortArray(config, "pos" + index, "end", "=");
            }
         }
      }

      ResourceLoader.readByte(config, "maptype");
      this.skillAniPaths = ResourceLoader.readStringArray(config, "skillani", "end", "=");
      this.cardBackPath = ResourceLoader.readString(config, "cardsPath");
      this.hcardPath = ResourceLoader.readString(config, "hcardPath");
      this.vcardPath = ResourceLoader.readString(config, "vcardPath");
      this.mkPath = ResourceLoader.readString(config, "mkPath");
      this.faCardSpeed = ResourceLoader.readByte(config, "facardspeed");
      this.thinkSpeed = ResourceLoader.readByte(config, "computerthinkspeed2");
      ResourceLoader.readByte(config, "computerthinkspeed");
      ResourceLoader.readByte(config, "faxicardspeed");
      this.selectPath = ResourceLoader.readString(config, "selectPath");
      this.selectWordPath = ResourceLoader.readString(config, "selectWordPath");
      this.selectPos = ResourceLoader.readShortArray(config, "selectPos", "end", "=");
      this.skillPrices = ResourceLoader.readByteArray(config, "skillPrice");
      this.dxCard = ResourceLoader.readShort(config, "DxCard");
      this.qiuPath = ResourceLoader.readString(config, "qiuPath");
      this.hpPath = ResourceLoader.readString(config, "hpPath");
      this.headPaths = ResourceLoader.readStringArray(config, "headPath", "end", "=");
      this.headPos = ResourceLoader.readShortArray(config, "headPos", "end", "=");
      this.numPath = ResourceLoader.readString(config, "numPath");
      this.itemPath = ResourceLoader.readString(config, "itemPath");
      this.itemPos = ResourceLoader.readShortArray(config, "itemPos", "end", "=");
      this.itemAniPaths = ResourceLoader.readStringArray(config, "itemAniPath", "end", "=");
      this.playerAniPaths = ResourceLoader.readStringArray(config, "playerAniPath", "end", "=");
      this.aniSpeeds = ResourceLoader.getBytes(config, "aniSpeed", "end", "=");
      this.mpPath = ResourceLoader.readString(config, "MpPath");
      this.mpPos = ResourceLoader.readShortArray(config, "mpPos", "end", "=");
      this.winBkPath = ResourceLoader.readString(config, "winBkPath");
      this.winPath = ResourceLoader.readString(config, "winPath");
      this.losePath = ResourceLoader.readString(config, "losePath");
      this.winPos = ResourceLoader.readShortArray(config, "winPos", "end", "=");
      this.giveupPos = ResourceLoader.readShortArray(config, "giveupPos", "end", "=");
      this.goBackText = ResourceLoader.readString(config, "goBack");
      this.againText = ResourceLoader.readString(config, "again");
      this.uiPath = ResourceLoader.readString(config, "uiPath");
      ResourceLoader.readString(config, "winWord");
      ResourceLoader.readString(config, "lostWord");
      this.choicePos = ResourceLoader.readShortArray(config, "choicePos", "end", "=");
      this.fightMapPath = ResourceLoader.readString(config, "fightMapPath");
      this.fightMapPos = ResourceLoader.readShortArray(config, "fightMapPos", "end", "=");
      this.itemEffect = ResourceLoader.readShortArray(config, "ItemEffect", "end", "=");
      this.kuangPath = ResourceLoader.readString(config, "kuangPath");
      ResourceLoader.readString(config, "biaotiPath");
      this.biaotiPos = ResourceLoader.readShortArray(config, "biaotiPos", "end", "=");
      this.playerAniPos = ResourceLoader.readShortArray(config, "playerAniPos", "end", "=");
      this.giveupPath = ResourceLoader.readString(config, "giveupPath");
      this.dizhuPaths = ResourceLoader.readStringList(config, "dizhuPath");
      this.gangPath = ResourceLoader.readString(config, "gangPath");
      this.xPath = ResourceLoader.readString(config, "xPath");
      // The scrolling banner text and its layout are read only for city 0, and rollingPanel exists
      // only in that case.
      if (GameCanvas.city == 0) {
         this.rollingText = ResourceLoader.readString(config, "rolling0");
         this.rollInfo = ResourceLoader.readShortArray(config, "rollInf", "end", "=");
      }

      this.tipTexts = ResourceLoader.readStringArray(config, "Tip", "end", "=");
      this.tipPos = ResourceLoader.readShortArray(config, "tipPosEX", "end", "=");
      String gameText = ResourceLoader.readText("/game/game.txt");
      // Background paths come from a different file, /game/game.txt, and loadImages indexes them
      // by GameCanvas.city.
      this.ckPaths = ResourceLoader.readStringList(gameText, "ckPath");
   }

   /**
    * Loads every image and then nulls each path field, so each path is used only once and can be
    * collected before the System.gc at the end. A path that is null or empty leaves its image
    * null. Several paint methods draw without checks, so those images must load.
    */
   private void loadImages() {
      if (this.cardNames != null && this.cardNames.length != 0) {
         this.cardImages = new Image[this.cardNames.length];

         for(byte index = 0; index < this.cardNames.length; ++index) {
            this.cardImages[index] = ResourceLoader.loadImage(this.cardNames[index]);
         }
      }

      // Requires xingPaths to be present. drawHeads draws xingImages[star] for every star, so this
      // array needs at least GameCanvas.stars entries.
      this.xingImages = new Image[this.xingPaths.length];

      for(int i = 0; i < this.xingPaths.length; ++i) {
         this.xingImages[i] = ResourceLoader.loadImage(this.xingPaths[i]);
      }

      this.xingPaths = null;
      this.cardNames = null;
      if (this.boxPath != null && this.boxPath.length() != 0) {
         this.boxImages = ResourceLoader.loadImages(this.boxPath);
      }

      this.boxPath = null;
      this.winBackground = new ScrollBackground((byte) 0, GameCanvas.screenWidth, GameCanvas.screenHeight, this.winBkPath);
      this.winBkPath = null;
      if (this.cardBackPath != null && this.cardBackPath.length() != 0) {
         cardBackImage = ResourceLoader.loadImage(this.cardBackPath);
      }

      this.cardBackPath = null;
      if (this.vcardPath != null && this.vcardPath.length() != 0) {
         vcardImage = ResourceLoader.loadImage(this.vcardPath);
      }

      this.vcardPath = null;
      if (this.hcardPath != null && this.hcardPath.length() != 0) {
         hcardImage = ResourceLoader.loadImage(this.hcardPath);
      }

      this.hcardPath = null;
      if (this.mkPath != null && this.mkPath.length() != 0) {
         mkImage = ResourceLoader.loadImage(this.mkPath);
      }

      this.mkPath = null;
      if (this.selectPath != null && this.selectPath.length() != 0) {
         this.cardBorderImage = ResourceLoader.loadImage(this.selectPath);
      }

      this.selectPath = null;
      if (this.selectWordPath != null && this.selectWordPath.length() != 0) {
         this.selectWordImage = ResourceLoader.loadImage(this.selectWordPath);
      }

      this.selectWordPath = null;
      if (this.mpPath != null && this.mpPath.length() != 0) {
         this.mpImage = ResourceLoader.loadImage(this.mpPath);
      }

      this.mpPath = null;
      if (this.qiuPath != null) {
         this.qiuImage = ResourceLoader.loadImage(this.qiuPath);
      }

      this.qiuPath = null;
      if (this.hpPath != null) {
         this.hpImage = ResourceLoader.loadImage(this.hpPath);
      }

      this.hpPath = null;
      if (this.xPath != null) {
         this.xImage = ResourceLoader.loadImage(this.xPath);
      }

      this.xPath = null;
      if (this.gangPath != null) {
         this.gangImage = ResourceLoader.loadImage(this.gangPath);
      }

      this.gangPath = null;
      if (this.itemPath != null) {
         this.itemImage = ResourceLoader.loadImage(this.itemPath);
      }

      this.itemPath = null;
      this.headImage = ResourceLoader.loadImage(this.headPaths[0]);
      // In a battle the bar maxima are fixed here. The player's maximum adds the height field of
      // the equipped item when itemCounts[1] is 0 or more. Current values below 1 are raised to 1
      // so that each bar starts non-empty.
      if (this.battle) {
         this.playerHeadImage = ResourceLoader.loadImage(this.headPaths[GameCanvas.playerState.playerHeadIndex]);
         this.computerHeadImage = ResourceLoader.loadImage(this.headPaths[GameCanvas.playerState.computerHeadIndex]);
         if (GameCanvas.itemCounts[1] < 0) {
            this.barMaxValue = GameCanvas.enemyMaxHp[0];
         } else {
            this.barMaxValue = GameCanvas.enemyMaxHp[0] + GameCanvas.equipItems[GameCanvas.itemCounts[1]].height;
         }

         if (GameCanvas.enemyHp[0] < 1) {
            GameCanvas.enemyHp[0] = 1;
         }

         this.barMaxOpp = GameCanvas.enemyMaxHp[GameCanvas.playerState.enemyIndex];
         if (GameCanvas.enemyHp[GameCanvas.playerState.enemyIndex] < 1) {
            GameCanvas.enemyHp[GameCanvas.playerState.enemyIndex] = 1;
         }
      } else {
         // Outside a battle, fixed head entries 6 and 10 are used for the two faces.
         this.computerHeadImage = ResourceLoader.loadImage(this.headPaths[6]);
         this.playerHeadImage = ResourceLoader.loadImage(this.headPaths[10]);
      }

      this.headPaths = null;
      this.backgroundImage = ResourceLoader.loadImage(this.ckPaths[GameCanvas.city]);
      this.ckPaths = null;
      this.uiImage = ResourceLoader.loadImage(this.uiPath);
      this.uiPath = null;
      this.winImage = ResourceLoader.loadImage(this.winPath);
      this.winPath = null;
      this.loseImage = ResourceLoader.loadImage(this.losePath);
      this.losePath = null;
      this.fightMapImage = ResourceLoader.loadImage(this.fightMapPath);
      this.fightMapPath = null;
      this.kuangImage = ResourceLoader.loadImage(this.kuangPath);
      this.kuangPath = null;
      this.dizhuImages = new Image[2];
      this.dizhuImages[0] = ResourceLoader.loadImage(this.dizhuPaths[0]);
      this.dizhuImages[1] = ResourceLoader.loadImage(this.dizhuPaths[1]);
      this.dizhuPaths = null;
      if (this.numPath != null && this.numPath.length() != 0) {
         this.numImage = ResourceLoader.loadImage(this.numPath);
      }

      this.numPath = null;
      this.giveupImage = ResourceLoader.loadImage(this.giveupPath);
      this.giveupPath = null;
      if (GameCanvas.city == 0) {
         // Only city 0 gets a scrolling text panel. The methods that later call
         // rollingPanel.setText check city 0 for the same reason.
         this.rollingPanel = new ScrollingText(this.rollingText, this.rollInfo[0], this.rollInfo[1], this.rollInfo[2], this.rollInfo[3], this.rollInfo[4], TextUtil.smallFont, 16777215, 8196866);
         this.rollingText = null;
      }

      GameCanvas.playMusic(7);
      System.gc();
   }

   /**
    * An open InGameMenu takes all input. Otherwise input goes to bidding, the human's turn, the
    * item and fight screen, or the result screens, depending on gameState.
    */
   public final void updateState() {
      if (this.menu != null) {
         this.menu.update();
      } else {
         switch(this.gameState) {
         default:
            break;
         case 1:
            this.pickRound();
            break;
         case 2:
            this.updatePick();
            break;
         case 4:
            break;
         case 6:
            this.updateEnd();
            break;
         case 7:
         case 8:
            this.updateBet();
         }

      }
   }

   public final void tick() {
      if (transitionActive) {
         // While transitionActive is set, a screen transition runs over the scene. Finishing the
         // ready phase hands control to the scene. Finishing any other phase leaves the scene with
         // defaultKey.
         if (GameCanvas.screenManager.speed == ProgressEffect.STATE_READY) {
            if (GameCanvas.screenManager.advance(1)) {
               transitionActive = false;
               GameCanvas.screenManager.mode = 0;
               GameCanvas.screenManager.rowGap = 8;
               GameCanvas.screenManager.rowCount = 40;
               GameCanvas.screenManager.speed = ProgressEffect.STATE_IDLE;
            }
         } else if (GameCanvas.screenManager.advance(1)) {
            GameCanvas.leaveCard(defaultKey);
         }
      }

      // Timed steps that need no input: the deal animation, and the computer's think delay before
      // settleRound plays for it.
      switch(this.gameState) {
      default:
         break;
      case 0:
         this.advanceDeal();
         break;
      case 3:
         ++this.animTimer;
         if (this.animTimer == this.thinkSpeed) {
            this.settleRound();
            this.waitingInput = false;
            this.animTimer = 0;
         }
      }

      // These run in every state. They drive the tip bubble, effect animations, the rising damage
      // text and the background scrolls.
      this.updateTip();
      this.updateEffects();
      if (this.msgText != null) {
         this.updateMessage();
      }

      this.decayShake();
      this.winBackground.scroll();
      if (this.rollingPanel != null) {
         this.rollingPanel.scroll();
      }

   }

   /**
    * Draws in layers: background and decoration cards, then heads and the grid, then the per-state
    * content, then the battle bars, effects, popup, tip, menu, scrolling text and finally any
    * screen transition on top.
    */
   public final void paint(Graphics g) {
      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      // The shake only starts after the result banner has finished sliding, which is when shakeX
      // drops below 1.
      if (this.shakeX < 1 && this.shakeAmp != 0) {
         g.translate(this.shakeAmp, 0);
      }

      g.setColor(0);
      g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      if (this.backgroundImage != null) {
         g.drawImage(this.backgroundImage, 2, 0, 0);
      }

      if (this.cardImages != null) {
         for(byte imageIndex = 0; imageIndex < this.cardImages.length; ++imageIndex) {
            // each position entry is a triple: x, y, transform
            for(byte posIndex = 0; this.cardPositions[imageIndex] != null && posIndex < this.cardPositions[imageIndex].length / 3; ++posIndex) {
               g.drawRegion(this.cardImages[imageIndex], 0, 0, this.cardImages[imageIndex].getWidth(), this.cardImages[imageIndex].getHeight(), this.cardPositions[imageIndex][2 + posIndex * 3], this.cardPositions[imageIndex][0 + posIndex * 3], this.cardPositions[imageIndex][1 + posIndex * 3], 0);
            }
         }
      }

      if (this.gameState != 0) {
         this.drawHeads(g);
         piles[0].drawGrid(g, this.dxCard);
      }

      switch(this.gameState) {
      default:
         break;
      case 0:
         this.drawDeal(g);
         break;
      case 1:
         this.drawPick(g);
         break;
      case 2:
      case 3:
         this.drawPiles(g);
         break;
      case 6:
         this.winBackground.paint(g);
         this.drawMessage(g);
         break;
      case 7:
      case 8:
         this.winBackground.paint(g);
         this.drawDamage(g);
         break;
      case 10:
         this.winBackground.paint(g);
      }

      // Each bar is clipped to a width of current over maximum. For example, a 50-pixel image with
      // 40 of 100 hit points shows 20 pixels. The number image is cut into ten equal cells for the
      // digits.
      if (this.gameState != 0 && this.battle) {
         if (this.headImage != null) {
            DrawUtil.drawClipped(this.headImage, this.headPos[0], this.headPos[1] + 20, this.headImage.getWidth() * GameCanvas.enemyHp[0] / this.barMaxValue, this.headImage.getHeight(), 0, 0, g);
            g.drawImage(this.hpImage, this.headPos[0], this.headPos[1] + 10, 0);
            DrawUtil.drawNumber(g, GameCanvas.enemyHp[0], this.headPos[0] + 40, this.headPos[1] + 10, this.numImage, this.numImage.getWidth() / 10, this.numImage.getHeight(), 40);
            g.drawImage(this.gangImage, this.headPos[0] + 40, this.headPos[1] + 10, 0);
            DrawUtil.drawNumber(g, this.barMaxValue, this.headPos[0] + 40 + this.gangImage.getWidth(), this.headPos[1] + 10, this.numImage, this.numImage.getWidth() / 10, this.numImage.getHeight(), 36);
            g.drawImage(this.qiuImage, this.headPos[0], this.headPos[1] + 30, 0);
            g.drawImage(this.xImage, this.headPos[0] + this.qiuImage.getWidth() + 5, this.headPos[1] + 30, 0);
            DrawUtil.drawNumber(g, GameCanvas.maxParty, this.headPos[0] + this.qiuImage.getWidth() + this.xImage.getWidth() + 10, this.headPos[1] + 30, this.numImage, this.numImage.getWidth() / 10, this.numImage.getHeight(), 20);
         }

         if (this.mpImage != null) {
            DrawUtil.drawClipped(this.mpImage, this.mpPos[4], this.mpPos[5], this.mpImage.getWidth() * GameCanvas.enemyHp[GameCanvas.playerState.enemyIndex] / this.barMaxOpp, this.mpImage.getHeight(), 0, 0, g);
            g.drawImage(this.hpImage, this.mpPos[4], this.mpPos[5] - 10, 0);
            DrawUtil.drawNumber(g, GameCanvas.enemyHp[GameCanvas.playerState.enemyIndex], this.mpPos[4] + 40, this.mpPos[5] - 10, this.numImage, this.numImage.getWidth() / 10, this.numImage.getHeight(), 40);
            g.drawImage(this.gangImage, this.mpPos[4] + 40, this.mpPos[5] - 10, 0);
            DrawUtil.drawNumber(g, this.barMaxOpp, this.mpPos[4] + 40 + this.gangImage.getWidth(), this.mpPos[5] - 10, this.numImage, this.numImage.getWidth() / 10, this.numImage.getHeight(), 36);
         }
      }

      // The overlays that follow are drawn under a fixed 500 by 500 clip rather than the screen
      // size.
      g.setClip(0, 0, 500, 500);
      if (this.effectAnim != null) {
         this.effectAnim.render(g);
      }

      if (this.cardPopup != null) {
         this.cardPopup.paint(g);
      }

      // The tip bubble shows only during turns, and only while neither a popup nor an effect is on
      // screen. Side 0 anchors top-left at tipPos[0]; side 1 anchors top-right (24) at tipPos[1].
      // The text x comes from tipPos[2 + side], and each line steps down by one font height.
      if (this.tipBubble != null && (this.gameState == 2 || this.gameState == 3) && this.cardPopup == null && this.effectAnim == null) {
         if (this.tipSide == 0) {
            g.drawImage(this.tipBubble, this.tipPos[this.tipSide], this.tipPos[4], 0);
         } else {
            g.drawImage(this.tipBubble, this.tipPos[this.tipSide], this.tipPos[4], 24);
         }

         for(int line = 0; line < this.tipLines.length; ++line) {
            if (this.tipSide == 0) {
               DrawUtil.drawOutlinedText(this.tipLines[line], this.tipPos[this.tipSide + 2], this.tipPos[5] + line * TextUtil.smallFont.getHeight(), 16044963, 8673800, 0, g, TextUtil.smallFont);
            } else {
               DrawUtil.drawOutlinedText(this.tipLines[line], this.tipPos[this.tipSide + 2], this.tipPos[5] + line * TextUtil.smallFont.getHeight(), 16044963, 8673800, 24, g, TextUtil.smallFont);
            }
         }
      }

      if (this.menu != null) {
         this.menu.render(g);
      }

      if (this.rollingPanel != null) {
         this.rollingPanel.paint(g);
      }

      if (transitionActive) {
         GameCanvas.screenManager.render(g);
      }

   }

   /**
    * Runs once per paint in states 7 and 8. First the banner slides in. After that the banner
    * shakes, the damage text shows, and one hit point drains per frame from the loser's side.
    */
   private void drawDamage(Graphics g) {
      // Outside a battle no damage is shown or applied.
      if (!this.battle) {
         this.damage = 0;
      }

      // In state 8 the lose banner starts shakeX pixels below winPos[1] and rises. In state 7 the
      // win banner starts above and falls. The early return keeps the text and the draining off
      // screen until the slide is done.
      if (this.gameState == 8) {
         g.drawImage(this.loseImage, GameCanvas.screenWidth / 2, this.winPos[1] + this.shakeX, 17);
         if (this.shakeX > 0) {
            this.shakeX -= 15;
            return;
         }

         this.shakeAmp *= -1;
         if (this.shakeAmp > 0) {
            --this.shakeAmp;
         }

         DrawUtil.drawText("损失" + this.damage + "点生命", GameCanvas.screenWidth / 2, this.choicePos[5], 16777215, 0, 17, g);
         // Drains at most one point per frame and stops when damageDealt reaches damage or the bar
         // reaches 0. Reaching 0 records battleResult 0 here, and 1 in the other branch.
         if (GameCanvas.enemyHp[0] > 0 && this.damageDealt < this.damage) {
            --GameCanvas.enemyHp[0];
            ++this.damageDealt;
         }

         if (GameCanvas.enemyHp[0] == 0) {
            GameCanvas.playerState.battleResult = 0;
         }
      } else {
         g.drawImage(this.winImage, GameCanvas.screenWidth / 2, this.winPos[1] - this.shakeX, 17);
         if (this.shakeX > 0) {
            this.shakeX -= 15;
            return;
         }

         this.shakeAmp *= -1;
         if (this.shakeAmp > 0) {
            --this.shakeAmp;
         }

         DrawUtil.drawText("造成" + this.damage + "点伤害", GameCanvas.screenWidth / 2, this.choicePos[5], 16777215, 0, 17, g);
         if (GameCanvas.enemyHp[GameCanvas.playerState.enemyIndex] > 0 && this.damageDealt < this.damage) {
            --GameCanvas.enemyHp[GameCanvas.playerState.enemyIndex];
            ++this.damageDealt;
         }

         if (GameCanvas.enemyHp[GameCanvas.playerState.enemyIndex] == 0) {
            GameCanvas.playerState.battleResult = 1;
         }
      }

      // uiImage is cut into seven equal horizontal strips, and the fourth strip is drawn at the
      // bottom-right corner. For example, a height of 140 gives strips of 20 pixels, taken from
      // source y 60.
      g.drawRegion(this.uiImage, 0, this.uiImage.getHeight() / 7 * 3, this.uiImage.getWidth(), this.uiImage.getHeight() / 7, 0, GameCanvas.screenWidth - this.uiImage.getWidth(), GameCanvas.screenHeight - this.uiImage.getHeight() / 7, 0);
      if (this.hasItemBonus && this.gameState == 7) {
         DrawUtil.drawText("获得50金币", GameCanvas.screenWidth / 2, this.choicePos[5] + 20, 16777215, 0, 17, g);
      }

   }

   /**
    * Starts a new hand. It resets the banner slide to half the lose banner plus half the screen,
    * empties every list in all three piles, and sets each cursor to 17. Then it shuffles, prepares
    * the hands, sorts the human's hand, clears all round fields and saves the game. It leaves
    * gameState at 0, so the next ticks replay the deal.
    */
   private void resetRound() {
      this.shakeX = this.loseImage.getHeight() / 2 + GameCanvas.screenHeight / 2;
      this.shakeAmp = 10;
      this.roundOver = false;
      this.endFlag = false;
      this.waitingInput = true;
      this.prevState = GameCanvas.maxParty;
      this.thinkTarget = GameCanvas.maxParty;
      this.damageDealt = 0;

      for(int pile = 0; pile < 3; ++pile) {
         piles[pile].itemIds.removeAllElements();
         piles[pile].itemFrames.removeAllElements();

         for(int slot = 0; slot < piles[pile].stackSlots.length; ++slot) {
            piles[pile].stackSlots[slot] = new Vector();
         }

         for(int slot = 0; slot < piles[pile].bagSlots.length; ++slot) {
            piles[pile].bagSlots[slot] = new Vector();
         }

         for(int slot = 0; slot < piles[pile].equipSlots.length; ++slot) {
            piles[pile].equipSlots[slot] = new Vector();
         }

         for(int slot = 0; slot < piles[pile].tabSlots.length; ++slot) {
            piles[pile].tabSlots[slot] = new Vector();
         }

         piles[pile].disabledIndexes.removeAllElements();
         piles[pile].labelIds.removeAllElements();
         piles[pile].labelFrames.removeAllElements();
         piles[pile].highlightList.removeAllElements();
         piles[pile].bid = -1;
         piles[pile].cursorIndex = 17;
      }

      // shuffleDeck must run before prepareHand. Only piles[0] is sorted here; advanceDeal sorts
      // it again once the deal animation ends.
      PileOps.shuffleDeck();
      PileOps.prepareHand(1);
      PileOps.prepareHand(2);
      PileOps.sortPile(piles[0]);
      this.playerSide = 0;
      firstPlayer = -1;
      this.selectedPlayer = -1;
      this.lastPlayer = -1;
      this.menuCursor = 0;
      this.currentHand = new Hand(0, 0, 0);
      this.winner = -1;
      this.roundScore = 0;
      this.betMultiplier = 1;
      this.skillPowerB = 100;
      this.skillPowerA = 100;
      this.damage = 0;
      this.gameState = 0;
      this.introShown = true;
      GameCanvas.saveGame();
   }

   /**
    * One more card is shown every faCardSpeed ticks. Once that count reaches the size of the
    * human's hand, the hand is sorted and bidding starts. For example, a speed of 3 with 17 cards
    * moves on after 51 ticks.
    */
   private void advanceDeal() {
      ++this.stateTimer;
      if ((this.stateTimer / this.faCardSpeed) < piles[0].itemIds.size()) {
         this.gameState = 0;
      } else {
         PileOps.sortPile(piles[0]);
         this.gameState = 1;
         this.stateTimer = 0;
      }
   }

   /**
    * Draws the hand as it is dealt, plus the shrinking stack in the centre.
    */
   private void drawDeal(Graphics g) {
      if ((this.stateTimer / this.faCardSpeed) < piles[0].itemIds.size()) {
         drawFrame(g, (this.stateTimer / this.faCardSpeed + 1) / 3);
         piles[0].drawItems(g, this.stateTimer / this.faCardSpeed);
      }

   }

   /**
    * The centre stack loses one layer for every three dealt cards. For example, after 5 cards (5 +
    * 1) / 3 = 2, so 7 layers remain; after 17 cards there are 3. Each layer is offset one pixel up
    * and left, drawn with the top-left anchor (20).
    */
   private static void drawFrame(Graphics g, int dealt) {
      int layers = 9 - dealt;
      int x = (GameCanvas.screenWidth - vcardImage.getWidth()) / 2 + 9;
      int y = (GameCanvas.screenHeight - vcardImage.getHeight()) / 2;

      for(int layer = 0; layer < layers; ++layer) {
         g.drawImage(vcardImage, x - layer, y - layer, 20);
      }

   }

   /**
    * Draws both computer faces with their remaining card counts, the turn marker, landlord and
    * farmer badges, stars and the two halves of the give-up button. The card count for pile 2 goes
    * under the player-side head and the one for pile 1 under the computer head.
    */
   private void drawHeads(Graphics g) {
      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      if (this.playerHeadImage != null) {
         g.drawImage(this.playerHeadImage, this.headPos[2], this.headPos[3], 0);
      }

      DrawUtil.drawClipped(this.kuangImage, this.headPos[6], this.headPos[3] + this.playerHeadImage.getHeight(), this.kuangImage.getWidth(), this.kuangImage.getHeight(), 0, 0, g);
      DrawUtil.drawNumber(g, piles[2].itemIds.size(), this.headPos[6] + this.cardBorderImage.getWidth() + 10, this.headPos[3] + this.playerHeadImage.getHeight() + this.headPos[8] - 3, this.numImage, this.numImage.getWidth() / 10, this.numImage.getHeight(), 24);
      if (this.computerHeadImage != null) {
         g.drawImage(this.computerHeadImage, this.headPos[4], this.headPos[5], 0);
      }

      DrawUtil.drawClipped(this.kuangImage, this.headPos[7], this.headPos[5] + this.playerHeadImage.getHeight(), this.kuangImage.getWidth(), this.kuangImage.getHeight(), 0, 0, g);
      DrawUtil.drawNumber(g, piles[1].itemIds.size(), this.headPos[7] + this.cardBorderImage.getWidth() + 10, this.headPos[5] + this.playerHeadImage.getHeight() + this.headPos[8] - 3, this.numImage, this.numImage.getWidth() / 10, this.numImage.getHeight(), 24);
      if (this.selectedPlayer != -1 && this.itemImage != null) {
         g.drawImage(this.itemImage, this.itemPos[this.selectedPlayer * 2], this.itemPos[this.selectedPlayer * 2 + 1], 0);
      }

      // frame 0 marks the landlord, frame 1 a farmer
      int selfFrame;
      int nextFrame;
      int prevFrame;
      if (firstPlayer == 0) {
         selfFrame = 0;
         nextFrame = 1;
         prevFrame = 1;
      } else if (firstPlayer == 1) {
         selfFrame = 1;
         nextFrame = 0;
         prevFrame = 1;
      } else {
         selfFrame = 1;
         nextFrame = 1;
         prevFrame = 0;
      }

      // Badges are skipped during bidding, because firstPlayer is not settled yet. dizhuImages[0]
      // holds two frames stacked vertically; modelType 1 aligns it to the right edge of headImage.
      // dizhuImages[1] holds two frames side by side.
      if (this.gameState != 1) {
         if (GameCanvas.modelType == 1) {
            DrawUtil.drawClipped(this.dizhuImages[0], this.headPos[0] + (this.headImage.getWidth() - this.dizhuImages[0].getWidth()), this.headPos[1] - this.dizhuImages[0].getHeight() / 2, this.dizhuImages[0].getWidth(), this.dizhuImages[0].getHeight() / 2, 0, this.dizhuImages[0].getHeight() / 2 * selfFrame, g);
         } else {
            DrawUtil.drawClipped(this.dizhuImages[0], this.headPos[0], this.headPos[1] - this.dizhuImages[0].getHeight() / 2, this.dizhuImages[0].getWidth(), this.dizhuImages[0].getHeight() / 2, 0, this.dizhuImages[0].getHeight() / 2 * selfFrame, g);
         }

         DrawUtil.drawClipped(this.dizhuImages[1], this.headPos[4] - this.dizhuImages[1].getWidth() / 2, this.headPos[5], this.dizhuImages[1].getWidth() / 2, this.dizhuImages[1].getHeight(), this.dizhuImages[1].getWidth() / 2 * nextFrame, 0, g);
         DrawUtil.drawClipped(this.dizhuImages[1], this.headPos[2] + this.playerHeadImage.getWidth(), this.headPos[3], this.dizhuImages[1].getWidth() / 2, this.dizhuImages[1].getHeight(), this.dizhuImages[1].getWidth() / 2 * prevFrame, 0, g);
      }

      // One star image per star. xingImages must hold at least that many.
      for(int star = 0; star < GameCanvas.stars; ++star) {
         g.drawImage(this.xingImages[star], GameCanvas.screenWidth / 2 - 30 + 20 * star, GameCanvas.screenHeight, 36);
      }

      // giveupImage holds two halves stacked vertically. The lower half goes to giveupPos[6..7]
      // and the upper half to giveupPos[4..5].
      DrawUtil.drawClipped(this.giveupImage, this.giveupPos[6], this.giveupPos[7], this.giveupImage.getWidth(), this.giveupImage.getHeight() / 2, 0, this.giveupImage.getHeight() / 2, g);
      DrawUtil.drawClipped(this.giveupImage, this.giveupPos[4], this.giveupPos[5], this.giveupImage.getWidth(), this.giveupImage.getHeight() / 2, 0, 0, g);
   }

   /**
    * Handles the human's turn. Up marks the card under the cursor and down unmarks it. Left and
    * right move the cursor, the right soft key passes, and fire tries to play the marked cards.
    * After a win it moves to the result screens, and it checks the skill keys on every call.
    */
   private void updatePick() {
      if (GameCanvas.softLeftHeld) {
         this.menu = new InGameMenu();
      }

      boolean alreadyMarked;
      int index;
      int cardIndex;
      // cursorIndex is 1-based, so the card under the cursor is cursorIndex - 1. Marking the same
      // card twice adds nothing.
      if (GameCanvas.keyUpHeld) {
         alreadyMarked = false;

         for(index = 0; index < piles[0].disabledIndexes.size(); ++index) {
            if (PileOps.intAt(piles[0].disabledIndexes, index) == piles[0].cursorIndex - 1) {
               alreadyMarked = true;
               break;
            }
         }

         if (!alreadyMarked) {
            // keep the marked indexes sorted ascending
            for(index = 0; index < piles[0].disabledIndexes.size() && piles[0].cursorIndex - 1 >= PileOps.intAt(piles[0].disabledIndexes, index); ++index) {
            }

            piles[0].disabledIndexes.insertElementAt(new Integer(piles[0].cursorIndex - 1), index);
         }
      }
      else if (GameCanvas.keyDownHeld) {
         index = 0;

         while(true) {
            if (index >= piles[0].disabledIndexes.size()) {
               break;
            }
            if (piles[0].cursorIndex - 1 == PileOps.intAt(piles[0].disabledIndexes, index)) {
                piles[0].disabledIndexes.removeElementAt(index);
                break;
            }
            ++index;
         }
      }
      else if (GameCanvas.keyLeftHeld) {
         if (piles[0].itemIds.size() > 0) {
            --piles[0].cursorIndex;
         }
      }
      else if (GameCanvas.keyRightHeld && piles[0].itemIds.size() > 0) {
         ++piles[0].cursorIndex;
      }

      // The cursor wraps within 1 to the hand size. For example, pressing left at 1 in a 17-card
      // hand gives 17.
      if (this.lastPlayer == 0) {
         piles[0].cursorIndex = piles[0].cursorIndex < 1 ? piles[0].itemIds.size() : piles[0].cursorIndex;
         piles[0].cursorIndex = piles[0].cursorIndex > piles[0].itemIds.size() ? 1 : piles[0].cursorIndex;
      } else {
         piles[0].cursorIndex = piles[0].cursorIndex < 1 ? piles[0].itemIds.size() : piles[0].cursorIndex;
         piles[0].cursorIndex = piles[0].cursorIndex > piles[0].itemIds.size() ? 1 : piles[0].cursorIndex;
      }

      // Passing needs fewer than 20 cards in hand. It clears the marks and the cards shown as
      // played, then hands the turn to the next seat through state 3.
      if (GameCanvas.softRightHeld && piles[0].itemIds.size() < 20) {
         piles[0].labelFrames.removeAllElements();
         piles[0].labelIds.removeAllElements();
         piles[0].disabledIndexes.removeAllElements();
         piles[0].cursorIndex = piles[0].itemIds.size();
         ++this.selectedPlayer;
         this.gameState = 3;
      }

      // Marked cards are read in reverse order into selectedCards. parseHand returns null for a
      // combination it rejects; in that case nothing is played, but the marks are still cleared
      // below.
      if (GameCanvas.keyFireHeld) {
         this.waitingInput = false;
         Vector selectedCards = new Vector();

         for(index = piles[0].disabledIndexes.size() - 1; index >= 0; --index) {
            cardIndex = PileOps.intAt(piles[0].disabledIndexes, index);
            selectedCards.addElement(piles[0].itemIds.elementAt(cardIndex));
         }

         if (selectedCards.size() > 0) {
            Object placeholder = null;
            Hand playedHand;
            if ((playedHand = PileOps.parseHand(selectedCards)) != null) {
               if (this.currentHand == null) {
                  this.currentHand = new Hand(0, 0, 0);
               }

               // When lastPlayer is 0, the other seats passed back to the human, so any valid hand
               // may lead.
               if (this.lastPlayer == 0) {
                  this.currentHand = new Hand(0, 0, 0);
               }

               if (PileOps.canBeat(this.currentHand, playedHand) || this.currentHand == null) {
                  // Any played hand of type 5 or higher doubles the stake.
                  if (playedHand.type >= 5) {
                     this.betMultiplier *= 2;
                  }

                  piles[0].labelIds.removeAllElements();
                  piles[0].labelFrames.removeAllElements();

                  for(int i = 0; i < piles[0].disabledIndexes.size(); ++i) {
                     // earlier removals shift the remaining indexes down
                     cardIndex = PileOps.intAt(piles[0].disabledIndexes, i) - i;
                     piles[0].labelIds.addElement(piles[0].itemIds.elementAt(cardIndex));
                     piles[0].labelFrames.addElement(piles[0].itemFrames.elementAt(cardIndex));
                     piles[0].itemIds.removeElementAt(cardIndex);
                     piles[0].itemFrames.removeElementAt(cardIndex);
                     if (piles[0].itemIds.size() == 0 && this.winner == -1) {
                        this.winner = 0;
                        this.setWinner();
                     }

                     ++this.selectedPlayer;
                     this.gameState = 3;
                     this.animTimer = 0;
                     this.lastPlayer = 0;
                     this.selectedPlayer = 1;
                  }

                  this.currentHand = playedHand;
               }
            }

            piles[0].disabledIndexes.removeAllElements();
            piles[0].cursorIndex = piles[0].itemIds.size();
         }
      }

      // A finished hand goes to the animated result screens only in battle or with the item bonus.
      // Otherwise a new hand is dealt straight away.
      if (this.winner != -1) {
         if (this.battle || this.hasItemBonus) {
            if (this.playerSide == 0) {
               this.gameState = 8;
               GameCanvas.playMusic(8);
            } else {
               this.gameState = 7;
               GameCanvas.playMusic(9);
            }

            this.menuStep = 6;
            if (GameCanvas.city == 0) {
               this.rollingText = ResourceLoader.readString(ResourceLoader.readText("/card/card.txt"), "rolling2");
               System.out.println(this.rollingText);
               this.rollingPanel.setText(this.rollingText);
               this.rollingText = null;
            }
         } else {
            this.resetRound();
         }
      }

      this.handleSkill();
   }

   /**
    * Handles bidding. Left and right wrap the cursor over four options, and the left soft key or
    * fire confirms. The winning seat takes the three pickedValues cards and play starts.
    */
   private void pickRound() {
      if (GameCanvas.keyLeftHeld) {
         --this.menuCursor;
         if (this.menuCursor < 0) {
            this.menuCursor = 3;
         }
      }

      if (GameCanvas.keyRightHeld) {
         ++this.menuCursor;
         if (this.menuCursor > 3) {
            this.menuCursor = 0;
         }
      }

      if (GameCanvas.softLeftHeld || GameCanvas.keyFireHeld) {
         // Cursor 0-2 gives bids 1-3, and cursor 3 gives -1, which means
         // no bid.
         piles[0].bid = this.menuCursor + 1;
         if (piles[0].bid == 4) {
            piles[0].bid = -1;
         }

         // A bid of 3 ends bidding for the human at once. Otherwise the highest bid wins, and ties
         // go to the lower seat. For example, bids 2, 2 and -1 give seat 0 with roundScore 2. If
         // every seat passes, seat 1 becomes landlord at score 1.
         if (piles[0].bid == 3) {
            this.roundScore = 3;
            this.selectedPlayer = 0;
         } else if (piles[0].bid != -1 || piles[1].bid != -1 || piles[2].bid != -1) {
            if (piles[1].bid > piles[0].bid) {
               if (piles[2].bid > piles[1].bid) {
                  this.roundScore = piles[2].bid;
                  this.selectedPlayer = 2;
               } else {
                  this.roundScore = piles[1].bid;
                  this.selectedPlayer = 1;
               }
            } else if (piles[2].bid > piles[0].bid) {
               this.roundScore = piles[2].bid;
               this.selectedPlayer = 2;
            } else {
               this.roundScore = piles[0].bid;
               this.selectedPlayer = 0;
            }
         }

         if (this.selectedPlayer == -1) {
            this.selectedPlayer = 1;
            this.roundScore = 1;
         }

         PileOps.sortPile(piles[this.selectedPlayer]);
         this.lastPlayer = this.selectedPlayer;
         firstPlayer = this.selectedPlayer;

         for(int i = 0; i < 3; ++i) {
            PileOps.addCard(piles[firstPlayer], pickedValues[i]);
         }

         this.startRound();
      }

      // Clears the key flags every call, so a held key counts once.
      GameCanvas.resetKeyStates();
   }

   /**
    * Switches the rolling banner to its in-play text when in city 0. The human's turn is state 2
    * and a computer's turn is state 3.
    */
   private void startRound() {
      PileOps.sortPile(piles[this.selectedPlayer]);
      if (GameCanvas.city == 0) {
         this.rollingText = ResourceLoader.readString(ResourceLoader.readText("/card/card.txt"), "rolling1");
         System.out.println(this.rollingText);
         this.rollingPanel.setText(this.rollingText);
         this.rollingText = null;
      }

      if (this.selectedPlayer == 0) {
         this.gameState = 2;
      } else {
         this.gameState = 3;
      }

   }

   /**
    * cardBorderImage holds two frames stacked vertically; frame 0 marks the option under the
    * cursor. selectWordImage holds eight rows, two per option, so row option * 2 + frame is used.
    * For example, option 2 unselected is row 5. Three face-down cards are centred at the top.
    */
   private void drawPick(Graphics g) {
      for(byte option = 0; option < 4; ++option) {
         int frame = 1;
         if (option == this.menuCursor) {
            frame = 0;
         }

         DrawUtil.drawClipped(this.cardBorderImage, this.selectPos[0] + option * this.selectPos[4], this.selectPos[1], this.cardBorderImage.getWidth(), this.cardBorderImage.getHeight() / 2, 0, this.cardBorderImage.getHeight() / 2 * frame, g);
         DrawUtil.drawClipped(this.selectWordImage, this.selectPos[2] + option * this.selectPos[4], this.selectPos[3], this.selectWordImage.getWidth(), this.selectWordImage.getHeight() / 8, 0, this.selectWordImage.getHeight() / 8 * (option * 2 + frame), g);
      }

      for(byte card = 0; card < 3; ++card) {
         g.drawImage(vcardImage, (GameCanvas.screenWidth - 3 * vcardImage.getWidth()) / 2 + card * vcardImage.getWidth(), 10, 0);
      }

   }

   /**
    * Plays one move for the computer seat in selectedPlayer, then passes the turn on. If another
    * seat played last, it asks findResponse for a hand that beats currentHand; null means a pass,
    * which clears the seat's displayed cards. If this seat played last, it leads with leadHand.
    */
   private void settleRound() {
      CardBucket response;
      if (this.gameState != 11) {
         if (this.selectedPlayer != 0) {
            if (this.lastPlayer != this.selectedPlayer && this.currentHand != null) {
               if ((response = PileOps.findResponse(this.currentHand, piles[this.selectedPlayer], this.lastPlayer)) != null) {
                  PileOps.playHand(response.settings, piles[this.selectedPlayer]);
                  if (response.settings.type >= 5) {
                     this.betMultiplier *= 2;
                  }

                  this.currentHand = response.settings;
                  this.lastPlayer = this.selectedPlayer;
                  if (piles[this.selectedPlayer].itemIds.size() == 0 && this.winner == -1) {
                     this.winner = this.selectedPlayer;
                     this.setWinner();
                     if (this.battle || this.hasItemBonus) {
                        if (this.playerSide == 0) {
                           this.gameState = 8;
                           GameCanvas.playMusic(8);
                        } else {
                           this.gameState = 7;
                           GameCanvas.playMusic(9);
                        }

                        this.menuStep = 6;
                        if (GameCanvas.city == 0) {
                           this.rollingText = ResourceLoader.readString(ResourceLoader.readText("/card/card.txt"), "rolling2");
                           System.out.println(this.rollingText);
                           this.rollingPanel.setText(this.rollingText);
                           this.rollingText = null;
                        }
                     } else {
                        this.resetRound();
                     }
                  }
               } else {
                  piles[this.selectedPlayer].labelFrames.removeAllElements();
                  piles[this.selectedPlayer].labelIds.removeAllElements();
               }
            } else {
               if (this.currentHand == null) {
                  this.currentHand = new Hand(0, 0, 0);
               }

               Hand leadHand;
               PileOps.playHand(leadHand = PileOps.leadHand(piles[this.selectedPlayer]), piles[this.selectedPlayer]);
               if (leadHand.type >= 5) {
                  this.betMultiplier *= 2;
               }

               this.currentHand = leadHand;
               this.lastPlayer = this.selectedPlayer;
               if (piles[this.selectedPlayer].itemIds.size() == 0 && this.winner == -1) {
                  this.winner = this.selectedPlayer;
                  this.setWinner();
                  if (this.battle || this.hasItemBonus) {
                     if (this.playerSide == 0) {
                        this.gameState = 8;
                        GameCanvas.playMusic(8);
                     } else {
                        this.gameState = 7;
                        GameCanvas.playMusic(9);
                     }

                     this.menuStep = 6;
                     if (GameCanvas.city == 0) {
                        this.rollingText = ResourceLoader.readString(ResourceLoader.readText("/card/card.txt"), "rolling2");
                        System.out.println(this.rollingText);
                        this.rollingPanel.setText(this.rollingText);
                        this.rollingText = null;
                     }
                  } else {
                     this.resetRound();
                  }
               }
            }
         }

         // The turn moves on only while no win has changed the state. Seats cycle 0, 1, 2; for
         // example, after seat 2 the turn wraps to 0, which is the human in state 2.
         if (this.gameState == 3) {
            ++this.selectedPlayer;
            if (this.selectedPlayer > 2) {
               this.selectedPlayer = 0;
            }

            if (this.selectedPlayer == 0) {
               this.gameState = 2;
            } else {
               this.gameState = 3;
               this.gameState = 3;
            }
         }
      }

   }

   /**
    * A seat with played cards showing is drawn with drawTabs(false). An empty seat is drawn with
    * drawTabs(true), and only once input is no longer awaited.
    */
   private void drawPiles(Graphics g) {
      for(byte pile = 0; pile < 3; ++pile) {
         if (piles[pile].labelIds.isEmpty() && piles[pile].labelFrames.isEmpty()) {
            if (!this.waitingInput) {
               piles[pile].drawTabs(true, g);
            }
         } else {
            piles[pile].drawTabs(false, g);
         }
      }

   }

   /**
    * Decides the side of the hand, scores and the damage. The human wins (playerSide 1) when it is
    * the landlord and wins, or when it is a farmer and the landlord loses.
    */
   private void setWinner() {
      this.shiImage = ResourceLoader.loadImage("/card/shi.ps");
      if (firstPlayer == 0) {
         if (this.winner != firstPlayer) {
            this.playerSide = 0;
         } else {
            this.playerSide = 1;
         }
      } else if (firstPlayer != 0) {
         if (this.winner == firstPlayer) {
            this.playerSide = 0;
         } else {
            this.playerSide = 1;
         }
      }

      // The base score is betMultiplier * roundScore. For example, 2 * 3 = 6. If the landlord wins
      // it gets 12 and the others get -6. If the farmers win they each get 6 and the landlord gets
      // -12.
      int pile;
      if (firstPlayer == this.winner) {
         for(pile = 0; pile < 3; ++pile) {
            piles[pile].score = this.betMultiplier * this.roundScore;
            if (pile == firstPlayer) {
               piles[pile].score *= 2;
            } else {
               piles[pile].score = 0 - piles[pile].score;
            }
         }
      } else {
         for(pile = 0; pile < 3; ++pile) {
            piles[pile].score = this.betMultiplier * this.roundScore;
            if (pile == firstPlayer) {
               piles[pile].score = 0 - 2 * piles[pile].score;
            }
         }
      }

      // When the human landlord wins while both other seats still hold 17 cards, every score
      // doubles.
      if (firstPlayer == 0 && piles[1].itemIds.size() == 17 && piles[2].itemIds.size() == 17) {
         for(pile = 0; pile < 3; ++pile) {
            piles[pile].score *= 2;
         }
      }

      // A loss takes enemyActions at the current enemyIndex. A win takes enemyActions[0], plus the
      // height field of the equipped item when itemCounts[0] is 0 or more.
      if (this.playerSide == 0) {
         this.damage = GameCanvas.enemyActions[GameCanvas.playerState.enemyIndex];
      } else if (GameCanvas.itemCounts[0] < 0) {
         this.damage = GameCanvas.enemyActions[0];
      } else {
         this.damage = GameCanvas.enemyActions[0] + GameCanvas.equipItems[GameCanvas.itemCounts[0]].height;
      }

   }

   /**
    * The animation moves one sub-frame every aniSpeeds[aniIndex] + 1 ticks. For example, a speed
    * of 2 moves on the third tick. When it reaches the last sub-frame of its current frame, it is
    * dropped.
    */
   private void updateEffects() {
      if (this.effectAnim != null) {
         if (this.effectAnim.subFrame < this.effectAnim.getFrameDuration(this.effectAnim.frameIndex) - 1) {
            ++this.aniFrame;
            if (this.aniFrame > this.aniSpeeds[this.aniIndex]) {
               this.effectAnim.advanceSubFrame();
               this.aniFrame = 0;
            }
         } else {
            this.effectAnim = null;
            // After the fight animation, which cleared introShown, the hit animation for the
            // losing side is chained once. The rising "-damage" text starts 10 pixels below the
            // middle of the screen.
            if (!this.introShown && !this.endFlag) {
               if (this.playerSide == 0) {
                  this.effectAnim = ResourceLoader.loadAnimation(true, this.playerAniPaths[2], "/card/", 0, 0, this.playerAniPos[4], this.playerAniPos[5]);
               } else {
                  this.effectAnim = ResourceLoader.loadAnimation(true, this.playerAniPaths[3], "/card/", 0, 0, this.playerAniPos[6], this.playerAniPos[7]);
               }

               this.aniIndex = 5;
               this.msgText = "-" + this.damage;
               this.msgY = (short)(GameCanvas.screenHeight / 2 + 10);
               this.endFlag = true;
            }
         }
      }

      if (this.cardPopup != null) {
         this.cardPopup.update();
         if (this.cardPopup.finished) {
            this.cardPopup = null;
         }
      }

   }

   /**
    * Confirm key on the win or lose screen. Presses are ignored until the shake has settled.
    * Damage not yet drained is then applied at once.
    */
   private void updateBet() {
      if (GameCanvas.softRightHeld || GameCanvas.keyFireHeld) {
         if (this.shakeAmp != 0) {
            return;
         }

         if (this.playerSide == 0) {
            GameCanvas.enemyHp[0] -= this.damage - this.damageDealt;
            // If the remaining damage would push the bar below 0, the bar is set to 0 and the
            // method returns, so another press is needed to move on. For example, damage 30,
            // already drained 12 and 10 hit points left gives 10 - 18, which is clamped to 0.
            if (GameCanvas.enemyHp[0] < 0) {
               GameCanvas.enemyHp[0] = 0;
               this.damageDealt = this.damage;
               return;
            }
         } else {
            GameCanvas.enemyHp[GameCanvas.playerState.enemyIndex] -= this.damage - this.damageDealt;
            if (GameCanvas.enemyHp[GameCanvas.playerState.enemyIndex] < 0) {
               GameCanvas.enemyHp[GameCanvas.playerState.enemyIndex] = 0;
               this.damageDealt = this.damage;
               return;
            }
         }

         // A game that is not a battle, or a battle whose battleResult stays -1 while both sides
         // still have hit points, starts another hand. Otherwise the scene leaves through the
         // screen transition.
         if (!this.battle || GameCanvas.playerState.battleResult == -1) {
            // The gold bonus is 50 per unit of betMultiplier. For example, a multiplier of 4 adds
            // 200.
            if (this.playerSide == 1 && this.hasItemBonus) {
               GameCanvas.gold += 50 * this.betMultiplier;
            }

            GameCanvas.advanceCalendar();
            this.resetRound();
            GameCanvas.saveGame();
         } else {
            if (this.playerSide == 1 && this.hasItemBonus) {
               GameCanvas.gold += 50 * this.betMultiplier;
            }

            GameCanvas.advanceCalendar();
            GameCanvas.saveGame();
            defaultKey = 99;
            transitionActive = true;
            GameCanvas.screenManager.speed = ProgressEffect.STATE_RUNNING;
            GameCanvas.resetKeyStates();
         }
      }

   }

   /**
    * Called every frame of the human's turn from updatePick. The key flags are cleared at the end,
    * so each press fires once.
    */
   private void handleSkill() {
      // Key 0 needs stars above 1. Key # needs stars above 0. Key * needs smsSent[4]. Each one
      // charges its price from maxParty.
      if (GameCanvas.key0Held && GameCanvas.stars > 1 && GameCanvas.maxParty >= this.skillPrices[1]) {
         this.cardPopup = new Popup(GameCanvas.screenWidth, GameCanvas.screenHeight);
         GameCanvas.maxParty -= this.skillPrices[1];
         rotateTopCard();
      }

      if (GameCanvas.keyHashHeld && GameCanvas.stars > 0 && GameCanvas.maxParty >= this.skillPrices[0]) {
         this.effectAnim = ResourceLoader.loadAnimation(true, this.skillAniPaths[1], "/card/", 0, 0, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1);
         this.aniIndex = 1;
         GameCanvas.maxParty -= this.skillPrices[0];
         swapTops();
      }

      // The * skill is refused while lastPlayer is 0, which is the state clearPicks itself leaves
      // behind.
      if (GameCanvas.keyStarHeld && GameCanvas.smsSent[4] == 1 && GameCanvas.maxParty >= this.skillPrices[2] && this.lastPlayer != 0) {
         this.effectAnim = ResourceLoader.loadAnimation(true, this.skillAniPaths[0], "/card/", 0, 0, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1);
         this.aniIndex = 0;
         GameCanvas.maxParty -= this.skillPrices[2];
         clearPicks();
      }

      GameCanvas.resetKeyStates();
   }

   /**
    * Moves the first card of seat 1 into the human's hand, and requires seat 1 to hold at least
    * two cards. If the human's hand then exceeds 20, its final entry is removed. The card that was
    * last before the addition goes to seat 1. For example, frame 3 and id 12 encode as 312.
    */
   private static void rotateTopCard() {
      if (piles[1].itemIds.size() > 1) {
         // a card is encoded as frame * 100 + id
         int takenId = PileOps.intAt(piles[1].itemIds, 0);
         int takenFrame = PileOps.intAt(piles[1].itemFrames, 0);
         int takenCard = takenFrame * 100 + takenId;
         piles[1].itemIds.removeElementAt(0);
         piles[1].itemFrames.removeElementAt(0);
         int lastId = PileOps.intAt(piles[0].itemIds, piles[0].itemIds.size() - 1);
         int lastFrame = PileOps.intAt(piles[0].itemFrames, piles[0].itemFrames.size() - 1);
         int lastCard = lastFrame * 100 + lastId;
         PileOps.addCard(piles[0], takenCard);
         if (piles[0].itemIds.size() > 20) {
            piles[0].itemIds.removeElementAt(piles[0].itemIds.size() - 1);
            piles[0].itemFrames.removeElementAt(piles[0].itemFrames.size() - 1);
            PileOps.addCard(piles[1], lastCard);
         }

         PileOps.sortPile(piles[0]);
         PileOps.sortPile(piles[1]);
      }

   }

   /**
    * Both hands need at least one card, since each one gives up a card at a random index.
    */
   private static void swapTops() {
      // trade one random card between the player and the next seat
      int index = PileOps.randomInt(0, piles[1].itemIds.size() - 1);
      int id = PileOps.intAt(piles[1].itemIds, index);
      int theirCard = PileOps.intAt(piles[1].itemFrames, index);
      theirCard = theirCard * 100 + id;
      piles[1].itemIds.removeElementAt(index);
      piles[1].itemFrames.removeElementAt(index);
      index = PileOps.randomInt(0, piles[0].itemIds.size() - 1);
      id = PileOps.intAt(piles[0].itemIds, index);
      int ownCard = PileOps.intAt(piles[0].itemFrames, index);
      ownCard = ownCard * 100 + id;
      piles[0].itemIds.removeElementAt(index);
      piles[0].itemFrames.removeElementAt(index);
      PileOps.addCard(piles[0], theirCard);
      PileOps.addCard(piles[1], ownCard);
      PileOps.sortPile(piles[0]);
      PileOps.sortPile(piles[1]);
   }

   /**
    * Clears every seat's displayed played cards and sets lastPlayer to 0. The human's next play
    * then leads against a fresh Hand in updatePick.
    */
   private void clearPicks() {
      for(int pile = 0; pile < 3; ++pile) {
         if (piles[pile].labelIds.size() > 0) {
            piles[pile].labelIds.removeAllElements();
         }

         piles[pile].labelFrames.removeAllElements();
      }

      this.lastPlayer = 0;
   }

   /**
    * Draws state 6: the box frame, the fight map until the round ends, and the top-left 43 by 42
    * pixels of the shi image. Before fight is chosen it shows the title and the action for
    * menuStep. After that it shows the rising damage text, then the replay and leave labels and
    * both remaining hit-point values.
    */
   private void drawMessage(Graphics g) {
      if (this.boxImages != null) {
         DrawUtil.drawBox(this.boxImages, this.boxPos[0], this.boxPos[1], this.boxPos[2], this.boxPos[3], g);
      }

      if (!this.roundOver) {
         g.drawImage(this.fightMapImage, this.fightMapPos[0], this.fightMapPos[1], 0);
      }

      if (this.shiImage != null) {
         DrawUtil.drawClipped(this.shiImage, this.fightMapPos[2], this.fightMapPos[3], 43, 42, 0, 0, g);
      }

      if (this.introShown) {
         g.drawImage(this.biaotiImage, this.biaotiPos[0], this.biaotiPos[1], 17);
         if (this.menuStep == 6) {
            DrawUtil.drawText("开始战斗", this.biaotiPos[2], this.biaotiPos[3], 16777215, 0, 17, g);
         } else {
            DrawUtil.drawText("使用道具", this.biaotiPos[2], this.biaotiPos[3], 16777215, 0, 17, g);
         }
      } else {
         if (this.msgText != null) {
            DrawUtil.drawText(this.msgText, GameCanvas.screenWidth / 2 + 20, this.msgY, 16777215, 0, 17, g);
         }

         if (this.roundOver) {
            if (this.msgText == null) {
               g.drawImage(this.uiImage, this.winPos[2], this.winPos[3], 0);
            }

            g.drawString(this.goBackText, this.giveupPos[2], this.giveupPos[3], 0);
            g.drawString(this.againText, this.giveupPos[0], this.giveupPos[1], 0);
            DrawUtil.drawText("敌剩：" + GameCanvas.enemyHp[GameCanvas.city], this.choicePos[0], this.choicePos[1], 16777215, 0, 0, g);
            DrawUtil.drawText("我剩：" + GameCanvas.enemyHp[0], this.choicePos[2], this.choicePos[3], 16777215, 0, 0, g);
         }
      }

   }

   /**
    * Lowers prevState by one per tick until it reaches thinkTarget. resetRound sets both to
    * maxParty.
    */
   private void decayShake() {
      if (this.prevState > this.thinkTarget) {
         --this.prevState;
      }

   }

   /**
    * State 6 input. While introShown is set, the cursor runs 0 to 6 with wrap, and up or down
    * jumps between 6 and 0. Fire uses an item the player holds, or chooses fight. After the round
    * ends, the left soft key deals a new hand and the right soft key leaves to city 0 through the
    * screen transition.
    */
   private void updateEnd() {
      if (this.introShown) {
         if (GameCanvas.keyLeftHeld) {
            --this.menuStep;
            if (this.menuStep < 0) {
               this.menuStep = 6;
            }
         }

         if (GameCanvas.keyRightHeld) {
            ++this.menuStep;
            if (this.menuStep > 6) {
               this.menuStep = 0;
            }
         }

         if (GameCanvas.keyUpHeld || GameCanvas.keyDownHeld) {
            if (this.menuStep == 6) {
               this.menuStep = 0;
            } else {
               this.menuStep = 6;
            }
         }

         if (GameCanvas.keyFireHeld) {
            // An item is used only when its count is above 0. It sets one power from itemEffect,
            // plays its animation and uses up one unit.
            if (this.menuStep < 6 && GameCanvas.itemCounts[this.menuStep] > 0) {
               switch(this.menuStep) {
               case 0:
                  this.skillPowerA = this.itemEffect[this.menuStep];
                  this.effectAnim = ResourceLoader.loadAnimation(true, this.itemAniPaths[0], "/card/", 0, 0, this.playerAniPos[8], this.playerAniPos[9]);
                  this.aniIndex = 2;
                  break;
               case 1:
                  this.skillPowerA = this.itemEffect[this.menuStep];
                  this.effectAnim = ResourceLoader.loadAnimation(true, this.itemAniPaths[0], "/card/", 0, 0, this.playerAniPos[8], this.playerAniPos[9]);
                  this.aniIndex = 3;
                  break;
               case 2:
                  this.skillPowerA = this.itemEffect[this.menuStep];
                  this.effectAnim = ResourceLoader.loadAnimation(true, this.itemAniPaths[0], "/card/", 0, 0, this.playerAniPos[8], this.playerAniPos[9]);
                  this.aniIndex = 2;
                  break;
               case 3:
                  this.skillPowerB = this.itemEffect[this.menuStep];
                  this.effectAnim = ResourceLoader.loadAnimation(true, this.itemAniPaths[1], "/card/", 0, 0, this.playerAniPos[10], this.playerAniPos[11]);
                  this.aniIndex = 3;
                  break;
               case 4:
                  this.skillPowerB = this.itemEffect[this.menuStep];
                  this.effectAnim = ResourceLoader.loadAnimation(true, this.itemAniPaths[1], "/card/", 0, 0, this.playerAniPos[10], this.playerAniPos[11]);
                  this.aniIndex = 2;
                  break;
               case 5:
                  this.skillPowerB = this.itemEffect[this.menuStep];
                  this.effectAnim = ResourceLoader.loadAnimation(true, this.itemAniPaths[1], "/card/", 0, 0, this.playerAniPos[10], this.playerAniPos[11]);
                  this.aniIndex = 3;
               }

               --GameCanvas.itemCounts[this.menuStep];
            } else if (this.menuStep == 6) {
               this.shiImage = null;
               // The damage formula runs only here, when fight is chosen. For playerSide 1 the
               // difference is scaled by roundScore; for playerSide 0 it is scaled by
               // betMultiplier. A negative difference is clamped to 0 before the flat term is
               // added. Example for playerSide 1: enemyMaxHp[1]=2, enemyHp[0]=50, skillPowerA=100
               // gives 10000. enemyMaxHp[2]=1, enemyHp[city]=40, thinkBoostA=100 gives 4000.
               // Then (10000-4000)*3/100 = 180, plus enemyHp[0]*enemyMaxHp[4].
               if (this.playerSide == 1) {
                  this.damage = (GameCanvas.enemyMaxHp[1] * GameCanvas.enemyHp[0] * this.skillPowerA - GameCanvas.enemyMaxHp[2] * GameCanvas.enemyHp[GameCanvas.city] * this.thinkBoostA) * this.roundScore / 100;
                  if (this.damage < 0) {
                     this.damage = 0;
                  }

                  this.damage += GameCanvas.enemyHp[0] * GameCanvas.enemyMaxHp[4];
                  this.effectAnim = ResourceLoader.loadAnimation(true, this.playerAniPaths[0], "/card/", 0, 0, this.playerAniPos[0], this.playerAniPos[1]);
                  this.aniIndex = 4;
               } else {
                  // With playerSide 0 the roles swap: the enemyHp[city] side is scaled by
                  // thinkBoostB and enemyHp[0] by skillPowerB, then the result is scaled by
                  // betMultiplier. The flat term uses enemyHp[city].
                  this.damage = (GameCanvas.enemyMaxHp[1] * GameCanvas.enemyHp[GameCanvas.city] * this.thinkBoostB - GameCanvas.enemyMaxHp[2] * GameCanvas.enemyHp[0] * this.skillPowerB) * this.betMultiplier / 100;
                  if (this.damage < 0) {
                     this.damage = 0;
                  }

                  this.damage += GameCanvas.enemyHp[GameCanvas.city] * GameCanvas.enemyMaxHp[4];
                  this.effectAnim = ResourceLoader.loadAnimation(true, this.playerAniPaths[1], "/card/", 0, 0, this.playerAniPos[2], this.playerAniPos[3]);
                  this.aniIndex = 4;
               }

               // Clearing introShown lets updateEffects chain the hit animation and the rising
               // text once the fight animation ends.
               this.introShown = false;
            }
         }
      } else if (this.roundOver) {
         if (GameCanvas.softLeftHeld) {
            GameCanvas.advanceCalendar();
            this.resetRound();
            GameCanvas.saveGame();
         }

         if (GameCanvas.softRightHeld) {
            GameCanvas.city = 0;
            transitionActive = true;
            defaultKey = 99;
            GameCanvas.screenManager.speed = ProgressEffect.STATE_RUNNING;
            GameCanvas.saveGame();
         }
      }

      GameCanvas.resetKeyStates();
   }

   /**
    * The damage text rises one pixel per tick from 10 below the middle of the screen until it
    * passes 10 above, which takes 21 ticks. The hit-point values then decide between states 7 and
    * 8, and the round is marked over.
    */
   private void updateMessage() {
      --this.msgY;
      if (this.msgY < GameCanvas.screenHeight / 2 - 10) {
         if (GameCanvas.enemyHp[GameCanvas.city] <= 0) {
            this.gameState = 7;
            // In city 0 a won fight also opens city 1 and sets enemyHp[0] to 5. A lost one goes to
            // state 8.
            if (GameCanvas.city == 0) {
               GameCanvas.lastOpenCity = 1;
               if (this.playerSide == 1) {
                  GameCanvas.enemyHp[0] = 5;
               } else {
                  this.gameState = 8;
               }
            }
         }

         if (GameCanvas.enemyHp[0] <= 0 && this.playerSide == 0) {
            this.gameState = 8;
         }

         this.msgText = null;
         this.roundOver = true;
      }

   }

   public final void closeMenu() {
      this.menu = null;
   }

   /**
    * Keeps any menu that is already open instead of replacing it.
    */
   public final void openMenu() {
      if (this.menu == null) {
         this.menu = new InGameMenu();
      }

   }

   /**
    * After 81 ticks of the human's turn a new tip appears. It stays for 16 ticks, counted in any
    * state, and is then hidden.
    */
   private void updateTip() {
      if (this.tipShowing) {
         ++this.tipTimer;
         if (this.tipTimer > 15) {
            this.tipShowing = false;
            this.tipBubble = null;
            this.tipTimer = 0;
         }
      } else {
         if (this.gameState == 2) {
            ++this.tipTimer;
         }

         if (this.tipTimer > 80) {
            this.tipShowing = true;
            this.pickTip();
            this.tipTimer = 0;
         }
      }

   }

   /**
    * Flips the bubble side, then picks a tip at random. The modulo is taken before Math.abs, so
    * the index always falls within tipTexts. Lines wrap at the width of a four-glyph sample
    * string, and the bubble adds 32 pixels of padding each way.
    */
   private void pickTip() {
      int lineWidth = TextUtil.smallFont.stringWidth("哈哈哈哈");
      if (this.tipSide == 0) {
         this.tipSide = 1;
      } else {
         this.tipSide = 0;
      }

      int tipIndex = Math.abs(GameCanvas.random.nextInt() % this.tipTexts.length);
      this.tipLines = TextUtil.wrapText(this.tipTexts[tipIndex], TextUtil.smallFont, lineWidth, "");
      this.tipBubble = buildTiledPanel("/ui/gai", lineWidth + 32, this.tipLines.length * TextUtil.smallFont.getHeight() + 32);
   }

   // Builds a panel of the given size from a nine-piece tile set (corners, edges, center).
   private static Image buildTiledPanel(String path, int width, int height) {
      Object placeholder = null;
      Image[] tiles = ResourceLoader.loadImages(path);
      Image panel;
      Graphics pg = (panel = Image.createImage(width, height)).getGraphics();
      byte rows;
      // Rows and columns are rounded up. For example, a width of 96 with 16-pixel tiles gives 6
      // columns, and 100 gives 7.
      if (height % tiles[0].getHeight() == 0) {
         rows = (byte)(height / tiles[0].getHeight());
      } else {
         rows = (byte)(height / tiles[0].getHeight() + 1);
      }

      byte cols;
      if (width % tiles[0].getWidth() == 0) {
         cols = (byte)(width / tiles[0].getWidth());
      } else {
         cols = (byte)(width / tiles[0].getWidth() + 1);
      }

      for(byte row = 0; row < rows; ++row) {
         for(byte col = 0; col < cols; ++col) {
            if (row == 0) {
               if (col == 0) {
                  pg.drawImage(tiles[0], col * tiles[0].getWidth(), row * tiles[0].getHeight(), 0);
               } else if (col == cols - 1) {
                  pg.drawImage(tiles[2], width - tiles[2].getWidth(), row * tiles[2].getHeight(), 0);
               } else if (col == cols - 2) {
                  // The last column is drawn right-aligned, and the one before it is cropped to
                  // fill the remainder. For a width of 100 with 16-pixel tiles, column 5 is
                  // cropped to 4 pixels at x 80 and column 6 sits at x 84, so the edges meet with
                  // no gap. Row rows - 2 is cropped in height in the same way.
                  DrawUtil.drawClipped(tiles[1], col * tiles[1].getWidth(), row * tiles[1].getHeight(), width - (cols - 1) * tiles[1].getWidth(), tiles[1].getHeight(), 0, 0, pg);
               } else {
                  pg.drawImage(tiles[1], col * tiles[1].getWidth(), row * tiles[1].getHeight(), 0);
               }
            } else if (row == rows - 1) {
               if (col == 0) {
                  pg.drawImage(tiles[6], col * tiles[6].getWidth(), height - tiles[6].getHeight(), 0);
               } else if (col == cols - 1) {
                  pg.drawImage(tiles[8], width - tiles[8].getWidth(), height - tiles[8].getHeight(), 0);
               } else if (col == cols - 2) {
                  DrawUtil.drawClipped(tiles[7], col * tiles[7].getWidth(), height - tiles[7].getHeight(), width - (cols - 1) * tiles[7].getWidth(), tiles[7].getHeight(), 0, 0, pg);
               } else {
                  pg.drawImage(tiles[7], col * tiles[7].getWidth(), height - tiles[7].getHeight(), 0);
               }
            } else if (row == rows - 2) {
               if (col == 0) {
                  DrawUtil.drawClipped(tiles[3], col * tiles[3].getWidth(), row * tiles[3].getHeight(), tiles[3].getWidth(), height - (rows - 1) * tiles[3].getHeight(), 0, 0, pg);
               } else if (col == cols - 1) {
                  DrawUtil.drawClipped(tiles[5], width - tiles[5].getWidth(), row * tiles[5].getHeight(), tiles[5].getWidth(), height - (rows - 1) * tiles[5].getHeight(), 0, 0, pg);
               } else if (col == cols - 2) {
                  DrawUtil.drawClipped(tiles[4], col * tiles[3].getWidth(), row * tiles[4].getHeight(), width - (cols - 1) * tiles[4].getWidth(), height - (rows - 1) * tiles[5].getHeight(), 0, 0, pg);
               } else {
                  DrawUtil.drawClipped(tiles[4], col * tiles[4].getWidth(), row * tiles[4].getHeight(), tiles[4].getWidth(), height - (rows - 1) * tiles[5].getHeight(), 0, 0, pg);
               }
            } else if (col == 0) {
               pg.drawImage(tiles[3], col * tiles[3].getWidth(), row * tiles[3].getHeight(), 0);
            } else if (col == cols - 1) {
               pg.drawImage(tiles[5], width - tiles[5].getWidth(), row * tiles[5].getHeight(), 0);
            } else if (col == cols - 2) {
               DrawUtil.drawClipped(tiles[4], col * tiles[4].getWidth(), row * tiles[4].getHeight(), width - (cols - 1) * tiles[4].getWidth(), tiles[4].getHeight(), 0, 0, pg);
            } else {
               pg.drawImage(tiles[4], col * tiles[4].getWidth(), row * tiles[4].getHeight(), 0);
            }
         }
      }

      return panel;
   }
}

/*
 * Lays out and draws a dialog panel in one of several modes chosen by flags: a text box,
 * multi-line speech, a single talk passage with a speaker head, a centred message or a choice
 * list. Both constructors read layout data from /speak/speak.txt through loadAssets and then call
 * layout, which loads images and word-wraps the passage. render draws the first mode whose flag is
 * set, and advance, driven by the key flags in GameCanvas, pages through the text or closes the
 * mode and resets the player state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 对话框
 */
public final class DialogBox {
  private short[] headPos;
  private FrameAnimation speechSprite;
  private String text;
  private short[] wordPos;
  private String[] lines;
  private String[] wrappedLines;
  private byte[] headIndexes;
  private byte[] indentIndexes;
  /**
   * Index of the first wrapped line on the current page; advance steps it by linesPerPage.
   */
  private byte scrollLine = 0;
  private byte lineIndex = 0;
  private boolean inSpeech = false;
  private boolean isText = false;
  public boolean inTalk = false;
  public boolean showingMessage = false;
  public boolean showingChoices = false;
  private String talk;
  private byte headNum;
  private byte autoAdvance;
  private byte speakerIndex;
  private byte linesPerPage;
  public String message;
  /**
   * Pixel height of message wrapped to half the screen width; drawMessage sizes its box from it.
   */
  public short messageHeight;
  public String[] choices;
  public byte selectedIndex;

  public DialogBox(String text) {
    if (text != null) {
      this.text = text;
    }
    loadAssets();
    this.inSpeech = false;
    this.isText = true;
    this.inTalk = false;
    layout();
  }

    private String boxPath;
    private short[] boxPos;
    private Image[] boxImages;
    private String[] headPaths;
	public Image headImage;
	
	private String handPath;
	private short[] handPos;
    /**
     * Every value comes from keys in one text file; boxPos holds x, y, width and height as passed
     * to drawBox, headPos holds x, y pairs per speaker, and the column key becomes linesPerPage.
     */
    private void loadAssets() {
    	String s = ResourceLoader.readText("/speak/speak.txt");
    	
    	boxPath = ResourceLoader.readString(s, "box");
    	boxPos = ResourceLoader.readShortArray(s, "boxpos", "end", "=");
    	
    	headPaths = ResourceLoader.readStringArray(s, "headPath", "end", "=");
    	headPos = ResourceLoader.readShortArray(s, "headPos", "end", "=");
    	
    	ResourceLoader.readString(s, "anipath");
    	ResourceLoader.readShortArray(s, "aniPos", "end", "=");
    	
    	handPath = ResourceLoader.readString(s,"handPath");
    	handPos = ResourceLoader.readShortArray(s, "handPos", "end", "=");
    	
    	wordPos = ResourceLoader.readShortArray(s, "wordPos", "end", "=");
    	
    	linesPerPage = ResourceLoader.readByte(s, "column");
    }


  /**
   * Talk mode: headNum above zero picks the head image, and speakerIndex picks the head position
   * pair and shifts the text and hand sprite left by that many head widths.
   */
  public DialogBox(String talk, byte autoAdvance, byte headNum, byte speakerIndex) {
    if (talk != null) {
      this.talk = talk;
    }
    loadAssets();
    this.autoAdvance = autoAdvance;
    this.headNum = headNum;
    this.speakerIndex = speakerIndex;
    this.inSpeech = false;
    this.isText = false;
    this.inTalk = true;
    layout();
  }

  /**
   * Must run after loadAssets, since it reads the paths and positions that method fills; clearing
   * boxPath below makes the box images load at most once.
   */
  private void layout() {
	if ( boxPath != null && boxPath.length() != 0 )
		boxImages = ResourceLoader.loadImages(boxPath);
	boxPath = null;
    if (this.inSpeech) {
      this.headImage = ResourceLoader.loadImage(headPaths[headIndexes[0]]);
      // Speech lines wrap to the box height value times the width of the first box image, less the
      // width of three wide characters as a margin.
      this.wrappedLines = TextUtil.wrapText(lines[0], TextUtil.smallFont, boxPos[3]*boxImages[0].getWidth()-TextUtil.smallFont.stringWidth("字字字"), "\r\n");
      if ( handPath != null && handPath.length() != 0 )
      this.speechSprite = ResourceLoader.loadAnimation(true,handPath, "/speak/", 0,0,
    		  handPos[0]-indentIndexes[lineIndex]*headImage.getWidth(), handPos[1]);
    } else if (this.inTalk) {
    	if (headNum > 0) {
    		this.headImage = ResourceLoader.loadImage(headPaths[headNum]);
            // Wrap width is the box width minus the head width minus three wide characters; a 200
            // px box, 40 px head and 12 px characters leave 124 px.
            this.wrappedLines = TextUtil.wrapText(talk, TextUtil.smallFont, boxPos[2]-headImage.getWidth()-TextUtil.smallFont.stringWidth("字字字"), "\r\n");
            if( handPath!= null && handPath.length() != 0 )
          this.speechSprite = ResourceLoader.loadAnimation(true,handPath, "/speak/", 0,0,
        		  handPos[0]-speakerIndex*headImage.getWidth(), handPos[1]);
        } else {
          // Without a head the text takes the box width less the margin, and the hand sprite stays
          // at its configured spot.
          this.wrappedLines = TextUtil.wrapText(talk, TextUtil.smallFont, boxPos[2]-TextUtil.smallFont.stringWidth("字字字"), "\r\n");
          if( handPath!= null && handPath.length() != 0)
          this.speechSprite = ResourceLoader.loadAnimation(true,handPath, "/speak/", 0,0,
        		  handPos[0], handPos[1]);
        }
    	System.out.println("talk = " + talk);
      for (int i = 0; i < this.wrappedLines.length; i++) {
        System.out.println("curSpeak" + i + " = " + this.wrappedLines[i]);
      }
      if (this.autoAdvance > 0) {
        return;
      }
    } else {
      this.headImage = ResourceLoader.loadImage(headPaths[1]);
    }
  }

  public final void updateAnimation() {
    if (!this.inSpeech && !this.inTalk) {
      return;
    }
    if (this.speechSprite != null) {
      this.speechSprite.advanceSubFrame();
    }
  }

  /**
   * isText is tested first, so it overrides every other flag; message and choices are reached only
   * when isText, inSpeech and inTalk are all false.
   */
  public final void render(Graphics g) {
    g.setFont(TextUtil.smallFont);
    if (isText == true) {
    	if ( boxImages != null)
    		DrawUtil.drawBox(boxImages, boxPos[0], boxPos[1], boxPos[2], boxPos[3], g);
    	if ( headImage != null)
    		g.drawImage(headImage,headPos[0], headPos[1], 0);
      if (text != null && text.length() != 0)
        DrawUtil.drawText(text, wordPos[2], wordPos[3], 0xffffff, 0x000000, 0, g);
      
    } else {
      if (inSpeech == true) {
    	  if ( boxImages != null)
    		  DrawUtil.drawBox(boxImages, (short)(boxPos[0]-indentIndexes[lineIndex]*headImage.getWidth()), boxPos[1], boxPos[2], boxPos[3], g);
    	  if ( headImage != null)
          g.drawImage(headImage,headPos[indentIndexes[lineIndex]*2], headPos[indentIndexes[lineIndex]*2+1], 0);
        // Draws up to linesPerPage lines from scrollLine, each font height minus 2 below the last;
        // with a 14 px font rows fall at wordPos[1] plus 2, 14 and 26.
        for (byte i = 0; i < this.linesPerPage; i++) {
          if (i + scrollLine < wrappedLines.length && wrappedLines[scrollLine] != null)
            DrawUtil.drawText(wrappedLines[scrollLine + i], 
            		wordPos[0]-indentIndexes[lineIndex]*headImage.getWidth(), 
            		wordPos[1] + i * (TextUtil.smallFont.getHeight() - 2) + 2, 0xffffff, 0x000000, 0, g);
        }
        if (this.speechSprite != null) {
          this.speechSprite.render(g);
        }
      } else if (inTalk == true) {
    	  if ( boxImages != null)
    		  DrawUtil.drawBox(boxImages, boxPos[0], boxPos[1], boxPos[2], boxPos[3], g);
    	  if ( headImage != null) {
    		  g.drawImage(headImage,headPos[speakerIndex*2], headPos[speakerIndex*2+1], 0);
    	  for (byte i = 0; i < this.linesPerPage; i++) {
              if (i + scrollLine < wrappedLines.length && wrappedLines[scrollLine] != null)
                DrawUtil.drawText(wrappedLines[scrollLine + i], wordPos[0]-speakerIndex*headImage.getWidth(), wordPos[1] + i * (TextUtil.smallFont.getHeight() - 2) + 2, 0xffffff, 0x000000, 0, g);
            }
    	  }else
    	  for (byte i = 0; i < this.linesPerPage; i++) {
              // With no head image the text starts 60 px left of wordPos[0].
              if (i + scrollLine < wrappedLines.length && wrappedLines[scrollLine] != null)
                DrawUtil.drawText(wrappedLines[scrollLine + i], wordPos[0]-5*12, wordPos[1] + i * (TextUtil.smallFont.getHeight() - 2) + 2, 0xffffff, 0x000000, 0, g);
            }
        if (speechSprite != null) {
          speechSprite.render(g);
        }
      } else if (showingMessage == true) {
        drawMessage(g);
      } else if (showingChoices == true) {
        drawChoices(g);
      }
    }
  }

  /**
   * Fire takes priority over up and down, and within fire the first active mode in this chain
   * handles the press.
   */
  public final void advance() {
    if (GameCanvas.keyFireHeld) {
      if (showingChoices) {
        showingChoices = false;
        GameCanvas.playerState.choice = selectedIndex;
        GameCanvas.playerState.setState(0);
        GameCanvas.playerState.refresh();
      } else if (inTalk == true) {
    	  // A confirmed talk moves the scene from phase 3 to phase 4, whether or not the talk ends
    	  // on this press.
    	  if ( GameCanvas.gameScene.phase == 3 ) 
    		  GameCanvas.gameScene.phase = 4;
        // Pages forward while more than a page remains; with 7 lines and 3 per page scrollLine
        // goes 0, 3, 6 and the next press ends the talk.
        if (scrollLine < wrappedLines.length - linesPerPage) {
          scrollLine += linesPerPage;
        } else {
          inTalk = false;
          GameCanvas.playerState.setState(0);
        }
      } else if (showingMessage == true) {
          showingMessage = false;
    	  GameCanvas.playerState.setState(0);
      } else if (scrollLine < wrappedLines.length - linesPerPage) {
        scrollLine += linesPerPage;
      } else if (lineIndex < lines.length - 1) {
        lineIndex++;
        speechSprite.setPosition(handPos[0]-indentIndexes[lineIndex]*headImage.getWidth(), handPos[1]);
        headImage = ResourceLoader.loadImage(headPaths[headIndexes[lineIndex]]);
        wrappedLines = TextUtil.wrapText(lines[lineIndex], TextUtil.smallFont, 
        		boxPos[3]*boxImages[0].getWidth()-TextUtil.smallFont.stringWidth("字字字"), "\r\n");
        scrollLine = 0;
      } else {
        inSpeech = false;
        GameScene.selectedIndex = 0;
        
      }
    } else if (GameCanvas.keyUpHeld) {
      // Up and down move the highlight only while choices show, clamped to the first and last
      // choice.
      if (showingChoices && this.selectedIndex > 0) {
        selectedIndex--;
      }
    } else if (GameCanvas.keyDownHeld) {
      if (showingChoices && this.selectedIndex < choices.length - 1) {
        selectedIndex++;
      }
    }
  }

  /**
   * Switches back to the text box without re-running layout, so the loaded images stay as they
   * are; a null text keeps the previous one.
   */
  public final void setText(String text) {
    if (text != null) {
      this.text = text;
    }
    this.inSpeech = false;
    this.isText = true;
    this.inTalk = false;
  }

  /**
   * inTalk and isText are cleared because render tests them before showingMessage.
   */
  public final void showMessage(String message) {
    this.message = message;
    this.messageHeight = (short) TextUtil.measureHeight(message, TextUtil.smallFont, GameCanvas.screenWidth / 2);
    this.showingMessage = true;
    this.inTalk = false;
    this.isText = false;
    this.showingChoices = false;
  }

  public final void showChoices(String[] choices) {
    this.choices = choices;
    this.selectedIndex = 0;
    this.showingMessage = false;
    this.inTalk = false;
    this.isText = false;
    this.showingChoices = true;
  }

  /**
   * Centres a box 10 px wider than half the screen; on a 240 px screen it spans x 55 to 185 while
   * text wraps to 120 px centred at x 120.
   */
  private void drawMessage(Graphics g) {
	  if ( boxImages != null)
    	  DrawUtil.drawBox(boxImages,GameCanvas.screenWidth / 4-5,50,
        		  GameCanvas.screenWidth/2+10, messageHeight+10, g);
    g.setColor(0x000000);
    TextUtil.drawWrappedText(g, this.message, 
    		GameCanvas.screenWidth / 2, 55, 
    		GameCanvas.screenWidth/2, 1 | 16, 
    		0xffffff, TextUtil.smallFont);
  }

  /**
   * Stacks 20 px rows up from 65 px above the bottom; with a 320 px screen and 3 choices rows
   * start at y 195, 215 and 235 inside a box from 190 to 260.
   */
  private void drawChoices(Graphics g) {
    if(boxImages != null)
    	DrawUtil.drawBox(boxImages, 0, GameCanvas.screenHeight - choices.length*20 - 70,
    			GameCanvas.screenWidth, choices.length*20 + 10, g);
    g.setColor(0xaaaaaa);
    // The grey bar uses the same row formula with selectedIndex, so it sits behind the selected
    // choice.
    g.fillRect(5, GameCanvas.screenHeight - (choices.length - selectedIndex)*20 - 65, GameCanvas.screenWidth-10, 20);
    for (int i = 0; i < choices.length; i++) {
      DrawUtil.drawText(choices[i], 5, GameCanvas.screenHeight- (choices.length - i)*20 - 65, 0xffffff,0x000000, 0, g);
    }
  }
}

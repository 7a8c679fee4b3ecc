package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One AnimationSprite at a position. frameIndex picks the sprite's animation and subFrame the
 * segment of it that render draws.
 */
public class FrameAnimation extends Actor {
  public int frameIndex;
  public int subFrame;
  private AnimationSprite sprite = new AnimationSprite();

  /**
   * Loads the sprite file at path with its images from dir; crop cuts the parts up front so each
   * frame draws whole images.
   */
  public FrameAnimation(String path, String dir, boolean crop) {
    sprite.load(path);
    sprite.loadImages(dir);
    if (crop) {
      sprite.buildImages();
    }
  }

  /** The number of segments animation frame plays. */
  public final int getFrameDuration(int frame) {
    return sprite.frameLengths[frame];
  }

  /** The number of animations in the sprite file. */
  public final int getFrameCount() {
    return sprite.frameLengths.length;
  }

  /** Steps to the next segment, starting over after the last. */
  public final void advanceSubFrame() {
    subFrame++;
    if (subFrame >= getFrameDuration(frameIndex)) {
      subFrame = 0;
    }
  }

  public final void nextFrame() {
    setFrame(frameIndex + 1);
  }

  public final void setFrame(int frame) {
    frameIndex = frame;
    subFrame = 0;
  }

  public final void render(Graphics g) {
    sprite.drawFrame(g, frameIndex, subFrame, x, y);
  }
}

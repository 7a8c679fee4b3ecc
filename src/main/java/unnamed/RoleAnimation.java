package unnamed;

/**
 * An animation of a /0505/ set that plays one action through and then reports it finished.
 */
public final class RoleAnimation extends FrameAnimation {
  public boolean finished;

  public RoleAnimation(String path, String dir) {
    super(path, dir, true);
  }

  public final void setAction(int action) {
    setFrame(action);
    finished = false;
  }

  /** Steps to the action's next segment, or marks it finished on the last one. */
  public final void advanceFrame() {
    if (subFrame < getFrameDuration(frameIndex) - 1) {
      advanceSubFrame();
    }
    else {
      finished = true;
    }
  }

  /** Starts a finished action over, so it loops. */
  public final void resetIfFinished() {
    if (finished) {
      setAction(frameIndex);
    }
  }
}

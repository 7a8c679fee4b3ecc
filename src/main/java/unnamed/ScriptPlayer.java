package unnamed;

/**
 * Plays the story of a city from its script, /game/c<city>.txt. The line "task<n>=<event>"
 * names the event that step n of the story (taskIndex) plays in this city. An event is a block
 * "event<n>" ... "end" of commands, one per line, run one by one by tick while the town is shown:
 * <pre>
 * talk=head,speaker,text     a talk in the dialog box, head 0 for none
 * msg=text                   a message box
 * choice=text,event,...      choices, each going on to its event
 * battle=enemy,playerHead,computerHead,event
 *                            a card battle; event starts when the town is back
 * result=event,event         goes on to the first event after a lost battle, the second after a won one
 * progress=taskIndex,completedCount,lastOpenCity,stars
 * flag=index,value           sets storyFlags[index]
 * gold=amount                adds gold
 * recruit                    opens the recruit screen
 * ending                     closes the town into the ending
 * </pre>
 * Values are split at ','. The event ends after its last line, and the town's box shows its
 * highlighted option again. The task of each step, its world-map node and status text, is the line
 * "goal<n>=node,text" of /game/game.txt; a step without one has none (node -1).
 */
public final class ScriptPlayer {
  public int pendingEvent;
  public boolean autoStart;
  public byte choice;
  public byte taskIndex;
  public byte completedCount;
  public int battleResult = -1;
  public int enemyIndex;
  public int playerHeadIndex;
  public int computerHeadIndex;
  public String statusText;
  public int taskNode = -1;
  private String script = "";
  /** /game/game.txt: the town's option texts and the goal of each step. */
  private String game;
  private String[] commands;
  private int line;
  /** 0 runs the next command, 1 waits for the dialog box or another screen. */
  private int state;
  private String[] choices;

  public final void load(String path) {
    script = ResourceLoader.readText(path);
    game = ResourceLoader.readText("/game/game.txt");
    findTask();
  }

  private void findTask() {
    autoStart = ResourceLoader.readString(script, "task" + taskIndex) != null;
    String[] goal = ResourceLoader.readStringList(game, "goal" + taskIndex);
    taskNode = goal == null ? -1 : ResourceLoader.toInt(goal[0]);
    statusText = goal == null ? null : goal[1];
  }

  public final void startEvent(int event) {
    pendingEvent = 0;
    commands = ResourceLoader.readStringArray(script, "event" + event, "end");
    line = 0;
    state = 0;
  }

  /**
   * Starts the event of the current task from its command step. The key that started it is let
   * go, so that it does not also page the event's first talk.
   */
  public final void startAutoEvent(byte step) {
    startEvent(ResourceLoader.readShort(script, "task" + taskIndex));
    line = step;
    GameCanvas.resetKeyStates();
  }

  public final void setState(int state) {
    this.state = state;
  }

  /** Goes on to the event of the choice just made. */
  public final void refresh() {
    startEvent(ResourceLoader.toInt(choices[choice * 2 + 1]));
  }

  public final void tick() {
    if (state != 0) {
      return;
    }
    if (line >= commands.length) {
      GameCanvas.gameScene.isScript = false;
      GameScene.dialogBox = new DialogBox(
          ResourceLoader.readStringArray(game, "talk", "end", "=")[GameScene.selectedIndex]);
      return;
    }
    String command = commands[line++];
    int split = command.indexOf('=');
    String name = split < 0 ? command : command.substring(0, split);
    String[] args = ResourceLoader.readStringList(command, name);
    if (name.equals("talk")) {
      GameScene.dialogBox = new DialogBox(args[2], (byte) 0, (byte) ResourceLoader.toInt(args[0]),
                                          (byte) ResourceLoader.toInt(args[1]));
      state = 1;
    }
    else if (name.equals("msg")) {
      GameScene.dialogBox.showMessage(args[0]);
      state = 1;
    }
    else if (name.equals("choice")) {
      choices = args;
      String[] texts = new String[args.length / 2];
      for (int i = 0; i < texts.length; i++) {
        texts[i] = args[i * 2];
      }
      GameScene.dialogBox.showChoices(texts);
      state = 1;
    }
    else if (name.equals("battle")) {
      enemyIndex = ResourceLoader.toInt(args[0]);
      playerHeadIndex = ResourceLoader.toInt(args[1]);
      computerHeadIndex = ResourceLoader.toInt(args[2]);
      pendingEvent = ResourceLoader.toInt(args[3]);
      battleResult = -1;
      leaveTown(100);
    }
    else if (name.equals("result")) {
      // A battle left through the menu has no outcome, so the event stops there.
      if (battleResult < 0) {
        line = commands.length;
      }
      else {
        startEvent(ResourceLoader.toInt(args[battleResult]));
      }
    }
    else if (name.equals("progress")) {
      taskIndex = (byte) ResourceLoader.toInt(args[0]);
      completedCount = (byte) ResourceLoader.toInt(args[1]);
      GameCanvas.lastOpenCity = (byte) ResourceLoader.toInt(args[2]);
      GameCanvas.stars = (byte) ResourceLoader.toInt(args[3]);
      findTask();
    }
    else if (name.equals("flag")) {
      GameCanvas.storyFlags[ResourceLoader.toInt(args[0])] = (byte) ResourceLoader.toInt(args[1]);
    }
    else if (name.equals("gold")) {
      GameCanvas.gold += ResourceLoader.toInt(args[0]);
    }
    else if (name.equals("recruit")) {
      GameCanvas.leaveTown((byte) 11);
    }
    else if (name.equals("ending")) {
      leaveTown(120);
    }
  }

  /** Closes the town through its transition into the screen of GameScene's code. */
  private void leaveTown(int code) {
    GameScene.selectedIndex = (byte) code;
    GameScene.transitionActive = true;
    GameCanvas.screenManager.speed = ProgressEffect.STATE_RUNNING;
    state = 1;
  }
}

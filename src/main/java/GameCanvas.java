/*
 * Builds one AppController from the MIDlet, display, callback, screen size, soft keys, padding,
 * mode and title, and adds the fixed arguments 888888 and true. submit passes the score and server
 * details to the controller's connect method, and open passes a flag and an action to onCommand.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameCanvas {
  private AppController app;

  public GameCanvas(MIDlet midlet, Display display, Displayable displayable,
                     Callback cb, int screenWidth, int screenHeight, int leftSoftKey,
                     int rightSoftKey, int padding, int mode, String title) {
    app = new AppController(midlet, display, displayable, cb, screenWidth, screenHeight,
                       leftSoftKey, rightSoftKey, padding, mode, 888888, title, true);
  }


    public void submit(int score, String hostname, int port, int flag, String version, String serverId,
                        String authToken) {
    app.connect(score, hostname, port, flag, version, serverId, authToken);
  }

  public void open(int flag, int action) {
    app.onCommand(flag, action);
  }
}

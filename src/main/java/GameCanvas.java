import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameCanvas {
  private AppController box;

  public GameCanvas(MIDlet midlet, Display display, Displayable displayable,
                     Callback cb, int keycode, int mode, int hintIndex,
                     int width, int height, int type, String hint) {
    box = new AppController(midlet, display, displayable, cb, keycode, mode,
                       hintIndex, width, height, type, 888888, hint, true);
  }


    public void showMessage(int keycode, String title, int x, int y, String info, String title2,
                        String info2) {
    box.connect(keycode, title, x, y, info, title2, info2);
  }

  public void setOffset(int x, int y) {
    box.onCommand(x, y);
  }
}

/*
 * Tracks which keys are down each frame as static bitmasks. Input comes either from a ring queue
 * of live key values or from a scripted replay list that queueEvents fills. updateKeys, called
 * once per frame, takes the next value from whichever source is active. It compares that value
 * with the previous held mask to get the pressed and released bits. It also flags a double tap
 * when the same press repeats within four frames. The query methods only read the masks left by
 * the latest updateKeys call.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public class KeyInput {
   /**
    * Bit masks for this frame: keys down, keys that went down this frame, and keys that came up
    * this frame.
    */
   public static int keysHeld;
   public static int keysPressed;
   public static int keysReleased;
   public static int doubleTapKeys;

   public static int lastPressedKeys;
   public static int framesSinceKeyPress;
   public static int noKeyValue;

   /**
    * Ring buffer of six slots with head and tail indexes; one slot always stays empty so that head
    * equal to tail can mean empty, which leaves room for five codes.
    */
   private static int[] keyQueue;
   private static int queueTail;
   private static int queueHead;
   public static Vector keyEvents;

   public static boolean replaying;
   public static boolean touched; // 本次更新有触屏事件
   public static int pendingCode;

   static {
      keyQueue = new int[6];
      noKeyValue = 0;

      keyEvents = new Vector();
   }

   /**
    * Clears key state, the double-tap tracking and the live queue, but leaves replaying and
    * keyEvents alone, so a replay in progress keeps running after updateKeys calls this during a
    * wait.
    */
   public static void reset() {

      keysHeld = 0;
      keysPressed = 0;
      keysReleased = 0;

      doubleTapKeys = 0;
      lastPressedKeys = 0;
      framesSinceKeyPress = 0;

      noKeyValue = 0;
      pendingCode = 0;
      for (int j = 0; j < 6; ++j) {
         keyQueue[j] = 0;
      }

      queueHead = 0;
      queueTail = 0;
   }

   /**
    * Returns false and drops the code when the queue is full; for example head 0 and tail 5 gives
    * (5 + 1) % 6 == 0, so it is full.
    */
   public static boolean enqueueKey(int code) {
      if ((queueTail + 1) % 6 == queueHead) {
         return false;
      }

      keyQueue[queueTail] = code;
      queueTail = (queueTail + 1) % 6;
      return true;
   }

   /**
    * Returns noKeyValue when the queue is empty; otherwise it takes the oldest code and moves head
    * forward, wrapping from 5 back to 0.
    */
   public static int dequeueKey() {
      int key = noKeyValue;
      if (queueTail == queueHead) {
         return key;
      }

      key = keyQueue[queueHead];
      queueHead = (queueHead + 1) % 6;
      return key;
   }

   /**
    * Turns a replay key code from 0 to 11 into the bit used in the key masks; for example code 4
    * gives 4 and code 5 gives 16384.
    */
   public static int keyCodeToMask(int keyCode) {
      int mask = -1;
      switch (keyCode) {
      case 0:
         mask = 16;
         break;

      case 1:
         mask = 32;
         break;

      case 2:
         mask = 1;
         break;

      case 3:
         mask = 64;
         break;

      case 4:
         mask = 4;
         break;

      case 5:
         mask = 16384;
         break;

      case 6:
         mask = 8;
         break;

      case 7:
         mask = 256;
         break;

      case 8:
         mask = 2;
         break;

      case 9:
         mask = 512;
         break;

      case 10:
         mask = 1024;
         break;

      case 11:
         mask = 2048;
      }

      return mask;
   }

   /**
    * Appends each value as a string, so a replay needs four values per event in the order that
    * updateKeys reads them.
    */
   public static void queueEvents(
         int[] events) {
      replaying = true;
      for (int i = 0; i < events.length; ++i) {

         keyEvents.addElement(String.valueOf(events[i]));
      }
   }

   /**
    * Consumes one replay event step or one queued live value, then updates the edge masks and
    * double-tap state; call it once per frame before any isPressed or isHeld checks.
    */
   public static void updateKeys() {
      if (replaying) {
         if (keyEvents.size() == 0) {
            replaying = false;
            // Once the replay list is empty, replay mode ends; if screen is 16, that same state is
            // set again.
            if (GameState.screen == 16) {
               GameState.setState(GameState.screen);
            }
            return;
         }

         // A replayed event is four entries: key code, event type, hold frames, wait frames.
         int holdFrames = Integer.parseInt((String) keyEvents.elementAt(2));
         int eventType = Integer.parseInt((String) keyEvents.elementAt(1));
         int waitFrames = Integer.parseInt((String) keyEvents.elementAt(3));
         int keyCode = Integer.parseInt((String) keyEvents.elementAt(0));

         int keyMask = keyCodeToMask(keyCode);
         int newKeys = keyMask;

         // Type 2 clears the key from keysHeld first, so the key counts as newly pressed below
         // even if it was already held.
         if (eventType == 2) {
            keysHeld = keysHeld & ~keyMask;
         }

         // When no hold frames are left, the key is released; any remaining wait frames are then
         // used up one per frame with all key state reset.
         if (holdFrames == 0) {
            newKeys = newKeys & ~keyMask;

            if (waitFrames > 0) {
               reset();
               --waitFrames;
               keyEvents.removeElementAt(3);
               keyEvents.insertElementAt(String.valueOf(waitFrames), 3);
               return;
            }

            // Entries are removed from the highest index down so the lower indexes do not shift
            // before they are removed.
            keyEvents.removeElementAt(3);
            keyEvents.removeElementAt(2);
            keyEvents.removeElementAt(1);
            keyEvents.removeElementAt(0);
         } else if (holdFrames > 0) {
            // The key stays held this frame and the stored count drops by one, so a hold of 2
            // keeps it down for two frames.
            --holdFrames;

            keyEvents.removeElementAt(2);
            keyEvents.insertElementAt(String.valueOf(holdFrames), 2);
         }

         keysPressed = ~keysHeld & newKeys;

         keysReleased = keysHeld & (~newKeys);
         keysHeld = newKeys;
      } else {
         // The queued value is used as the held mask as it stands, so live codes must already be
         // masks; an empty queue gives 0, which releases every held key.
         int key = dequeueKey();
         int newKeys = key;

         keysPressed = ~keysHeld & newKeys;

         keysReleased = keysHeld & (~newKeys);

         keysHeld = newKeys;
      }

      // Example: a press at frame 0 resets the counter; the same press at frame 3 sees a count of
      // 3, which is below 4, so it counts as a double tap.
      ++framesSinceKeyPress;

      if (keysPressed != 0) {

         // lastPressedKeys is cleared after a double tap, so a third quick tap starts a new
         // sequence instead of counting again.
         if (lastPressedKeys != 0 && framesSinceKeyPress < 4
               && lastPressedKeys == keysPressed) {
            doubleTapKeys = keysPressed;
            lastPressedKeys = 0;
         } else {

            framesSinceKeyPress = 0;
            doubleTapKeys = 0;
            lastPressedKeys = keysPressed;
         }
      } else if (doubleTapKeys != 0) {
         // A double tap is reported for one frame only.
         doubleTapKeys = 0;
      }
   }

   public static boolean isHeld(int keyMask) {
      return (keysHeld & keyMask) != 0;
   }

   public static boolean isTouched() {
      return touched;
   }

   public static boolean hasKeyPressed() {
      return keysPressed != 0;
   }

   public static boolean isPressed(int keyMask) {
      return (keysPressed & keyMask) != 0;
   }

   /**
    * Maps a platform key code to a mask; the code is made positive first. Game-action numbers 1 to
    * 5 share masks with the digit keys 2, 8, 4, 6 and 5. Unmatched codes give 0.
    */
   public static int gameKeyToMask(int key) {
      int mask = 0;
      if (key < 0) {
         key = -key;
      }
      switch (key) {
      case -1:
         mask = 32768;
         break;

      case 1:
      case Canvas.KEY_NUM2:
         mask = 1;
         break;

      case 2:
      case Canvas.KEY_NUM8:
         mask = 2;
         break;

      case 3:
      case Canvas.KEY_NUM4:
         mask = 4;
         break;

      case 4:
      case Canvas.KEY_NUM6:
         mask = 8;
         break;

      case 5:
      case Canvas.KEY_NUM5:
         mask = 16384;
         break;

      case 6:
         mask = 4096;
         break;

      case 7:
         mask = 8192;
         break;

      case Canvas.KEY_POUND:
         mask = 2048;
         break;

      case Canvas.KEY_STAR:
         mask = 1024;
         break;

      case Canvas.KEY_NUM0:
         mask = 16;
         break;

      case Canvas.KEY_NUM1:
         mask = 32;
         break;

      case Canvas.KEY_NUM3:
         mask = 64;
         break;

      case Canvas.KEY_NUM7:
         mask = 256;
         break;

      case Canvas.KEY_NUM9:
         mask = 512;
      }

      return mask;
   }
}

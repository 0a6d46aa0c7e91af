/**
 * Holds shared static labels for music and sound options, yes/no choices, and a reassignable hint
 * text.
 */
public class MessageBox {
  public static final String[] optionNames = new String[] {
      "音乐", "音效"};
  public static final String[] yesNoNames = new String[] {"是", "否"};
  public static String hintText = "用于已购买计费点文字的提示";

  public MessageBox() {
  }
}

/*
 * Supplies ANSI escape sequences for colored console logs behind one static switch. Each accessor
 * returns its sequence while colored is true and an empty string otherwise, never null, so callers
 * can concatenate the result without checking. Log code wraps a fragment between a color call and
 * RESET() so the styling ends right after it.
 */
package kz.evvanix.spring.websocket.util;

@SuppressWarnings("unused")
public class ConsoleColors {

  /**
   * Clears every attribute; pairing each color with it keeps the text that follows on the terminal
   * unstyled.
   */
  private static final String RESET = "\u001B[0m";

  /**
   * Plain foregrounds 30 to 37; the leading 0 first resets all attributes, so a bold or underline
   * set earlier does not carry into this color.
   */
  private static final String BLACK = "\u001B[0;30m";
  private static final String RED = "\u001B[0;31m";
  private static final String GREEN = "\u001B[0;32m";
  private static final String YELLOW = "\u001B[0;33m";
  private static final String BLUE = "\u001B[0;34m";
  private static final String PURPLE = "\u001B[0;35m";
  private static final String CYAN = "\u001B[0;36m";
  private static final String WHITE = "\u001B[0;37m";

  /**
   * The same foregrounds with attribute 1, bold, in place of the 0.
   */
  private static final String BLACK_BOLD = "\u001B[1;30m";
  private static final String RED_BOLD = "\u001B[1;31m";
  private static final String GREEN_BOLD = "\u001B[1;32m";
  private static final String YELLOW_BOLD = "\u001B[1;33m";
  private static final String BLUE_BOLD = "\u001B[1;34m";
  private static final String PURPLE_BOLD = "\u001B[1;35m";
  private static final String CYAN_BOLD = "\u001B[1;36m";
  private static final String WHITE_BOLD = "\u001B[1;37m";

  /**
   * Attribute 4 underlines, again without a leading reset, so attributes set before it stay on.
   */
  private static final String BLACK_UNDERLINED = "\u001B[4;30m";
  private static final String RED_UNDERLINED = "\u001B[4;31m";
  private static final String GREEN_UNDERLINED = "\u001B[4;32m";
  private static final String YELLOW_UNDERLINED = "\u001B[4;33m";
  private static final String BLUE_UNDERLINED = "\u001B[4;34m";
  private static final String PURPLE_UNDERLINED = "\u001B[4;35m";
  private static final String CYAN_UNDERLINED = "\u001B[4;36m";
  private static final String WHITE_UNDERLINED = "\u001B[4;37m";

  /**
   * Backgrounds 40 to 47 have no attribute prefix, so they add a background on top of whatever
   * foreground and style are already active.
   */
  private static final String BLACK_BACKGROUND = "\u001B[40m";
  private static final String RED_BACKGROUND = "\u001B[41m";
  private static final String GREEN_BACKGROUND = "\u001B[42m";
  private static final String YELLOW_BACKGROUND = "\u001B[43m";
  private static final String BLUE_BACKGROUND = "\u001B[44m";
  private static final String PURPLE_BACKGROUND = "\u001B[45m";
  private static final String CYAN_BACKGROUND = "\u001B[46m";
  private static final String WHITE_BACKGROUND = "\u001B[47m";

  /**
   * Bright foregrounds use 90 to 97 and, like the plain set, reset first.
   */
  private static final String BLACK_BRIGHT = "\u001B[0;90m";
  private static final String RED_BRIGHT = "\u001B[0;91m";
  private static final String GREEN_BRIGHT = "\u001B[0;92m";
  private static final String YELLOW_BRIGHT = "\u001B[0;93m";
  private static final String BLUE_BRIGHT = "\u001B[0;94m";
  private static final String PURPLE_BRIGHT = "\u001B[0;95m";
  private static final String CYAN_BRIGHT = "\u001B[0;96m";
  private static final String WHITE_BRIGHT = "\u001B[0;97m";

  /**
   * Bold bright foregrounds, without a leading reset.
   */
  private static final String BLACK_BOLD_BRIGHT = "\u001B[1;90m";
  private static final String RED_BOLD_BRIGHT = "\u001B[1;91m";
  private static final String GREEN_BOLD_BRIGHT = "\u001B[1;92m";
  private static final String YELLOW_BOLD_BRIGHT = "\u001B[1;93m";
  private static final String BLUE_BOLD_BRIGHT = "\u001B[1;94m";
  private static final String PURPLE_BOLD_BRIGHT = "\u001B[1;95m";
  private static final String CYAN_BOLD_BRIGHT = "\u001B[1;96m";
  private static final String WHITE_BOLD_BRIGHT = "\u001B[1;97m";

  /**
   * Unlike the plain backgrounds, bright backgrounds 100 to 107 start with 0, so they clear any
   * foreground or style chosen before them.
   */
  private static final String BLACK_BACKGROUND_BRIGHT = "\u001B[0;100m";
  private static final String RED_BACKGROUND_BRIGHT = "\u001B[0;101m";
  private static final String GREEN_BACKGROUND_BRIGHT = "\u001B[0;102m";
  private static final String YELLOW_BACKGROUND_BRIGHT = "\u001B[0;103m";
  private static final String BLUE_BACKGROUND_BRIGHT = "\u001B[0;104m";
  private static final String PURPLE_BACKGROUND_BRIGHT = "\u001B[0;105m";
  private static final String CYAN_BACKGROUND_BRIGHT = "\u001B[0;106m";
  private static final String WHITE_BACKGROUND_BRIGHT = "\u001B[0;107m";

  /**
   * One switch for the whole JVM, on by default; accessors read it on every call, so toggling it
   * changes only messages built afterwards, not strings already assembled.
   */
  static private boolean colored = true;

  /**
   * With false, every accessor yields an empty string, so later messages contain no escape
   * characters, which suits output that does not render them.
   */
  public static void setColored(boolean value) {
    colored = value;
  }

  /**
   * Reports the switch as last set; it is true until setColored changes it.
   */
  public static boolean isColored() {
    return colored;
  }

  /**
   * Example: with colored on, RED() + "x" + RESET() yields the red sequence, then x, then the
   * reset; with it off, the same expression yields just x.
   */
  public static String RESET() {
    return colored ? RESET : "";
  }

  /**
   * Each accessor from here on is the same single test of colored, returning its own constant.
   */
  public static String BLACK() {
    return colored ? BLACK : "";
  }

  public static String RED() {
    return colored ? RED : "";
  }

  public static String GREEN() {
    return colored ? GREEN : "";
  }

  public static String YELLOW() {
    return colored ? YELLOW : "";
  }

  public static String BLUE() {
    return colored ? BLUE : "";
  }

  public static String PURPLE() {
    return colored ? PURPLE : "";
  }

  public static String CYAN() {
    return colored ? CYAN : "";
  }

  public static String WHITE() {
    return colored ? WHITE : "";
  }

  /**
   * Bold accessors, matching the bold constants above.
   */
  public static String BLACK_BOLD() {
    return colored ? BLACK_BOLD : "";
  }

  public static String RED_BOLD() {
    return colored ? RED_BOLD : "";
  }

  public static String GREEN_BOLD() {
    return colored ? GREEN_BOLD : "";
  }

  public static String YELLOW_BOLD() {
    return colored ? YELLOW_BOLD : "";
  }

  public static String BLUE_BOLD() {
    return colored ? BLUE_BOLD : "";
  }

  public static String PURPLE_BOLD() {
    return colored ? PURPLE_BOLD : "";
  }

  public static String CYAN_BOLD() {
    return colored ? CYAN_BOLD : "";
  }

  public static String WHITE_BOLD() {
    return colored ? WHITE_BOLD : "";
  }

  /**
   * Underlined accessors.
   */
  public static String BLACK_UNDERLINED() {
    return colored ? BLACK_UNDERLINED : "";
  }

  public static String RED_UNDERLINED() {
    return colored ? RED_UNDERLINED : "";
  }

  public static String GREEN_UNDERLINED() {
    return colored ? GREEN_UNDERLINED : "";
  }

  public static String YELLOW_UNDERLINED() {
    return colored ? YELLOW_UNDERLINED : "";
  }

  public static String BLUE_UNDERLINED() {
    return colored ? BLUE_UNDERLINED : "";
  }

  public static String PURPLE_UNDERLINED() {
    return colored ? PURPLE_UNDERLINED : "";
  }

  public static String CYAN_UNDERLINED() {
    return colored ? CYAN_UNDERLINED : "";
  }

  public static String WHITE_UNDERLINED() {
    return colored ? WHITE_UNDERLINED : "";
  }

  /**
   * Background accessors; placed after a foreground they keep it, because their sequences carry no
   * reset.
   */
  public static String BLACK_BACKGROUND() {
    return colored ? BLACK_BACKGROUND : "";
  }

  public static String RED_BACKGROUND() {
    return colored ? RED_BACKGROUND : "";
  }

  public static String GREEN_BACKGROUND() {
    return colored ? GREEN_BACKGROUND : "";
  }

  public static String YELLOW_BACKGROUND() {
    return colored ? YELLOW_BACKGROUND : "";
  }

  public static String BLUE_BACKGROUND() {
    return colored ? BLUE_BACKGROUND : "";
  }

  public static String PURPLE_BACKGROUND() {
    return colored ? PURPLE_BACKGROUND : "";
  }

  public static String CYAN_BACKGROUND() {
    return colored ? CYAN_BACKGROUND : "";
  }

  public static String WHITE_BACKGROUND() {
    return colored ? WHITE_BACKGROUND : "";
  }

  /**
   * Bright foreground accessors.
   */
  public static String BLACK_BRIGHT() {
    return colored ? BLACK_BRIGHT : "";
  }

  public static String RED_BRIGHT() {
    return colored ? RED_BRIGHT : "";
  }

  public static String GREEN_BRIGHT() {
    return colored ? GREEN_BRIGHT : "";
  }

  public static String YELLOW_BRIGHT() {
    return colored ? YELLOW_BRIGHT : "";
  }

  public static String BLUE_BRIGHT() {
    return colored ? BLUE_BRIGHT : "";
  }

  public static String PURPLE_BRIGHT() {
    return colored ? PURPLE_BRIGHT : "";
  }

  public static String CYAN_BRIGHT() {
    return colored ? CYAN_BRIGHT : "";
  }

  public static String WHITE_BRIGHT() {
    return colored ? WHITE_BRIGHT : "";
  }

  /**
   * Bold bright foreground accessors.
   */
  public static String BLACK_BOLD_BRIGHT() {
    return colored ? BLACK_BOLD_BRIGHT : "";
  }

  public static String RED_BOLD_BRIGHT() {
    return colored ? RED_BOLD_BRIGHT : "";
  }

  public static String GREEN_BOLD_BRIGHT() {
    return colored ? GREEN_BOLD_BRIGHT : "";
  }

  public static String YELLOW_BOLD_BRIGHT() {
    return colored ? YELLOW_BOLD_BRIGHT : "";
  }

  public static String BLUE_BOLD_BRIGHT() {
    return colored ? BLUE_BOLD_BRIGHT : "";
  }

  public static String PURPLE_BOLD_BRIGHT() {
    return colored ? PURPLE_BOLD_BRIGHT : "";
  }

  public static String CYAN_BOLD_BRIGHT() {
    return colored ? CYAN_BOLD_BRIGHT : "";
  }

  public static String WHITE_BOLD_BRIGHT() {
    return colored ? WHITE_BOLD_BRIGHT : "";
  }

  /**
   * Bright background accessors; their leading 0 clears a foreground emitted just before.
   */
  public static String BLACK_BACKGROUND_BRIGHT() {
    return colored ? BLACK_BACKGROUND_BRIGHT : "";
  }

  public static String RED_BACKGROUND_BRIGHT() {
    return colored ? RED_BACKGROUND_BRIGHT : "";
  }

  public static String GREEN_BACKGROUND_BRIGHT() {
    return colored ? GREEN_BACKGROUND_BRIGHT : "";
  }

  public static String YELLOW_BACKGROUND_BRIGHT() {
    return colored ? YELLOW_BACKGROUND_BRIGHT : "";
  }

  public static String BLUE_BACKGROUND_BRIGHT() {
    return colored ? BLUE_BACKGROUND_BRIGHT : "";
  }

  public static String PURPLE_BACKGROUND_BRIGHT() {
    return colored ? PURPLE_BACKGROUND_BRIGHT : "";
  }

  public static String CYAN_BACKGROUND_BRIGHT() {
    return colored ? CYAN_BACKGROUND_BRIGHT : "";
  }

  /**
   * Last accessor; a new color needs both a constant and a matching accessor, because the
   * constants are private.
   */
  public static String WHITE_BACKGROUND_BRIGHT() {
    return colored ? WHITE_BACKGROUND_BRIGHT : "";
  }

}

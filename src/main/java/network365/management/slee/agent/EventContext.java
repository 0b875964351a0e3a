/*
 * Numeric severity levels for events, rising in steps of five from debug at 50 to fatal at 90.
 */
package network365.management.slee.agent;

public interface EventContext{
  static int LEVEL_DEBUG = 50;
  static int LEVEL_TRACE = 55;
  static int LEVEL_VERBOSE = 60;
  static int LEVEL_INFO = 65;
  static int LEVEL_WARN = 70;
  static int LEVEL_TRANS = 75;
  static int LEVEL_ERROR = 80;
  static int LEVEL_SEVERE = 85;
  static int LEVEL_FATAL = 90;
}

/* Stand-in of the framework (stubs/): modal dialogs, printed by the text shell, which reads their answers. */
package javax.baja.ui;

import javax.baja.workbench.BWbShell;

public class BDialog
{
  public static final int OK = 1;
  public static final int CANCEL = 2;
  public static final int YES = 4;
  public static final int NO = 8;
  public static final int OK_CANCEL = OK | CANCEL;

  /** YES when the answer is "yes", else NO. */
  public static int confirm(BWidget owner, String title, String msg)
  {
    return "yes".equals(BWbShell.dialog(title, new BLabel(msg), "yes/no")) ? YES : NO;
  }

  /** The line typed, or null when it is "cancel". */
  public static String prompt(BWidget owner, String title, String text, int columns)
  {
    String s = BWbShell.dialog(title, new BLabel("[" + text + "]"), "text, or cancel");
    return "cancel".equals(s) ? null : s;
  }

  public static void error(BWidget owner, String title, String msg)
  {
    BWbShell.dialog(title, new BLabel("error: " + msg), null);
  }

  /** OK when the answer is "ok", else CANCEL; the shell runs the commands typed for the content before. */
  public static int open(BWidget owner, String title, BWidget content, int buttons)
  {
    return "ok".equals(BWbShell.modal(title, content, (buttons & CANCEL) != 0 ? "ok/cancel" : "ok")) ? OK : CANCEL;
  }
}

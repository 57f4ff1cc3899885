/* Stand-in of the framework (stubs/): the workbench shell as text. It prints the open view or dialog and
   runs the commands typed for it; dialogs read their answers from the same input. */
package javax.baja.workbench;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Predicate;

import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.ui.BButton;
import javax.baja.ui.BLabel;
import javax.baja.ui.BRadioButton;
import javax.baja.ui.BWidget;
import javax.baja.ui.BWidgetShell;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.ui.Command;
import javax.baja.ui.ToggleCommand;
import javax.baja.ui.event.BMouseEvent;
import javax.baja.ui.list.BList;
import javax.baja.ui.pane.BFlowPane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.workbench.fieldeditor.BWbFieldEditor;
import javax.baja.workbench.view.BWbComponentView;

public class BWbShell
  extends BWidget
  implements BWidgetShell
{
  /** A shell of the application; the last one made shows what opens outside a view. */
  public BWbShell(BufferedReader in, PrintStream out)
  {
    this.in = in;
    this.out = out;
    getApplication().addShell(this);
    last = this;
  }

  /**
   * Prints the ord in this stub, where the framework's shell navigates to it.
   */
  public void hyperlink(BOrd ord) { out.println("hyperlink: " + ord); }
  public void hyperlink(HyperlinkInfo info) { out.println("hyperlink: " + info); }

  /** Prints a line of state, such as the tray icon's. */
  public static void status(String line) { shell().out.println(line); }

  /** Runs a command typed for the window last shown without choices, such as a popup. */
  public void window(String line)
  {
    if (window == null) out.println("no window is open");
    else exec(window, line);
  }

  /** The ord of the component last opened with its view. */
  public BOrd getActiveOrd() { return activeOrd; }

  /** Loads the component into the view on the shell's threads, its ord active, then opens the view. */
  public void open(BWbEditor view, BComponent value)
  {
    activeOrd = value.getOrdInSession();
    view.shell = this;
    run(() -> view.loadValue(value));
    open(view);
  }

  /** Shows the view or field editor and runs the commands typed for it until "close" or the end of the input; then the shell closes. */
  public void open(BWbEditor view)
  {
    BWbShell outer = active;
    active = this;
    try
    {
      out.println("view commands: click <label>, select <row>..., select <list> <item>..., double <row>, type <field> <text>, close");
      for (String line = ""; line != null && !line.equals("close"); line = read())
      {
        if (!line.isEmpty()) run(view, line);
        boolean busy = view instanceof BWbComponentView && ((BWbComponentView)view).isBusy();
        out.println("== " + view.getType().getTypeName() + (busy ? " (busy)" : "") + " ==");
        out.println(show(view.getContent()));
        out.print("view> ");
        out.flush();
      }
    }
    finally
    {
      active = outer;
      getApplication().removeShell(this);
    }
  }

  /** Prints a dialog in the open shell and, given the choices, reads the answer. */
  public static String dialog(String title, BWidget content, String choices)
  {
    BWbShell s = shell();
    if (choices == null) s.window = content;
    s.out.println("-- " + title + " --");
    s.out.println(s.show(content));
    if (choices == null) return null;
    s.out.print("(" + choices + ")> ");
    s.out.flush();
    return s.read();
  }

  /** Prints a dialog and runs the commands typed for its content; gives the first other line. */
  public static String modal(String title, BWidget content, String choices)
  {
    for (;;)
    {
      String line = dialog(title, content, choices);
      if (line == null || !line.matches("(click|select|double|type)\\b.*")) return line;
      shell().exec(content, line);
    }
  }

  /** Runs the command on a thread of the shell's group and waits until the group's threads are done. */
  private void run(BWidget view, String line) { run(() -> exec(view, line)); }

  private void run(Runnable r)
  {
    new Thread(group, r).start();
    while (group.activeCount() > 0) LockSupport.parkNanos(10000000L);
  }

  private void exec(BWidget view, String line)
  {
    String[] w = line.split("\\s+", 3);
    String rest = line.substring(w[0].length()).trim();
    String[] a = rest.split("\\s+");
    List<BWidget> all = new ArrayList<>();
    collect(view, all);
    try
    {
      if (w[0].equals("click")) click(find(all, BButton.class, b -> name(b, all).equals(rest)));
      else if (w[0].equals("select") && a[0].startsWith("list")) pick(find(all, BList.class, l -> name(l, all).equals(a[0])), ints(a, 1));
      else if (w[0].equals("select")) release(find(all, BTable.class, x -> true), ints(a, 0), 1);
      else if (w[0].equals("double")) release(find(all, BTable.class, x -> true), new int[] { Integer.parseInt(w[1]) }, 2);
      else if (w[0].equals("type") && w.length == 3) type(find(all, BWbFieldEditor.Text.class, f -> f.getName().equals(w[1])), w[2]);
      else out.println("unknown command: " + line);
    }
    catch (Exception e)
    {
      out.println("error: " + e.getMessage());
    }
  }

  private void click(BButton b)
    throws Exception
  {
    if (b.getCommand().isEnabled()) b.getCommand().doInvoke();
    else out.println(b.getCommand().getLabel() + " is disabled");
  }

  /** Selects the rows and releases the mouse on the table, once or twice. */
  private void release(BTable t, int[] rows, int clicks)
  {
    t.getSelection().select(rows);
    t.getController().mouseReleased(new BMouseEvent(clicks));
  }

  /** Selects the items and releases the mouse on the list. */
  private void pick(BList l, int[] items)
  {
    l.getSelection().select(items);
    l.getController().mouseReleased(new BMouseEvent(1));
  }

  private static int[] ints(String[] a, int from)
  {
    return Arrays.stream(a, from, a.length).filter(s -> !s.isEmpty()).mapToInt(Integer::parseInt).toArray();
  }

  private void type(BWbFieldEditor.Text field, String text)
  {
    if (field.isReadonly())
    {
      out.println(field.getName() + " is read-only");
      return;
    }
    // typed, then Enter
    field.setText(text);
    field.setModified();
    field.fire(BWbFieldEditor.actionPerformed, null, null);
  }

  /** The first of the widgets, depth first, of the class that passes the test. */
  private static <T> T find(List<BWidget> all, Class<T> cls, Predicate<T> test)
  {
    return all.stream().filter(cls::isInstance).map(cls::cast).filter(test).findFirst()
      .orElseThrow(() -> new IllegalArgumentException("no such " + cls.getSimpleName()));
  }

  private static void collect(BWidget w, List<BWidget> all)
  {
    all.add(w);
    for (BValue kid : w.getChildren(BWidget.class)) collect((BWidget)kid, all);
  }

  /**
   * The name the shell gives a widget below the root (all, depth first): a button
   * its label, with #n after it if it is the n-th of that label; the n-th list "list<n>".
   */
  private static String name(BWidget w, List<BWidget> all)
  {
    int n = 0;
    for (BWidget x : all.subList(0, all.indexOf(w) + 1))
      if (w instanceof BList ? x instanceof BList : x instanceof BButton && label(x).equals(label(w))) n++;
    return w instanceof BList ? "list" + n : n > 1 ? label(w) + "#" + n : label(w);
  }

  private static String label(BWidget b) { return ((BButton)b).getCommand().getLabel(); }

  private String show(BWidget root)
  {
    List<BWidget> all = new ArrayList<>();
    collect(root, all);
    return text(root, all);
  }

  /** The widget as text: a pane one child a line (a grid row or a flow pane on one line), leaves as they show. */
  private String text(BWidget w, List<BWidget> all)
  {
    if (w instanceof BLabel) return ((BLabel)w).getText();
    if (w instanceof BButton)
    {
      Command c = ((BButton)w).getCommand();
      String s = w instanceof BRadioButton ? (((ToggleCommand)c).isSelected() ? "(*) " : "( ) ") + name(w, all) : "[" + name(w, all) + "]";
      return c.isEnabled() ? s : s + " (disabled)";
    }
    if (w instanceof BWbFieldEditor.Text)
    {
      BWbFieldEditor.Text f = (BWbFieldEditor.Text)w;
      return f.getName() + ": [" + f.getText() + "]" + (f.isReadonly() ? " (read-only)" : "");
    }
    if (w instanceof BTable) return table((BTable)w);
    if (w instanceof BList) return list((BList)w, name(w, all));
    BValue[] kids = w.getChildren(BWidget.class);
    int cols = w instanceof BGridPane ? ((BGridPane)w).getColumnCount() : w instanceof BFlowPane ? Math.max(1, kids.length) : 1;
    StringBuilder s = new StringBuilder();
    for (int i = 0; i < kids.length; i += cols)
    {
      StringBuilder row = new StringBuilder();
      for (int j = i; j < Math.min(i + cols, kids.length); j++) row.append(text((BWidget)kids[j], all)).append("  ");
      if (!row.toString().isBlank()) s.append(s.length() > 0 ? "\n" : "").append(row.toString().stripTrailing());
    }
    return s.toString();
  }

  /** A header line of column names, then one line per row: its number, marked * when selected, and its cells. */
  private static String table(BTable t)
  {
    TableModel m = t.getModel();
    StringBuilder s = new StringBuilder("  row");
    for (int c = 0; c < m.getColumnCount(); c++) s.append(" | ").append(m.getColumnName(c));
    for (int r = 0; r < m.getRowCount(); r++)
    {
      s.append('\n').append(t.getSelection().isSelected(r) ? "* " : "  ").append(r);
      for (int c = 0; c < m.getColumnCount(); c++) s.append(" | ").append(m.getValueAt(r, c));
    }
    return s.toString();
  }

  /** The list's name, then one line per item: its index, marked * when selected, and the item. */
  private static String list(BList l, String name)
  {
    StringBuilder s = new StringBuilder("  " + name);
    for (int i = 0; i < l.getItemCount(); i++)
      s.append('\n').append(l.getSelection().isSelected(i) ? "* " : "  ").append(i).append(" | ").append(l.getItem(i));
    return s.toString();
  }

  private String read()
  {
    try
    {
      String line = in.readLine();
      return line == null ? null : line.trim();
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  private static BWbShell shell() { return active != null ? active : last; }

  private static BWbShell active, last;
  private volatile BWidget window;
  private BOrd activeOrd;
  private final ThreadGroup group = new ThreadGroup("shell");
  private final BufferedReader in;
  private final PrintStream out;
}

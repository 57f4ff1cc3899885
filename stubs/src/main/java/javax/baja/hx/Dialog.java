/* Stand-in of the framework (stubs/): a modal dialog inside the page's form; Submit fires its handler again as a submit. */
package javax.baja.hx;

import javax.baja.io.HtmlWriter;

public class Dialog
{
  public Dialog(String title, Command handler)
  {
    this.title = title;
    this.handler = handler;
  }

  public Command[] getCommands() { return new Command[] { new Submit(this), new Cancel(this) }; }

  public void writeContent(HxOp op) throws Exception {}

  /** True if the event is this dialog's submit. */
  public boolean isSubmit(HxOp op) { return handler.getId().equals(op.form("hx.submit")); }

  /** Writes the script that shows the dialog. */
  public void open(HxOp op)
    throws Exception
  {
    HtmlWriter page = op.getHtmlWriter();
    HtmlWriter content = op.out = new HtmlWriter();
    try { writeContent(op); }
    finally { op.out = page; }
    content.w("<div>");
    for (Command c : getCommands())
      content.w("<span class=\"ux-btn\" onclick=\"" + c.getInvokeCode(op) + "\">").safe(c.getDisplayName(op)).w("</span>&nbsp;");
    content.w("</div>");
    page.w("hx.openDialog(" + HxUtil.js(title) + "," + HxUtil.js(content.toString()) + ");");
  }

  public static class Submit
    extends Command
  {
    public Submit(Dialog dlg)
    {
      super(null);
      this.dlg = dlg;
    }

    public String getDisplayName(HxOp op) { return "OK"; }

    public String getInvokeCode(HxOp op)
    {
      return "hx.submitDialog(&quot;" + op.getPath() + "&quot;,&quot;" + dlg.handler.getId() + "&quot;);";
    }

    private final Dialog dlg;
  }

  public static class Cancel
    extends Command
  {
    public Cancel(Dialog dlg) { super(null); }

    public String getDisplayName(HxOp op) { return "Cancel"; }

    public String getInvokeCode(HxOp op) { return "hx.closeDialog();"; }
  }

  private final String title;
  private final Command handler;
}

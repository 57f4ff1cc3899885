/* Stand-in of the framework (stubs/): a workbench view of a component: its content widget and a busy state. */
package javax.baja.workbench.view;

import java.util.concurrent.atomic.AtomicInteger;

import javax.baja.ui.BWidget;
import javax.baja.workbench.BWbEditor;

public class BWbComponentView
  extends BWbEditor
{
  public BWidget getContent() { return (BWidget)get("content"); }
  public void setContent(BWidget content) { setChild("content", content); }

  /** Busy while work runs off the shell's thread; calls nest. */
  public void enterBusy() { busy.incrementAndGet(); }
  public void exitBusy() { busy.decrementAndGet(); }
  public boolean isBusy() { return busy.get() > 0; }

  private final AtomicInteger busy = new AtomicInteger();
}

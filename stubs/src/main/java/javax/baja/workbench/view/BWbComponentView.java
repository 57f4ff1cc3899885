/* Stand-in of the framework (stubs/): a workbench view of a component: an editor with a busy state. */
package javax.baja.workbench.view;

import java.util.concurrent.atomic.AtomicInteger;

import javax.baja.workbench.BWbEditor;

public class BWbComponentView
  extends BWbEditor
{
  /** Busy while work runs off the shell's thread; calls nest. */
  public void enterBusy() { busy.incrementAndGet(); }
  public void exitBusy() { busy.decrementAndGet(); }
  public boolean isBusy() { return busy.get() > 0; }

  private final AtomicInteger busy = new AtomicInteger();
}

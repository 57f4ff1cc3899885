/* Stand-in of the framework (stubs/): a mouse event; the text shell makes one per click or double-click. */
package javax.baja.ui.event;

/**
 * Holds only the click count in this stub; the framework's event also carries position, buttons
 * and modifiers.
 */
public class BMouseEvent
{
  public BMouseEvent(int clickCount) { this.clickCount = clickCount; }

  public int getClickCount() { return clickCount; }

  private final int clickCount;
}

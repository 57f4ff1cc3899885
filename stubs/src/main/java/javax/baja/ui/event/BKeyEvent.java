/* Stand-in of the framework (stubs/): a key event; the text shell makes none. */
package javax.baja.ui.event;

/**
 * Empty in this stub; the framework's key event carries the key code and modifiers.
 */
public class BKeyEvent
{
}

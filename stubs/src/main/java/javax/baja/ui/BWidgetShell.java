/* Stand-in of the framework (stubs/): a top level window of the application. */
package javax.baja.ui;

public interface BWidgetShell
{
}

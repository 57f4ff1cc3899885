/* Stand-in of the framework (stubs/): what a command leaves to undo. */
package javax.baja.ui;

public interface CommandArtifact
{
}

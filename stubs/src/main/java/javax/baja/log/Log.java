/* Stand-in of the framework (stubs/): a named log over java.util.logging. */
package javax.baja.log;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class Log
{
  public static Log getLog(String name) { return new Log(Logger.getLogger(name)); }

  private Log(Logger logger) { this.logger = logger; }

  public void trace(String msg) { logger.fine(msg); }
  public void warning(String msg) { logger.warning(msg); }
  public void error(String msg) { logger.severe(msg); }
  public void error(String msg, Throwable e) { logger.log(Level.SEVERE, msg, e); }

  private final Logger logger;
}

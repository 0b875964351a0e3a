/*
 * Exposes one log4j RollingFileAppender as a managed object. The constructor copies the appender's
 * name, file, layout pattern, size limit and backup count into fields. Each setter validates the
 * new value, stores it, then passes it to the parent manager's save under a property key such as
 * "File" or "MaxFileSize". Validation runs before assignment, so a rejected value leaves the
 * object unchanged. A failed save is logged and rethrown unchecked after the field has already
 * changed.
 */
package network365.management.sdk.log_configuration;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import network365.management.N365ManagementException;
import network365.management.sdk.api.ManagedObject;
import network365.management.sdk.api.ManagedObjectListener;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;

/**
 * Managed object representing a log4j rolling file appender.
 */
public class Log4jAppender
  implements ManagedObject
{
  private static final Logger log;
  public static final String TYPE = "Log4jAppender";
  private String logFile = null;
  private int maxFileSize;
  /**
   * Lower bound in bytes for validateMaxFileSize, shared by all instances; 1023 is rejected and
   * 1024 accepted.
   */
  private static int MIN_FILE_SIZE = 1024;
  private int maxBackupIndex;
  private String conversionPattern = null;
  private String name;
  private String displayName;
  private String location;
  private Log4jAppenderManager parent;
  
  public Log4jAppender (Log4jAppenderManager parent, RollingFileAppender appender)
      throws N365ManagementException
  {
    try {
      this.parent = parent;
      // With a null appender only parent is set, so name, file and pattern stay null and both
      // sizes stay zero.
      if (appender != null) {
        name                = appender.getName ();
        displayName         = appender.getName ();
        // The location is a fixed string, not looked up from the host.
        location            = "localhost";
        logFile             = appender.getFile ();
        // instanceof is false for a null layout too, so both a missing layout and a non-pattern
        // layout fall back to "%m%n", the message followed by a line separator.
        PatternLayout l     = (appender.getLayout () instanceof PatternLayout) ? (PatternLayout)appender.getLayout () : null;
        if (l != null)
          conversionPattern = l.getConversionPattern ();
        else
          conversionPattern = "%m%n";
        // log4j keeps the limit as a long. Values at or above Integer.MAX_VALUE are clamped, so
        // 5,000,000,000 becomes 2,147,483,647. Smaller values are cast unchanged.
        long v              = appender.getMaximumFileSize ();
        maxFileSize         = 
            (v >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)v);
        maxBackupIndex      = appender.getMaxBackupIndex ();
      }
    }
    catch (Exception e) {
      // Any failure while reading the appender becomes a RuntimeException that carries only this
      // message; the cause appears only in the log.
      StringBuffer sb = new StringBuffer (128);
      sb.append ("Unable to get management configuration settings");
      String str = sb.toString ();
      log.error (str, e);
      throw new RuntimeException (str);
    }
  }
  
  /** Get log file. */
  public synchronized String getLogFile ()
  {
    return this.logFile;
  }
  
  /**
   * Set log file.
   * @param logFile log file
   */
  public synchronized void setLogFile (String logFile)
      throws N365ManagementException
  {
    // Validation can create the file on disk as a side effect, even if the later save fails.
    validateLogFile (logFile);
    this.logFile = logFile;
    try {
      parent.save (this, "File", logFile);
    }
    catch (N365ManagementException e) {
      StringBuffer sb = new StringBuffer (128);
      sb.append ("Unable to set management log4j configuration settings");
      String str = sb.toString ();
      log.error (str, e);
      throw new RuntimeException (str);
    }
  }
  
  /** Get max file size (in bytes). */
  public synchronized Integer getMaxFileSize ()
  {
    // Boxes the primitive field so callers see the same Integer type that setMaxFileSize accepts.
    return new Integer (this.maxFileSize);
  }

  /**
   * Set max file size.
   * @param maxFileSize max file size (in bytes)
   */
  public synchronized void setMaxFileSize (Integer maxFileSize)
      throws N365ManagementException
  {
    // The Integer is unboxed inside validation, so a null argument throws NullPointerException
    // before anything changes.
    validateMaxFileSize (maxFileSize);
    this.maxFileSize = maxFileSize.intValue ();
    try {
      parent.save (this, "MaxFileSize", 
          String.valueOf (this.maxFileSize));
    }
    catch (N365ManagementException e) {
      StringBuffer sb = new StringBuffer (128);
      sb.append ("Unable to set management log4j configuration settings");
      String str = sb.toString ();
      log.error (str, e);
      throw new RuntimeException (str);
    }
  }

  /** Get layout pattern. */
 public synchronized String getConversionPattern ()
  {
    return this.conversionPattern;
  }
  
  /**
   * Set layout pattern.
   */
  public synchronized void setConversionPattern (String conversionPattern)
      throws Exception
  {
    // No validation here, so a null or empty pattern is stored and passed to save as is.
    this.conversionPattern = conversionPattern;
    try {
      parent.save (this, "layout.ConversionPattern", this.conversionPattern);
    }
    catch (N365ManagementException e) {
      StringBuffer sb = new StringBuffer (128);
      sb.append ("Unable to set management log4j configuration settings");
      String str = sb.toString ();
      log.error (str, e);
      throw new RuntimeException (str);
    }
  }

  /** Get max backup index. */
  public Integer getMaxBackupIndex ()
  {
    return new Integer (this.maxBackupIndex);
  }
  
  /**
   * Set max backup index.
   * @param maxBackupIndex max backup index
   */
  public void setMaxBackupIndex (Integer maxBackupIndex)
      throws Exception
  {
    validateMaxBackupIndex (maxBackupIndex);
    this.maxBackupIndex = maxBackupIndex.intValue ();
    try {
      // String.valueOf on the Integer yields its decimal text, so 3 is saved as "3".
      parent.save (this, "MaxBackupIndex", String.valueOf (maxBackupIndex));
    }
    catch (N365ManagementException e) {
      StringBuffer sb = new StringBuffer (128);
      sb.append ("Unable to set management log4j configuration settings");
      String str = sb.toString ();
      log.error (str, e);
      throw new RuntimeException (str);
    }
  }
  
  /**
   * Validate log file.
   * Checks if passed in log file is a directory and tries to create it if it 
   * doesn't exist
   * @param logFile log file to validate
   */
  public static void validateLogFile (String logFile)
      throws N365ManagementException
  {
    if (logFile == null || logFile.equals (""))
      throw new N365ManagementException ("Empty log file specified");
    try {
      File fileToCheck = new File (logFile);
      // A missing path is created as an empty file and accepted. An existing regular file is
      // accepted as is, and only an existing directory is rejected.
      if (!fileToCheck.exists ()) {
        if (!fileToCheck.createNewFile ()) {
          String str = "Failed to create log file using path [" + logFile + 
              "]";
          log.error (str);
          throw new N365ManagementException (str);
        }
      }
      else if (fileToCheck.isDirectory ()) {
        String str = "Path [" + logFile + 
            "] is a directory but operation expects a file.";
        log.error (str);
        throw new N365ManagementException (str);
      }
    }
    catch (IOException e) {
      // An IOException from createNewFile, for example when the parent directory does not exist,
      // is reported with the exception's text in the message.
      String str = "Failed to access log file using path [" + logFile + 
          "] reason is " + e;
      log.error (str);
      throw new N365ManagementException (str);
    }
  }
  
  /**
   * Validate max file size.
   * @param maxFileSize max file size
   */
  public static void validateMaxFileSize (Integer maxFileSize)
      throws N365ManagementException
  {
    // Unboxes the value, so null throws NullPointerException; 512 is rejected here and 4096
    // passes.
    if (maxFileSize.intValue () < MIN_FILE_SIZE) {
      String str = "Invalid maxFileSize specified (must be at least " + 
          MIN_FILE_SIZE + ")";
      log.error (str);
      throw new N365ManagementException (str);
    }
  }

  /**
   * Validate max backup index.
   * @param maxBackupIndex max backup index
   */
  public static void validateMaxBackupIndex (Integer maxBackupIndex)
      throws Exception
  {
    // Zero and negative counts are rejected, so at least one backup file is required; 1 passes.
    if (maxBackupIndex.intValue () <= 0) {
      String str = "Invalid maxBackupIndex specified" +
          " (must be great than zero)";
      log.error (str);
      throw new N365ManagementException (str);
    }
  }
  
  //
  // ManagedObject contract
  //
  
  public String getType ()
  {
    return TYPE;
  }

  public String getName ()
  {
    return name;
  }

  public synchronized String getDisplayName ()
  {
    return displayName;
  }

  public String getLocation ()
  {
    return location;
  }

  public Iterator getChildren ()
  {
    // No child objects: callers get null, not an empty iterator, and must check for it.
    return null;
  }

  /**
   * Listeners are ignored, so no change notifications are ever sent.
   */
  public void registerManagedObjectListener (
      ManagedObjectListener managedObjectListener)
  {
  }

  public void unregisterManagedObjectListener (
      ManagedObjectListener managedObjectListener)
  {
  }

  //
  // Static
  //
  
  static {
    // Runs when the class loads, so log is set before any constructor or static validator can use
    // it.
    log =
      Logger.getLogger (Log4jAppender.class.getName ());
  }

}

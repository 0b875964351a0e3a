package network365.management.slee.agent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import network365.management.slee.ConfigFormatException;

import org.apache.log4j.Category;
import org.apache.log4j.Level;
import org.apache.log4j.Priority;
import org.apache.log4j.PropertyConfigurator;
import org.jdom.Element;

/**
 * Used to log messages through a local log.
 * @see org.apache.log4j.Priority
 */
public abstract class Log
{

   /** Indicates that the logger is active. */
   protected boolean logActive = DEFAULT_ACTIVE;

   /** Log name */
   protected String logCategory = DEFAULT_CATEGORY;
   /** log level */
   protected int logLevel = DEFAULT_LOG_LEVEL;
   /** log appender classname */
   protected String logAppenderClassname = DEFAULT_APPENDER_CLASSNAME;
   /** log appender file name */
   protected String logAppenderFilename = DEFAULT_APPENDER_FILENAME;
   /** log appender maximum file size */
   protected int logAppenderMaxFileSizeKB = DEFAULT_APPENDER_MAX_FILE_SIZE_KB;
   /** log appender maximum backup index */
   protected int logAppenderMaxBackupIndex = DEFAULT_APPENDER_MAX_BACKUP_INDEX;
   /** log appender layout classname */
   protected String logAppenderLayoutClassname = DEFAULT_APPENDER_LAYOUT_CLASSNAME;
   /** log appender layout pattern */
   protected String logAppenderLayoutPattern = DEFAULT_APPENDER_LAYOUT_PATTERN;

   // The underlying log4j category.
   private Category logger;

   //
   // Default configuration values.
   //

   private static final boolean DEFAULT_ACTIVE = true;
   private static final String DEFAULT_CATEGORY = "default";
   private static final int DEFAULT_LOG_LEVEL = LogLevel.DEBUG;
   private static final String DEFAULT_APPENDER_CLASSNAME = "org.apache.log4j.RollingFileAppender";
   private static final String DEFAULT_APPENDER_FILENAME = "slee-events.log";
   private static final int DEFAULT_APPENDER_MAX_FILE_SIZE_KB = 10000;
   private static final int DEFAULT_APPENDER_MAX_BACKUP_INDEX = 10;
   private static final String DEFAULT_APPENDER_LAYOUT_CLASSNAME = "org.apache.log4j.PatternLayout";
   private static final String DEFAULT_APPENDER_LAYOUT_PATTERN = "%d{yyyy-MM-dd HH:mm:ss,SSS} [%t] %-5p %c %x - %m%n";

   // Logging priorities; the last argument of the refined ones is the syslog equivalent.

   private final static Priority DEBUG = Priority.DEBUG;
   /**
    * Log4j ranks DEBUG, INFO, WARN, ERROR and FATAL at 10000, 20000, 30000, 40000 and 50000. TRACE
    * (13000) and VERBOSE (16000) therefore fall between DEBUG and INFO, which keeps the order
    * given in setLogLevel.
    */
   private final static Priority TRACE = new RefinedPriority(13000, "TRACE", 6);
   private final static Priority VERBOSE = new RefinedPriority(16000, "VERBOSE", 6);
   private final static Priority INFO = Priority.INFO;
   private final static Priority WARN = Priority.WARN;
   /**
    * 35000 places TRANSIENT between WARN and ERROR.
    */
   private final static Priority TRANSIENT = new RefinedPriority(35000, "TRANSIENT", 4);
   private final static Priority ERROR = Priority.ERROR;
   /**
    * 45000 places SEVERE between ERROR and FATAL.
    */
   private final static Priority SEVERE = new RefinedPriority(45000, "SEVERE", 2);
   private final static Priority FATAL = Priority.FATAL;

   //
   //~ Static constants ---------------------------------------------------
   //

   //
   // "generallog" constants
   //
   private static final String LOG_OBJECT_ELEMENT_NAME = "generallog";
   private static final String LOG_ACTIVE_ATTR = "enable";
   private static final String LOG_LEVEL_ATTR = "level";
   private static final String LOG_APPENDER_TAG = "appender";
   private static final String APPENDER_CLASS_ATTR = "class";
   private static final String APPENDER_FILE_NAME_ATTR = "filename";
   private static final String APPENDER_MAX_FILE_SIZE_ATTR = "maxsize";
   private static final String APPENDER_MAX_BACKUP_INDEX_ATTR = "maxbackups";
   private static final String APPENDER_LAYOUT_TAG = "layout";
   private static final String LAYOUT_CLASS_ATTR = "class";


   //~ Constructors -------------------------------------------------------

   /**
    * Constructor.
    */
   public Log()
   {
      super();
   }


   public Log( final String category, final String appenderFileName, final int logLevel )
   {
      // These constructors only store fields. Nothing reaches log4j until initialize().
      this();
      this.logCategory = category;
      this.logAppenderFilename = appenderFileName;
      this.logLevel = logLevel;
   }


   protected void initialize()
   {
      resetConfig();
      // Until this runs, logger is null, and any logging call made while active would fail.
      // Subclasses must call it, or setCategory, before logging.
      logger = Category.getInstance( getCategory() );
   }


   protected void resetConfig()
   {
      // Builds a whole new log4j configuration from the current fields. Every setter calls this,
      // so each change rebuilds the appender rather than patching it.
      PropertyConfigurator.configure( getLog4jProperties() );
      // log4j does not know the refined levels by name, so they are set on the category here
      Priority refined = ( logLevel == LogLevel.TRACE ) ? TRACE : ( logLevel == LogLevel.VERBOSE ) ? VERBOSE
       : ( logLevel == LogLevel.TRANSIENT ) ? TRANSIENT : ( logLevel == LogLevel.SEVERE ) ? SEVERE : null;
      // For the standard levels, the name from toLoggingLevel is enough for log4j, so nothing more
      // is set here.
      if( refined != null )
      {
         Category.getInstance( getCategory() ).setPriority( refined );
      }
   }


   //
   //~ Public Methods -----------------------------------------------------
   //

   /**
    * Log a message with debug priority.
    */
   public void debug( final Object msg )
   {
      // The active flag is checked before log4j sees the message, so an inactive Log drops it
      // whatever its level. The other level methods follow the same rule.
      if( getActive() )
         logger.log( DEBUG, msg );
   }


   /**
    * Log a message with trace priority.
    */
   public void trace( final Object msg )
   {
      if( getActive() )
         logger.log( TRACE, msg );
   }


   /**
    * Log a message with verbose priority.
    */
   public void verbose( final Object msg )
   {
      if( getActive() )
         logger.log( VERBOSE, msg );
   }


   /**
    * Log a message with info priority.
    */
   public void info( final Object msg )
   {
      if( getActive() )
         logger.log( INFO, msg );
   }


   /**
    * Log a message with warning priority.
    */
   public void warn( final Object msg )
   {
      if( getActive() )
         logger.log( WARN, msg );
   }


   /**
    * Log a message with transient priority.
    */
   public void trans( final Object msg )
   {
      if( getActive() )
         logger.log( TRANSIENT, msg );
   }


   /**
    * Log a message with error priority.
    */
   public void error( final Object msg )
   {
      if( getActive() )
         logger.log( ERROR, msg );
   }


   /**
    * Log a message with severe priority.
    */
   public void severe( final Object msg )
   {
      if( getActive() )
         logger.log( SEVERE, msg );
   }


   /**
    * Log a message with fatal priority.
    */
   public void fatal( final Object msg )
   {
      if( getActive() )
         logger.log( FATAL, msg );
   }


   /**
    * This method sends a message with a specified priority.
    * Valid values are:
    * debug == LogLevel.DEBUG == 1
    * trace == LogLevel.TRACE == 2
    * verbose == LogLevel.VERBOSE == 3
    * info == LogLevel.INFO == 4
    * warning == LogLevel.WARN == 5
    * transient == LogLevel.TRANSIENT == 6
    * error == LogLevel.ERROR == 7
    * severe == LogLevel.SEVERE == 8
    * fatal == LogLevel.FATAL == 9
    */
   public void log( final int priority, final Object msg )
   {
      // Each case routes through the named method so that the active flag still applies.
      switch( priority )
      {
         case LogLevel.DEBUG:
            debug( msg );
            break;
         case LogLevel.TRACE:
            trace( msg );
            break;
         case LogLevel.VERBOSE:
            verbose( msg );
            break;
         case LogLevel.INFO:
            info( msg );
            break;
         case LogLevel.WARN:
            warn( msg );
            break;
         case LogLevel.TRANSIENT:
            trans( msg );
            break;
         case LogLevel.ERROR:
            error( msg );
            break;
         case LogLevel.SEVERE:
            severe( msg );
            break;
         case LogLevel.FATAL:
            fatal( msg );
            break;
         // For invalid values, log at info level
         default:
            // Any value outside 1 to 9, including 0 and negatives, is logged at info.
            info( msg );
            break;
      }
   }


   //
   // Private methods
   //

   /**
    * Makes the file name for our appender.  If the filename is not absolute,
    * it is placed under the "logs" directory of the server home directory.
    * Creates any missing intermediate directories, and the file too, if needed.
    * @param filename the configured file name
    * @return String the absolute path of the log file.
    */
   private String makeAppenderFileName( String filename ) throws IOException
   {

      if( filename == null )
      {
         throw new IOException( "No path was specified" );
      }

      // Leading and trailing blanks are dropped, so " a.log " and "a.log" name the same file.
      filename = filename.trim();

      File f = new File( filename );

      // If filename is relative, prepend the server home directory
      if( !f.isAbsolute() )
      {
         ServerConfig config = ServerConfig.getServerConfig();
         if( config != null )
         {
            File serverHome = config.getHomeDir();
            // A relative name goes under the server home's "logs" folder. For example,
            // "slee-events.log" becomes <home>/logs/slee-events.log. Without a server config, the
            // name stays relative to the working directory.
            filename = "logs/" + filename;
            f = new File( serverHome, filename );
         }
      }

      // Make proper file name
      f = f.getCanonicalFile();
      filename = f.getAbsolutePath();

      // This is checked after canonicalising, so a name that resolves to a folder is rejected
      // rather than opened as a file.
      if( f.isDirectory() )
      {
         throw new IOException( new StringBuffer( 128 )
          .append( "Expected a file name but got a directory [" )
          .append( filename )
          .append( "]" ).toString() );
      }

      // If it does not exist, create a new file
      if( !f.exists() )
      {
         File fixedFilePath = f.getParentFile();
         if( fixedFilePath != null )
         {
            // The result of mkdirs is not checked. If the folder cannot be made, FileOutputStream
            // throws FileNotFoundException, which is an IOException.
            fixedFilePath.mkdirs();
         }
         // File.canWrite returns false for a file that does not exist, so the file is created
         // first for the check below to mean anything.
         FileOutputStream outputfile = new FileOutputStream( f );
         outputfile.flush();
         outputfile.close();
      }

      if( !f.canWrite() )
      {
         throw new IOException( new StringBuffer( 128 )
          .append( "Cannot write to [" ).append( filename ).append( "]" ).toString() );
      }

      return filename;
   }


   private Properties getLog4jProperties()
   {

      String fname;
      try
      {
         // Resolving the name may create directories and an empty file on disk. If it fails,
         // "log.log" is used, which is a relative name resolved by the appender.
         fname = makeAppenderFileName( logAppenderFilename );
      }
      catch( IOException e )
      {
         // The logger is not configured at this point, so the fallback is reported on standard
         // output.
         fname = "log.log";
         System.out.println( new StringBuffer( 128 )
          .append( "ERROR: Log file name [" )
          .append( logAppenderFilename ).append( "]" )
          .append( " is invalid.  Using [" ).append( fname ).append( "]" )
          .append( " instead - exception " ).append( e.getMessage() )
          .toString() );
      }

      Properties props = new Properties();

      // The appender takes the category's name, so each category owns exactly one appender. For
      // example, category "default" at level 4 gives "log4j.category.default" = "INFO,default".
      props.setProperty( "log4j.category." + logCategory, toLoggingLevel( logLevel ) + ","
       + logCategory );
      props.setProperty( "log4j.appender." + logCategory, logAppenderClassname );
      props.setProperty( "log4j.appender." + logCategory + ".File", fname );
      // The size is in kilobytes, so the default 10000 becomes "10000KB".
      props.setProperty( "log4j.appender." + logCategory + ".MaxFileSize", String
       .valueOf( logAppenderMaxFileSizeKB ) + "KB" );
      props.setProperty( "log4j.appender." + logCategory + ".MaxBackupIndex", String
       .valueOf( logAppenderMaxBackupIndex ) );
      props.setProperty( "log4j.appender." + logCategory + ".layout", logAppenderLayoutClassname );
      props.setProperty( "log4j.appender." + logCategory + ".layout.ConversionPattern",
       logAppenderLayoutPattern );

      return props;
   }


   // Used to produce the properties file
   private final String toLoggingLevel( int level )
   {
      switch( level )
      {
         case LogLevel.DEBUG:
            return "DEBUG";
         case LogLevel.TRACE:
            return "TRACE";
         case LogLevel.VERBOSE:
            return "VERBOSE";
         case LogLevel.INFO:
            return "INFO";
         case LogLevel.WARN:
            return "WARN";
         case LogLevel.TRANSIENT:
            return "TRANSIENT";
         case LogLevel.ERROR:
            return "ERROR";
         case LogLevel.SEVERE:
            return "SEVERE";
         case LogLevel.FATAL:
            return "FATAL";
         // Unknown levels, such as 0, configure the category at INFO.
         default:
            return "INFO";
      }
   }


   //
   //~ Configuration management methods
   //

   protected synchronized void setCategory( final String category )
   {
      // The configuration is rebuilt before the logger is fetched, so the logger refers to the
      // category just configured.
      logCategory = (category != null) ? category : "";
      resetConfig();
      logger = Category.getInstance( getCategory() );
   }


   /**
    * Returns the log category name.
    *
    * @return String the category name.
    */
   public String getCategory()
   {
      return logCategory;
   }


   /**
    * Set the log level for the logger.
    * Logging is done in the following order:
    * fatal > severe > error > transient > warn > info > verbose > trace > debug
    * Values outside the range 0 to 9 are rejected.
    * @param lev New log level.
    */
   public synchronized void setLogLevel( final int lev )
   {
      // 0 is accepted even though LogLevel has no 0. toLoggingLevel maps it to INFO.
      if( ((lev < 0) || (lev > 9)) )
      {
         throw new IllegalArgumentException( "The value for level is invalid" );
      }
      logLevel = lev;
      resetConfig();
   }


   /**
    * Returns the log raw level for the logger.
    * @return int Raw log level.
    */
   public int getLogLevel()
   {
      return logLevel;
   }


   /**
    * Sets the appender classname
    * @param appenderClassname String
    */
   public synchronized void setAppenderClassname( final String appenderClassname )
   {
      this.logAppenderClassname = (appenderClassname != null) ? appenderClassname : "";
      resetConfig();
   }


   /**
    * Returns the appender classname
    * @return String
    */
   public String getAppenderClassname()
   {
      return logAppenderClassname;
   }


   /**
    * Sets the log file name.
    * @param filename String Log file path.
    */
   public synchronized void setAppenderFilename( String filename )
   {
      if( (filename == null) )
      {
         filename = "";
      }
      try
      {
         // Validation has a side effect: it may create the file and its folders. The raw name is
         // stored, not the resolved path, so saveConfig writes back what the caller gave and
         // resolution is repeated on each reset.
         makeAppenderFileName( filename );
      }
      catch( IOException e )
      {
         // A bad path leaves the stored name and the configuration unchanged.
         throw new IllegalArgumentException( e.getMessage() );
      }
      this.logAppenderFilename = filename;
      resetConfig();
   }


   /**
    * Returns the log file name.
    * @return String Log file path.
    */
   public String getAppenderFilename()
   {
      return logAppenderFilename;
   }


   /**
    * Sets the max file size kb.
    * @param kb int Maximum file size in kb.
    */
   public synchronized void setAppenderMaxFileSizeKB( final int kb )
   {
      // 0 is accepted. Only negative sizes are refused.
      if( (kb < 0) )
      {
         throw new IllegalArgumentException( "The size must be a positive number" );
      }
      this.logAppenderMaxFileSizeKB = kb;
      resetConfig();
   }


   /**
    * Returns the max file size kb.
    * @return int Maximum file size in kb.
    */
   public int getAppenderMaxFileSizeKB()
   {
      return logAppenderMaxFileSizeKB;
   }


   /**
    * Sets the backup index.  See documentation for
    * RollingFileAppender.setMaxBackupIndex()
    * @see org.apache.log4j.RollingFileAppender#setMaxBackupIndex(int)
    */
   public synchronized void setAppenderMaxBackupIndex( final int n )
   {
      // -1 is let through and is handed to the appender as given.
      if( n < -1 )
      {
         throw new IllegalArgumentException( "No negative values except -1 are allowed for number of backups." );
      }
      this.logAppenderMaxBackupIndex = n;
      resetConfig();
   }


   /**
    * Get backup index.  See documentation for
    * RollingFileAppender.setMaxBackupIndex()
    * @see org.apache.log4j.RollingFileAppender#setMaxBackupIndex(int)
    */
   public int getAppenderMaxBackupIndex()
   {
      return logAppenderMaxBackupIndex;
   }


   /**
    * Sets the layout classname.
    * @param classname String
    */
   public synchronized void setAppenderLayoutClassname( final String classname )
   {
      this.logAppenderLayoutClassname = (classname != null) ? classname : "";
      resetConfig();
   }


   /**
    * Returns the layout classname.
    * @return String
    */
   public String getAppenderLayoutClassname()
   {
      return logAppenderLayoutClassname;
   }


   /**
    * Sets the layout pattern.
    * @param pattern String
    */
   public synchronized void setAppenderLayoutPattern( final String pattern )
   {
      this.logAppenderLayoutPattern = (pattern != null) ? pattern : "";
      resetConfig();
   }


   /**
    * Returns the layout pattern.
    * @return String
    */
   public String getAppenderLayoutPattern()
   {
      return logAppenderLayoutPattern;
   }


   /**
    * Activates or deactivates the logging.
    * @param active <code>true</code> to active the log action, <code>false</code> otherwise.
    */
   public synchronized void setActive( final boolean active )
   {
      // The flag only gates the methods below. log4j's level and appender are unaffected by it.
      logActive = active;
      resetConfig();
   }


   /**
    * Indicates whether the logging is active.
    * @return <code>true</code> if the log action is active, <code>false</code> otherwise.
    */
   public boolean getActive()
   {
      return logActive;
   }


   //~ XML Serialization methods

   /**
    * Exports to an XML element all the logging option set.
    * @return org.jdom.Element The export is typically in the form of:
    * <br>&lt;!ELEMENT generallog (appender) &gt;
    * <br>&lt;!ELEMENT appender (layout) &gt;
    * <br>&lt;!ELEMENT layout (#PCDATA) &gt;
    * <br>&lt;!ATTLIST generallog enable (false,true) #IMPLIED&gt;
    * <br>&lt;!ATTLIST generallog level (0,1,2,3,4,5,6,7,8,9) #IMPLIED&gt;
    * <br>&lt;!ATTLIST appender class CDATA #IMPLIED&gt;
    * <br>&lt;!ATTLIST appender filename CDATA #IMPLIED&gt;
    * <br>&lt;!ATTLIST appender maxsize CDATA #IMPLIED&gt;
    * <br>&lt;!ATTLIST appender maxbackups CDATA #IMPLIED&gt;
    * <br>&lt;!ATTLIST layout class CDATA #IMPLIED&gt;
    * <p>The default appender class is: org.apache.log4j.RollingFileAppender
    * The default layout class is: org.apache.log4j.PatternLayout
    * The default message pattern is: %d{yyyy-MM-dd HH:mm:ss,SSS} [%t] %-5p %c %x - %m%n
    */
   protected Element saveConfig()
   {
      Element config = new Element( LOG_OBJECT_ELEMENT_NAME );

      // Attributes
      config.setAttribute( LOG_ACTIVE_ATTR, String.valueOf( logActive ) );
      config.setAttribute( LOG_LEVEL_ATTR, String.valueOf( logLevel ) );

      // "appender"
      Element appender = new Element( LOG_APPENDER_TAG );
      // The class attribute is written only when it differs from the default. On load, an absent
      // attribute keeps whatever value the object already holds.
      if( !DEFAULT_APPENDER_CLASSNAME.equals( logAppenderClassname ) )
      {
         appender.setAttribute( APPENDER_CLASS_ATTR, logAppenderClassname );
      }
      // Writes the unresolved name as stored, not the absolute path used by the appender.
      appender.setAttribute( APPENDER_FILE_NAME_ATTR, logAppenderFilename );
      appender.setAttribute( APPENDER_MAX_FILE_SIZE_ATTR, String
       .valueOf( logAppenderMaxFileSizeKB ) );
      appender.setAttribute( APPENDER_MAX_BACKUP_INDEX_ATTR, String
       .valueOf( logAppenderMaxBackupIndex ) );

      // "layout"
      Element layout = new Element( APPENDER_LAYOUT_TAG );
      if( !DEFAULT_APPENDER_LAYOUT_CLASSNAME.equals( logAppenderLayoutClassname ) )
      {
         layout.setAttribute( LAYOUT_CLASS_ATTR, logAppenderLayoutClassname );
      }
      layout.setText( logAppenderLayoutPattern );

      appender.addContent( layout );
      config.addContent( appender );

      return config;
   }


   /**
    * Imports from an XML element all the logging option set.
    * @param config Input Xml Element.
    * @see #saveConfig()
    */
   protected void loadConfig( final Element config ) throws ConfigFormatException
   {
      // Attributes
      String attribute;

      attribute = config.getAttributeValue( LOG_ACTIVE_ATTR );
      // An absent or empty attribute leaves the current value in place. This holds for every
      // attribute read below.
      if( attribute != null && !attribute.equals( "" ) )
      {
         // Any text other than "true", in any case, turns logging off.
         logActive = Boolean.valueOf( attribute ).booleanValue();
      }

      attribute = config.getAttributeValue( LOG_LEVEL_ATTR );
      if( attribute != null && !attribute.equals( "" ) )
      {
         try
         {
            // The value is taken as written, without the 0 to 9 check of setLogLevel. Text that is
            // not a number is ignored and the old level kept.
            logLevel = Integer.parseInt( attribute );
         }
         catch( NumberFormatException nfe )
         {
            // ignore
         }
      }

      // "appender"
      Element subConfig = config.getChild( LOG_APPENDER_TAG );
      if( subConfig != null )
      {
         attribute = subConfig.getAttributeValue( APPENDER_CLASS_ATTR );
         if( attribute != null && !attribute.equals( "" ) )
         {
            logAppenderClassname = attribute;
         }

         attribute = subConfig.getAttributeValue( APPENDER_FILE_NAME_ATTR );
         if( attribute != null && !attribute.equals( "" ) )
         {
            logAppenderFilename = attribute;
         }

         attribute = subConfig.getAttributeValue( APPENDER_MAX_FILE_SIZE_ATTR );
         if( attribute != null && !attribute.equals( "" ) )
         {
            try
            {
               // The value is not checked for sign here, unlike setAppenderMaxFileSizeKB.
               logAppenderMaxFileSizeKB = Integer.parseInt( attribute );
            }
            catch( NumberFormatException nfe )
            {
               // ignore
            }
         }

         attribute = subConfig.getAttributeValue( APPENDER_MAX_BACKUP_INDEX_ATTR );
         if( attribute != null && !attribute.equals( "" ) )
         {
            try
            {
               // The value is not checked against -1 here, unlike setAppenderMaxBackupIndex.
               logAppenderMaxBackupIndex = Integer.parseInt( attribute );
            }
            catch( NumberFormatException nfe )
            {
               // ignore
            }
         }

         // "layout"
         Element layoutConfig = subConfig.getChild( APPENDER_LAYOUT_TAG );
         if( layoutConfig != null )
         {
            attribute = layoutConfig.getAttributeValue( LAYOUT_CLASS_ATTR );
            if( attribute != null && !attribute.equals( "" ) )
            {
               logAppenderLayoutClassname = attribute;
            }

            // getTextNormalize trims the text and collapses runs of whitespace to single spaces. A
            // pattern containing repeated spaces therefore does not come back exactly as saved.
            String layoutText = layoutConfig.getTextNormalize();
            if( layoutText != null && !layoutText.equals( "" ) )
            {
               // loadConfig only sets fields. Nothing is applied to log4j until resetConfig or
               // initialize runs.
               logAppenderLayoutPattern = layoutText;
            }
         }
      }
   }


   //~ Inner Classes ------------------------------------------------------

   private static class RefinedPriority extends Level
   {

      //~ Constructors ----------------------------------------------------

      /**
       * Construct a refined priority.
       * @param level int
       * @param levelStr String
       * @param syslogEquivalent int
       */
      protected RefinedPriority( final int level, final String levelStr, final int syslogEquivalent )
      {
         // The Level constructor is protected, so this subclass exists only to reach it.
         super( level, levelStr, syslogEquivalent );
      }
   }


   //
   //~ Interface ----------------------------------------------------------
   //

   /**
    * This interface declares the logging levels.
    */
   public interface LogLevel
   {

      /** A level that logs messages with "debug" priority. */
      int DEBUG = 1;

      /** A level that logs messages with "trace" priority. */
      int TRACE = 2;

      /** A level that logs messages with "verbose" priority. */
      int VERBOSE = 3;

      /** A level that logs messages with "info" priority. */
      int INFO = 4;

      /** A level that logs messages with "warning" priority. */
      int WARN = 5;

      /** A level that logs messages with "transient" priority. */
      int TRANSIENT = 6;

      /** A level that logs messages with "error" priority. */
      int ERROR = 7;

      /** A level that logs messages with "severe" priority. */
      int SEVERE = 8;

      /** A level that logs messages with "fatal" priority. */
      int FATAL = 9;
   }
}

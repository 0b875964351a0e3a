package network365.management.slee.agent;

/**
 * The EventContext that a service is passed to handle sending SLEE events.
 */
public final class EventLogContext
{
 private static final boolean DEBUG_ME = false;

 // instance variables --------------------------------------------

 private EventLog eventLog;
 private String name;
 private String prefix;

 // construction --------------------------------------------------

 public EventLogContext()
  {
  
   super();
  }

 public EventLogContext(String name)
  {
   this.name = name;
   if (this.name != null && !this.name.equals(""))
    {
     prefix = "[" + this.name + "] ";
    }
  }

 public String getContextName()
  {
   return this.name;
  }


 // Log interface implementation ---------------------------------

 public void debug(Object object)
  {
   // ensure dont crash and burn if log (esp. on startup)
   try
    {
     fetchEventLog();
     String finalString = makeMessage(object);
     eventLog.debug(finalString);
    }
   catch (Throwable throwable)
    {
    }
  }
 public void trace(Object object)
  {
   // ensure dont crash and burn if log (esp. on startup)
   try
    {
     fetchEventLog();
     String finalString = makeMessage(object);
     eventLog.trace(finalString);
    }
   catch (Throwable throwable)
    {
    }
  }
 public void verbose(Object object)
  {
   // ensure dont crash and burn if log (esp. on startup)
   try
    {
     fetchEventLog();
     String finalString = makeMessage(object);
     eventLog.verbose(finalString);
    }
   catch (Throwable throwable)
    {
    }
  }
 public void info(Object object)
  {
   // ensure dont crash and burn if log (esp. on startup)
   try
    {
     fetchEventLog();
     String finalString = makeMessage(object);
     eventLog.info(finalString);
    }
   catch (Throwable throwable)
    {
    }
  }
 public void warn(Object object)
  {
   // ensure dont crash and burn if log (esp. on startup)
   try
    {
     fetchEventLog();
     String finalString = makeMessage(object);
     eventLog.warn(finalString);
    }
   catch (Throwable throwable)
    {
    }
  }
 public void trans(Object object)
  {
   // ensure dont crash and burn if log (esp. on startup)
   try
    {
     fetchEventLog();
     String finalString = makeMessage(object);
     eventLog.trans(finalString);
    }
   catch (Throwable throwable)
    {
    }
  }
 public void error(Object object)
  {
   // ensure dont crash and burn if log (esp. on startup)
   try
    {
     fetchEventLog();
     String finalString = makeMessage(object);
     eventLog.error(finalString);
    }
   catch (Throwable throwable)
    {
    }
  }
 public void severe(Object object)
  {
   // ensure dont crash and burn if log (esp. on startup)
   try
    {
     fetchEventLog();
     String finalString = makeMessage(object);
     eventLog.severe(finalString);
    }
   catch (Throwable throwable)
    {
    }
  }
 public void fatal(Object object)
  {
   // ensure dont crash and burn if log (esp. on startup)
   try
    {
     fetchEventLog();
     String finalString = makeMessage(object);
     eventLog.fatal(finalString);
    }
   catch (Throwable throwable)
    {
    }
  }

 // A non-deprecated way to log to the eventLog at a particular level
 public void logEvent(int level, Object object)
  {
   if (object == null)
    {
     object = "null";
    }

   try
    {
     fetchEventLog();
     switch (level)
      {
       case EventContext.LEVEL_DEBUG:
        debug(object);
        break;
       case EventContext.LEVEL_TRACE:
        trace(object);
        break;
       case EventContext.LEVEL_VERBOSE:
        verbose(object);
        break;
       case EventContext.LEVEL_INFO:
        info(object);
        break;
       case EventContext.LEVEL_WARN:
        warn(object);
        break;
       case EventContext.LEVEL_TRANS:
        trans(object);
        break;
       case EventContext.LEVEL_ERROR:
        error(object);
        break;
       case EventContext.LEVEL_SEVERE:
        severe(object);
        break;
       case EventContext.LEVEL_FATAL:
        fatal(object);
        break;
       default:
        // if we dont recognise the level code, still log at info level
        String infoString = "(unknown level "
                + Integer.toString(level) + ") " + object.toString();
        info(infoString);
        break;
      }
    }
   catch (Throwable tt)
    {
    }
  }

 /**
  * Deprecated - use the logEvent variant that doesnt use the numberical code parameter.
  * This interface is maintained for backward compatibility.
  */
 public void logEvent(int level, int category, Object object)
  {
   // ignores category
   logEvent(level, object);
  }

 // private methods --------------------------------------

 private synchronized void fetchEventLog()
  {
   if (eventLog != null)
    {
     return;  // already called
    }
   eventLog = network365.management.slee.agent.EventLog.getEventLog();
  }

 private String makeMessage(Object object)
  {
   String rc;
   if (object != null)
    {
     try
      {
       rc = object.toString();
      }
     catch (Throwable t)
      {
       rc = "Exception converting logging parameter: " + t.getMessage();
      }
    }
   else
    {
     rc = "No message.";
    }

   if (prefix != null)
    {
     return prefix + rc;
    }
   else
    {
     return rc;
    }
  }
}

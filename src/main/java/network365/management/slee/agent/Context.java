package network365.management.slee.agent;

/**
 * The EventContext that a service is passed to handle sending SLEE events.
 */
public interface Context
{
 void logEvent(int level, Object message);

 /**
  * Deprecated - use the logEvent variant that doesnt use the numberical code parameter.
  * This interface is maintained for backward compatibility.
  */
 void logEvent(int category, int level, Object message);
}

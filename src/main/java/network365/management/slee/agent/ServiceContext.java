package network365.management.slee.agent;

import java.util.Date;

/**
 * An extended context that provides additional access to system state.
 */
public interface ServiceContext extends Context {

  /**
   * Get the service name
   *
   * @return the service name
   */
   public String getName( );
   
  /**
   * Get the service Start time
   *
   * @return the service start time
   */
   public Date getStartTime( );

  /**
   * Get the service End time
   *
   * @return the service end time
   */
   public  Date getEndTime( );

  /**
   * Get the service start up mode
   *
   * @return the service start up mode
   */
   public int getStartUpMode( );
}

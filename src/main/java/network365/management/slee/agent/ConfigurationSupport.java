package network365.management.slee.agent;

import java.util.Properties;

/**
 * Implemented by services that have configurable properties.
 *
 * Contract is that properties retrieved from getConfiguration
 * can be modified and re-set through setConfiguration.
 *
 * Throws.
 *   - Exception on SetConfiguration fail
 */
public interface ConfigurationSupport
{
 Properties getConfiguration();
 void setConfiguration(Properties props) throws Exception;
}

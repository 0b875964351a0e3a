/*
 * Pins the managed-object settings of core services. The start-up mode always reads as automatic
 * and ignores writes, the start and end time setters always throw, and children, configuration and
 * listener registration return null or do nothing.
 */
package network365.management.slee.services.core;

import java.util.Iterator;
import java.util.Properties;

import network365.management.sdk.api.ManagedObjectListener;
import network365.management.slee.agent.ServiceConfig;
import network365.management.slee.services.ManagedService;

public abstract class CoreService extends ManagedService {

    /**
     * One shared Integer, returned on every getStartUpMode call.
     */
    private static final Integer autoMode = new Integer(ServiceConfig.SERVICE_STARTUP_AUTOMATIC);

    public static final String TYPE = "CoreService";

    final String ERROR_MSG = "Invalid method invocation. This setting cannot be changed by the user.";

    /**
     * Changing a Core Service's start up mode is not allowed; the request is
     * ignored.
     */
    public void setStartUpMode(Integer mode) {
    }

    public Integer getStartUpMode() {
        return autoMode;
    }

    /**
     * Throws the unchecked RuntimeException with ERROR_MSG, whatever the argument.
     */
    public void setStartTime(String s) throws Exception {
        throw new RuntimeException(ERROR_MSG);
    }

    public void setEndTime(String s) throws Exception {
        throw new RuntimeException(ERROR_MSG);
    }

    public Iterator getChildren() {
        return null;
    }

    public String getType() {
        return TYPE;
    }

    public void registerManagedObjectListener(ManagedObjectListener mol) {
    }

    public void unregisterManagedObjectListener(ManagedObjectListener mol) {
    }

    public Properties getConfiguration() {
        return null;
    }

    public void setConfiguration(Properties newConfig) throws Exception {
    }
}

/*
 * Shared default port numbers and names for the management services. Fields of an interface are
 * implicitly public, static and final.
 */
package network365.management.sdk.utils;

public interface Constants
{

    public static final int DEFAULT_RMI_REGISTRY_PORT = 1099;
    public static final int DEFAULT_LOGGING_SERVICE_PORT = 9900;
    public static final int DEFAULT_AGENT_MANAGER_PORT = 9910;
    public static final int DEFAULT_MANAGEMENT_CONNECTOR_PORT = 9000;

    public static final String MANAGEMENT_SERVER_DOMAIN_PROPERTY = "management.server.domain";
    public static final String MZONE_SLEE_DOMAIN = "mzone-sdk";
    public static final String MZONE_SLEE_NAME = "slee-services";
    /**
     * Holds only key=value properties after the colon, leaving the ObjectName domain part empty.
     */
    public static final String MZONE_SLEE_JMXNAME = ":DisplayName=Managed Services,Type=DomainRoot,Name=slee-services,DomainRoot=root,Location=localhost,X-N365-ManagementGroup=configuration,X-N365-ManagementInterface=raw";
    public static final String DEFAULT_SLEE_LOGGER = "mzone.slee.EventLog";

    public static final String RMI_NAMING_SERVICE_MBEAN_NAME = "Naming:type=rmiregistry";
    /**
     * A class from the MX4J library, named as a string rather than by import.
     */
    public static final String RMI_NAMING_SERVICE_CLASS_NAME = "mx4j.tools.naming.NamingService";

}

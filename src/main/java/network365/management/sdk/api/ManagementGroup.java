/*
 * Names three management groups as plain string constants on an interface.
 */
package network365.management.sdk.api;

public interface ManagementGroup {
    public String CONFIGURATION = "configuration";
    public String LOGGING = "logging";
    public String STATISTICS = "statistics";
}

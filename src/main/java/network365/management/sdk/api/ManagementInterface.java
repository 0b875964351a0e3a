/*
 * Names two management interface kinds, raw and log-viewing, as string constants.
 */
package network365.management.sdk.api;

public interface ManagementInterface {
    public String RAW = "raw";
    public String LOG_VIEWING = "log-viewing";
}

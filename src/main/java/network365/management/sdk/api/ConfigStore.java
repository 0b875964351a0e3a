package network365.management.sdk.api;

/**
 * Saves persistent configuration values by field name.
 */

public interface ConfigStore {
    public void save(String fieldName, Object val);
}

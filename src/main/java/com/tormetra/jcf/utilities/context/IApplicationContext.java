package com.tormetra.jcf.utilities.context;

import com.tormetra.jcf.errors.ApplicationException;

import java.util.List;

import org.apache.commons.configuration.ConfigurationException;

/**
 * Read access to configuration values grouped by environment name. Methods without an environment
 * name use the base environment. The plain and default-taking getters return null or the default
 * when a lookup fails. The mandatory getters throw ConfigurationException for a missing key. The
 * int, double and list getters of ApplicationContext let failures pass to the caller. Removing an
 * environment only drops it from the loaded set, so a later request for it loads it again.
 */
public interface IApplicationContext {

    /**
     * Loads configuration. Entries in first file will override those in the
     * second.
     *
     * @param environmentURL
     * @param propertyURL
     *
     * @throws ApplicationException
     */
    public abstract void loadConfiguration(String environmentURL,
            String propertyURL) throws ApplicationException;

    /**
     * Loads configuration. Entries in first file will override those in the
     * second. Allows for user defined environment name.
     *
     * @param environmentURL
     * @param propertyURL
     *
     * @throws ApplicationException
     */
    public abstract void loadConfiguration(String environmentURL,
            String propertyURL, String enviromentName)
            throws ApplicationException;

    /**
     * Gets the value of a given property name.
     *
     * @param key
     *
     * @return null if key does not exist.
     */
    public abstract String get(String key);

    /**
     * Gets the value of a given property name.
     *
     * @param key
     *
     * @return null if key does not exist.
     */
    public abstract String[] getStringArray(String key);

    /**
     * Gets the value of a given property name.
     *
     * @param key
     * @param defaultValue
     *
     * @return default value if not found.
     */
    public abstract String get(String key, String defaultValue);

    /**
     * Gets the value of a given property name that must be set in a
     * configuration file.
     *
     * @param key
     *
     * @return value for the key
     *
     * @throws ConfigurationException
     *             for missing key.
     */
    public abstract String mandatoryGet(String key)
            throws ConfigurationException;

    /**
     * Creates a configuration String.
     *
     * @return configuration summary
     */
    public abstract String toString();

    /**
     * Gets the configuration value as a boolean. Assumes base environment.
     */
    public abstract boolean getBoolean(String key);

    /**
     * Gets a configuration value as an int. Assumes base environment.
     *
     * @param key
     *
     * @return the value as an int.
     */
    public abstract int getInt(String key);

    /**
     * Gets a configuration value as a double. Assumes base environment.
     *
     * @param key
     *
     * @return the property as a Double. 0.0 if null or not parsable.
     */
    public abstract double getDouble(String key);

    /**
     * Get configuration Values in a list by the name of the property
     * key. This is most useful with a <sequence> tag.
     *
     * @param key
     *
     * @return the property as a List.
     */
    public abstract List getList(String key);

    /**
     * Gets the value of a given property name.
     *
     * @param key
     * @param enviromentName
     *
     * @return null if key does not exist.
     */
    public abstract String getNamed(String key, String enviromentName);

    /**
     * Gets the value of a given property name in a given environment.
     *
     * @param key
     * @param enviromentName
     *
     * @return null on an exception.
     */
    public abstract String[] getStringArrayNamed(String key,
            String enviromentName);

    /**
     * Gets the value of a given property name and envirnment name.
     *
     * @param key
     * @param defaultValue
     * @param enviromentName
     *
     * @return default value if not found.
     */
    public abstract String getNamed(String key, String defaultValue,
            String enviromentName);

    /**
     * Gets the value of a given property name and envirnment name.
     *
     * @param key
     * @param enviromentName
     *
     * @return the value for the key
     *
     * @throws ConfigurationException
     *             for missing key.
     */
    public abstract String mandatoryGetNamed(String key, String enviromentName)
            throws ConfigurationException;

    /**
     * Gets the configuration value as a boolean. Accept the environment.
     *
     * @param key
     * @param enviromentName
     */
    public abstract boolean getBooleanNamed(String key, String enviromentName);

    /**
     * Gets a configuration value as an int. Accepts environment name.
     *
     * @param key
     * @param enviromentName
     *
     * @return the value as an int.
     */
    public abstract int getIntNamed(String key, String enviromentName);

    /**
     * Gets a configuration value as a double. Accepts environment name.
     *
     * @param key
     * @param enviromentName
     *
     * @return the value as a double.
     */
    public abstract double getDoubleNamed(String key, String enviromentName);

    /**
     * Get a list of strings that match the key and env name. This is most
     * useful for lists in <sequence> tags.
     *
     * @param key
     * @param enviromentName
     *
     * @return the requested list.
     */
    public abstract List getListNamed(String key, String enviromentName);

    /**
     * Remove the enviromentName to the list of loaded environments in the
     * config class.
     *
     * @param environmentName
     */
    public void removeEnvironmentNameFromConfig(String environmentName);
}

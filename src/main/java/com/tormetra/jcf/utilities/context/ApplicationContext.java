package com.tormetra.jcf.utilities.context;

import com.tormetra.jcf.errors.ApplicationException;
import com.tormetra.jcf.services.log.LoggingConfigurationHelper;
import com.tormetra.jcf.utilities.Conversions;

import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.DOM4JConfiguration;

/**
 * This holds the current State for the application. This class is a Singleton
 * Holder pattern for the class, providing access to the properties of the
 * application.
 *
 * If the load configuration method is used, it will first try JNDI. It will pull the
 * full URL for the configuration file. It can also be loaded through a
 * Properties file. The "config.properties" file will have "environment" and
 * "property" keys which hold the resource names of the xml files that
 * contain the name/value pairs.
 *
 * Calling with no parameters will assume that the config file is configured.
 *
 * If environment name is NULL, then base is used.
 *
 */
public class ApplicationContext implements IApplicationContext {
    private static final Logger logger = Logger.getLogger(ApplicationContext.class
            .getName());

    public static final String DEFAULT_JNDI_ENVIRONMENT_URL = "url/Environment.xml";

    public static final String DEFAULT_JNDI_PROPERTY_URL = "url/Property.xml";

    public static final String CONFIG_RESOURCE_NAME = "config";

    /**
     * The single shared instance. It is volatile so that the unlocked null test in instance() sees
     * a fully built object.
     */
    private static volatile ApplicationContext _me = null;

    /**
     * These lookup names are read by the next load only, which is the first build or a pending
     * environment load. The instance(...) overloads overwrite them and refresh() restores the
     * defaults.
     */
    private static String jndiEnvironmentURL = DEFAULT_JNDI_ENVIRONMENT_URL;

    private static String jndiPropertyURL = DEFAULT_JNDI_PROPERTY_URL;

    /**
     * This bundle base name is read on every load that falls back to the properties file, not only
     * the first. instance(String) overwrites it and refresh() does not reset it.
     */
    private static String configResourceName = CONFIG_RESOURCE_NAME;

    /**
     * Loaded configurations, keyed by environment name; "base" is the key used whenever no name is
     * given. The map is synchronized because instance() and the getters read it outside the lock.
     */
    private static Map<String, DOM4JConfiguration> configHashMap = Collections.synchronizedMap(new HashMap<String, DOM4JConfiguration>());

    /**
     * The one lock used by both branches of instance(), so building the instance and loading extra
     * environments never run at the same time.
     */
    private static String syncObject = "";

    /**
     * Name of the environment to be loaded by the next instance call.
     */
    private static String environmentName = null;

    public static final String LOG_PATH_KEY = "KemperProperties.log.path";

    /**
     * Private Constructor, fetches configuration data. Uses default values if
     * they are not specified in any other manner.
     *
     * @throws ApplicationException
     */
    private ApplicationContext() throws ApplicationException {
        /**
         * If the environmentName has not been specified by this moment, assume it's the BASE environment.
         */
        String enviromentName = "base";
        // A null pending name means the base environment. instance() clears the static field right
        // after this constructor returns.
        if (environmentName != null) {
            enviromentName = environmentName;
        }
        // If this load fails, the constructor throws and _me stays null, so the next instance()
        // call tries the whole build again.
        loadConfiguration(jndiEnvironmentURL, jndiPropertyURL, enviromentName);
    }

    /**
     * Loads configuration. Entries in first file will override those in the
     * second.
     *
     * @param environmentURL
     * @param propertyURL
     *
     * @throws ApplicationException
     */
    public void loadConfiguration(String environmentURL, String propertyURL) throws ApplicationException {
        loadConfiguration(environmentURL, propertyURL, "base");
    }

    /**
     * Loads configuration. Entries in first file will override those in the
     * second. Allows for user defined environment name.
     *
     * @param environmentURL
     * @param propertyURL
     *
     * @throws ApplicationException
     */
    public void loadConfiguration(String environmentURL, String propertyURL,
            String enviromentName) throws ApplicationException {
        // Every failure below is logged at SEVERE and rethrown as ApplicationException. The map
        // entry for this environment is only written after both files load.
        try {
            DOM4JConfiguration config = new DOM4JConfiguration();

            String path = null;
            URL url = null;

            boolean useContext = false;
            // A NamingException from obtaining the context is not caught by the inner try; it
            // aborts the load.
            InitialContext ic = InitialContextFactory.getInitialContext();
            // Check to see if the jndi entry can be found.
            try {
                // Any failure of this lookup just selects the properties-file route below. Only a
                // non-null URL switches to JNDI.
                url = (URL)ic.lookup(environmentURL);
                if (url != null) {
                    useContext = true;
                }
            } catch (Exception e) {
                if (logger.isLoggable(Level.FINER)) {
                    logger.finer("Could not find the URL in the context."
                            + e.toString());
                }

            }

            if (useContext) {
                if (logger.isLoggable(Level.INFO)) {
                    logger.info("Using URL to load parameters.");
                }
                // First is the path to the configuration file.
                path = url.toURI().getPath();
                // The path is taken from the URI, so escapes such as %20 in the URL become plain
                // characters.
                config.setFileName(path);
                config.load();

                // Look for a second configuration file
                url = (URL)ic.lookup(propertyURL);

                // Second is the path to the property file.
                path = url.toURI().getPath();
                // The property lookup above has no local catch, unlike the environment lookup. If
                // it fails, the whole load fails and nothing is registered. Both files load into
                // the same configuration object, one after the other.
                config.setFileName(path);
                config.load();
            }else {
                if (logger.isLoggable(Level.INFO)) {
                    logger.info("Using properties file to load parameters.");
                }

                // Look for the resource file, (config.properties).
                ResourceBundle rb = null;
                try {
                    // First try the default locale and loader, then English with this class's
                    // loader.
                    rb = ResourceBundle.getBundle(configResourceName);
                } catch (MissingResourceException e) {
                    logger
                            .warning("Could not get resource bundle with one param call.  Trying with locale");
                    try {
                        rb = ResourceBundle.getBundle(configResourceName,
                                Locale.ENGLISH, getClass().getClassLoader());
                    } catch (MissingResourceException re) {
                        logger
                                .log(
                                        Level.SEVERE,
                                        "Missing resource bundle: Application context not loaded."
                                        + re.toString(), re);
                        throw new ApplicationException(
                                "Could not load configuration data", re);
                    }
                }
                // The whole bundle is copied, but only the "environment" and "property" keys are
                // used below.
                Enumeration keys = rb.getKeys();
                HashMap<String,String> hm = new HashMap<String,String>();
                while (keys.hasMoreElements()) {
                    String key = (String)keys.nextElement();
                    String value = rb.getString(key);
                    hm.put(key, value);
                }

                // Set up the config data with the resource file information.
                url = getClass().getClassLoader().getResource(hm.get("environment"));
                // When the name is not found on the classpath, the value is used as the file name
                // as it stands, for example an absolute file path.
                if (url == null) {
                    path = hm.get("environment");
                } else {
                    path = url.toURI().getPath();
                }
                config.setFileName(path);
                config.load();

                // Get the second listed configuration file.
                url = getClass().getClassLoader().getResource(hm.get("property"));
                if (url == null) {
                    path = hm.get("property");
                } else {
                    path = url.toURI().getPath();
                }
                config.setFileName(path);
                config.load();
            }

            // Registered once loaded, so that a failed load is tried again.
            configHashMap.put(enviromentName, config);

            // The report lists every key and value of the loaded configuration.
            if (logger.isLoggable(Level.INFO)) {
                logger
                        .info(configToString(environmentURL, propertyURL,
                        enviromentName));
            }
        } catch (ConfigurationException e) {
            logger.log(Level.SEVERE,
                    "ConfigurationException: Problem loading configuration."
                    + e.toString(), e);
            throw new ApplicationException(
                    "Problem loading configuration.", e);
        } catch (NamingException ne) {
            logger.log(Level.SEVERE,
                    "NamingException : Problem loading configuration."
                    + ne.toString(), ne);
            throw new ApplicationException(
                    "Problem loading configuration.", ne);
        } catch (Exception e) {
            // This covers URISyntaxException from toURI() as well as runtime failures.
            logger.log(Level.SEVERE,
                    "Unknown Error: Problem loading configuration."
                    + e.toString(), e);
            throw new ApplicationException(
                    "Unknown Error: Problem loading configuration.", e);
        }
    }

    /**
     * This method instantiates this class by getting the JNDI location for the
     * Enviroment Property file and the general Properties file for the app.
     *
     * @return instance of the Application context.
     */
    public static ApplicationContext instance(String environmentJNDIName,
            String propertyJNDIEntry) {
        // load the jndi URL entries for use.
        jndiEnvironmentURL = environmentJNDIName;
        // Setting these names does not reload an existing instance; they only reach the next build
        // or pending environment load.
        jndiPropertyURL = propertyJNDIEntry;

        return instance();
    }

    /**
     * This method instantiates this class by getting the JNDI location for the
     * Enviroment Property file and the general Properties file for the app. It
     * also labels the new environment.
     *
     * @return instance of the Application context.
     */
    public static ApplicationContext instance(String environmentJNDIName,
            String propertyJNDIEntry, String enviromentName) {
        // load the jndi URL entries for use.
        jndiEnvironmentURL = environmentJNDIName;
        jndiPropertyURL = propertyJNDIEntry;

        // instance() picks this up. If the instance already exists, the named environment is
        // loaded into it unless the map already holds that name.
        environmentName = enviromentName;

        return instance();
    }

    /**
     * This method instantiates this class by getting the Resource file that
     * stores the name of the properties file.
     *
     * @param configResourceEntry
     * @return instance of the Application context.
     */
    public static ApplicationContext instance(String configResourceEntry) {
        // Applies to every later properties-file load, including environments loaded after the
        // first build.
        configResourceName = configResourceEntry;

        return instance();
    }

    /**
     * Singleton Holder
     *
     * @return instance of the class
     */
    public static ApplicationContext instance() {
        // Check for logging load need
        boolean loadLogging = false;
        // The instance is built lazily with a double check. Any failure is rethrown as
        // RuntimeException carrying only the cause's text, without chaining it.
        try {
            if (_me == null) {
                synchronized (syncObject) {
                    if (_me == null) {
                        // Assume that the configuration will be loaded only once.
                        _me = new ApplicationContext();
                        // Reset it to null right away to not cause problems
                        environmentName = null;
                        // Logging is configured only by the thread that built the instance.
                        loadLogging = true;
                    }
                }

                if (loadLogging) {
                    // This runs outside the lock, after construction has completed.
                    LoggingConfigurationHelper.configureLogging();
                }
            } else if (environmentName != null) {
                // Load the requested environment into the existing instance
                if (configHashMap.get(environmentName) == null) {
                    // Assume that the configuration will be loaded only
                    // once.
                    synchronized (syncObject) {
                        // Rechecked under the lock, so two threads asking for the same environment
                        // load it only once. The pending name then becomes "base", which is
                        // already loaded, so later calls skip the load.
                        if (configHashMap.get(environmentName) == null) {
                            _me.loadConfiguration(jndiEnvironmentURL, jndiPropertyURL,
                                    environmentName);
                        }
                        // Reset it to base right away to not cause problems
                        environmentName = "base";
                        loadLogging = true;
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(
                    "Problem in opening the configuration file(s):"
                            + e.toString());
        }

        return _me;
    }

    /**
     * String representation of the Environment and Property configuration
     * files.
     *
     * @param environmentURL
     * @param propertyURL
     *
     * @return string configuration report
     */
    private String configToString(String environmentURL, String propertyURL,
            String enviromentName) {
        StringBuffer sb = new StringBuffer();
        sb.append("Environment JNDI Name: ").append(environmentURL).append("\nConfigFile Name: ").append(enviromentName).append("\n");

        // An environment that was never loaded yields only the header lines.
        DOM4JConfiguration config = configHashMap.get(enviromentName);
        if (config != null)
        {
            sb.append("\nProperty JNDI Name: ");
            sb.append(config.getBasePath());
            sb.append("\n");

            Iterator iter = configHashMap.get(enviromentName).getKeys();
            while (iter.hasNext()) {
                String element = (String)iter.next();
                sb.append(element).append(" = ").append(config.getString(element))
                        .append("\n");
            }

            sb.append("File Name = ").append(config.getFileName());
        }
        return sb.toString();
    }

    /**
     * Gets the DOM4JConfiguration for the environement requested.
     *
     * @param enviromentName
     *
     * @return configuration for the environment
     */
    private DOM4JConfiguration getConfig(String enviromentName) {
        // A null name means the base environment.
        if (enviromentName == null) {
            enviromentName = "base";
        }

        // This is null for an environment that was never loaded. The callers below turn that into
        // null, a default or an exception.
        DOM4JConfiguration config = configHashMap.get(enviromentName);

        return config;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.tormetra.jcf.utilities.context.IApplicationContext#get(java.lang.String)
     */
    public String get(String key) {
        return getNamed(key, null);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.tormetra.jcf.utilities.context.IApplicationContext#getStringArray(java.lang.String)
     */
    public String[] getStringArray(String key) {
        return getStringArrayNamed(key, null);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.tormetra.jcf.utilities.context.IApplicationContext#getNamed(java.lang.String, java.lang.String)
     */
    public String getNamed(String key, String enviromentName) {
        if (key == null) {
            throw new IllegalArgumentException("Key cannot be null for get");
        }
        // Any failure, including an environment that was never loaded, gives null.
        try {
            return getConfig(enviromentName).getString(key);
        } catch (Exception e) {
            return null;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.tormetra.jcf.utilities.context.IApplicationContext#getStringArrayNamed(java.lang.String, java.lang.String)
     */
    public String[] getStringArrayNamed(String key, String enviromentName) {
        if (key == null) {
            throw new IllegalArgumentException(
                    "Key cannot be null for get Array.");
        }
        try {
            return getConfig(enviromentName).getStringArray(key);
        } catch (Exception e) {
            return null;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.tormetra.jcf.utilities.context.IApplicationContext#get(java.lang.String,
     *   java.lang.String)
     */
    public String get(String key, String defaultValue) {
        return getNamed(key, defaultValue, null);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.tormetra.jcf.utilities.context.IApplicationContext#getNamed(java.lang.String,
     *   java.lang.String, java.lang.String)
     */
    public String getNamed(String key, String defaultValue, String enviromentName) {
        if (key == null) {
            throw new IllegalArgumentException(
                    "Key cannot be null for get with default");
        }
        try {
            // A null value and any exception, such as an environment that was never loaded, both
            // give defaultValue.
            String value = getConfig(enviromentName).getString(key);
            if (value == null) {
                return defaultValue;
            } else {
                return value;
            }
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.tormetra.jcf.utilities.context.IApplicationContext#mandatoryGetNamed(java.lang.String, java.lang.String)
     */
    public String mandatoryGetNamed(String key, String enviromentName) throws ConfigurationException {

        if (key == null) {
            throw new IllegalArgumentException(
                    "Key cannot be null for manditory get");
        }

        try {
            // A null value and NoSuchElementException are both reported as the same missing-key
            // ConfigurationException.
            String value = getConfig(enviromentName).getString(key);
            if (value == null) {
                throw new ConfigurationException(
                        "CONFIGURATION ERROR - The configuration files must include the key '"
                        + key + "'");
            } else {
                return value;
            }
        } catch (NoSuchElementException e) {
            throw new ConfigurationException(
                    "CONFIGURATION ERROR - The configuration files must include the key '"
                    + key + "'");
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.tormetra.jcf.utilities.context.IApplicationContext#mandatoryGet(java.lang.String)
     */
    public String mandatoryGet(String key) throws ConfigurationException {
        return mandatoryGetNamed(key, null);
    }

    /**
     * Finds the path name for the log folder.
     *
     * @return logs path name
     */
    public String getLogsPathName() {
        return get(LOG_PATH_KEY);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {

        if (configHashMap != null) {
            // Reports only the base environment, with no lookup names.
            return configToString(null, null, "base");
        } else {

            return super.toString();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.tormetra.jcf.utilities.context.IApplicationContext#getBooleanNamed(java.lang.String, java.lang.String)
     */
    public boolean getBooleanNamed(String key, String enviromentName) {
        String value = getNamed(key, enviromentName);
        if (value == null) {
            return false;
        } else {

            // Only "true", in any case, gives true. "yes", "1", a missing key and a failed lookup
            // all give false.
            if ("true".equalsIgnoreCase(value)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.tormetra.jcf.utilities.context.IApplicationContext#getBoolean(java.lang.String)
     */
    public boolean getBoolean(String key) {
        return getBooleanNamed(key, null);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.tormetra.jcf.utilities.context.IApplicationContext#getInt(java.lang.String)
     */
    public int getInt(String key) {
        return getIntNamed(key, null);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.tormetra.jcf.utilities.context.IApplicationContext#getIntNamed(java.lang.String, java.lang.String)
     */
    public int getIntNamed(String key, String enviromentName) {
        // No exception is caught here, so a null key or an environment that was never loaded is
        // not turned into a default.
        String value = getConfig(enviromentName).getString(key);

        return Conversions.convertToInt(value);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.tormetra.jcf.utilities.context.IApplicationContext#getDouble(java.lang.String)
     */
    public double getDouble(String key) {
        return getDoubleNamed(key, null);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.tormetra.jcf.utilities.context.IApplicationContext#getDoubleNamed(java.lang.String, java.lang.String)
     */
    public double getDoubleNamed(String key, String enviromentName) {
        String value = getConfig(enviromentName).getString(key);

        return Conversions.convertToDouble(value);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.tormetra.jcf.utilities.context.IApplicationContext#getList(java.lang.String)
     */
    public List getList(String key) {
        return getListNamed(key, null);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.tormetra.jcf.utilities.context.IApplicationContext#getListNamed(java.lang.String, java.lang.String)
     */
    public List getListNamed(String key, String enviromentName) {
        // Failures pass through to the caller, as in getIntNamed.
        List result = getConfig(enviromentName).getList(key);

        return result;
    }

    /**
     * Refreshes the configuration. Just sets the instance to null and sets the
     * JNDI to the defaults.
     */
    public static void refresh() {
        // This only drops the reference. Loaded environments stay in configHashMap, and the next
        // instance() call rebuilds and stores a new base entry. configResourceName and the pending
        // environment name are left as they are.
        _me = null;
        // Logged at SEVERE so that it shows up under default logging levels.
        logger.log(Level.SEVERE, "*****Application Context has been refreshed.*****");

        // Use default names for access.
        jndiEnvironmentURL = DEFAULT_JNDI_ENVIRONMENT_URL;
        jndiPropertyURL = DEFAULT_JNDI_PROPERTY_URL;
    }

    /**
     * Remove the enviromentName to the list of loaded environments in the
     * config class.
     *
     * @param environmentName
     */
    public void removeEnvironmentNameFromConfig(String environmentName) {
        if (ApplicationContext.configHashMap.containsKey(environmentName)) {
            // Once removed, the next instance() call naming this environment loads it again.
            ApplicationContext.configHashMap.remove(environmentName);
            logger.log(Level.WARNING, "Removed " + environmentName + " from the ConfigHashMap.");
        } else {
            logger.log(Level.WARNING, "removeEnviromentNameFromConfig was called but environmentName is not found" + environmentName);
        }
    }
}

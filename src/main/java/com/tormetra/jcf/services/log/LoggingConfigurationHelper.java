/*
 * Rebuilds the java.util.logging configuration from the logging.config string array in the
 * application context. Each entry is one key=value line; configureLogging joins them into
 * properties text, prints that text to standard output, resets the global LogManager and reads the
 * text as its new configuration. The ConsoleHandler and FileHandler formatter entries are also
 * remembered during the scan. After the reload, getFormatterInstance instantiates those classes
 * and they are set explicitly on matching root logger handlers.
 */
package com.tormetra.jcf.services.log;

import com.tormetra.jcf.errors.ApplicationException;
import com.tormetra.jcf.utilities.context.ApplicationContext;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Reloads the java.util.logging configuration from the "logging.config" entries
 * of the application context.
 */
public class LoggingConfigurationHelper
{
	private static final Logger logger = Logger.getLogger(LoggingConfigurationHelper.class.getName());
	private static final String EQUALS_CHAR = "=";
	private static final char NEWLINE_CHAR = '\n';
	private static final String CONSOLEHANDLER_FORMATTER = "java.util.logging.ConsoleHandler.formatter";
	private static final String FILEHANDLER_FORMATTER_KEY = "java.util.logging.FileHandler.formatter";
	private static final String LOGGING_CONFIG_ENTRY = "logging.config";

	private LoggingConfigurationHelper()
	{
	}

	public static void configureLogging()
	{
		// Set only when a matching formatter entry is found, so handler types without one keep
		// whatever formatter the reload gave them.
		boolean configFileHandler = false;
		boolean configConsoleHandler = false;

		if (logger.isLoggable(Level.INFO))
		{
			logger.info("Attempting to reload the logging params.");
		}

		ApplicationContext ctx = ApplicationContext.instance();
		// An empty array skips the reload entirely and leaves the current configuration in place.
		String[] props = ctx.getStringArray(LOGGING_CONFIG_ENTRY);
		String[] result;
		if (props.length != 0)
		{
			StringBuffer sb = new StringBuffer();
			String consoleFormatterClassName = null;
			String fileFormatterClassName = null;

			for (int i = 0; i < props.length; i++)
			{
				// Splits on every '=', so only the text between the first and second '=' becomes
				// the value; for "java.util.logging.FileHandler.formatter=a.B" result[1] is "a.B".
				// An entry without '=' is only copied into the text, and a repeated formatter key
				// keeps the later value.
				result = props[i].split(EQUALS_CHAR);
				if ((result.length > 1) && (CONSOLEHANDLER_FORMATTER.equals(result[0])))
				{
					configConsoleHandler = true;
					consoleFormatterClassName = result[1];
				}

				if ((result.length > 1) && (FILEHANDLER_FORMATTER_KEY.equals(result[0])))
				{
					configFileHandler = true;
					if (result.length > 1)
					{
						fileFormatterClassName = result[1];
					}
				}

				// Every entry, formatter lines included, goes into the properties text on its own
				// line.
				sb.append(props[i]).append(NEWLINE_CHAR);

			}
			System.out.println("Dumping logging configuration--");
			System.out.println(sb.toString());
			System.out.println("--Finish logging configuration");

			try
			{
				// force a reload of the LogManager instance
				java.util.logging.LogManager lm = java.util.logging.LogManager.getLogManager();
				// reset closes and removes the existing handlers before the new text is read.
				lm.reset();

				// Set up an input stream so we can simulate having a config file.
				byte[] bytes = sb.toString().getBytes();
				// getBytes uses the platform default charset, and readConfiguration parses the
				// bytes as java.util.Properties text.
				InputStream bis = new ByteArrayInputStream(bytes);

				java.util.logging.LogManager.getLogManager().readConfiguration(bis);
				bis.close();

				// Only handlers attached to the root logger, whose name is the empty string, get
				// the explicit formatter.
				Handler[] handlers = Logger.getLogger("").getHandlers();
				// if we configured at least one console and/or one filehandler, we need to explicitly set the formatter
				// from the configuration entries.
				for (int i=0;i<handlers.length; i++) {
					if (handlers[i] instanceof ConsoleHandler && configConsoleHandler)
					{
						handlers[i].setFormatter(getFormatterInstance(consoleFormatterClassName));
					}
					else if (handlers[i] instanceof FileHandler && configFileHandler)
					{
						handlers[i].setFormatter(getFormatterInstance(fileFormatterClassName));
					}
				}
			}
			catch (Exception e)
			{
				// Any failure, including an ApplicationException from getFormatterInstance, ends
				// here, so handlers after the failing one are not visited; the INFO message below
				// is still logged.
				logger.log(Level.SEVERE, "Exception during the reload.", e);
				System.out.println("Exception during the reload."+e.toString());
			}
			if (logger.isLoggable(Level.INFO))
			{
				logger.info("Logging parameters reloaded");
			}
		}
		else
		{
			if (logger.isLoggable(Level.INFO))
			{
				logger.info("No logging params in the environment.xml file.  Proceeding with JVM defaults.");
			}
		}
	}

	/**
	 * Loads the class by name and calls its public no-argument constructor; a missing class, an
	 * abstract class or an inaccessible constructor is logged with its name and rethrown as
	 * ApplicationException. A class that is not a Formatter raises ClassCastException, which this
	 * method does not catch.
	 */
	private static Formatter getFormatterInstance(String formatterClassName) throws ApplicationException
	{
		try
		{
			Class formatterClass = Class.forName(formatterClassName);
			Formatter formatter = (Formatter)formatterClass.newInstance();
			return formatter;
		}
		catch (ClassNotFoundException e)
		{
			logger.log(Level.SEVERE, "ClassNotFoundException caught while creating logging formatter class: " + formatterClassName, e);
			throw new ApplicationException();
		}
		catch (InstantiationException e)
		{
			logger.log(Level.SEVERE, "InstantiationException caught while creating logging formatter class: " + formatterClassName, e);
			throw new ApplicationException();
		}
		catch (IllegalAccessException e)
		{
			logger.log(Level.SEVERE, "IllegalAccessException caught while creating logging formatter class: " + formatterClassName, e);
			throw new ApplicationException();
		}
	}

}

package com.tormetra.jcf.utilities;

import com.tormetra.jcf.utilities.context.ApplicationContext;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileUtilites {

    private static final Logger logger = Logger.getLogger(com.tormetra.jcf.utilities.FileUtilites.class.getName());
    /**
	* Loads a password from a specified file and returns the content
	* @param name - the key value for the context that you want
	* @return String
	*/
	public static String getPasswordFromFile(String name) {
	   return getPasswordFromFile(name, null);
	}

	/**
	 * Returns only the first line of the named file, or null if the file is empty. Any failure,
	 * including an unknown name or a missing file, is logged and gives an empty string, so callers
	 * cannot tell a failed read from a blank password.
	 */
	public static String getPasswordFromFile(String name, String enviromentName) {

	  ApplicationContext ac = ApplicationContext.instance();

     String file_password  = null;

	  try {
	      String fileName = ac.getNamed(name, enviromentName);
	      FileReader fileReader = new FileReader(fileName);
	      BufferedReader br = new BufferedReader(fileReader);
	      try {
	          file_password = br.readLine();
	      } finally {
	          // Closing the BufferedReader also closes fileReader, so the second close has no
	          // further effect.
	          br.close();
	          fileReader.close();
	      }
      } catch (Exception e) {
       logger.log(Level.SEVERE, "Could not open password file - setting password to blank", e);
       file_password = "";
      }

      return file_password;
   }
}

package com.tormetra.jcf.utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * This class is used to convert files/URLs to strings.
 */

public class FileConversions{


    /**
  	* This conversion method is used to convert a file to a string
  	* @param fileName String - The file to be opened
  	* @return String - The contents of the file
  	* @exception IOException
  	*/
    public final static String convertFileToString (String fileName) throws IOException {
    // ISO-8859-1 maps each byte to exactly one char, so any byte content converts without loss or
    // decoding errors.
    byte[] bytes = convertFileToByteArray (fileName) ;
    return new String (bytes, "ISO-8859-1") ;
    }

	/**
	  * This conversion method is used to convert a file to a byte array
	  * @param fileName String - The file to be opened
	  * @return byte[] - The contents of the file in a byte array
	  * @exception IOException
	  * @see convertFileToString(String)
	  */
    public final static byte[] convertFileToByteArray (String fileName) throws IOException {

        File f = new File (fileName) ;
        // A missing file gives length 0, and the FileInputStream constructor below then throws
        // FileNotFoundException.
        long length = f.length ();

        // Create a byte array that is as long as the file
        byte[] bytes = new byte[(int)length] ;

        // Open an input stream
        FileInputStream is = new FileInputStream (f) ;
        try {
            int offset = 0 ;
            int numRead = 0 ;
            // read may return fewer bytes than asked for, so the loop repeats until the array is
            // full or read returns -1.
            while (offset < bytes.length
                  && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
                offset += numRead ;
            }

            // Check that we read everything
            if (offset < bytes.length) {
              throw new IOException ("Could not completely read file " + f.getName ()) ;
            }
        } finally {
            // Close streams
            is.close () ;
        }

        return bytes ;
    }

	/**
 	* This conversion method is used to convert a URL to a string
 	* @param urlAddress String - The URL
 	* @return String - The contents of the file
 	* @exception IOException
 	*/
	public final static String convertURLToString (String urlAddress) throws IOException {
		byte[] bytes = convertURLToByteArray (urlAddress) ;
		return new String (bytes, "ISO-8859-1") ;
	}
	/**
	 * This method converts a URL to a byte array using a byte array output stream
	 * @param urlAddress String - The URL
	 * @return byte[] - The contents of the URL
	 * @exception IOException
	 */
	public final static byte[] convertURLToByteArray (String urlAddress) throws IOException {
		URL url = new URL (urlAddress) ;

		// Read buffer size
		int bufferSize = 4096 ;
		byte[] buffer = new byte[bufferSize] ;
		int bytesRead = 0 ;

		// The whole body is read in 4096-byte chunks and held in memory before returning.
		InputStream inputStream = url.openStream () ;
		OutputStream outputStream = new ByteArrayOutputStream () ;

		try {
			// Loop until there is nothing left to read
			while (true) {

				bytesRead = inputStream.read (buffer, 0, bufferSize) ;
				// Check if no more bytes
				if (bytesRead == -1) {
					break ;
				}

				outputStream.write (buffer, 0, bytesRead) ;

			}
		} finally {
			inputStream.close () ;
		}
		buffer = ((ByteArrayOutputStream)outputStream).toByteArray () ;

		return buffer ;
	}

}

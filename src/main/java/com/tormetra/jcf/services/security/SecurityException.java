package com.tormetra.jcf.services.security;

/**
 * Exception class
 */
public class SecurityException extends Exception
{
  /** Constructors
   *
   */
   public SecurityException(String diagnostic)
   {
      // The diagnostic becomes the exception message; no cause is recorded.
      super(diagnostic);
   }

    /**
	 * SecurityException default constructor.
	 */
	public SecurityException()
	{
	}
}

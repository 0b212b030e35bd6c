/*
 * Static validators for form input strings, each returning true when the value passes. Most take
 * isRequired and reqLength and run checkReq first, so a missing or empty value passes only when
 * not required; character checks then scan the whole string.
 */
package com.tormetra.jcf.utilities;

/**
 * This class is used for edit checks.
 */

public class BasicEdits {

  private BasicEdits() {
  }

  /**
   * When required, a zero reqLength demands only a non-empty string; any other length must match
   * exactly, so "ab" with reqLength 3 fails.
   */
  public static boolean checkReq(String aString, boolean isRequired, int reqLength){
    if (!isRequired)
      return true;
    if (reqLength == 0)
      return isRequiredField(aString);
    return isRightLength(aString, reqLength);
  }

  public static boolean isAlphaNumeric(String aString, boolean isRequired, int reqLength){
    if (aString == null)
      return false;
    if (!checkReq(aString, isRequired, reqLength))
      return false;
    if (aString.length() != 0) {
      int indexLimit = aString.length();
      char character = ' ';
      for (int i = 0; i < indexLimit; i++) {
        character = aString.charAt(i);
        // Rejects any character outside 0-9, A-Z and a-z; '-' fails the first branch, '{' the
        // last.
        if (((character < '0') || (character > '9')) &&
          ((character < 'A') || (character > 'Z') &&
          (character < 'a')) || (character > 'z'))
          return false;
      }
    }
    return true;

  }
  public static boolean isDate(String aDateString, boolean isRequired) {
    int month = 0;
    int day = 0;
    int year = 0;
    // Index 0 holds 29 days for a leap February; indexes 1 to 12 are the ordinary months.
    int[] daysInMM = {29, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    if (isRequired)
      if (!isRequiredField(aDateString))
        return false;
    if (aDateString != null && aDateString.length() != 0) {
      // The format is MM/DD/YYYY: ten characters with slashes at positions 2 and 5, and non-digits
      // make parseInt throw so the date fails.
      if (!isRightLength(aDateString, 10))
        return false;
      try {
        month = Integer.parseInt(aDateString.substring(0, 2));
        day = Integer.parseInt(aDateString.substring(3, 5));
        year = Integer.parseInt(aDateString.substring(6, 10));
      } catch (Exception e) {
        return false;
      }

      //check for negative values
      if (month <= 0 || day <= 0 || year <= 0)
        return false;

      if (aDateString.charAt(2) != '/' || aDateString.charAt(5) != '/')
        return false;

      if (month > 12)
        return false;

      //changes month to 0 if a leap year
      if (month == 2 && year % 4 == 0)
        if (!(year % 100 == 0 && year % 400 != 0))
          month = 0;

      // February in a leap year reads index 0, so 02/29/2000 passes while 02/29/1900 reads 28 and
      // fails.
      if (daysInMM[month] < day)
        return false;
    }

    return true;
  }

  public static boolean isLetters(String aString, boolean isRequired, int reqLength){
    // A null or empty string passes when not required, since the loop then runs zero times; only
    // ASCII letters are accepted.
    if (!isRequired || checkReq(aString,isRequired,reqLength)) {
      int indexlimit = aString == null ? 0 : aString.length();
      char character = ' ';
      for (int i = 0; i < indexlimit; i++) {
        character = aString.charAt(i);
        if (((character < 'A') || (character > 'Z') &&
            (character < 'a')) || (character > 'z'))
          return false;
      }
      return true;
    }
    return false;
  }

  public static boolean isNumeric(String aString, boolean isRequired, int reqLength){
    if (!isRequired || checkReq(aString,isRequired,reqLength)) {
      if (aString != null && aString.length() != 0){
        try{
          // Values beyond the long range throw and fail, as do negatives such as "-5".
          long x = Long.parseLong(aString);
          if (x < 0)
            return false;
          return true;
        }catch(Exception e){
          return false;
        }
      }
      return true;
    }
    return false;
  }

  public static boolean isRequiredField(String aString) {
    if (aString == null)
      return false;
    return(aString.length() != 0);
  }

  public static boolean isRightLength(String aString, int reqLength) {
    // A null string counts as length zero.
    if (aString == null && reqLength != 0)
      return false;
    if (aString == null && reqLength == 0)
      return true;

    return (aString.length() == reqLength);
  }

  /**
   * Accepts only ASCII letters and spaces; null always fails, and an empty string fails only when
   * required.
   */
  public static boolean isWords(String aString, boolean isRequired) {
    if (aString == null)
      return false;
    if (isRequired)
      if (!isRequiredField(aString))
        return false;
    char character = '0';
    int indexlimit = aString.length();
    for (int i = 0; i < indexlimit; i++) {
      character = aString.charAt(i);
      if (((character < 'A') || (character > 'Z') &&
           (character < 'a') || (character > 'z')) && character != ' ')
        return false;
    }

    return true;
  }


}

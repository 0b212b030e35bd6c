/*
 * Shared paging markers, string key names and date format patterns.
 */
package com.tormetra.jcf.utilities;

public interface Constants {
  /**
   * The value -1 cannot clash with a real page index, which starts at 0.
   */
  static final int GET_ALL_PAGES = -1;
  static final int INITIAL_PAGE = 0;



  /**
   * Keys are plain literals, so lookups must match spelling and case exactly.
   */
  static final String SKBusinessContext = "businessContext";
  static final String SKErrorMessage    = "ErrorMessage";
  static final String SKErrorNone       = "None";
  static final String SKErrorPage       = "Page";
  static final String SKErrorType       = "ErrorType";
  static final String SKKeys            = "keys";

  /**
   * MM is month, dd day, yyyy a four-digit year and yy a two-digit one; the YYYYDDMM group puts
   * day before month.
   */
  static final String DATE_FORMAT_MMDDYYYY_WITHSLASH = "MM/dd/yyyy";
  static final String DATE_FORMAT_MMDDYYYY_WITHDASH  = "MM-dd-yyyy";
  static final String DATE_FORMAT_MMDDYYYY           = "MMddyyyy";

  static final String DATE_FORMAT_YYYYDDMM_WITHSLASH = "yyyy/dd/MM";
  static final String DATE_FORMAT_YYYYDDMM_WITHDASH  = "yyyy-dd-MM";
  static final String DATE_FORMAT_YYYYDDMM           = "yyyyddMM";

  static final String DATE_FORMAT_DDMMYYYY_WITHSLASH = "dd/MM/yyyy";
  static final String DATE_FORMAT_DDMMYYYY_WITHDASH  = "dd-MM-yyyy";
  static final String DATE_FORMAT_DDMMYYYY           = "ddMMyyyy";

  static final String DATE_FORMAT_MMDDYY = "MMddyy";
}

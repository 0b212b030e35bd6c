package com.tormetra.jcf.struts;

import java.io.Serializable;

import org.apache.struts.action.ActionForm;

/**
 * This class provides the functions present in every Form. The fields
 * present in the class include the PageNumber and the PageSize.
 */

public class AbstractForm
  extends ActionForm
  implements Serializable {
  /**
   * Paging values are kept as the raw request strings; nothing here parses or checks them, so they
   * may be null or non-numeric.
   */
  private String _pageNumber;
  private String _pageSize;

  public AbstractForm() {
    super();
  }

  public String getPageNumber() {
    return _pageNumber;
  }

  public String getPageSize() {
    return _pageSize;
  }

  public void setPageNumber(String passedNumber) {
    _pageNumber = passedNumber;
  }

  public void setPageSize(String passedSize) {
    _pageSize = passedSize;
  }


}

/*
 * Declares the login, logoff, password reset and password change operations that a login service
 * provides.
 */
package com.tormetra.jcf.services.security;

import java.util.HashMap;

public interface ILoginService
{
  abstract void login(HashMap params);  

  abstract void logoff(UserInfo userInfo);
  
  abstract void resetPassword(UserInfo userInfo); 
  
  abstract void changePassword(UserInfo userInfo);
}

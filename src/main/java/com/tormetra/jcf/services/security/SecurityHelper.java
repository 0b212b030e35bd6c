/*
 * Checks group membership: userHasAccess returns true only when the user's group list contains a
 * String equal to accessGroup, and false for a null user, null group name or null group list.
 */
package com.tormetra.jcf.services.security;

import java.util.Iterator;

public class SecurityHelper
{
	private SecurityHelper() { //can't allow instanciation 
	}
	
	public static boolean userHasAccess(UserInfo userInfo, String accessGroup) {
		
		if ((userInfo == null) || (accessGroup == null) || (userInfo.getGroupList() == null)) {
			return false;
		}
		
		boolean allowAccess = false;
		String groupName;
		Iterator iter = userInfo.getGroupList().iterator();
		while (iter.hasNext()) {
			groupName = (String) iter.next();
			if (groupName.equals(accessGroup)) {
				allowAccess = true;
				break;
			}
		}
		return allowAccess;
	}
}

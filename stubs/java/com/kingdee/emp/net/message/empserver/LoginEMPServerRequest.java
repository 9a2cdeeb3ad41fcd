/*
 * Stand-in for com.kingdee.emp.net.message.empserver.LoginEMPServerRequest (the shell framework's
 * authorization-server login request; the framework is served by no registry): holds its extras.
 */
package com.kingdee.emp.net.message.empserver;

import java.util.HashMap;
import java.util.Map;

public class LoginEMPServerRequest {

	private final Map<String, String> extras = new HashMap<String, String>();

	public void putExtra(String key, String value) {
		extras.put(key, value);
	}
}

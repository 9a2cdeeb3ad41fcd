/*
 * Stand-in for com.kingdee.emp.shell.module.ShellContextParamsModule (the shell framework's
 * in-memory login parameters; the framework is served by no registry). The shell login screen
 * stores the company number here before it hands the login to the app.
 */
package com.kingdee.emp.shell.module;

public class ShellContextParamsModule {

	private static final ShellContextParamsModule INSTANCE = new ShellContextParamsModule();

	private String curCust3gNo;

	public static ShellContextParamsModule getInstance() {
		return INSTANCE;
	}

	public String getCurCust3gNo() {
		return curCust3gNo;
	}

	public void setCurCust3gNo(String cust3gNo) {
		curCust3gNo = cust3gNo;
	}
}

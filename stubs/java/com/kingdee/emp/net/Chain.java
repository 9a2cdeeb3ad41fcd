/*
 * Stand-in for com.kingdee.emp.net.Chain (the shell framework's handle of an asynchronous request
 * chain; the framework is served by no registry). The app only stores it.
 */
package com.kingdee.emp.net;

public class Chain {
}

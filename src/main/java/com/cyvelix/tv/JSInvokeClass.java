/*
 * Single-method callback contract taking a command string named back.
 */
package com.cyvelix.tv;

public  interface JSInvokeClass {

    public void back(String cmd);
 
}

/*
 * Application class that prints a marker line on start, then runs UnicomApplicationWrapper's
 * onCreate.
 */
package com.cyvelix.tv;

import com.unicom.shield.UnicomApplicationWrapper;

public class XiaoWoApplication extends UnicomApplicationWrapper {
	@Override
	public void onCreate(){
		System.out.println("333333333333333333");
		super.onCreate();
	}
	public void set(){
		System.out.println("5555555555555555555555");
	}
}

/*
 * Holds an int result and a list of ResponseMessageInfo entries.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.ResponseMessageInfo;

import java.util.ArrayList;

public class QueryResponseMessagePackage {

	public int result;
	public ArrayList<ResponseMessageInfo> mResponseMessageInfo;

}

/*
 * Response to encouraging a work, with a result code and a description text.
 */
package com.torrono.imusic.kalaok.comm;

public class EncourageWorksResponsePackage
{
	public int result;
	public String desc;
}

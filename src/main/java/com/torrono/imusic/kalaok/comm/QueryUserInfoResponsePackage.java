/*
 * Adds no fields, so its whole layout comes from LoginResponsePackage.
 */
package com.torrono.imusic.kalaok.comm;

public class QueryUserInfoResponsePackage extends LoginResponsePackage {
	
}

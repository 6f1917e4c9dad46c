/*
 * Holds an int result and a single SignUpInfo object.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.SignUpInfo;

public class QuerySignUpResponsePackage {

	public int result;
	public SignUpInfo m_sign_up_info;
}

/*
 * Public-field holder carrying an int result together with a UserInfo and a PlayerInfo object,
 * with no methods.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.PlayerInfo;
import com.torrono.imusic.kalaok.model.UserInfo;

public class UserNameLogonResponsePackage
{
    public int        result;
    
    public UserInfo   m_userInfo;
    public PlayerInfo m_playerInfo;
}

/*
 * Request that batches several commands as a list of AppMultMessageUnit entries.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.AppMultMessageUnit;

import java.util.ArrayList;

public class AppMultCmdRequestPackage 
{
    public ArrayList<AppMultMessageUnit> cmdList;
}

/*
 * Batched-command response with an overall result code and the list of per-command
 * AppMultMessageUnit replies.
 */
package com.torrono.imusic.kalaok.comm;

import com.torrono.imusic.kalaok.model.AppMultMessageUnit;

import java.util.ArrayList;

public class AppMultCmdResponsePackage
{
    public int result;
    public ArrayList<AppMultMessageUnit> cmdList;
}

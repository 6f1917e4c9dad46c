/*
 * Public-field holder pairing a works id string with an int result code.
 */
package com.torrono.imusic.kalaok.comm;

public class UploadMVWorksResponsePackage
{
    public String m_works_id;
    public int    result;
}

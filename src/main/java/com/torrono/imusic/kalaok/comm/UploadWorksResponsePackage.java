/*
 * Public-field holder with a works id string and an int result, shaped like the MV upload
 * response.
 */
package com.torrono.imusic.kalaok.comm;

public class UploadWorksResponsePackage
{
    public String m_works_id;
    public int    result;
}

/*
 * Public-field holder pairing a picture id string with an int result code.
 */
package com.torrono.imusic.kalaok.comm;

public class UploadPictureResponsePackage
{
    public String m_picture_id;
    public int    result;
}

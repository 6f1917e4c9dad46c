/*
 * Public-field data holder with no behaviour, carrying an int result beside the file fields.
 */
package com.torrono.imusic.kalaok.comm;

//用于封装上传文件的请求包
public class UploadFilePackage
{
    //wavfullpath
    public String mFilePath;
    //文件长度
    public int    mFileLength;
    
    public int    result;
}

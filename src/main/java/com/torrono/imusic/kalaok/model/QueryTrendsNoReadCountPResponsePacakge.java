/*
 * Plain holder for a result code and two unread counts, one for works and one for social items.
 */
package com.torrono.imusic.kalaok.model;

public class QueryTrendsNoReadCountPResponsePacakge
{
    public int result;
    public int mWorkNoReadCount;
    public int mSocialNoReadCount;
}

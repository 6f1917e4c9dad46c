/*
 * Public-field holder with an int result and three int counts: works score, comment count and
 * flower count.
 */
package com.torrono.imusic.kalaok.comm;

public class VoteResponsePackage
{
    public int result;
    
    public int m_works_score;
    public int m_comment_count;
    public int m_flower_count;
}

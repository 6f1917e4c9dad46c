/*
 * Reuses the follow-list layout unchanged for a fans query: a result code, paging info and a
 * person list.
 */
package com.torrono.imusic.kalaok.comm;

public class QueryFansResponsePackage extends QueryFollowResponsePackage//查找粉丝返回结果
{

}

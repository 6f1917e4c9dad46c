/*
 * Reuses the follow-list layout unchanged: a result code, paging info and a person list.
 */
package com.torrono.imusic.kalaok.comm;

public class FindPersonResponsePackage extends QueryFollowResponsePackage//查找用户或鲜花榜返回结果
{

}

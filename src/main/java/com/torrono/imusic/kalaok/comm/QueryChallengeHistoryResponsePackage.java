package com.torrono.imusic.kalaok.comm;

/***
 * 查询历史PK记录包体
 ****/
public class QueryChallengeHistoryResponsePackage extends QueryChallengeCurrentResponsePackage
{

}

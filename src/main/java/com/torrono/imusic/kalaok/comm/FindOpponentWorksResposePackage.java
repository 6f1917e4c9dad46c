package com.torrono.imusic.kalaok.comm;

/***
 * 查找对手作品列表包体
 ****/
public class FindOpponentWorksResposePackage extends QueryWorksListResponsePackage
{

}

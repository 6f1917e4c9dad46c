/*
 * Adds nothing, so it carries exactly the inherited fields, including a list typed as SingerInfo.
 */
package com.torrono.imusic.kalaok.comm;

public class QuerySongListFromTypeResponsePackage extends QuerySingerListResponsePackage{
}

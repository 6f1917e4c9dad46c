/*
 * Plain holder for a version's name, code, URL and description, all kept as public strings.
 */
package com.torrono.imusic.kalaok.model;

public class VersionInfo {
	public String version_name;
	public String version_code;
	public String version_url;
	public String version_description;
}

/*
 * Mutable static settings: a time-range string, a one-minute refresh interval (1000*60 ms), three
 * path strings and two ints.
 */
package com.xg.server;

public class XGVariable {
	public static String check               ="09:00-23:59";
	public static long   REFRESH_INTERVAL    =1000*60;
	public static String cachePath           ="/data/data/com.xg.maomei/files/temp/";
	public static String searchPath          ="/data/data/com.xg.maomei/files/cache/";
	public static String backupPath          ="";
	public static int    version=0;
	public static int     push ;
}

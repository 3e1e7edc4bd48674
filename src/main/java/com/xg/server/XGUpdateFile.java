/*
 * Plain holder for an update's int version and its string-integer pairs.
 */
package com.xg.server;

import android.util.Pair;

import java.util.Vector;

public class XGUpdateFile {
	public int version = 0;
	public Vector<Pair<String, Integer>> fileInfo = new Vector<Pair<String, Integer>>();

}

// Stand-in for the Cocos2d-x Lua bridge: the engine would call the Lua function; this prints the call
// and keeps the last value given to each function id.
package org.cocos2dx.lib;

import java.util.HashMap;
import java.util.Map;

public class Cocos2dxLuaJavaBridge {
	private static final Map<Integer, String> lastValues = new HashMap<Integer, String>();

	/**
	 * Always 0 here; the engine returns the Lua function's result.
	 */
	public static synchronized int callLuaFunctionWithString(int luaFunctionId, String value) {
		System.err.println("Lua function " + luaFunctionId + " <- " + value);
		lastValues.put(luaFunctionId, value);
		return 0;
	}

	public static synchronized String getLastValue(int luaFunctionId) {
		return lastValues.get(luaFunctionId);
	}
}

/*
 * Null-safe, type-tolerant reader over a meta-data Bundle.
 */
package com.zennolio.game.sdk;

import android.os.Bundle;

/**
 * meta-data的读取封装；数字样的值在Bundle里是Integer，这里统一转换
 */
public class XXSDKParams {

	private final Bundle data;

	public XXSDKParams(Bundle data) {
		// A null bundle becomes an empty one, so every getter sees missing keys instead of
		// failing.
		this.data = data == null ? new Bundle() : data;
	}

	public String getString(String key) {
		Object v = data.get(key);
		// Non-string values are turned into text: an Integer 123 becomes "123", and true becomes
		// "true".
		return v == null ? null : String.valueOf(v);
	}

	// 没有配置时为false
	public Boolean getBoolean(String key) {
		Object v = data.get(key);
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		// A string "true" in any letter case, with spaces around it, gives true; numbers and any
		// other text give false.
		return v != null && Boolean.parseBoolean(String.valueOf(v).trim());
	}

	// 没有配置或不是数字时为0
	public int getInt(String key) {
		Object v = data.get(key);
		// A Float 4.5 stored in the bundle takes this branch and is truncated to 4.
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		try {
			// Strings are trimmed before parsing, so " 42 " gives 42, while "4.5" throws and falls
			// back to 0.
			return v == null ? 0 : Integer.parseInt(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

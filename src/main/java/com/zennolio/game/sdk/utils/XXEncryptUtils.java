/*
 * Thin MD5 helper that delegates to gamesdk's MD5.getMD5String.
 */
package com.zennolio.game.sdk.utils;

import com.zennolio.gamesdk.net.utilss.MD5;

public class XXEncryptUtils {

	// 与gamesdk的MD5相同(小写十六进制)
	public static String md5(String data) {
		return MD5.getMD5String(data);
	}
}

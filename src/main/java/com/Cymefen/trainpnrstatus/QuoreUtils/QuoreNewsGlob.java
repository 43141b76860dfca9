/*
 * Holds one public, mutable static string giving a news page address.
 */
package com.Cymefen.trainpnrstatus.QuoreUtils;

public class QuoreNewsGlob {
	public static String news = "https://m.indiarailinfo.com/news/1?";
}

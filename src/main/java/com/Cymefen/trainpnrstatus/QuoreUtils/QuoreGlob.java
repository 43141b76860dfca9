package com.Cymefen.trainpnrstatus.QuoreUtils;

public class QuoreGlob 
{
	
	/**
	 * Display name of the app, kept as a static field for shared use.
	 */
	public static String app_name = "Train Info";
	
	
	/*
	 * Url of the privacy policy
	 * */
	public static String privacy_link = "https://privacy-policy.example";
}

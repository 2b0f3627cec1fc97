/*
 * Sends SDK log lines to Android's log under one tag. d, e and w print only when
 * ConfigFlags.logDebug is set, ew only when ConfigFlags.debug is set, and i always prints.
 */
package com.telmelor.lib.utils;

import android.util.Log;

import com.telmelor.lib.config.ConfigFlags;

public class Logger {

	private final static String TAG="SDKLOG";
	
	/**
	 * debug日志
	 */
	public static void d(String msg){
		printDebug(msg);
	}	
	/**
	 * 错误日志
	 */
	public static void e(String msg){
		printError(msg);
	}
	/**
	 * debug错误日志
	 */
	public static void ew(String msg){
		printDebugError(msg);
	}
	/**
	 * 普通日志
	 */
	public static void i(String msg){
		printInfo(msg);
	}
	
	
	private static void printDebug(String msg){
		if(ConfigFlags.logDebug){
			// d writes at info level, not debug level.
			Log.i(TAG, msg);
		}
	}
	private static void printError(String msg){
		if(ConfigFlags.logDebug){
			Log.e(TAG, msg);
		}
	}

	private static void printInfo(String msg){
		Log.i(TAG, msg);
	}
	private static void printWarn(String msg){
		if(ConfigFlags.logDebug){
			Log.w(TAG, msg);
		}
	}

	/**
	 * Gated by a different flag from the other error method.
	 */
	private static void printDebugError(String msg) {
		if(ConfigFlags.debug){
			Log.e(TAG, msg);
		}
	}

	/**
	 * 警告日志
	 */
	public static void w(String msg){
		printWarn(msg);
	}
}

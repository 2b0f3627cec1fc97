/*
 * Empty class with only a public no-argument constructor; it holds no data.
 */
package com.telmelor.lib.bean;

/**
 * api付款key类
 */
public class Payjson {
	public Payjson() {
	}

}

/*
 * Defines negative int status codes, -1 to -4, for request and result failures.
 */
package com.telmelor.lib.bean;

/**
 * 返回状态码
 */
public class ExceptionCode {

	public static final int requestFailureCode = -1;

	public static final int requestNoConnectCode = -2;

	public static final int resultNullCode = -3;

	public static final int json_code = -4;
}

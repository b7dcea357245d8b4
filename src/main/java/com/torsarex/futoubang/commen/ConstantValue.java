/*
 * Base URL for every request. It is not final, so tests can point it at another server.
 */
package com.torsarex.futoubang.commen;

public class ConstantValue {

	/** 服务器地址，请求在其后加上 "teacher!request.action" 等；默认是本机的服务器 */
	public static String BASE_IP = "http://localhost:8080/";
}

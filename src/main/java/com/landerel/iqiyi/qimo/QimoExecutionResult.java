/*
 * Holds a boolean result flag together with a message string.
 */
package com.landerel.iqiyi.qimo;

public class QimoExecutionResult {
	public String msg;
	public boolean result;
}

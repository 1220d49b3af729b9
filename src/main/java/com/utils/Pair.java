/*
 * Bundles four public string fields with no behavior of its own.
 */
package com.utils;

class Pair {

	public String data;
	public String status;
	public String message;
	public String structureVersion;
}

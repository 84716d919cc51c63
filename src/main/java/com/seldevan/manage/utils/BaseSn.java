/*
 * Contract for types that expose a string name through getName.
 */
package com.seldevan.manage.utils;

public interface BaseSn {
	String getName();
}

/*
 * Checked exception that carries only the message it is given.
 */
package com.dassault_systemes.enovia.unifiedchange.exceptions;

public class ChangeCommonResolvingItemNotClosed extends Exception
{
	public ChangeCommonResolvingItemNotClosed(String message)
	{
		super(message);
	}
}

/*
 * Checked exception that carries only the message it is given.
 */
package com.dassault_systemes.enovia.unifiedchange.exceptions;

public class ChangeCommonResolvingItemNotInWork extends Exception
{
	public ChangeCommonResolvingItemNotInWork(String message)
	{
		super(message);
	}
}

/*
 * Checked exception that carries only the message it is given.
 */
package com.dassault_systemes.enovia.unifiedchange.exceptions;

public class ChangeCommonResolvingItemPassedInWork extends Exception
{
	public ChangeCommonResolvingItemPassedInWork(String message)
	{
		super(message);
	}
}

// Stand-in for the ENOVIA Common Components' ContextUtil: the context acts as User Agent until popped.
package com.matrixone.apps.domain.util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.WeakHashMap;

import matrix.db.Context;

public class ContextUtil
{
	private static final Map<Context, Deque<String>> PUSHED = new WeakHashMap<>();

	public static void pushContext(Context context)
	{
		PUSHED.computeIfAbsent(context, c -> new ArrayDeque<>()).push(context.getUser());
		context.setUser("User Agent");
	}

	public static void popContext(Context context)
	{
		context.setUser(PUSHED.get(context).pop());
	}
}

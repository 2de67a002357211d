/*
 * Queues actions against a static tick counter that advances only when tick() is called, so delays
 * count tick calls.
 */
package com.evbenia.mod.util;

import java.util.ArrayList;
import java.util.List;

/** Tiny server-side scheduler: run an action a number of ticks later. */
public final class Scheduler {
	private record Task(long runAt, Runnable action) {
	}

	private static final List<Task> TASKS = new ArrayList<>();
	private static long now = 0;

	private Scheduler() {
	}

	public static void later(int delay, Runnable action) {
		// Negative delays become 0, which runs on the next tick because now is incremented first.
		TASKS.add(new Task(now + Math.max(0, delay), action));
	}

	public static void tick() {
		now++;
		if (TASKS.isEmpty()) {
			return;
		}
		List<Task> due = new ArrayList<>();
		// Iterating backwards lets remove(i) run without skipping elements.
		for (int i = TASKS.size() - 1; i >= 0; i--) {
			Task t = TASKS.get(i);
			if (t.runAt <= now) {
				due.add(t);
				TASKS.remove(i);
			}
		}
		due.sort((a, b) -> Long.compare(a.runAt, b.runAt));
		for (Task t : due) {
			try {
				t.action.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void clear() {
		TASKS.clear();
	}
}

/*
 * Checked exception with a fixed message, signalling that a task conflicts.
 */
package com.valtelin.sdk.core.tca.exceptions;

public final class TaskConflictException extends Exception {
	public TaskConflictException() {
		super("Task is conflict!");
	}
}

/*
 * Lazily creates one process-wide holder with double-checked locking on a volatile field, so every
 * caller shares the single TaskManager built in the constructor.
 */
package com.valtelin.sdk.holder;

import com.valtelin.sdk.task.TaskManager;

public class ServiceHolder {
	private final TaskManager service;
	
	private static volatile ServiceHolder instance;

	private ServiceHolder() {
		service = new TaskManager();
	}

	public static ServiceHolder getInstance() {
		if (instance == null) {
			synchronized (ServiceHolder.class) {
				if (instance == null) {
					instance = new ServiceHolder();
				}
			}
		}
		return instance;
	}

	public TaskManager getService() {
		return service;
	}
}

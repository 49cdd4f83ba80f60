/*
 * TaskException subtype that adds no state, so callers can catch it apart from other task errors.
 */
package com.belvanex.service.exception;

import com.belvanex.service.task.TaskTag;

public class BusyException extends TaskException {
	public BusyException(TaskTag tag, String msg) {
		super(tag, msg);
	}
}

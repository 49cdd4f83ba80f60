/*
 * TaskException subtype that adds no state; only its type sets it apart.
 */
package com.belvanex.service.exception;

import com.belvanex.service.task.TaskTag;

public class UnknownException extends TaskException {
	public UnknownException(TaskTag tag, String error) {
		super(tag, error);
	}
}

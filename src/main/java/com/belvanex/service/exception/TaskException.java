/*
 * Base for task errors. It carries the TaskTag of the failing task and uses the constructor's
 * errorCode string as the exception message.
 */
package com.belvanex.service.exception;

import com.belvanex.service.task.TaskTag;

import java.util.HashMap;

public class TaskException extends Exception {

	private TaskTag taskTag;
	private HashMap<Integer, String> errors = new HashMap<Integer, String>();

	public TaskException(TaskTag tag, String errorCode) {
		super(errorCode);
		taskTag = tag;
	}



	public TaskTag getTaskTag() {
		return taskTag;
	}

}

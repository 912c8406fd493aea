package com.evletix.originalring.application.exception;

/**
 * 服务器返回的, 需要告诉用户的错误 (消息可以直接显示)
 */
public class UserException extends Exception {
	private static final long serialVersionUID = 1L;

	public UserException(String message) {
		super(message);
	}
}

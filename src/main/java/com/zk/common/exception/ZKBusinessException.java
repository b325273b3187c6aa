/*
 * Unchecked exception for business-rule failures; its message, which may hold ${key} placeholders,
 * is what ZKBusinessExceptionInterceptor localizes and sends back to the client.
 */
package com.zk.common.exception;

/**
 * 业务异常: 消息(可含${key})作为msg写回客户端
 */
public class ZKBusinessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ZKBusinessException(String message) {
		super(message);
	}

	public ZKBusinessException(String message, Throwable cause) {
		super(message, cause);
	}

	public ZKBusinessException(Throwable cause) {
		super(cause);
	}
}

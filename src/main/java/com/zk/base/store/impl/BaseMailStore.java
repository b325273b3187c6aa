/*
 * Keeps outgoing MailBean objects in the Redis list REDIS_MAIL_QUEUE as a first-in, first-out
 * queue: pushMail appends at the tail and popMail takes from the head, giving null once the list
 * is empty.
 */
package com.zk.base.store.impl;

import com.zk.base.store.IBaseMailStore;

import javax.annotation.Resource;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Component;

@Component
public class BaseMailStore implements IBaseMailStore {

	public static final String REDIS_MAIL_QUEUE = "REDIS_MAIL_QUEUE";

	@Resource(name = "redisTemplate")
	private RedisTemplate<String, MailBean> redisTemplate;

	@Override
	public void pushMail(MailBean mailBean) {
		redisTemplate.opsForList().rightPush(REDIS_MAIL_QUEUE, mailBean);

	}

	@Override
	public MailBean popMail() {
		return redisTemplate.opsForList().leftPop(REDIS_MAIL_QUEUE);
	}

}

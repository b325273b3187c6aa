/*
 * Lazily creates one shared JedisPool from redis.host and redis.port and offers list pop and push
 * on it; each call borrows a connection and hands it back when done.
 */
package com.zk.common.util;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Protocol;

/**
 * Redis列表操作的单例, 连接池指向redis.host:redis.port(默认127.0.0.1:6379);
 * 建池时不连接, 连不上时各操作抛JedisConnectionException
 */
public class Redis {

	private static Logger logger = Logger.getLogger(Redis.class);

	private static final String DEFAULT_HOST = "127.0.0.1";

	private static final int DEFAULT_PORT = 6379;

	/**
	 * volatile so the double-checked creation in getInstance publishes a fully built object.
	 */
	private static volatile Redis instance;

	private final JedisPool pool;

	private Redis() {
		String host = DEFAULT_HOST;
		int port = DEFAULT_PORT;
		try {
			String hostValue = PropertiesUtil.getValue("redis.host");
			if (StringUtils.isNotBlank(hostValue)) {
				host = hostValue.trim();
			}
			String portValue = PropertiesUtil.getValue("redis.port");
			if (StringUtils.isNotBlank(portValue)) {
				// A port that is not a number falls into the catch; the host read just before is
				// kept and the port stays 6379.
				port = Integer.parseInt(portValue.trim());
			}
		} catch (Exception e) {
			logger.warn("read redis config failed, use " + host + ":" + port, e);
		}
		pool = new JedisPool(new JedisPoolConfig(), host, port, Protocol.DEFAULT_TIMEOUT);
	}

	public static Redis getInstance() {
		if (instance == null) {
			synchronized (Redis.class) {
				if (instance == null) {
					instance = new Redis();
				}
			}
		}
		return instance;
	}

	/** 取出并移除列表头一个元素, 列表为空时为null */
	public String lpop(String key) {
		// Closing a pooled Jedis returns it to the pool rather than dropping the connection.
		try (Jedis jedis = pool.getResource()) {
			return jedis.lpop(key);
		}
	}

	/** 追加到列表尾, 返回追加后的长度 */
	public Long rpush(String key, String value) {
		try (Jedis jedis = pool.getResource()) {
			return jedis.rpush(key, value);
		}
	}
}

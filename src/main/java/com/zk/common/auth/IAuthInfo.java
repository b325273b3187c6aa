/*
 * Gives access to the logged-in user's name, id and user record.
 */
package com.zk.common.auth;

import com.zk.auth.entity.AuthUser;

/**
 * 获取用户信息
 *
 */
public interface IAuthInfo {
    String getUsername();

    Integer getUserId();

    /**
     * 获取当前登录用户
     */
    AuthUser getCurrentUser();
}

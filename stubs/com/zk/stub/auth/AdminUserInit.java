/*
 * Stand-in for the auth module's data: on a database not yet initialised, creates the superuser
 * "admin" (password "admin", id 1) that the sign-in stand-in (AuthUserRealm) signs in.
 */
package com.zk.stub.auth;

import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Component;

import com.zk.auth.entity.AuthUser;
import com.zk.common.bean.InitDBDataRunnable;

@Component
public class AdminUserInit implements InitDBDataRunnable {

	@Override
	public List<AuthUser> getInitDBData() {
		AuthUser admin = new AuthUser();
		admin.setUsername("admin");
		admin.setPassword("admin");
		admin.setIsSuperuser(true);
		return Collections.singletonList(admin);
	}

	@Override
	public int getInitOrder() {
		return 1;
	}
}

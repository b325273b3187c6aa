package com.zk.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.Test;

public class FTPUtilTest {

	@Test
	public void uploadsIntoANewDirectoryAndRefusesAWrongPassword() throws Exception {
		File home = Files.createTempDirectory("ftphome").toFile();
		File backup = File.createTempFile("db_", ".psql");
		Files.write(backup.toPath(), "-- backup".getBytes("UTF-8"));
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("backup");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Arrays.asList(new WritePermission()));
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		try {
			assertTrue(FTPUtil.ftpUploadFile("/db/plan", "127.0.0.1", port, "backup", "secret", backup.getPath()));
			assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(new File(home, "db/plan/" + backup.getName()).toPath()));
			assertFalse(FTPUtil.ftpUploadFile("/", "127.0.0.1", port, "backup", "wrong", backup.getPath()));
		} finally {
			server.stop();
		}
	}
}

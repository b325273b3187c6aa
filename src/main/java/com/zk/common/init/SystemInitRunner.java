/*
 * Runs once when the root Spring context finishes refreshing. On a database without the init flag,
 * it collects every InitDBDataRunnable bean and sorts them by getInitOrder. It saves each returned
 * entity through ICommonGenericBiz, then saves a hidden BaseSysParam flag row so later startups
 * take the other branch. On later startups it still calls getInitDBData on each bean but discards
 * the result. In both cases every InitRunnable bean's init runs last.
 */
package com.zk.common.init;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

import com.zk.base.entity.BaseSysParam;
import com.zk.common.bean.InitDBDataRunnable;
import com.zk.common.bean.InitRunnable;
import com.zk.common.biz.generic.ICommonGenericBiz;
import com.zk.common.util.EnvironmentUtil;

/**
 * 启动: 数据库尚未初始化时按getInitOrder保存各InitDBDataRunnable的数据并记下标记, 然后依次执行InitRunnable
 */
@Component
public class SystemInitRunner implements ApplicationListener<ContextRefreshedEvent> {

	private static Logger logger = Logger.getLogger(SystemInitRunner.class);

	@Autowired
	private ICommonGenericBiz commonGenericBiz;

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		// Refresh events also fire for child contexts; skipping them keeps the initialization from
		// running more than once per startup.
		if (event.getApplicationContext().getParent() != null) {
			return;
		}
		if (!EnvironmentUtil.isAlreadyInitData()) {
			List<InitDBDataRunnable> dbInits = new ArrayList<InitDBDataRunnable>(
					event.getApplicationContext().getBeansOfType(InitDBDataRunnable.class).values());
			Collections.sort(dbInits, new Comparator<InitDBDataRunnable>() {
				@Override
				public int compare(InitDBDataRunnable a, InitDBDataRunnable b) {
					// Ascending order: a bean with a lower init order saves its data first, so
					// data other beans depend on can be placed earlier.
					return a.getInitOrder() - b.getInitOrder();
				}
			});
			for (InitDBDataRunnable dbInit : dbInits) {
				logger.info("init db data: " + dbInit.getClass().getName());
				List<?> data = dbInit.getInitDBData();
				if (data != null) {
					for (Object entity : data) {
						commonGenericBiz.save(entity);
					}
				}
			}
			// The flag is saved only after all data. If a save throws first, no flag exists, and
			// the next startup runs the whole data load again.
			BaseSysParam flag = new BaseSysParam();
			flag.setParamName(EnvironmentUtil.INIT_DATA_FLAG);
			flag.setParamValue("true");
			flag.setVisible(false);
			flag.setCreateTime(new Timestamp(System.currentTimeMillis()));
			commonGenericBiz.save(flag);
		} else {
			// 已初始化时仍调用(字典文件在其中按签名载入), 返回的数据不再保存
			for (InitDBDataRunnable dbInit : event.getApplicationContext().getBeansOfType(InitDBDataRunnable.class).values()) {
				dbInit.getInitDBData();
			}
		}
		// getBeansOfType imposes no sort here, so InitRunnable beans must not rely on running in
		// any particular order among themselves.
		for (InitRunnable init : event.getApplicationContext().getBeansOfType(InitRunnable.class).values()) {
			init.init();
		}
	}
}

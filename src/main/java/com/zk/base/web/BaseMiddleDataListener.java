/*
 * Starts a background thread when the web context starts. Every ten seconds the thread compares
 * the ids returned by two named SQL queries, and when the middle-data id is ahead it replays rows
 * as web requests through syncData. syncData saves each row's outcome and moves the id stored in
 * the first BaseMiddleDataRecord forward. contextDestroyed interrupts the thread to stop it.
 */
package com.zk.base.web;

import com.zk.base.entity.BaseMiddleData;
import com.zk.base.entity.BaseMiddleDataRecord;
import com.zk.common.biz.generic.CommonGenericBiz;
import com.zk.common.biz.generic.ICommonGenericBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.SQLUtil;

import java.util.List;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONObject;

public class BaseMiddleDataListener implements ServletContextListener {
	private static ICommonGenericBiz commonGenericBiz;
	private int maxRcordId = 0;
	private static Logger logger = Logger.getLogger(BaseMiddleDataListener.class);
	private Thread syncThread;
	public void syncDbThread() {
		syncThread = new Thread() {
			public void run() {
				while (true) {
					try {
						// The business bean is fetched from the Spring context on every pass and
						// kept in the static field that syncData also uses.
						commonGenericBiz = (CommonGenericBiz) ApplicationContextUtil.getContext().getBean("commonGenericBiz");
						String recordSql = SQLUtil.getSQL("base.middleDataListener.getMaxRecordId");
						List<Integer> recordIdList = (List<Integer>)commonGenericBiz.executeSQL(recordSql);
						// A null maximum counts as 0.
						maxRcordId = recordIdList.get(0)==null?0:recordIdList.get(0);
						String midDataSql = SQLUtil.getSQL("base.middleDataListener.getMaxMiddleDataId");
						List<Integer> midDataIdList = (List<Integer>)commonGenericBiz.executeSQL(midDataSql);
						int maxMidDataId = midDataIdList.get(0)!=null?midDataIdList.get(0):0;
						// Sync runs only when the middle-data id is ahead of the recorded one.
						if(maxMidDataId>maxRcordId){
							syncData(maxRcordId);
						}
					} catch (Exception e) {
						logger.error("syncDbThread", e);
					} finally {
						try {
							// Sleeping in finally keeps passes ten seconds apart even after an
							// error. An interrupt from contextDestroyed throws here, and that
							// exception escapes the loop and ends the thread.
							Thread.sleep(10000);
						} catch (InterruptedException e) {
							throw new ZKBusinessException("error", e);
						}
					}
				}
			}
		};
		syncThread.start();
	}
	
	public void syncData(int maxRcordId){
		try{
			logger.debug("---maxRcordId-----"+maxRcordId);
			String midDataHql = String.format(SQLUtil.getHQL("base.middleDataListener.getMiddleDataById"),maxRcordId);
			// The HQL is formatted with the recorded id passed in as its one argument.
			List<BaseMiddleData> middleDataList = commonGenericBiz.find(midDataHql);
			Short opRet = 1;
			for(BaseMiddleData middleData:middleDataList){
				try{
					// Each row is sent to the endpoint objType/opType with its dataContent parsed
					// as the JSON body; a send or parse failure marks the row 0 rather than
					// stopping the loop.
					PropertiesUtil.sendWebRequest(middleData.getObjType()+"/"+middleData.getOpType(), new JSONObject(middleData.getDataContent()));
					opRet = 1;
				}catch(Exception e){
					opRet = 0;
				}finally{
					// Runs whether or not the send worked: the first BaseMiddleDataRecord is moved
					// to this row's id and the row's result is saved, so a failed row still
					// advances the marker.
					BaseMiddleDataRecord midDataRecord = commonGenericBiz.getAll(BaseMiddleDataRecord.class).get(0);
					midDataRecord.setMiddleDataId(middleData.getId());
					commonGenericBiz.merge(midDataRecord);
					middleData.setOpRet(opRet);
					commonGenericBiz.merge(middleData);
				}
			}
		}catch(Exception e){
			throw new ZKBusinessException("error", e);
		}
	}
	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		if (syncThread != null) {
			syncThread.interrupt();
		}
	}

	@Override
	public void contextInitialized(ServletContextEvent sce) {
		syncDbThread();
	}

}

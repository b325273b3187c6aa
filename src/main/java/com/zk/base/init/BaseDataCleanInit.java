/*
 * Parses every scheduling-*.xml resource at startup, turns each bean element into a
 * BaseXmlDataClean record plus a Quartz cron job, then starts the default scheduler.
 * initMySchedulerBean fills the static maps file by file. Each job runs SchedulerJobUtil, which
 * reads the target Spring bean and method from its data map and the record's keptMonth, then
 * invokes that method. resetTrigger changes a job's cron at runtime and relies on init having set
 * the static scheduler.
 */
package com.zk.base.init;

import com.zk.base.entity.BaseXmlDataClean;
import com.zk.common.bean.InitRunnable;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.ResourceUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.core.io.Resource;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BaseDataCleanInit implements InitRunnable{

	public static final String XML_DIRECTORY = "modifyConf/scheduling-*.xml";

	/**
	 * Records keyed by bean id and split by the display attribute: displayed ones go here, the
	 * rest into hiddenDataCleanMap. SchedulerJobUtil looks in this map first and falls back to the
	 * hidden one.
	 */
	public static Map<String,BaseXmlDataClean> dataCleanMap = new HashMap<String, BaseXmlDataClean>();
	public static Map<String,BaseXmlDataClean> hiddenDataCleanMap = new HashMap<String, BaseXmlDataClean>();
	/**
	 * Maps file name to the integer sortNumber attribute of that file's beans element.
	 */
	public static Map<String,Integer> xmlAndTriggerNameMap = new HashMap<String, Integer>();
	public static Map<String, String> xmlViewNameMap = new HashMap<String, String>();
	private static final String XML_FILE_PRE = "modifyConf/scheduling-*.xml";
	private static Scheduler scheduler;
	private DocumentBuilderFactory factory;
	private DocumentBuilder builder;
	private Document doc;
	private static Logger logger = Logger.getLogger(BaseDataCleanInit.class);

	// ==========初始化定时任务配置文件

	public void init() {
		try{
			// Outside a web environment nothing is parsed or scheduled, and the static maps stay
			// empty.
			if(ApplicationContextUtil.isWebEnv()){
				scheduler = StdSchedulerFactory.getDefaultScheduler();
				// 获取文档构造器的工厂实例
				factory = DocumentBuilderFactory.newInstance();
				// 禁止解析外部实体
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				//获取文档构造器
				builder = factory.newDocumentBuilder();
	
				// An exception from any file ends this loop, so later files are skipped and
				// scheduler.start below is never reached; the error is only logged.
				Resource[] scheduleResources = ResourceUtil.loadResources(XML_FILE_PRE);
				for (Resource scheduleResource : scheduleResources) {
					initMySchedulerBean(scheduleResource);
				}
				scheduler.start(); 
			}else{
				logger.warn("no web env, don't init BaseDataCleanInit");
			}
		}catch(Exception e){
			logger.error("exception", e);
		}
	}
	 
	private void initMySchedulerBean(Resource scheduleResource) throws Exception{
		String fileName = scheduleResource.getFilename();
		doc = builder.parse(scheduleResource.getInputStream());
		//获取属性sortNumber的值，作为定时任务触发器的名称
		String sortNumber = doc.getElementsByTagName("beans").item(0).getAttributes().getNamedItem("sortNumber").getNodeValue();
		xmlAndTriggerNameMap.put(fileName,Integer.parseInt(sortNumber));
		//存放此定时文件对应的 视图名称
		String viewName = doc.getElementsByTagName("beans").item(0).getAttributes().getNamedItem("viewName").getNodeValue();
		xmlViewNameMap.put(fileName, viewName);
		
		// 获取所有bean节点
		NodeList confNodes = doc.getElementsByTagName("bean");
		for (int i = 0; i < confNodes.getLength(); i++) {
			
			//获取每一个bean节点的id
			String id = confNodes.item(i).getAttributes().getNamedItem("id").getNodeValue();
			// The bean id names both the job and the trigger in group DEFAULT, so an id repeated
			// across files makes scheduleJob throw.
			JobDetail jobDetail = JobBuilder.newJob(SchedulerJobUtil.class).withIdentity(id, "DEFAULT").build();
			
			// Children are matched by position: the i-th orderNumber, cronExpression, targetBean,
			// targetMethod and dataClean elements in the whole document belong to the i-th bean.
			// Each bean therefore needs exactly one of each, in the same order.
			String orderNumber = doc.getElementsByTagName("orderNumber").item(i).getFirstChild().getNodeValue();
			String cronExpression = doc.getElementsByTagName("cronExpression").item(i).getFirstChild().getNodeValue();
			String targetBean = doc.getElementsByTagName("targetBean").item(i).getFirstChild().getNodeValue();
			String targetMethod = doc.getElementsByTagName("targetMethod").item(i).getFirstChild().getNodeValue();
			
			NodeList dataCleanList = doc.getElementsByTagName("dataClean");
			Element beanElement = (Element)dataCleanList.item(i);
			String display = beanElement.getAttribute("display");
			
			BaseXmlDataClean dataClean = new BaseXmlDataClean();
			dataClean.setDisplay(Boolean.parseBoolean(display));
			dataClean.setXmlFilePath(fileName);
			// Module is the text between the 11-character prefix scheduling- and the first dot,
			// e.g. scheduling-base.xml gives base.
			dataClean.setModule(fileName.substring(11, fileName.indexOf(".")));
			dataClean.setId(id);
			dataClean.setOrderNumber(Integer.parseInt(orderNumber));
			NodeList beanNodes = beanElement.getChildNodes();
			for(int j=0;j<beanNodes.getLength();j++){//所有的property集合
				if(beanNodes.item(j).getNodeType()==Node.ELEMENT_NODE&&beanNodes.item(j).getFirstChild()!=null){
					//判断是否是list
					String nodeName = beanNodes.item(j).getAttributes().getNamedItem("name").getNodeValue();
					if(nodeName.equals("keptMonthValues")){//是数据保留时间
						// The value list is the i-th list element in the document, by the same
						// positional rule, and each element child's text is added to it.
						Element listElement = (Element)doc.getElementsByTagName("list").item(i);
						NodeList valueNodes = listElement.getChildNodes();
						for(int x=0;x<valueNodes.getLength();x++){
							if(valueNodes.item(x).getNodeType()==Node.ELEMENT_NODE){
								dataClean.getSelectKeptMonthList().add(valueNodes.item(x).getFirstChild().getNodeValue());
							}
						}
					}else{
						
						// Any other property name must be a field declared on BaseXmlDataClean
						// with a public setter of that field's type. The value is passed as a
						// String, so only setters that accept a String succeed.
						Field field = dataClean.getClass().getDeclaredField(nodeName);
						// 获取注入方法
						Method method = dataClean.getClass().getMethod("set" + nodeName.substring(0, 1).toUpperCase()+ nodeName.substring(1), field.getType());
						method.invoke(dataClean, beanNodes.item(j).getFirstChild().getNodeValue());
						
						if("keptMonth".equals(nodeName)){//是数据保留时间
							// The job's id entry is written only when a keptMonth property exists;
							// SchedulerJobUtil needs this id to find the record.
							jobDetail.getJobDataMap().put("id", id);
						}
					}
				}
			}
			
			if(dataClean.isDisplay()){
				dataCleanMap.put(id, dataClean);
			}else{
				hiddenDataCleanMap.put(id, dataClean);
			}

			jobDetail.getJobDataMap().put("targetBean", targetBean);
			jobDetail.getJobDataMap().put("targetMethod", targetMethod);
			
			CronScheduleBuilder scheduleBuilder = CronScheduleBuilder.cronSchedule(cronExpression);
			CronTrigger trigger = TriggerBuilder.newTrigger().withIdentity(id, "DEFAULT").withSchedule(scheduleBuilder).build();
			scheduler.scheduleJob(jobDetail, trigger);
		}
	}
	
	/**
	 * Looks up the trigger named after a bean id. Only when the new expression differs, ignoring
	 * case, does it rebuild the trigger with the same key and the new schedule and reschedule it,
	 * so the change applies without a restart. Errors, such as an unknown name or a bad cron, are
	 * logged rather than thrown.
	 */
	public static void resetTrigger(String triggerName, String newCronExpression) {
		
		try {
			TriggerKey triggerKey = TriggerKey.triggerKey(triggerName, "DEFAULT");
			//获取触发器trigger
			CronTrigger trigger = (CronTrigger) scheduler.getTrigger(triggerKey);
			//获取触发器trigger的原cron表达式，若原cron表达式与数据库中重置后的不同，则继续，若相同，则不做操作
			String originConExpression = trigger.getCronExpression();
			if(!originConExpression.equalsIgnoreCase(newCronExpression)){  
				//重设执行规则，也就是修改完成后不需要重启而立即生效
				CronScheduleBuilder scheduleBuilder = CronScheduleBuilder.cronSchedule(newCronExpression);
	            //重设定时任务，也就是修改任务的定时时间
				//生成任务
				trigger = trigger.getTriggerBuilder().withIdentity(triggerKey).withSchedule(scheduleBuilder).build();
				//重新规划任务	
	            scheduler.rescheduleJob(triggerKey, trigger);
			}
		} catch (Exception e) {
			logger.error("exception", e);
		} 
	}
	
	// ==========任务类
	public static class SchedulerJobUtil implements Job {
		//这个接口没有参数，通过传值，把SchedulerJobUtil中的method和bean传入
		private Object object;
		/**
		 * Reads targetBean, targetMethod and id from the merged data map and takes keptMonth from
		 * the visible record, or else the hidden one. It then fetches the bean from the Spring
		 * context and invokes the method with keptMonth as its only argument.
		 */
		public void execute(JobExecutionContext context) throws JobExecutionException {
	        JobDataMap map = context.getMergedJobDataMap();
	        String targetMethod = (String) map.get("targetMethod");
	        String targetBean = (String) map.get("targetBean");
	        String id = (String) map.get("id");
	        String keptMonth = null;
	        if(dataCleanMap.containsKey(id)){
	        	keptMonth = dataCleanMap.get(id).getKeptMonth();
	        }else{
	        	keptMonth = hiddenDataCleanMap.get(id).getKeptMonth();
	        }
	        
	        try {
	        	try{
	        		object = ApplicationContextUtil.getContext().getBean(targetBean);
	        	}catch (NoSuchBeanDefinitionException e) {
	        		logger.error("", e);
					return;
				}
	            // getDeclaredMethod finds only a method declared on the bean's runtime class
	            // itself that takes one String parameter, not an inherited one.
	            Method method = object.getClass().getDeclaredMethod(targetMethod, keptMonth.getClass());
				method.invoke(object,keptMonth);
	        } catch (Exception e) {
	            logger.error("exception", e);
	        }
	    }
    }

}

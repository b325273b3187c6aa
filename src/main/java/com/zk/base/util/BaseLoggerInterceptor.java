/*
 * Around advice that records a user operation as a BaseOpLog row around the intercepted action
 * method. invoke resolves the operation type from the fixed login/logout map or an AuthOperate
 * looked up by method name. It resolves system and resource from the request's systemCode
 * parameter or the action class name. It builds the content from the method's annotation rules
 * "req", "db" and "prop", using dealContentReq and dealContentDb. Outside dev mode, an unknown
 * operation or resource just runs the target without a log. The finally block saves the row only
 * when a user is present and the target was started.
 */
package com.zk.base.util;

import com.opensymphony.xwork2.ActionContext;
import com.zk.auth.entity.AuthOperate;
import com.zk.auth.entity.AuthResource;
import com.zk.auth.entity.AuthSystem;
import com.zk.auth.entity.AuthUser;
import com.zk.base.entity.BaseOpLog;
import com.zk.common.auth.IAuthInfo;
import com.zk.common.biz.generic.ICommonGenericBiz;
import com.zk.common.hibernate.query.DynamicCriteria;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.PageUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 操作日志拦截类
 *
 */
@Deprecated
public class BaseLoggerInterceptor {
	private static final Logger logger = Logger.getLogger(BaseLoggerInterceptor.class);

	@Autowired
	private IAuthInfo authInfo;

    @Autowired
	private ICommonGenericBiz commonGenericBiz;

    /**
     * 先执行切面方法，后执行拦截的方法
     *
     * @param joinPoint
     * @return Object 拦截方法的返回值
     * @throws Throwable
     */

    public Object invoke(ProceedingJoinPoint joinPoint) throws Throwable {
        if (logger.isDebugEnabled()) {
            logger.debug("around(ProceedingJoinPoint) - start");
        }

        String methodName = "";
        long startTime = 0l;
        Object result = null;
        short opResult = 0;
        boolean excOrNot = false;
        // proceeded marks the early-return paths that already ran the target, so the catch block
        // rethrows instead of running it a second time.
        boolean proceeded = false; //不记日志时拦截方法已执行

        AuthUser user =  authInfo.getCurrentUser();
        HttpServletRequest request = null;
        BaseOpLog operLog = new BaseOpLog();

        try {
            // Any exception in this preparation, such as a missing action context or request,
            // lands in the catch block, which still runs the target once without logging.
            request = (HttpServletRequest) ActionContext.getContext().get("com.opensymphony.xwork2.dispatcher.HttpServletRequest");

            /*
             * 解析客户端IP、操作类型、操作对象和操作内容，写入base_oplog表
             * 操作内容根据方法上的注解规则(req、db、prop)生成
             */
            String ip = EnvironmentUtil.getClientIp(request);
            Class<?> targetClass = joinPoint.getTarget().getClass();
            String className = targetClass.getName();
            methodName = joinPoint.getSignature().getName();
            JSONObject jsonObjectMethod = BaseAnnotationParseUtil.parseMethod(targetClass, methodName);

            operLog.setOpIp(ip);

            AuthOperate authOperate = null;
            // login and logout come from a map rebuilt on every call; every other method name must
            // match an AuthOperate code.
            if(getOtherOperate().containsKey(methodName)){ //其它操作类型
            	authOperate = getOtherOperate().get(methodName);
            }else{ //基本的增删查改
            	authOperate = commonGenericBiz.findUniqueBy(AuthOperate.class, "code", methodName);
            }
            
            if (authOperate != null) {
                operLog.setOpType(authOperate.getName());
            } else {
                // In dev mode an unknown operation is still logged, using the raw method name as
                // its type.
                if (!EnvironmentUtil.isDevMode()) {
                    proceeded = true;
                    result = joinPoint.proceed();
                    return result;
                }

                operLog.setOpType(methodName);
            }

            //operation object resource
            String systemCode = request.getParameter("systemCode");
            AuthSystem authSystem = null;

            if (systemCode != null && !"".equals(systemCode.trim())) {
                Object sysObj = commonGenericBiz.findUniqueBy(AuthSystem.class, "code", systemCode);

                if (sysObj != null) {
                    authSystem = (AuthSystem) sysObj;
                }
            }

            if (authSystem == null) {
                // Falls back to the third package segment of the class name. For example,
                // "com.zk.auth.action.AuthUserAction" gives "auth"; any other segment maps to
                // "base".
                systemCode = className.split("\\.")[2];
                systemCode = "auth".equals(systemCode) ? systemCode : "base";
                authSystem = commonGenericBiz.findUniqueBy(AuthSystem.class, "code", systemCode);
            }

            // The resource code is the simple class name cut before "Action", e.g.
            // "AuthUserAction" gives "AuthUser". A class name without "Action" makes indexOf
            // return -1, and substring throws into the catch path.
            String resourceCode = className.substring(className.lastIndexOf(".") + 1, className.indexOf("Action"));
            AuthResource authResource = null;
            authResource = getAuthResource(resourceCode, systemCode);

            if (authResource != null) {
                operLog.setOpObject(authResource.getName());
                operLog.setOpSys(authSystem.getName());
            } else {
                if (!EnvironmentUtil.isDevMode()) {
                    proceeded = true;
                    result = joinPoint.proceed();
                    return result;
                }

                operLog.setOpObject(resourceCode);
                operLog.setOpSys(systemCode);
            }
            // 根据注解规则处理操作记录
            String opContent = "";

            // Each rule's output gets a trailing ";" and the loop below trims trailing separators,
            // so two rules give content such as "alice;Admin".
            if (jsonObjectMethod.has("req")) {
                opContent += dealContentReq(jsonObjectMethod.getString("req"), request) + ";";
            }

            if (jsonObjectMethod.has("db")) {
                opContent += dealContentDb(jsonObjectMethod.getString("db"), request) + ";";
            }

            if (jsonObjectMethod.has("prop")) {
                // The "prop" rule contributes the resolved operation type text itself.
                opContent += operLog.getOpType();
                opContent += ";";
            }

            while (opContent.endsWith(";")) {
                opContent = opContent.substring(0, opContent.length() - 1);
            }

            // 超过300字节时截断
            if (opContent.getBytes().length >= 300) {
                int num = 0;
                String tempOpContent = "";
                for (int i = 0; i < opContent.length(); i++) {
                    String charStr = opContent.charAt(i) + "";
                    num += charStr.getBytes().length;
                    if (num >= 290) {
                        opContent = tempOpContent + "...";
                        break;
                    }
                    tempOpContent += charStr;
                }
            }

            operLog.setContent(PageUtil.i18n(null, opContent));

            operLog.setOpTime(new Timestamp(System.currentTimeMillis()));

            // startTime is set just before proceed so the cost covers only the target. The cost is
            // clamped to Short.MAX_VALUE (32767 ms) so the short cast cannot wrap.
            startTime = System.currentTimeMillis();// 执行方法耗时 毫秒

            // excOrNot means the target was started; it decides both the catch behaviour and
            // whether the finally block saves the log.
            excOrNot = true;
            result = joinPoint.proceed();
        } catch (Exception e) {
            // opResult is 1 for a failed target and stays 0 on success.
            opResult = 1;
            Long endTime = System.currentTimeMillis();
            Long costTime = endTime - startTime;
            operLog.setCostTime((short) Math.min(costTime, Short.MAX_VALUE));

            // If the failure happened during log preparation, it is logged and the target is still
            // executed once, its result returned without a log entry.
            if (!excOrNot && !proceeded) {
                logger.error(e.getMessage(), e);
                return joinPoint.proceed();
            }

            throw e;
        } finally {
            Long endTime = System.currentTimeMillis();
            Long costTime = endTime - startTime;
            operLog.setCostTime((short) Math.min(costTime, Short.MAX_VALUE));

            // The user is read again after the target runs, so a login call that had no user
            // beforehand is logged under the user it established.
            user = (user == null) ? authInfo.getCurrentUser() : user;

            //没有用户或未执行拦截方法时不记录操作日志
            if (user != null && excOrNot) {
                operLog.setOpResult(opResult);
                operLog.setOpUserId(user.getId());
                operLog.setOpUsername(user.getUsername());

                boolean isWrite = false;

                try {
                    commonGenericBiz.save(operLog);
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                    isWrite = true;
                } finally {
                    // Only when saving fails and the content equals the login operation's name
                    // placeholder, the response gets an "exception" cookie and the body
                    // "login.jsp".
                    if (isWrite && "${base_login_entity}".equals(operLog.getContent())) {

                        HttpServletResponse response = (HttpServletResponse) ActionContext.getContext().get("com.opensymphony.xwork2.dispatcher.HttpServletResponse");
                        Cookie cookie = new Cookie("exception", "true");
                        response.addCookie(cookie);
                        response.getWriter().write("login.jsp");
                    }
                }
            }

            if (logger.isDebugEnabled()) {
                logger.debug("invoke(ProceedingJoinPoint) - end");
            }
        }

        return result;
    }

    /**
     * Groups are separated by ";" and the fields in a group by "/"; non-empty parameter values are
     * joined the same way. For "name/code;deptName" with name=alice, code empty and deptName=HR,
     * the result is "alice;HR".
     */
    private String dealContentReq(String value, HttpServletRequest request) throws JSONException {
        //参数解析
        String opContent = "";
        String[] groups = value.split(";"); //多个组同级别

        for (String group : groups) {
            String[] fields = group.split("/"); //组间默认且关系

            for (String field : fields) {
                String paramValue = request.getParameter(field);

                if ((paramValue != null) && !"".equals(paramValue)) {
                    opContent = opContent + paramValue + "/";
                }
            }

            while (opContent.endsWith("/")) {
                opContent = opContent.substring(0, opContent.length() - 1);
            }

            opContent += ";";
        }

        while (opContent.endsWith(";")) {
            opContent = opContent.substring(0, opContent.length() - 1);
        }

        return opContent;
    }

    /**
     * Each rule is "param,Entity,field/path.field". For the rule "ids,AuthUser,username/dept.name"
     * with ids=1,2, it queries "from AuthUser where id in (1,2)". It joins each object's values
     * with "/", objects with "," and rules with ";".
     */
    private String dealContentDb(String value, HttpServletRequest request) throws Exception {
        String opContent = "";
        String hql = "";
        String[] rules = value.split(";"); //多个规则同级别

        for (String rule : rules) {
            String[] ruleParts = rule.split(",");
            String parameter = request.getParameter(ruleParts[0]);

            // 参数直接拼入HQL，只接受逗号分隔的id列表
            if ((parameter == null) || "".equals(parameter)
                    || !parameter.matches("\\s*'?[\\w\\-]+'?\\s*(,\\s*'?[\\w\\-]+'?\\s*)*")) {
                continue;
            }

            // The id list is substituted before the entity name, so an entity name containing
            // "list" is left intact, and the validated list cannot contain "?".
            hql = "from ? where id in (list)";
            hql = hql.replace("list", parameter);
            hql = hql.replace("?", ruleParts[1]);

            List<?> objects = commonGenericBiz.find(hql, new Object[0]);
            List<String> getNames = new ArrayList<String>();

            // 将字段通过get方式得到
            for (String fieldName : ruleParts[2].split("/")) {
                String getName = "";

                if ((fieldName == null) || "".equals(fieldName)) {
                    continue;
                }

                String[] pathParts = fieldName.split("\\.");

                for (String part : pathParts) {
                    // Each path segment becomes a getter name by capitalising its first letter,
                    // e.g. "dept.name" gives the chain "getDept,getName,".
                    String getter = "get" + part.substring(0, 1).toUpperCase() + part.substring(1);
                    getName += getter + ",";
                }

                getNames.add(getName);
            }

            int l = objects.size();

            for (int i = 0; i < l; i++) {
                Object object = objects.get(i);

                for (String getterChain : getNames) {
                    Object fieldValue = object;

                    for (String getter : getterChain.split(",")) {
                        if (!getter.equals("") && fieldValue != null) {
                            // getDeclaredMethod finds only getters declared on the runtime class
                            // itself, not inherited ones; a null intermediate value ends the chain.
                            fieldValue = fieldValue.getClass().getDeclaredMethod(getter).invoke(fieldValue);
                        }
                    }

                    // A null value at any point ends the chain and is appended as the text "null".
                    opContent = opContent + fieldValue + "/";
                }

                while (opContent.endsWith("/")) {
                    opContent = opContent.substring(0, opContent.length() - 1);
                }

                opContent += ",";// 逗号,分隔多个对象
            }

            while (opContent.endsWith(",")) {
                opContent = opContent.substring(0, opContent.length() - 1);
            }

            opContent += ";"; //分号;表示同级别
        }

        while (opContent.endsWith(";")) {
            opContent = opContent.substring(0, opContent.length() - 1);
        }

        return opContent;
    }

    //其他类型操作
    private static Map<String,AuthOperate> getOtherOperate(){
        Map<String, AuthOperate> operateMap = new TreeMap<String,AuthOperate>();
        AuthResource userResource = new AuthResource();
        userResource.setCode("AuthUser"); //auth resource
        Set<AuthResource> authResourceSet = new HashSet<AuthResource>();
        authResourceSet.add(userResource);
        //登录
        AuthOperate operate = new AuthOperate();
        operate.setCode("login");
        operate.setName("${base_login_entity}");
        operate.setAuthResourceSet(authResourceSet);
        operateMap.put(operate.getCode(), operate);
        //注销
        operate = new AuthOperate();
        operate.setCode("logout");
        operate.setName("${common_head_logout}");
        operate.setAuthResourceSet(authResourceSet);
        operateMap.put(operate.getCode(), operate);
        
        return operateMap;
    }
    
    /**
     * Returns the first resource whose code and owning system code both match, or null when none
     * does.
     */
    private AuthResource getAuthResource(String resourceCode,String systemCode) {
        List<AuthResource> l = commonGenericBiz.doQBDCQuery(DynamicCriteria.build(AuthResource.class)
                   .eq("code", resourceCode)
                   .eq("authSystem.code", systemCode)
                   .toCriteria());

        if ((l != null) && !l.isEmpty()) {
            return l.get(0);
        }

        return null;
    }
}

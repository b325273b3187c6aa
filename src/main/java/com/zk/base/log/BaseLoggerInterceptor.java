/*
 * Wraps intercepted action methods as around advice. invoke builds a BaseOpLog from the current
 * user, the client IP, the operation looked up by method name, the system and the resource, then
 * runs the target and saves the log in its finally block. The log text comes from generateContent,
 * which reads the method's LogRequest, LogDB, LogDBItem and LogProp annotations and pulls request
 * parameters or entity fields through reflection and parameterised HQL. getOperateByCode checks a
 * fixed static map for login, autoLogin and logout first, then a shared cache, then the database.
 * Each call needs a Struts2 ActionContext that holds the servlet request, and the login-failure
 * branch also needs the response.
 */
package com.zk.base.log;

import com.opensymphony.xwork2.ActionContext;
import com.zk.auth.entity.AuthOperate;
import com.zk.auth.entity.AuthResource;
import com.zk.auth.entity.AuthSystem;
import com.zk.auth.entity.AuthUser;
import com.zk.base.entity.BaseOpLog;
import com.zk.common.aop.annotation.LogAnnotationParser;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.auth.IAuthInfo;
import com.zk.common.biz.generic.ICommonGenericBiz;
import com.zk.common.hibernate.query.DynamicCriteria;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.PageUtil;

import java.lang.reflect.InvocationTargetException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.MethodUtils;
import org.apache.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 获取日志通用信息
 * 
 */
public class BaseLoggerInterceptor {

    /** The logger. */
    private static final Logger logger = Logger.getLogger(BaseLoggerInterceptor.class);

    /** The auth info. */
    @Autowired
    private IAuthInfo authInfo;

    /** The common generic biz. */
    @Autowired
    private ICommonGenericBiz commonGenericBiz;

    /**
     * 切面拦截注解的方法, 处理日志内容
     * 
     * @param joinPoint
     * @return
     * @throws Throwable
     */
    public Object invoke(ProceedingJoinPoint joinPoint) throws Throwable {
        if (logger.isDebugEnabled()) {
            logger.debug("BaseLoggerInterceptor --- start");
        }

        // Read before the target runs. The finally block reads it again if it was null here, so a
        // user who exists only after the target has run is still recorded.
        AuthUser user = authInfo.getCurrentUser();
        // Taken from the Struts2 ActionContext under the dispatcher key. This line and the lines
        // above it run outside the try, so a failure here propagates and the target is never run.
        HttpServletRequest request = (HttpServletRequest) ActionContext.getContext().get(
                "com.opensymphony.xwork2.dispatcher.HttpServletRequest");
        String ip = EnvironmentUtil.getClientIp(request);
        BaseOpLog operLog = new BaseOpLog();
        String methodName = StringUtils.EMPTY;

        long startTime = 0;
        Object result = null;
        // 0 marks success. The catch sets it to 1, and it is saved with the log.
        short opResult = 0;// 异常标志
        boolean excOrNot = false;
        boolean proceeded = false;// 不记日志时目标方法已执行
        // excOrNot marks that the target method ran after its log entry was built, proceeded that it
        // ran without one; either way the catch never calls proceed a second time, and the finally
        // writes a log only when excOrNot is set.
        try {
            // 获取反射相关信息
            Object target = joinPoint.getTarget();
            Class<?> cl = target.getClass();
            String className = cl.getName();
            methodName = joinPoint.getSignature().getName();
            // Maps each log annotation class found on the named method to its instance.
            // generateContent later checks which keys are present.
            Map<Class, Object> annotationValues = LogAnnotationParser.parseMethod(cl, methodName);

            operLog.setOpIp(ip);

            // 设置操作类型: the operate code is the intercepted method's name
            AuthOperate authOperate = getOperateByCode(methodName);

            if (authOperate != null) {
                operLog.setOpType(PageUtil.i18n(null, authOperate.getName()));
            } else {
                // Outside dev mode, a method with no known operation is not logged. The target
                // runs at once and its result is returned, and the finally block saves nothing
                // because excOrNot stays false.
                if (!EnvironmentUtil.isDevMode()) {
                    proceeded = true;
                    result = joinPoint.proceed();
                    return result;
                }
                operLog.setOpType(methodName);// 编辑,删除等传过来的是代码
            }

            // 设置系统
            String systemCode = request.getParameter("systemCode");
            AuthSystem authSystem = null;
            if (!StringUtils.isBlank(systemCode)) {
                // A non-blank systemCode request parameter takes priority. If it is blank or
                // matches no system, the code is derived from the class's package below.
                authSystem = getAuthSystem(systemCode);
            }

            if (authSystem == null) {
                // Uses the third package segment. For example, com.zk.auth.action.AuthUserAction
                // gives auth, which the next line maps to base.
                systemCode = className.split("\\.")[2];// 从包名也就是代码的包结构中获取
                systemCode = "auth".equals(systemCode) ? "base" : systemCode;
                authSystem = getAuthSystem(systemCode);
            }

            // 设置资源
            String opObject = LogAnnotationParser.parseLogOperateObject(cl);

            String resourceCode = null; // 资源code
            // A class-level operate-object value overrides the name derived from the class.
            // Without it, com.zk.base.action.BaseAreaAction gives BaseArea. A class name lacking
            // Action makes substring throw, and the catch then runs the target without a log.
            if (opObject != null) {
                resourceCode = opObject;
            } else {
                // 取类名中Action之前的部分
                resourceCode = className.substring(className.lastIndexOf(".") + 1, className.indexOf("Action"));
            }

            // When the resource or system is found, its name is passed through i18n. Otherwise the
            // raw code is stored.
            AuthResource authResource = getAuthResource(resourceCode, systemCode);
            if (authResource != null) {
                operLog.setOpObject(PageUtil.i18n(null, authResource.getName()));
            } else {
                operLog.setOpObject(resourceCode);
            }

            // 设置系统
            if (authSystem != null) {
                operLog.setOpSys(PageUtil.i18n(null, authSystem.getName()));
            } else {
                operLog.setOpSys(systemCode);
            }

            // 组合内容数据，方法得到的annotationValue的类型，然后向处理实现接口中传参，再调用不同的方法进行处理
            String opContent = generateContent(annotationValues, request, target, operLog);
            // The whole content string, already cut to the byte limit, is passed through i18n.
            operLog.setContent(PageUtil.i18n(null, opContent));

            operLog.setOpTime(new Timestamp(System.currentTimeMillis()));
            // Set just before proceed, so costTime covers only the target method.
            startTime = System.currentTimeMillis();
            // From here on, any exception comes from the target. The catch rethrows it, and the
            // finally block saves the log with opResult 1.
            excOrNot = true;
            result = joinPoint.proceed();
        } catch (Exception e) {
            opResult = 1;
            // excOrNot为true时目标方法已经执行过，这里不再重复执行
            if (!excOrNot && !proceeded) {
                // A failure during log setup is logged, and the target still runs once and its
                // result is returned, without a log entry.
                logger.error(e.getMessage(), e);
                return joinPoint.proceed();
            }
            throw e;
        } finally {
            // 日志
            Long endTime = System.currentTimeMillis();
            // startTime is still 0 only when the target was never reached after log setup. In that
            // case excOrNot is false and the log is not saved.
            Long costTime = endTime - startTime;

            // The smallint column holds at most 32767 ms; a longer cost is kept as 32767.
            operLog.setCostTime((short) Math.min(costTime, Short.MAX_VALUE));

            // With no user before or after the target, the log is discarded.
            user = null == user ? authInfo.getCurrentUser() : user;

            if (null != user) {
                if (excOrNot) {
                    operLog.setOpResult(opResult);
                    operLog.setOpUserId(user.getId());
                    operLog.setOpUsername(user.getUsername());
                    boolean isWrite = false;
                    try {
                        // A failed save is only logged. It never replaces the target's result or
                        // exception.
                        commonGenericBiz.save(operLog);
                    } catch (Exception re) {
                        logger.error(re.getMessage(), re);
                        isWrite = true;
                    } finally {
                        // When saving fails and the content equals the login operation's literal
                        // name from the static block, the response gets an exception=true cookie
                        // and the body login.jsp.
                        if (isWrite && "${base_login_entity}".equals(operLog.getContent())) {
                            HttpServletResponse response = (HttpServletResponse) ActionContext.getContext().get(
                                    "com.opensymphony.xwork2.dispatcher.HttpServletResponse");
                            Cookie cookie = new Cookie("exception", "true");
                            response.addCookie(cookie);
                            response.getWriter().write("login.jsp");
                        }
                    }
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug("BaseLoggerInterceptor ---  end");
            }
        }

        return result;
    }

    /**
     * 通过资源编码, 获取资源信息
     * 
     * @param resourceCode
     * @param systemCode
     * @return
     */
    private AuthResource getAuthResource(String resourceCode, String systemCode) {
        AuthResource authResource = null;
        // Returns the first resource whose code matches, or null when the query gives nothing.
        List<AuthResource> l = commonGenericBiz.doQBDCQuery(DynamicCriteria.build(AuthResource.class)
                .eq("code", resourceCode).toCriteria());
        if (l != null && !l.isEmpty()) {
            authResource = l.get(0);
        }

        return authResource;
    }

    /**
     * 通过系统编码, 获取系统信息
     * 
     * @param code
     * @return
     */
    private AuthSystem getAuthSystem(String code) {
        // invoke treats a null result as not found and falls back to the package-derived code.
        return commonGenericBiz.findUniqueBy(AuthSystem.class, "code", code);
    }

    /**
     * 获取日志内容
     * 
     * @param annotationValues
     * @param request
     * @param target
     * @param operLog
     * @return
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    private String generateContent(Map<Class, Object> annotationValues, HttpServletRequest request, Object target,
            BaseOpLog operLog) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // 内容组合
        StringBuffer sb = new StringBuffer(StringUtils.EMPTY);

        // 组合内容数据
        if (annotationValues.containsKey(LogRequest.class)) {
            // Sections are appended in a fixed order: request, DB, then DB item. Each is followed
            // by a semicolon, even when its text is empty.
            sb.append(this.dealContentReq((LogRequest) annotationValues.get(LogRequest.class), request, target));
            sb.append(";");
        }
        if (annotationValues.containsKey(LogDB.class)) {
            sb.append(this.dealContentDb((LogDB) annotationValues.get(LogDB.class), request, target));
            sb.append(";");
        }
        if (annotationValues.containsKey(LogDBItem.class)) {
            sb.append(this.dealContentDbItem((LogDBItem) annotationValues.get(LogDBItem.class), request, target));
            sb.append(";");
        }
        // The LogProp fallback writes the operation type only when no other log annotation was
        // present. Every present one appends at least a separator, so sb is no longer empty.
        if (annotationValues.containsKey(LogProp.class) && StringUtils.isEmpty(sb)) {
            sb.append(operLog.getOpType());
            sb.append(";");
        }

        String opContent = sb.toString();
        // Strips every trailing semicolon, so empty sections at the end disappear; for example,
        // x;; becomes x.
        opContent = removeLastString(opContent, ";");

        // 超过300截取
        opContent = limitStrLength(opContent);
        return opContent;
    }

    /**
     * 处理请求参数数据 注解 LogRequest
     * 
     * @param value
     * @param request
     * @param target
     * @return
     */
    private String dealContentReq(LogRequest value, HttpServletRequest request, Object target) {
        // Each requestParams entry may list alternatives split by a slash. For entries {name/code,
        // id} with name=x, code blank and id=5, the result is x;5. Blank values are skipped.
        String opContent = "";

        // 获取request中的参数
        String requestParas[] = value.requestParams();
        for (String properties : requestParas) {
            String[] propertyArr = properties.split("/");
            for (String property : propertyArr) {
                String p = request.getParameter(property);

                if (!StringUtils.isBlank(p)) {
                    opContent += p + "/";
                }
            }
            opContent = removeLastString(opContent, "/");
            opContent = opContent + ";";// 多个追加处理
        }
        opContent = removeLastString(opContent, ";");

        return opContent;
    }

    /**
     * 日志处理数据库实体项数据 注解 LogDBItem
     * 
     * @param item
     * @param request
     * @param target
     * @return
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    private String dealContentDbItem(LogDBItem item, HttpServletRequest request, Object target)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {

        String itemContent = StringUtils.EMPTY;
        // 获取实体在request中属性对应的key
        String idsName = item.idsNameInReq();
        // 获取实体类名, 如果以{}开头结尾, 则调用本类的同名方法{方法名}, 获取一个Class类对象
        String entityClassName = item.entityClass();

        // 获取数据库日志中的对应的实体的属性
        String[] logProperties = item.entityFields();

        // Ids come from the request as a comma-separated list. Without them, this item contributes
        // an empty string and no query runs.
        String idsStr = request.getParameter(idsName);

        if (StringUtils.isBlank(idsStr)) {
            return "";
        }

        // {entityClass} calls getEntityClass() on the action and uses the returned class's simple
        // name in the HQL. A plain value is used as the entity name as it stands.
        if (entityClassName.matches("^\\{\\w+\\}$")) {// 以{开头， 以}结尾， 并且内容至少一个单词字符（例如getXxx）
            entityClassName = entityClassName.replace("{", "").replace("}", "");
            Class entityClass = (Class) MethodUtils.invokeMethod(target,
                    "get" + entityClassName.substring(0, 1).toUpperCase() + entityClassName.substring(1),
                    new Object[0]);
            entityClassName = entityClass.getSimpleName();
        }

        List<Object> idParams = new ArrayList<Object>();
        StringBuilder placeholders = new StringBuilder();
        // For the input 3,'12', ,abc this binds 3 and 12 as Integer and abc as String, with
        // placeholders ?,?,?. Quotes are stripped and blank entries dropped.
        for (String id : idsStr.split(",")) {
            String idValue = StringUtils.strip(id.trim(), "'\"");
            if (StringUtils.isEmpty(idValue)) {
                continue;
            }
            if (placeholders.length() > 0) {
                placeholders.append(",");
            }
            placeholders.append("?");
            // Digit strings shorter than 10 chars always fit in an int, the type of the entity ids;
            // longer or non-numeric ids are bound as strings.
            if (StringUtils.isNumeric(idValue) && idValue.length() < 10) {
                idParams.add(Integer.valueOf(idValue));
            } else {
                idParams.add(idValue);
            }
        }
        if (idParams.isEmpty()) {
            return "";
        }

        // The ids are bound as parameters; only the entity name is concatenated into the query.
        String hql = "from " + entityClassName + " where id in (" + placeholders.toString() + ")";
        List<?> datas = commonGenericBiz.find(hql, idParams.toArray());

        // 得到日志格式信息
        for (Object data : datas) {
            // Within a row, property values are joined by a slash, and rows are joined by a comma.
            // Two rows with fields name and code give a/1,b/2.
            for (String property : logProperties) {
                String[] propertyArr = property.split("\\."); // 匹配多级
                Object obj = data;

                for (int i = 0; i < propertyArr.length && obj != null; i++) {
                    String pro = propertyArr[i];
                    String mothod = "get" + pro.substring(0, 1).toUpperCase() + pro.substring(1);
                    // A dotted path such as dept.name calls getDept().getName(); a null partway
                    // along ends the path with null.
                    obj = MethodUtils.invokeMethod(obj, mothod, new Object[0]);
                }
                // A null value adds nothing, not even a separator.
                itemContent += obj == null ? "" : (obj + "/");
            }
            itemContent = removeLastString(itemContent, "/");
            itemContent += ",";// 多个追加处理
        }
        itemContent = removeLastString(itemContent, ",");

        return itemContent;
    }

    /**
     * 日志处理数据库实体数据 注解 LogDB
     * 
     * @param value
     * @param request
     * @param target
     * @return
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    private String dealContentDb(LogDB value, HttpServletRequest request, Object target) throws IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // 获取注解LogDB的对应的item属性,值期望为LogDBItem[]类型
        LogDBItem items[] = value.items();

        StringBuffer sbf = new StringBuffer(StringUtils.EMPTY);
        // Each item does its own request lookup and query. Results are joined by semicolons, and
        // only trailing separators left by empty items are stripped.
        for (LogDBItem item : items) {
            sbf.append(dealContentDbItem(item, request, target));
            sbf.append(";");
        }
        return removeLastString(sbf.toString(), ";");
    }

    /**
     * 去除字符串末尾所有的指定字符串.
     * 
     * @param source
     * @param lastStr
     * @return
     */
    private String removeLastString(String source, String lastStr) {
        String dest = source;
        // Removes the suffix repeatedly, so a;;; with ; gives a.
        while (dest.endsWith(lastStr)) {
            dest = dest.substring(0, dest.length() - (lastStr.length()));
        }
        return dest;
    }

    /**
     * 日志限定字符串
     * 
     * @param content ,内容.
     * @return the string
     */
    private String limitStrLength(String content) {
        String tempOpContent;
        // Length is counted in bytes of the platform default charset. With ASCII, 400 characters
        // keep the first 289 plus .... With three-byte UTF-8 characters, 96 are kept, because the
        // 97th brings the count to 291.
        if (content.getBytes().length >= 300) {
            int num = 0;
            tempOpContent = "";
            for (int i = 0; i < content.length(); i++) {
                String charStr = content.charAt(i) + "";
                num += charStr.getBytes().length;
                if (num >= 290) {
                    tempOpContent = tempOpContent + "...";
                    break;
                } else {
                    tempOpContent += charStr;
                }
            }
            return tempOpContent;
        } else {
            return content;
        }

    }

    /**
     * 操作权限方法map.
     */
    private static Map<String, AuthOperate> operateMap = Collections
            .synchronizedMap(new TreeMap<String, AuthOperate>());

    /**
     * 通过代码, 获取权限方法实体.
     * 
     * @param code
     * @return
     */
    public AuthOperate getOperateByCode(String code) {
        // The fixed entries win over the cache and the database, so login, autoLogin and logout
        // always use the definitions built in the static block.
        if (otherOperateMap.containsKey(code)) {
            return otherOperateMap.get(code);
        }
        if (operateMap.containsKey(code)) {
            return operateMap.get(code);
        }
        // Only reached when neither map holds the code. findUniqueBy looks the operation up by its
        // code column.
        AuthOperate operation = commonGenericBiz.findUniqueBy(AuthOperate.class, "code", code);
        if (operation != null) {
            // Only found operations are cached; a missing code is looked up in the database on
            // every call. The static map is shared by all instances and synchronized.
            operateMap.put(code, operation);
        }
        return operation;
    }

    /**
     * 其它的日志操作方法map.
     */
    private static Map<String, AuthOperate> otherOperateMap = new TreeMap<String, AuthOperate>();

    static {
        // All three fixed operations share one resource set, which holds a resource with code
        // AuthUser. They are built here rather than loaded.
        AuthResource authResource = new AuthResource();
        authResource.setCode("AuthUser");
        Set<AuthResource> authResourceSet = new HashSet<AuthResource>();
        authResourceSet.add(authResource);
        AuthOperate operation = new AuthOperate();
        operation.setCode("login");
        // invoke compares the saved content with this exact name, so both must stay the same.
        operation.setName("${base_login_entity}");
        operation.setAuthResourceSet(authResourceSet);
        otherOperateMap.put(operation.getCode(), operation);
        operation = new AuthOperate();
        operation.setCode("autoLogin");
        operation.setName("${base_login_entity}");
        operation.setAuthResourceSet(authResourceSet);
        otherOperateMap.put(operation.getCode(), operation);
        operation = new AuthOperate();
        operation.setCode("logout");
        // Logout has a name distinct from the login entries, so a failed logout save never
        // triggers the login.jsp response in invoke.
        operation.setName("${common_head_logout}");
        operation.setAuthResourceSet(authResourceSet);
        otherOperateMap.put(operation.getCode(), operation);
    }

    /**
     * 获取其它的操作方法.
     * 
     * @return
     */
    public static Map<String, AuthOperate> getOtherOperate() {
        // Returns the map itself, not a copy, so changes made by callers affect getOperateByCode.
        // Unlike operateMap, it is a plain TreeMap.
        return otherOperateMap;
    }
}

/*
 * Wraps the HTTP interface of a fingerprint service on localhost port 18001, plus a local native
 * matcher as an alternative for identification. Each request method builds a URI from the fixed
 * host and port, sends a GET, POST or DELETE with the image or template bytes as body, and returns
 * the response text, or an empty string when the call throws. comparison chooses between local
 * matching against stored AuthBioTemplate rows and the service's identify endpoint, depending on
 * EnvironmentUtil.useFingerService(). delById and delByIds remove templates stored under ids of
 * the form userId_index, after first probing the service with info().
 */
package com.zk.base.util;

import com.zk.auth.entity.AuthBioTemplate;
import com.zk.common.biz.generic.CommonGenericBiz;
import com.zk.common.biz.generic.ICommonGenericBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.EnvironmentUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.log4j.Logger;

import zk.jni.JavaToBiokey;

/**
 * 比对生物识别
 *
 */
public class BaseBioVerifyUtil {

    // 服务器IP
    private static final String SERVER_IP = "localhost";

    // 服务端口号
    private static final int SERVER_PORT = 18001;

    // 常量0
    private static final int CONSTANT_ZERO = 0;

    // 常量1
    private static final int CONSTANT_ONE = 1;

    // dll文件
    private static final String MATCHDLL_NAME = "matchdll";

    // 比对比例
    private static final String MATCHDLL_FUNCTION_SETTHRESHOLD = "SetThreshold";

    // 比对函数名
    private static final String MATCHDLL_FUNCTION_PROCESS = "process";

    /**
     * This lookup runs once, when the class is initialised, so the Spring context that
     * ApplicationContextUtil returns has to exist before any method here is first used; only
     * comparison reads it.
     */
    private static ICommonGenericBiz commonGenericBiz = (CommonGenericBiz) ApplicationContextUtil.getContext().getBean("commonGenericBiz");

    private static Logger logger = Logger.getLogger(BaseBioVerifyUtil.class);

    /**
     * 获取到ID+模板数
     */
    public static String info() {
        // The body of GET /zkfinger/info is returned as text; delById and delByIds treat a
        // non-blank result as a sign the service answered before they send deletes.
        String uri = "";
        HttpClient httpclient = new HttpClient();
        uri = String.format("http://%s:%d/zkfinger/info",
                SERVER_IP, SERVER_PORT);

        HttpMethod method = new GetMethod(uri);

        String ret = "";
        try {
            // A fresh HttpClient is made on every call, so no connection state is shared between
            // requests; any exception, such as a refused connection, is only logged and leaves ret
            // as the empty string.
            httpclient.executeMethod(method);
            InputStream retData = method.getResponseBodyAsStream();

            // The body is read into a string here, before finally releases the connection the
            // stream reads from.
            ret = getStringFromStream(retData);
        } catch (Exception e) {
            logger.info("Connect the finger service failed!");
        } finally {
            method.releaseConnection();
        }
        return ret;
    }

    /**
     * 指纹模板数据提取接口
     *
     * @param type   0—默认大小，其他—自定义大小
     * @param buffer 图片原始数据
     * @param width  图片宽度
     * @param height 图片长度
     * @return 指纹模板提取结果
     */
    public static String extract(int type, byte[] buffer,
                                 int width, int height) {
        String uri = "";
        HttpClient httpclient = new HttpClient();

        // Type 0 means default size with no query; any other value adds the size, for example
        // extract(1, buf, 256, 360) posts to /zkfinger/extract?height=360&width=256, height first
        // although width comes first among the parameters.
        if (type == CONSTANT_ZERO) {
            uri = String.format("http://%s:%d/zkfinger/extract",
                    SERVER_IP, SERVER_PORT);
        } else {
            uri = String.format("http://%s:%d/zkfinger/extract?height=%d&width=%d",
                    SERVER_IP, SERVER_PORT, height, width);
        }
        PostMethod post = new PostMethod(uri);

        RequestEntity requestEntity = null;

        String ret = "";
        try {
            requestEntity = new ByteArrayRequestEntity(buffer);
            post.setRequestEntity(requestEntity);
            httpclient.executeMethod(post);
            InputStream retData = post.getResponseBodyAsStream();

            ret = getStringFromStream(retData);
        } catch (Exception e) {
            logger.info("Connect the finger service failed!");
        } finally {
            post.releaseConnection();
        }
        return ret;
    }

    /**
     * 保存指纹模板接口
     *
     * @param type   1—自定义大小，其他—默认大小
     * @param fpId   平台ID和模板ID
     * @param buffer 图片原始数据
     * @param width  图片宽度
     * @param height 图片长度
     * @return 指纹是模板保存结果
     */
    public static String save(int type, String fpId, byte[] buffer, int width, int height) {
        String uri = "";
        HttpClient httpclient = new HttpClient();
        // Unlike extract, only type 1 adds the size and every other value, 0 included, uses the
        // default; fpId is placed in the path as given, so it should hold only path-safe
        // characters, as in the userId_index form.
        if (type == CONSTANT_ONE) {
            uri = String.format("http://%s:%d/zkfinger/db/%s?height=%d&width=%d",
                    SERVER_IP, SERVER_PORT, fpId, height, width);
        } else {
            uri = String.format("http://%s:%d/zkfinger/db/%s", SERVER_IP, SERVER_PORT, fpId);
        }

        PostMethod post = new PostMethod(uri);

        RequestEntity requestEntity = null;

        String ret = "";
        try {
            requestEntity = new ByteArrayRequestEntity(buffer);
            post.setRequestEntity(requestEntity);
            httpclient.executeMethod(post);
            InputStream retData = post.getResponseBodyAsStream();

            ret = getStringFromStream(retData);
        } catch (Exception e) {
            logger.info("Connect the finger service failed!");
        } finally {
            post.releaseConnection();
        }
        return ret;
    }

    /**
     * 查询指纹模板
     *
     * @param fpId 平台ID和模板ID
     * @return 返回查询到的指纹模板信息
     */
    public static String query(String fpId) {
        String uri = "";
        HttpClient httpclient = new HttpClient();

        // A GET on the same /zkfinger/db/{fpId} path that save posts to and delete removes.
        uri = String.format("http://%s:%d/zkfinger/db/%s",
                SERVER_IP, SERVER_PORT, fpId);

        HttpMethod method = new GetMethod(uri);
        String ret = "";
        try {
            httpclient.executeMethod(method);
            InputStream retData = method.getResponseBodyAsStream();
            ret = getStringFromStream(retData);
        } catch (Exception e) {
            logger.info("Connect the finger service failed!");
        } finally {
            method.releaseConnection();
        }

        return ret;
    }

    /**
     * 删除指纹模板
     *
     * @param fpId 平台ID和模板ID
     */
    public static String delete(String fpId) {
        String uri = "";
        HttpClient httpclient = new HttpClient();

        uri = String.format("http://%s:%d/zkfinger/db/%s",
                SERVER_IP, SERVER_PORT, fpId);

        // The service's reply is returned as text; delById and delByIds ignore it, so a failed
        // delete there goes unnoticed.
        HttpMethod method = new DeleteMethod(uri);

        String ret = "";
        try {
            httpclient.executeMethod(method);

            InputStream retData = method.getResponseBodyAsStream();

            ret = getStringFromStream(retData);
        } catch (Exception e) {
            logger.info("Connect the finger service failed!");
        } finally {
            method.releaseConnection();
        }
        return ret;
    }

    /**
     * 清空指纹模板
     */
    public static String clear() {
        String uri = "";
        HttpClient httpclient = new HttpClient();

        uri = String.format("http://%s:%d/zkfinger/clear",
                SERVER_IP, SERVER_PORT);

        // A single DELETE to /zkfinger/clear with no id, unlike delete, which targets one fpId.
        HttpMethod method = new DeleteMethod(uri);

        String ret = "";
        try {
            httpclient.executeMethod(method);
            InputStream retData = method.getResponseBodyAsStream();
            ret = getStringFromStream(retData);
        } catch (Exception e) {
            logger.info("Connect the finger service failed!");
        } finally {
            method.releaseConnection();
        }
        return ret;
    }

    /**
     * 1:1比对接口
     *
     * @param buffer 图片原始数据
     * @return 1:1比较分数
     */
    public static String oneToOne(byte[] buffer) {
        String uri = "";
        HttpClient httpclient = new HttpClient();

        // This overload names no template in the path; the overload below adds fpId and, for type
        // 1, the image size.
        uri = String.format("http://%s:%d/zkfinger/verify",
                SERVER_IP, SERVER_PORT);

        PostMethod post = new PostMethod(uri);

        RequestEntity requestEntity = null;

        String ret = "";
        try {
            requestEntity = new ByteArrayRequestEntity(buffer);
            post.setRequestEntity(requestEntity);
            httpclient.executeMethod(post);
            InputStream retData = post.getResponseBodyAsStream();

            ret = getStringFromStream(retData);
        } catch (Exception e) {
            logger.info("Connect the finger service failed!");
        } finally {
            post.releaseConnection();
        }
        return ret;
    }

    /**
     * 1:1比对接口
     *
     * @param fpId   平台ID和模板ID
     * @param buffer 图片原始数据
     * @return 1:1比较分数
     */
    public static String oneToOne(int type, String fpId, byte[] buffer, int width, int height) {
        String uri = "";
        HttpClient httpclient = new HttpClient();

        // Same size rule as save: only type 1 appends height and width.
        if (type == CONSTANT_ONE) {
            uri = String.format("http://%s:%d/zkfinger/verify/%s?height=%d&width=%d",
                    SERVER_IP, SERVER_PORT, fpId, height, width);
        } else {
            uri = String.format("http://%s:%d/zkfinger/verify/%s",
                    SERVER_IP, SERVER_PORT, fpId);
        }
        PostMethod post = new PostMethod(uri);

        RequestEntity requestEntity = null;

        String ret = "";
        try {
            requestEntity = new ByteArrayRequestEntity(buffer);
            post.setRequestEntity(requestEntity);
            httpclient.executeMethod(post);
            InputStream retData = post.getResponseBodyAsStream();

            ret = getStringFromStream(retData);
        } catch (Exception e) {
            logger.info("Connect the finger service failed!");
        } finally {
            post.releaseConnection();
        }
        return ret;
    }

    /**
     * 1:N比对接口
     *
     * @param type   1—自定义大小，其他—默认大小
     * @param buffer 指纹图片原始数据
     * @param width  图片宽度
     * @param height 图片高度
     * @return 识别结果
     */
    public static String oneToMany(int type, byte[] buffer,
                                   int width, int height, int maxReturn, int minScore) {
        String uri = "";
        HttpClient httpclient = new HttpClient();

        // maxReturn and minScore are sent only when positive. A negative value matches no branch,
        // which leaves the URI empty.
        if (type == CONSTANT_ONE) {
            if (maxReturn > 0 && minScore > 0) {
                uri = String.format("http://%s:%d/zkfinger/identify?height=%d&width=%d&max_return=%d&min_score=%d",
                        SERVER_IP, SERVER_PORT, height, width, maxReturn, minScore);
            } else if (maxReturn > 0 && minScore == 0) {
                uri = String.format("http://%s:%d/zkfinger/identify?height=%d&width=%d&max_return=%d",
                        SERVER_IP, SERVER_PORT, height, width, maxReturn);
            } else if (maxReturn == 0 && minScore > 0) {
                uri = String.format("http://%s:%d/zkfinger/identify?height=%d&width=%d&min_score=%d",
                        SERVER_IP, SERVER_PORT, height, width, minScore);
            } else if (maxReturn == 0 && minScore == 0) {
                uri = String.format("http://%s:%d/zkfinger/identify?height=%d&width=%d",
                        SERVER_IP, SERVER_PORT, height, width);
            }
        } else {
            // Without size, the four cases mirror the branch above, each positive limit adding its
            // own parameter.
            if (maxReturn > 0 && minScore > 0) {
                uri = String.format("http://%s:%d/zkfinger/identify?max_return=%d&min_score=%d",
                        SERVER_IP, SERVER_PORT, maxReturn, minScore);
            } else if (maxReturn > 0 && minScore == 0) {
                uri = String.format("http://%s:%d/zkfinger/identify?max_return=%d",
                        SERVER_IP, SERVER_PORT, maxReturn);
            } else if (maxReturn == 0 && minScore > 0) {
                uri = String.format("http://%s:%d/zkfinger/identify?min_score=%d",
                        SERVER_IP, SERVER_PORT, minScore);
            } else if (maxReturn == 0 && minScore == 0) {
                uri = String.format("http://%s:%d/zkfinger/identify",
                        SERVER_IP, SERVER_PORT);
            }
        }

        PostMethod post = new PostMethod(uri);

        RequestEntity requestEntity = null;

        String ret = "";
        try {
            requestEntity = new ByteArrayRequestEntity(buffer);
            post.setRequestEntity(requestEntity);
            httpclient.executeMethod(post);
            InputStream retData = post.getResponseBodyAsStream();

            ret = getStringFromStream(retData);
        } catch (Exception e) {
            logger.info("Connect the finger service failed!");
        } finally {
            post.releaseConnection();
        }
        return ret;
    }

    /**
     * 从返回流中获得返回结果
     *
     * @param retData 返回流
     * @return 返回结果
     */
    private static String getStringFromStream(InputStream retData) {

        // Lines are read one by one with "\n" appended after each, so a one-line body comes back
        // with a trailing newline and an empty body as ""; callers compare against "", and delById
        // trims first.
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                retData));

        String line;
        try {
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
        } catch (IOException e) {
            // A read failure is logged and the text read so far is returned instead of an
            // exception.
            logger.error("", e);
        }

        return stringBuilder.toString();
    }

    /**
     * 遍历比对指纹的方法
     *
     * @param verifyTemplate 预验证的模板
     * @return 返回匹配到的用户ID，未匹配时为空串
     */
    public static String comparison(String verifyTemplate) {

        // Both branches leave id empty when nothing matches, and any exception, such as a reply
        // that is not JSON, is logged and also yields the empty string.
        String ret = "";
        String id = "";
        try {
            // 本地逐个比对
            if (!EnvironmentUtil.useFingerService()) {
                // Every stored template is loaded and the loop stops at the first one the native
                // call accepts, so with several matches the result depends on list order.
                List<AuthBioTemplate> fpTemplateList = commonGenericBiz.getAll(AuthBioTemplate.class);
                boolean verifyRet;
                for (AuthBioTemplate fpTemplate : fpTemplateList) {
                    // Double quotes are stripped from the probe template before the native
                    // comparison; the stored template is passed unchanged.
                    verifyRet = JavaToBiokey.NativeToProcess(verifyTemplate.toString().replace("\"", ""), fpTemplate.getTemplate());
                    if (verifyRet) {
                        id = String.valueOf(fpTemplate.getAuthUser().getId());
                        break;
                    }
                }

            } else { // 用指纹服务比对
                // Type 2 is not 1, so no size is sent, and maxReturn 3 and minScore 55 are both
                // positive, giving POST /zkfinger/identify?max_return=3&min_score=55 with the
                // template text's bytes as body.
                ret = oneToMany(2, verifyTemplate.getBytes(), 0, 0, 3, 55);
                if (!"".equals(ret)) {
                    JSONObject retJson = JSONObject.fromObject(ret);
                    // An empty result array comes back as the text "[]" and is skipped; otherwise
                    // only the first entry of the array is used.
                    if (retJson.containsKey("ids") && !retJson.getString("ids").equals("[]")) {
                        JSONObject json = new JSONObject();
                        JSONArray jsonArray = retJson.getJSONArray("ids");
                        if (null != jsonArray && jsonArray.size() > 0) {
                            json = jsonArray.getJSONObject(0);
                            if (json.containsKey("id")) {
                                // Service ids have the form userId_index, so the part before the
                                // first underscore is the user id; for example "42_3" yields "42".
                                id = json.getString("id").split("_")[0];
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.error("", e);
        }
        return id;
    }

    /**
     * 根据userId id删除指纹
     *
     * @param id 表主键
     */
    public static void delById(String id) {
        try {
            // A user's templates are addressed as userId_0 through userId_9, so ten DELETEs are
            // sent, one per index, whether or not that index was ever saved.
            String authUserId = id + "_";
            String ret = info();
            // info() returns "" when the service can't be reached, so no deletes are tried then;
            // trim removes the trailing newline that getStringFromStream adds.
            if (ret != null && !"".equals(ret.trim())) {
                for (int i = 0; i < 10; i++) {
                    String fpId = authUserId + i;
                    delete(fpId);
                }
            }
        } catch (Exception e) {
            logger.info("delete fingerprint template failed from zkfinger server!");
        }
    }

    /**
     * 根据userId ids删除指纹
     *
     * @param ids 表主键数组
     */
    public static void delByIds(String[] ids) {
        try {
            String ret = info();
            // Same probe and ten-index sweep as delById, repeated for each id, so an id of "7"
            // deletes 7_0 to 7_9; a null array throws inside try and is only logged.
            if (ret != null && !"".equals(ret.trim())) {
                for (int k = 0; k < ids.length; k++) {
                    String authUserId = ids[k] + "_";
                    for (int i = 0; i < 10; i++) {
                        String fpId = authUserId + i;
                        delete(fpId);
                    }
                }
            }
        } catch (Exception e) {
            logger.info("delete fingerprint template failed from zkfinger server!");
        }
    }
}

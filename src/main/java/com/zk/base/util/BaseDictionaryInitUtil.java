/*
 * Loads dictionary XML files from the classpath into the database, reloading a file when its MD5
 * differs from the value saved in a check file. When the environment calls for full
 * initialisation, every file is reloaded. After each run, the signatures of all matched files are
 * written back to the check file.
 */
package com.zk.base.util;

import com.zk.base.biz.IBaseDictionaryValueBiz;
import com.zk.base.biz.impl.BaseDictionaryValueBiz;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.ClassUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.ResourceUtil;

import java.io.File;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.core.io.Resource;

public class BaseDictionaryInitUtil {
    private static Logger logger = Logger.getLogger(BaseDictionaryInitUtil.class);

    private static final String CLASS_PATH = ClassUtil.getClassPath();
    private static final String BASE_CODE_CHECK_FILE_NAME = "dictionary.check";
    private static String PATH_PATTERN = "conf/dictionary-*.xml";

    /**
     * Looked up from Spring when an instance is created, so the context must be ready first.
     */
    private IBaseDictionaryValueBiz baseDictionaryValueBiz = ApplicationContextUtil.getBean(BaseDictionaryValueBiz.class);

    public static boolean isInitialEveryTimeInDev(){
        boolean initialEveryTimeInDev = true;
        // A missing or empty value means true. Any other value goes through Boolean.parseBoolean,
        // so only "true", in any case, gives true.
        String initialEveryTimeInDevStr = PropertiesUtil.getValue("base.dictionary.initial.eveytime.in.dev");
        if(null==initialEveryTimeInDevStr || "".equals(initialEveryTimeInDevStr)){
            initialEveryTimeInDev = true;
        }else{
            initialEveryTimeInDev = Boolean.parseBoolean(initialEveryTimeInDevStr);
        }
        return initialEveryTimeInDev;
    }

    private boolean checkEnvironment(){
        boolean isInitial = true;

        // Outside dev mode this gives false; in dev mode it follows the property. Either way it is
        // forced to true while data is not yet initialised, so a first start always loads
        // everything.
        if(false == EnvironmentUtil.isDevMode()){
            isInitial = false;
        }
        else if(isInitialEveryTimeInDev()){
            isInitial = true;
        }else{
            isInitial = false;
        }

        if(!EnvironmentUtil.isAlreadyInitData()){
            isInitial = true;
        }

        return isInitial;
    }

    public void loadDictionaryCode() {
        logger.info("load dictionary start");
        try {
            Long startTime = System.currentTimeMillis();
            File checkFile = new File(CLASS_PATH + BASE_CODE_CHECK_FILE_NAME);
            Map<String, String> signatureMap = BaseFileMD5Signature.readSignatureFromCheckFile(checkFile);

            boolean isInitial = checkEnvironment();

            Resource[] resources = ResourceUtil.loadResources(PATH_PATTERN);
            {
                String md5Str = null;
                for (Resource resource : resources) {
                    md5Str = signatureMap.get(resource.getFilename());

                    // Signatures are keyed by file name only. A new or changed file is always
                    // loaded, while an unchanged one is loaded only when isInitial is true.
                    if(null == md5Str || "".equals(md5Str) || !md5Str.equals(BaseFileMD5Signature.getFileSignature(resource))){//第一次文件不存在签名
                        baseDictionaryValueBiz.saveOrUpdateFromXMLFile(resource, isInitial);
                    }else{
                        if(isInitial){
                            baseDictionaryValueBiz.saveOrUpdateFromXMLFile(resource, isInitial);
                        }
                    }
                    md5Str = null;
                }
            }

            // The check file is rewritten even when nothing changed. Any exception is wrapped and
            // rethrown to the caller.
            BaseFileMD5Signature.writeSignatureToCheckFile(new File(CLASS_PATH + BASE_CODE_CHECK_FILE_NAME), resources);
            logger.info("load dictionary end, use " + (System.currentTimeMillis() - startTime) + "ms");
        } catch (Exception e) {
            logger.error("load dictionary exception:", e);
            throw new RuntimeException(e);
        }
    }
}

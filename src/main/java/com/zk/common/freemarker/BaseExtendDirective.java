/*
 * Writes the extension HTML supplied by the BaseExtendInnerInvoke bean into the template output.
 */
package com.zk.common.freemarker;

import com.zk.base.innerinvoke.BaseExtendInnerInvokeAbstract;
import com.zk.base.innerinvoke.impl.BaseExtendInnerInvoke;
import com.zk.common.util.ApplicationContextUtil;

import freemarker.core.Environment;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

public class BaseExtendDirective implements TemplateDirectiveModel
{
    public void execute(Environment env, Map params, TemplateModel[] loopVars, TemplateDirectiveBody body) throws TemplateException, IOException {

        // The bean is looked up from the application context on every render; the directive does
        // not keep it.
        BaseExtendInnerInvokeAbstract baseExtend = ApplicationContextUtil.getContext().getBean(BaseExtendInnerInvoke.class);
        Object result  =   baseExtend.getExtendHTML();
        StringBuffer content = new StringBuffer();
        // A List result is written one element per line, each followed by a newline. Any other
        // result, including null, goes through StringBuffer.append, so null prints as the text
        // null.
        if(result instanceof List)
        {
            List  resultList = (List)result;
            for(int i=0;i<resultList.size();i++){
                content.append(resultList.get(i));
                content.append("\n");
            }
        }else{
            content.append(result);
        }
        Writer out = env.getOut();
        out.write(content.toString());
    }

}

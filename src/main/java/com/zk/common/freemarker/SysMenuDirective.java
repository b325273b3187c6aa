/*
 * Renders the top module menu as an HTML unordered list for a FreeMarker template. execute looks
 * up the IAuthPageBiz bean once into a static field, then getContent reads /public/sysMenu.xml
 * from the web root and passes its root to that bean. It then writes one list item per remaining
 * child element. getModuleLimitCount decides whether items show as text links or icons, from the
 * menuDisplayMode property, LicenseUtil.isLocal() and, in auto mode, the clientWidth cookie and
 * the session user. Any exception while building replaces the whole output with the word "error".
 */
package com.zk.common.freemarker;

import com.zk.auth.entity.AuthUser;
import com.zk.base.i18n.BaseLanguageUtil;
import com.zk.common.auth.IAuthPageBiz;
import com.zk.common.guard.LicenseUtil;
import com.zk.common.guard.annotation.InmutableClassSign;
import com.zk.common.guard.license.bean.ModuleName;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.PropertiesUtil;

import freemarker.core.Environment;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@InmutableClassSign
public class SysMenuDirective implements TemplateDirectiveModel {
    private static Logger logger = Logger.getLogger(SysMenuDirective.class);
    /**
     * Shared by every instance of the directive; getContent calls it, so it must be set by execute
     * before getContent runs.
     */
    private static IAuthPageBiz authPageBiz = null;
    @SuppressWarnings("rawtypes")
    @Override
    public void execute(Environment env, Map params, TemplateModel[] loopVars, TemplateDirectiveBody body) throws TemplateException, IOException {
        for (TemplateModel templateModel : loopVars)
            templateModel.toString();
        // Looked up lazily on first use rather than at class load.
        if (authPageBiz == null)
            authPageBiz = (IAuthPageBiz) ApplicationContextUtil.getContext().getBean(IAuthPageBiz.class);
        Writer out = env.getOut();
        out.write(getContent(params));
    }

    /**
     * Adds up the estimated pixel width of each module label in document order and returns true as
     * soon as the sum reaches clientWidth, meaning the text labels would not fit. A negative width
     * returns false (text); a width of zero returns true at the first element, since each label
     * costs at least 40.
     */
    private boolean isShowMenuIcon(Element root, int clientWidth) {
        if (clientWidth < 0)
            return false;
        List<?> elements = root.elements();
        String lan = BaseLanguageUtil.getCurrentLanguage();
        int len = 0;
        for (Object obj : elements) {
            Element ele = (Element) obj;
            // The system code is the lowercased part of the shiro attribute before the first
            // colon, e.g. "ATT:sys" gives "att".
            String sysCode = ele.attributeValue("shiro").split(":")[0].toLowerCase();
            // Looks up the label under the key language_code and falls back to the code itself
            // when none is found.
            String moduleName = StringUtils.defaultString(ModuleName.getModuleName(lan + "_" + sysCode), sysCode);
            len += getModuleLength(moduleName);
            if (len >= clientWidth)
                return true;
        }
        return false;
    }

    /**
     * Estimated label width: 16 pixels per character when LicenseUtil.isLocal() is true, else 8,
     * plus 40 of padding; a 6-character name costs 136 or 88.
     */
    private int getModuleLength(String moduleName) {
        if (LicenseUtil.isLocal())
            return moduleName.length() * 16 + 40;
        return moduleName.length() * 8 + 40;
    }

    /**
     * Returns the value of the first cookie with this name, or def when the request has no cookies
     * or none match.
     */
    private String getCookie(HttpServletRequest request, String name, String def) {
        Cookie[] cookies = request.getCookies();
        if (cookies == null)
            return def;
        for (Cookie cookie : cookies)
            if (cookie.getName().equals(name))
                return cookie.getValue();
        return def;
    }

    /**
     * getContent compares the returned limit with the number of modules: a count at or below the
     * limit gives text links, above it gives icons. 1000 stands for text, -1 for icons. Local mode
     * reads only the "in_" prefixed values, otherwise only the plain ones, and an unrecognised
     * value keeps 1000.
     */
    private int getModuleLimitCount(Element root, HttpServletRequest request) {
        int limit = 1000;
        String mode = StringUtils.defaultString(PropertiesUtil.getValue("menuDisplayMode"), "auto").trim();
        if (mode.matches("\\d+") && !LicenseUtil.isLocal())
            limit = Integer.parseInt(mode);
        else if ((mode.equals("icon") && !LicenseUtil.isLocal()) || (LicenseUtil.isLocal() && mode.equals("in_icon")))
            limit = -1;
        else if ((mode.equals("text") && !LicenseUtil.isLocal()) || (LicenseUtil.isLocal() && mode.equals("in_text")))
            limit = 1000;
        else if (LicenseUtil.isLocal() && mode.startsWith("in_number")) {
            // For example "in_number_5" leaves "5" and a limit of 5; a non-numeric rest keeps
            // 1000.
            mode = mode.substring("in_number_".length());
            if (mode.matches("\\d+"))
                limit = Integer.parseInt(mode);
        } else if ((mode.equals("auto") && !LicenseUtil.isLocal() || (LicenseUtil.isLocal() && mode.equals("in_auto")))) {
            // 600 pixels are reserved; a missing cookie gives -600 and so text. A non-numeric
            // cookie throws NumberFormatException, which getContent turns into the error output.
            int clientWidth = Integer.parseInt(getCookie(request, "clientWidth", "0")) - 600;
            AuthUser user = (AuthUser) request.getSession().getAttribute("user");
            // E.g. a cookie of 1600 and user "admin" give 1000 + 40 - 5 * 8 = 1000.
            if (user != null)
                clientWidth = clientWidth + 40 - user.getUsername().length() * 8;
            limit = isShowMenuIcon(root, clientWidth) ? -1 : 1000;
        }
        return limit;
    }

    private String getContent(Map<?, ?> params) {
        StringBuffer textBuffer = new StringBuffer();
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
        HttpServletRequest request = servletRequestAttributes.getRequest();

        try {
            SAXReader saxReader = new SAXReader();
            // The menu file is re-read and parsed on every render.
            Document document = saxReader.read(new File(request.getSession().getServletContext().getRealPath("/public/sysMenu.xml")));
            Element root = document.getRootElement();
            // The root is passed to filterXMLByShiro before its children are listed, so the loop
            // below sees whatever that call leaves.
            authPageBiz.filterXMLByShiro(root, null);

            String lan = BaseLanguageUtil.getCurrentLanguage();
            Object enableRTLObj = ApplicationContextUtil.getApplication().getAttribute("enableRTL");
            boolean enableRTL = false;
            // Right-to-left ordering is on only when the application attribute's string form is
            // exactly "true".
            if (enableRTLObj != null && enableRTLObj.toString().equals("true")) {
                enableRTL = true;// 系统是否支持RTL语言
            }
            List<?> elements = root.elements();
            // With no children the result is an empty string, not an empty list.
            if (elements.size() > 0) {
                int limit = getModuleLimitCount(root, request);
                for (Iterator<?> it = elements.iterator(); it.hasNext();) {
                    Element tempElement = (Element) it.next();
                    String sysCode = tempElement.attributeValue("shiro").split(":")[0].toLowerCase();
                    String moduleName = ModuleName.getModuleName(lan + "_" + sysCode);

                    StringBuffer liTemp = new StringBuffer();
                    liTemp.append("<li>");

                    // E.g. 7 modules with a limit of 5 switch to icons; with the default 1000 they
                    // stay text.
                    if (elements.size() <= limit) {
                        // The element id is used both as the link target and to highlight the
                        // entry whose id appears in the current servlet path.
                        liTemp.append("<a " + (request.getServletPath().contains(tempElement.attributeValue("id")) ? "class='top_but_hov'" : "") + " href='" + tempElement.attributeValue("id") + "'>"
                                + StringUtils.defaultString(moduleName, sysCode) + "</a>");
                    } else {
                        // Icon mode passes the label and code to the page's showModuleName and
                        // hideModuleName scripts for hover, and builds the image path from the
                        // code, adding "-over" for the current page.
                        liTemp.append("<a onmouseover=showModuleName(event,'");
                        liTemp.append(StringUtils.defaultString(moduleName, sysCode));
                        liTemp.append("','");
                        liTemp.append(sysCode);
                        liTemp.append("') onmouseout=hideModuleName(event,'");
                        liTemp.append(sysCode+"') ");
                        liTemp.append((request.getServletPath().contains(tempElement.attributeValue("id")) ? "class='top_but_hov'" : "") + " href='" + tempElement.attributeValue("id") + "'>"
                                + "<img class='top_header_icon' style='width:30px' src='/public/images/dashboard/" + sysCode
                                + "-logo" + (request.getServletPath().contains(tempElement.attributeValue("id")) ? "-over" : "")
                                + ".png'/></a>");
                    }

                    liTemp.append("</li>");
                    // In RTL mode each item is prepended, so the menu comes out in reverse
                    // document order.
                    if (enableRTL)
                        textBuffer.insert(0, liTemp);
                    else
                        textBuffer.append(liTemp);
                }
                // The list tags are added after the loop so RTL prepending still lands inside
                // them.
                textBuffer.insert(0, "<ul>");
                textBuffer.append("</ul>");
            }
        } catch (Exception e) {
            logger.error("exception：", e);
            // Drops any partially built items so the page gets only the marker.
            textBuffer.setLength(0);
            textBuffer.append("error");
        }
        return textBuffer.toString();
    }
}

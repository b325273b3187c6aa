package com.zk.base.innerinvoke;

import com.zk.base.innerinvoke.bean.BaseAreaBean;

/**
 * 地域信息内部调用接口, 外部程序可以针对此类方法进行覆盖, 系统内部将在对地域信息进行相关操作时使用此类中的方法.<br>
 */
public abstract class BaseAreaInnerInvokeAbstract {

    /**
     * 修改某条地域信息
     * 
     * @param baseAreaBean
     */
    public void edit(BaseAreaBean baseAreaBean){
        
    };

    /**
     * 删除某条地域信息
     * 
     * @param baseAreaBean
     */
    public void del(BaseAreaBean baseAreaBean){
        
    };
    
}

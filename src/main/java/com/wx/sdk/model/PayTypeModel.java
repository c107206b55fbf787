package com.wx.sdk.model;

import java.util.List;

/**
 * 用户支付方式对象
 */
public class PayTypeModel {

    public List<String> pay_type;//可使用的支付方式
    public List<PayDetail> pay_detail;//可使用的原始支付方式的相关信息
    public String no_payment;//无可使用的支付方式
    public String order_id;//订单id
    public String firstChoice;//首选支付方式

    /**
     * 特殊参数支付类型实体类
     */
    public class PayDetail{
        /**
         * PayDetail is an inner non-static class, so creating one needs an enclosing PayTypeModel
         * instance.
         */
        public String pay_type;//推荐支付方式
        public String desc;//描述
    }
}

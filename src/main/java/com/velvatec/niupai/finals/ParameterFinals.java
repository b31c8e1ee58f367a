/*
 * Groups String constants used as parameter key names; all are public static final, so they are
 * referenced through the class without an instance.
 */
package com.velvatec.niupai.finals;

public class ParameterFinals {

    /**
     * 手机号
     */
    public static final String PHONE_NUMB_PHONE = "phone";

    /**
     * 手机号
     */
    public static final String PHONE_NUMB_YHDM = "yhDm";

    /**
     * 密码
     */
    public static final String PASSWORD = "mm";
}

/*
 * Holds three payroll type-code strings; PayrollTab2Adapter passes the pay slip code, 4002, when a
 * row is opened.
 */
package hk.com.evvabex.ecwork.activity.payroll;

import hk.com.evvabex.ecwork.base.BaseItem;

public class PayrollTabBase extends BaseItem {

    public static final String PAYROLL_TAX_TYPE = "4001";
    public static final String PAYROLL_PAY_SLIP_TYPE = "4002";
    public static final String PAYROLL_COUPON_TYPE = "4003";
}

/*
 * Holds request-type codes for the leave status, balance and approval options; the details screen
 * logs with the approval code.
 */
package hk.com.evvabex.ecwork.activity.leave;

import hk.com.evvabex.ecwork.base.BaseItem;

public class LeaveTabBase extends BaseItem {

	public static final String LEAVE_STATUS_TYPE = "3001";		// 假期狀態選項
    public static final String LEAVE_BALANCE_TYPE = "3002";		// 假期餘額選項
    public static final String LEAVE_APPROVE_TYPE = "3003";		// 假期批核選項

    public LeaveTabBase() {
		super();
	}

}

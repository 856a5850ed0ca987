/*
 * A data record for a claim as its owner sees it. It has the same identity and claim fields as the
 * approver's record, without the claimant's name, department and photo. It adds payment rejected
 * and approved dates, a paid amount and a payroll period, all as strings. toAmountLabel formats
 * the claimed amount and toPayrollAmountLabel the paid amount, both with the record's currency.
 */
package hk.com.evvabex.ecwork.utils;

public class EClaimRecord {
    private String _id;
    private String notificationKey;
    private String applicationID;
    private String subscriberID;
    private String companyID;
    private String userID;
    private String refNo;
    private String applyDate;
    private String claimCode;
    private String transDate;
    private String divisionCode;
    private String currency;
    /**
     * The claimed amount is kept as text and parsed only when a label is built.
     */
    private String amount;
    private String exchangeRate;
    private String attachmentURL;
    private String details;
    private String paymentRejectedDate;
    private String paymentApprovedDate;
    /**
     * The paid amount is separate from amount and is read only by toPayrollAmountLabel.
     */
    private String paymentAmount;
    private String payrollPeriod;
    private String status;

    /**
     * A null id comes back as an empty string.
     */
    public String get_id() {
        return _id == null ? "" : _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getNotificationKey() {
        return notificationKey;
    }

    public void setNotificationKey(String notificationKey) {
        this.notificationKey = notificationKey;
    }

    public String getApplicationID() {
        return applicationID;
    }

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    public String getSubscriberID() {
        return subscriberID;
    }

    public void setSubscriberID(String subscriberID) {
        this.subscriberID = subscriberID;
    }

    public String getCompanyID() {
        return companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getRefNo() {
        return refNo;
    }

    public void setRefno(String refNo) {
        this.refNo = refNo;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(String applyDate) {
        this.applyDate = applyDate;
    }

    public String getClaimCode() {
        return claimCode;
    }

    public void setClaimCode(String claimCode) {
        this.claimCode = claimCode;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getDivisionCode() {
        return divisionCode;
    }

    public void setDivisionCode(String divisionCode) {
        this.divisionCode = divisionCode;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getExchangeRate() {
        return exchangeRate;
    }

    public void setExchangeRate(String exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public String getAttachmentURL() {
        return attachmentURL;
    }

    public void setAttachmentURL(String attachmentURL) {
        this.attachmentURL = attachmentURL;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getPaymentRejectedDate() {
        return paymentRejectedDate;
    }

    public void setPaymentRejectedDate(String paymentRejectedDate) {
        this.paymentRejectedDate = paymentRejectedDate;
    }

    public String getPaymentApprovedDate() {
        return paymentApprovedDate;
    }

    public void setPaymentApprovedDate(String paymentApprovedDate) {
        this.paymentApprovedDate = paymentApprovedDate;
    }

    public String getPaymentAmount() {
        return paymentAmount;
    }

    public void setPaymentAmount(String paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public String getPayrollPeriod() {
        return payrollPeriod;
    }

    public void setPayrollPeriod(String payrollPeriod) {
        this.payrollPeriod = payrollPeriod;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Twenty-one positional strings of one type: arguments in the wrong order still compile and
     * fill the wrong fields, so callers must keep this order. id fills _id.
     */
    public EClaimRecord(String id, String notificationKey, String applicationID, String subscriberID, String companyID, String userID, String refNo, String applyDate, String claimCode, String transDate, String divisionCode, String currency, String amount, String exchangeRate, String attachmentURL, String details, String paymentRejectedDate, String paymentApprovedDate, String paymentAmount, String payrollPeriod, String status) {
        this._id = id;
        this.notificationKey = notificationKey;
        this.applicationID = applicationID;
        this.subscriberID = subscriberID;
        this.companyID = companyID;
        this.userID = userID;
        this.refNo = refNo;
        this.applyDate = applyDate;
        this.claimCode = claimCode;
        this.transDate = transDate;
        this.divisionCode = divisionCode;
        this.currency = currency;
        this.amount = amount;
        this.exchangeRate = exchangeRate;
        this.attachmentURL = attachmentURL;
        this.details = details;
        this.paymentRejectedDate = paymentRejectedDate;
        this.paymentApprovedDate = paymentApprovedDate;
        this.paymentAmount = paymentAmount;
        this.payrollPeriod = payrollPeriod;
        this.status = status;
    }

    /**
     * Currency "HKD" and amount "99" give "HKD$ 99.00". A null amount throws NullPointerException
     * and text that is not numeric throws NumberFormatException; formatting follows the default
     * locale.
     */
    public String toAmountLabel() {
        return this.currency + "$ " + String.format("%.2f", Double.parseDouble(this.getAmount()));
    }

    /**
     * Parses like toAmountLabel but reads paymentAmount: "800" with "HKD" gives "HKD$ 800.00". A
     * record whose payment amount is null throws here.
     */
    public String toPayrollAmountLabel() {
        return this.currency + "$ " + String.format("%.2f", Double.parseDouble(this.getPaymentAmount()));
    }
}

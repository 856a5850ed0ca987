/*
 * A data record for a claim as an approver sees it. It holds the claimant's id, name, department
 * and photo, the claim fields, the approver's id and comment, and a status, all as strings. The
 * constructor sets every field except checked, which starts false and changes only through
 * setChecked. toAmountLabel parses the amount string and formats it with the currency.
 */
package hk.com.evvabex.ecwork.utils;

public class EClaimApproveRecord {
    private String _id;
    /**
     * Not a constructor argument, so each new record starts unchecked.
     */
    private boolean checked;
    private String notificationKey;
    private String applicationID;
    private String subscriberID;
    private String companyID;
    private String userID;
    private String userName;
    private String userDept;
    private String userPhoto;
    private String refNo;
    private String applyDate;
    private String claimCode;
    private String transDate;
    private String divisionCode;
    private String currency;
    /**
     * The amount is kept as text and only parsed by toAmountLabel, so a value that is not numeric
     * is stored without error.
     */
    private String amount;
    private String exchangeRate;
    private String attachmentURL;
    private String details;
    private String approverID;
    private String approverComment;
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

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserDept() {
        return userDept;
    }

    public void setUserDept(String userDept) {
        this.userDept = userDept;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getRefNo() {
        return refNo;
    }

    public void setRefNo(String refNo) {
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

    public String getApproverID() {
        return approverID;
    }

    public void setApproverID(String approverID) {
        this.approverID = approverID;
    }

    public String getApproverComment() {
        return approverComment;
    }

    public void setApproverComment(String approverComment) {
        this.approverComment = approverComment;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Twenty-two positional strings of one type: arguments given in the wrong order still compile
     * and land in the wrong fields, so callers must match this order exactly. id fills _id.
     */
    public EClaimApproveRecord(String id, String notificationKey, String applicationID, String subscriberID, String companyID, String userID, String userName, String userDept, String userPhoto, String refNo, String applyDate, String claimCode, String transDate, String divisionCode, String currency, String amount, String exchangeRate, String attachmentURL, String details, String approverID, String approverComment, String status) {
        this._id = id;
        this.notificationKey = notificationKey;
        this.applicationID = applicationID;
        this.subscriberID = subscriberID;
        this.companyID = companyID;
        this.userID = userID;
        this.userName = userName;
        this.userDept = userDept;
        this.userPhoto = userPhoto;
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
        this.approverID = approverID;
        this.approverComment = approverComment;
        this.status = status;
    }

    /**
     * Currency "HKD" and amount "1234.5" give "HKD$ 1234.50". A null amount throws
     * NullPointerException and text that is not numeric throws NumberFormatException; a null
     * currency prints as "null". String.format uses the default locale, so the decimal mark can be
     * a comma.
     */
    public String toAmountLabel() {
        return this.currency + "$ " + String.format("%.2f", Double.parseDouble(this.amount));
    }
}

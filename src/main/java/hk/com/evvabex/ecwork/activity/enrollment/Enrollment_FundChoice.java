/*
 * Records one fund chosen on an enrollment, keyed by the same subscriber, company, user and batch
 * identifiers as the form, plus the fund's code, names in three language variants and an
 * allocation. Every getter returns its field as stored, so unset values come back as null.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

class Enrollment_FundChoice
{
    private String _id;
    private String subscriberID;
    private String companyID;
    private String userID;
    private String batchID;

    private String fundCode;
    private String fundNameEng;
    private String fundNameChi;
    private String fundNamePrc;

    /**
     * The allocation is kept as text; nothing here parses it, checks its range, or checks that
     * allocations across a subscriber's choices add up to any total.
     */
    private String allocation;

    public String get_id()
    {
        return _id;
    }

    public void set_id(String _id)
    {
        this._id = _id;
    }

    public String getSubscriberID()
    {
        return subscriberID;
    }

    public void setSubscriberID(String subscriberID)
    {
        this.subscriberID = subscriberID;
    }

    public String getCompanyID()
    {
        return companyID;
    }

    public void setCompanyID(String companyID)
    {
        this.companyID = companyID;
    }

    public String getUserID()
    {
        return userID;
    }

    public void setUserID(String userID)
    {
        this.userID = userID;
    }

    public String getBatchID()
    {
        return batchID;
    }

    public void setBatchID(String batchID)
    {
        this.batchID = batchID;
    }

    /**
     * The accessor pair is named Fundcode, with a lowercase c, while the field is fundCode.
     * Callers must use this exact spelling.
     */
    public String getFundcode()
    {
        return fundCode;
    }

    public void setFundcode(String fundCode)
    {
        this.fundCode = fundCode;
    }

    public String getFundNameEng()
    {
        return fundNameEng;
    }

    public void setFundNameEng(String fundNameEng)
    {
        this.fundNameEng = fundNameEng;
    }

    public String getFundNameChi()
    {
        return fundNameChi;
    }

    public void setFundNameChi(String fundNameChi)
    {
        this.fundNameChi = fundNameChi;
    }

    public String getFundNamePrc()
    {
        return fundNamePrc;
    }

    public void setFundNamePrc(String fundNamePrc)
    {
        this.fundNamePrc = fundNamePrc;
    }


    public String getAllocation()
    {
        return allocation;
    }

    public void setAllocation(String allocation)
    {
        this.allocation = allocation;
    }
}

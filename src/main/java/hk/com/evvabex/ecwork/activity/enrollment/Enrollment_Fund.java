/*
 * Holds one fund's details: a code, an expiry date, and names, objectives, commentary and
 * descriptions in three language variants (Eng, Chi, Prc). Everything is stored as a String with
 * plain getters and setters and no validation. Only the fund code getter replaces null with an
 * empty string; every other getter can return null.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

class Enrollment_Fund
{
    /**
     * id and subscriberID link the fund record to a subscriber; both are returned as stored.
     */
    private String id;
    private String subscriberID;
    private String fundCode;
    private String fundNameEng;
    private String fundNameChi;
    private String fundNamePrc;
    private String fundObjEng;
    private String fundObjChi;
    private String fundObjPrc;
    private String fundCommentaryEng;
    private String fundCommentaryChi;
    private String fundCommentaryPrc;
    private String fundDescEng;
    private String fundDescChi;
    private String fundDescPrc;
    /**
     * The expiry date is text, never parsed or compared here, so callers decide its format and
     * whether the fund has expired.
     */
    private String fundExpDate;

    public void setFundExpDate(String fundExpDate)
    {
        this.fundExpDate = fundExpDate;
    }
    public String getFundExpDate()
    {
        return this.fundExpDate ;
    }
    /**
     * Returns the id as stored; null after default construction.
     */
    public  String getId()
    {
        return this.id;
    }
    public  void  setId(String id) { this.id = id; }
    public  String getSubscriberID() { return  this.subscriberID; }
    public  void setSubscriberID(String subscriberID) { this.subscriberID = subscriberID; }
    /**
     * The only getter in this class that maps null to "", so a fund built without a code still
     * yields a usable key string.
     */
    public String getFundCode()
    {
        return fundCode == null ? "" : fundCode;
    }
    public void setFundCode(String fundCode)
    {
        this.fundCode = fundCode;
    }
    /**
     * This and every text getter below return the raw field, so each can be null when that
     * language variant was never set.
     */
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
    public String getFundObjEng()
    {
        return fundObjEng;
    }
    public void setFundObjEng(String fundObjEng)
    {
        this.fundObjEng = fundObjEng;
    }
    public String getFundObjChi()
    {
        return fundObjChi;
    }
    public void setFundObjChi(String fundObjChi)
    {
        this.fundObjChi = fundObjChi;
    }
    public String getFundObjPrc()
    {
        return fundObjPrc;
    }
    public void setFundObjPrc(String fundObjPrc)
    {
        this.fundObjPrc = fundObjPrc;
    }
    public String getFundCommentaryEng()
    {
        return fundCommentaryEng;
    }
    public void setFundCommentaryEng(String fundCommentaryEng)
    {
        this.fundCommentaryEng = fundCommentaryEng;
    }
    public String getFundCommentaryChi()
    {
        return fundCommentaryChi;
    }
    public void setFundCommentaryChi(String fundCommentaryChi)
    {
        this.fundCommentaryChi = fundCommentaryChi;
    }
    public String getFundCommentaryPrc()
    {
        return fundCommentaryPrc;
    }
    public void setFundCommentaryPrc(String fundCommentaryPrc)
    {
        this.fundCommentaryPrc = fundCommentaryPrc;
    }
    public String getFundDescEng()
    {
        return fundDescEng;
    }
    public void setFundDescEng(String fundDescEng)
    {
        this.fundDescEng = fundDescEng;
    }
    public String getFundDescChi()
    {
        return fundDescChi;
    }
    public void setFundDescChi(String fundDescChi)
    {
        this.fundDescChi = fundDescChi;
    }
    public String getFundDescPrc()
    {
        return fundDescPrc;
    }
    public void setFundDescPrc(String fundDescPrc)
    {
        this.fundDescPrc = fundDescPrc;
    }

}

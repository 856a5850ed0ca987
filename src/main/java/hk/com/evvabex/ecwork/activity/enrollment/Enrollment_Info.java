/*
 * Holds one subscriber's enrollment content as plain strings: PDFs, import PDFs, declaration,
 * personal info, contact info, pdpo text, image URLs and eStatement text, each kept in Eng, Chi
 * and Prc variants, plus the record's _id, its subscriberID and a lastUpdate stamp. Every getter
 * returns its field unchanged and every setter stores the given reference without checks, so a
 * value never set reads back as null and callers must handle that for each variant.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

public class Enrollment_Info {
    /**
     * Record identifier; the accessors keep the leading underscore as get_id and set_id, so
     * callers must use those exact names.
     */
    private String _id;
    private String subscriberID;
    /**
     * Each content kind below comes as an Eng, Chi and Prc field; picking a variant is left to the
     * caller, and one variant can be set while its siblings stay null.
     */
    private String infoPdfEng;
    private String infoPdfChi;
    private String infoPdfPrc;
    /**
     * Kept apart from the infoPdf fields above; the two sets are stored and returned
     * independently, with no fallback from one to the other.
     */
    private String infoImportPdfEng;
    private String infoImportPdfChi;
    private String infoImportPdfPrc;
    private String declarationEng;
    private String declarationChi;
    private String declarationPrc;
    /**
     * No default is substituted on read here, unlike Enrollment_Jurisdiction, whose getters turn
     * null into an empty string.
     */
    private String personalInfoEng;
    private String personalInfoChi;
    private String personalInfoPrc;
    private String contactInfoEng;
    private String contactInfoChi;
    private String contactInfoPrc;
    /**
     * The pdpo strings follow the same three-variant pattern, and nothing ties them to the
     * declaration fields.
     */
    private String pdpoEng;
    private String pdpoChi;
    private String pdpoPrc;

    /**
     * Image URLs are held as raw strings; nothing here checks that they are well formed.
     */
    private String infoImgURLEng;
    private String infoImgURLChi;
    private String infoImgURLPrc;

    /**
     * The accessors for these three fields put a lower-case e after get and set, as in
     * geteStatementChi and seteStatementChi.
     */
    private String eStatementChi;
    private String eStatementEng;
    private String eStatementPrc;

    /**
     * Stored as a String, so no date format is parsed or enforced; comparing two values only
     * compares their text.
     */
    private String lastUpdate;

    public String get_id() {
        return _id;
    }

    /**
     * Setters overwrite the previous value and accept null, which clears the field.
     */
    public void set_id(String _id) {
        this._id = _id;
    }

    public String getSubscriberID() {
        return subscriberID;
    }

    public void setSubscriberID(String subscriberID) {
        this.subscriberID = subscriberID;
    }

    public String getInfoPdfEng() {
        return infoPdfEng;
    }

    public void setInfoPdfEng(String infoPdfEng) {
        this.infoPdfEng = infoPdfEng;
    }

    public String getInfoPdfChi() {
        return infoPdfChi;
    }

    public void setInfoPdfChi(String infoPdfChi) {
        this.infoPdfChi = infoPdfChi;
    }

    public String getInfoPdfPrc() {
        return infoPdfPrc;
    }

    public void setInfoPdfPrc(String infoPdfPrc) {
        this.infoPdfPrc = infoPdfPrc;
    }

    public String getInfoImportPdfEng() {
        return infoImportPdfEng;
    }

    public void setInfoImportPdfEng(String infoImportPdfEng) {
        this.infoImportPdfEng = infoImportPdfEng;
    }

    public String getInfoImportPdfChi() {
        return infoImportPdfChi;
    }

    public void setInfoImportPdfChi(String infoImportPdfChi) {
        this.infoImportPdfChi = infoImportPdfChi;
    }

    public String getInfoImportPdfPrc() {
        return infoImportPdfPrc;
    }

    public void setInfoImportPdfPrc(String infoImportPdfPrc) {
        this.infoImportPdfPrc = infoImportPdfPrc;
    }

    public String getDeclarationEng() {
        return declarationEng;
    }

    public void setDeclarationEng(String declarationEng) {
        this.declarationEng = declarationEng;
    }

    public String getDeclarationChi() {
        return declarationChi;
    }

    public void setDeclarationChi(String declarationChi) {
        this.declarationChi = declarationChi;
    }

    public String getDeclarationPrc() {
        return declarationPrc;
    }

    public void setDeclarationPrc(String declarationPrc) {
        this.declarationPrc = declarationPrc;
    }

    public String getPersonalInfoEng() {
        return personalInfoEng;
    }

    public void setPersonalInfoEng(String personalInfoEng) {
        this.personalInfoEng = personalInfoEng;
    }

    public String getPersonalInfoChi() {
        return personalInfoChi;
    }

    public void setPersonalInfoChi(String personalInfoChi) {
        this.personalInfoChi = personalInfoChi;
    }

    public String getPersonalInfoPrc() {
        return personalInfoPrc;
    }

    public void setPersonalInfoPrc(String personalInfoPrc) {
        this.personalInfoPrc = personalInfoPrc;
    }

    public String getContactInfoEng() {
        return contactInfoEng;
    }

    public void setContactInfoEng(String contactInfoEng) {
        this.contactInfoEng = contactInfoEng;
    }

    public String getContactInfoChi() {
        return contactInfoChi;
    }

    public void setContactInfoChi(String contactInfoChi) {
        this.contactInfoChi = contactInfoChi;
    }

    public String getContactInfoPrc() {
        return contactInfoPrc;
    }

    public void setContactInfoPrc(String contactInfoPrc) {
        this.contactInfoPrc = contactInfoPrc;
    }

    public String getPdpoEng() {
        return pdpoEng;
    }

    public void setPdpoEng(String pdpoEng) {
        this.pdpoEng = pdpoEng;
    }

    public String getPdpoChi() {
        return pdpoChi;
    }

    public void setPdpoChi(String pdpoChi) {
        this.pdpoChi = pdpoChi;
    }

    public String getPdpoPrc() {
        return pdpoPrc;
    }

    public void setPdpoPrc(String pdpoPrc) {
        this.pdpoPrc = pdpoPrc;
    }



    public String getInfoImgURLEng() {
        return infoImgURLEng;
    }

    public void setInfoImgURLEng(String infoImgURLEng) {
        this.infoImgURLEng = infoImgURLEng;
    }

    public String getInfoImgURLChi() {
        return infoImgURLChi;
    }

    public void setInfoImgURLChi(String infoImgURLChi) {
        this.infoImgURLChi = infoImgURLChi;
    }

    public String getInfoImgURLPrc() {
        return infoImgURLPrc;
    }

    public void setInfoImgURLPrc(String infoImgURLPrc) {
        this.infoImgURLPrc = infoImgURLPrc;
    }

    public String geteStatementChi() {
        return eStatementChi;
    }

    public void seteStatementChi(String eStatementChi) {
        this.eStatementChi = eStatementChi;
    }
    public String geteStatementEng() {
        return eStatementEng;
    }

    public void seteStatementEng(String eStatementEng) {
        this.eStatementEng = eStatementEng;
    }

    public String geteStatementPrc() {
        return eStatementPrc;
    }

    public void seteStatementPrc(String eStatementPrc) {
        this.eStatementPrc = eStatementPrc;
    }

    /**
     * Returns the text exactly as set, or null if nothing was stored.
     */
    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}

/*
 * Holds one user-company record in plain fields. They are filled either key by key from a JSON
 * object or through setters on an empty item. The JSON constructor fills the profile texts, the
 * five address lines, the agent contact and the seven control flags. companyUrl, agentInfoValid,
 * mpfAppValid and the header pair are never read from JSON, so they keep their defaults until a
 * setter runs. The getters return the fields as they stand.
 */
package hk.com.evvabex.ecwork.activity.home;

import hk.com.evvabex.ecwork.base.BaseItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user's record for one company, read from the stored user object or from the
 * server. The useful-contact list also builds rows of its own with the no-argument constructor
 * and the setters; _header and _headerId group those rows. A control flag that is true hides its
 * function.
 */
public class HomeTab1Item extends BaseItem {
    /**
     * Every text field without a JSON key stays null, unlike mobile and homePhone.
     */
    private String photoURL;
    private String username;
    private String companyName;
    // ProfileActivity trims both phone numbers, so they start empty rather than null.
    private String mobile = "";
    /**
     * homePhone has no setter, so on items built with the no-argument constructor it is always "".
     */
    private String homePhone = "";
    private String email;
    private String address1;
    private String address2;
    private String address3;
    private String address4;
    // The area code "1", "2" or "3" (HK, KLN, NT).
    private String address5;
    /**
     * No JSON key fills this; only setCompanyUrl does, so it is null on a freshly parsed item.
     */
    private String companyUrl;
    private String agentEmail;
    private String agentFamilyName;
    private String agentGivenName;
    private String agentMobileNo;
    private String agentOfficeNo;
    /**
     * Neither this nor mpfAppValid is read from JSON. Both stay false until their setters run.
     */
    private boolean agentInfoValid;
    private boolean mpfAppValid;
    /**
     * The header label and its id are for the useful-contact rows. On items built from JSON they
     * stay null and 0.
     */
    private String _header;
    private int _headerId;
    private boolean eenrollmentControl;
    /**
     * Filled from the JSON key "formsControl", with an s, not "formControl".
     */
    private boolean formControl;
    private boolean payrollControl;
    private boolean leaveControl;
    private boolean phonebookControl;
    private boolean attendanceControl;
    private boolean eclaimControl;

    /**
     * Every field keeps its default: the texts are null except the two phone numbers, which are
     * "", the flags are false and _headerId is 0.
     */
    public HomeTab1Item() {
        super();
    }

    /**
     * Each key is optional; a missing key keeps the field's default. The flags also accept the
     * strings "true" and "false".
     */
    public HomeTab1Item(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("photoURL")) {
            this.photoURL = jsonObject.getString("photoURL");
        }
        if (jsonObject.has("username")) {
            this.username = jsonObject.getString("username");
        }
        if (jsonObject.has("companyName")) {
            this.companyName = jsonObject.getString("companyName");
        }
        // A present key overwrites the "" default. An absent key keeps it, so getMobile returns ""
        // rather than null.
        if (jsonObject.has("mobile")) {
            this.mobile = jsonObject.getString("mobile");
        }
        if (jsonObject.has("homePhone")) {
            this.homePhone = jsonObject.getString("homePhone");
        }
        if (jsonObject.has("email")) {
            this.email = jsonObject.getString("email");
        }
        if (jsonObject.has("address1")) {
            this.address1 = jsonObject.getString("address1");
        }
        if (jsonObject.has("address2")) {
            this.address2 = jsonObject.getString("address2");
        }
        if (jsonObject.has("address3")) {
            this.address3 = jsonObject.getString("address3");
        }
        if (jsonObject.has("address4")) {
            this.address4 = jsonObject.getString("address4");
        }
        if (jsonObject.has("address5")) {
            this.address5 = jsonObject.getString("address5");
        }
        if (jsonObject.has("agentEmail")) {
            this.agentEmail = jsonObject.getString("agentEmail");
        }
        // The agent's family and given names come from separate keys, so either one may be null
        // while the other is set.
        if (jsonObject.has("agentFamilyName")) {
            this.agentFamilyName = jsonObject.getString("agentFamilyName");
        }
        if (jsonObject.has("agentGivenName")) {
            this.agentGivenName = jsonObject.getString("agentGivenName");
        }
        if (jsonObject.has("agentMobileNo")) {
            this.agentMobileNo = jsonObject.getString("agentMobileNo");
        }
        if (jsonObject.has("agentOfficeNo")) {
            this.agentOfficeNo = jsonObject.getString("agentOfficeNo");
        }
        // If a flag holds anything other than a boolean or the strings "true" and "false",
        // getBoolean throws JSONException. The whole constructor fails, even when every other key
        // was read.
        if (jsonObject.has("eenrollmentControl")) {
            this.eenrollmentControl = jsonObject.getBoolean("eenrollmentControl");
        }
        // The JSON key and the field name differ here: "formsControl" feeds formControl and
        // isFormControl.
        if (jsonObject.has("formsControl")) {
            this.formControl = jsonObject.getBoolean("formsControl");
        }
        if (jsonObject.has("payrollControl")) {
            this.payrollControl = jsonObject.getBoolean("payrollControl");
        }
        if (jsonObject.has("leaveControl")) {
            this.leaveControl = jsonObject.getBoolean("leaveControl");
        }
        if (jsonObject.has("phonebookControl")) {
            this.phonebookControl = jsonObject.getBoolean("phonebookControl");
        }
        if (jsonObject.has("attendanceControl")) {
            this.attendanceControl = jsonObject.getBoolean("attendanceControl");
        }
        if (jsonObject.has("eclaimControl")) {
            this.eclaimControl = jsonObject.getBoolean("eclaimControl");
        }
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public String getUsername() {
        return username;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getAddress3() {
        return address3;
    }

    public String getAddress4() {
        return address4;
    }

    public String getAddress5() {
        return address5;
    }

    public String getCompanyUrl() {
        return companyUrl;
    }

    public void setCompanyUrl(String companyUrl) {
        this.companyUrl = companyUrl;
    }

    public String getAgentEmail() {
        return agentEmail;
    }

    public String getAgentFamilyName() {
        return agentFamilyName;
    }

    public String getAgentGivenName() {
        return agentGivenName;
    }

    public String getAgentMobileNo() {
        return agentMobileNo;
    }

    public String getAgentOfficeNo() {
        return agentOfficeNo;
    }

    public boolean isAgentInfoValid() {
        return agentInfoValid;
    }

    public void setAgentInfoValid(boolean agentInfoValid) {
        this.agentInfoValid = agentInfoValid;
    }

    public boolean isMpfAppValid() {
        return mpfAppValid;
    }

    public void setMpfAppValid(boolean mpfAppValid) {
        this.mpfAppValid = mpfAppValid;
    }

    public String get_header() {
        return _header;
    }

    public void set_header(String _header) {
        this._header = _header;
    }

    /**
     * This returns 0 both for a row whose id was never set and for a header explicitly numbered 0.
     */
    public int get_headerId() {
        return _headerId;
    }

    public void set_headerId(int _headerId) {
        this._headerId = _headerId;
    }

    public boolean isEenrollmentControl() {
        return eenrollmentControl;
    }

    /**
     * True hides the forms function. It reflects the JSON key "formsControl".
     */
    public boolean isFormControl() {
        return formControl;
    }

    public boolean isPayrollControl() {
        return payrollControl;
    }

    public boolean isLeaveControl() {
        return leaveControl;
    }

    public boolean isPhonebookControl() {
        return phonebookControl;
    }

    public boolean isAttendanceControl() {
        return attendanceControl;
    }

    public boolean isEclaimControl() {
        return eclaimControl;
    }
}

/*
 * Holds one branch row parsed from a JSON object with public fields and plain accessors. The
 * constructor copies each of the four keys only when it is present.
 */
package hk.com.evvabex.ecwork.records;

import org.json.JSONException;
import org.json.JSONObject;

class BranchRecord {

    public String _id;
    public String approvalCode;
    public String description;
    public String branchFlag;


    /**
     * An absent key leaves its field null; a null approval code is still added to the BranchList
     * code list.
     */
    public BranchRecord(JSONObject jsonObject)throws JSONException {

        if (jsonObject.has("_id"))
            set_id(jsonObject.getString("_id"));

        if (jsonObject.has("approvalCode"))
            setApprovalCode(jsonObject.getString("approvalCode"));

        if (jsonObject.has("description"))
            setDescription(jsonObject.getString("description"));

        if (jsonObject.has("branchFlag"))
            setBranchFlag(jsonObject.getString("branchFlag"));
    }

    public String get_id() {
        return _id;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public String getBranchFlag() {
        return branchFlag;
    }

    public String getDescription() {
        return description;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public void setBranchFlag(String branchFlag) {
        this.branchFlag = branchFlag;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

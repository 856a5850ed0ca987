package hk.com.evvabex.ecwork.activity.enrollment;

import com.google.gson.annotations.SerializedName;

/**
 * Gson mapping of the getCreatedPDF response, nested as CreateEEPDFResult: success tells whether
 * the PDF was made, and msg then holds its address.
 */
public class Enrollment_Form_Create_Result {
    public class Result {
        @SerializedName("success")
        private boolean success;
        @SerializedName("msg")
        private String msg;

        public boolean isSuccess() {
            return success;
        }

        public String getMsg() {
            return msg;
        }
    }

    @SerializedName("CreateEEPDFResult")
    private Result createEEPDFResult;

    public Result getCreateEEPDFResult() {
        return createEEPDFResult;
    }
}

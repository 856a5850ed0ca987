/*
 * Holds one tax residency entry with an _id and an ordering sequence. Its getters turn null into
 * "" or 0, so callers reading through them never get null.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

class Enrollment_Jurisdiction {
    private String _id;
    private Integer sequence;
    private String taxResidency;

    public String get_id() {
        return _id == null ? "": _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public Integer getSequence() {
        // A null sequence reads as 0 here, but toString prints the raw field, so the same object
        // shows sequence='null'.
        return this.sequence != null ? this.sequence: 0;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
    }

    public String getTaxResidency() {
        return taxResidency == null ? "": taxResidency;
    }

    public void setTaxResidency(String taxResidency) {
        this.taxResidency = taxResidency;
    }

    public Enrollment_Jurisdiction() {
    }

    /**
     * Stores the arguments as given, nulls included; defaults apply only on read.
     */
    public Enrollment_Jurisdiction(String _id, Integer sequence, String taxResidency) {
        this._id = _id;
        this.sequence = sequence;
        this.taxResidency = taxResidency;
    }

    @Override
    public String toString() {
        return "Enrollment_Jurisdiction{" +
                "_id='" + _id + '\'' +
                ", sequence='" + sequence + '\'' +
                ", taxResidency='" + taxResidency + '\'' +
                '}';
    }
}

package hk.com.evvabex.ecwork.utils;

import java.util.List;

public class ClaimType {
    private String claimCode;
    private String description;

    public String getClaimCode() {
        return claimCode;
    }

    public String getDescription() {
        return description;
    }

    public ClaimType(String claimCode, String description) {
        this.claimCode = claimCode;
        this.description = description;
    }

    public String toLabel() {
        // Example: code "T1" and description "Taxi" give "T1 - Taxi".
        return claimCode + " - " + description;
    }

    /**
     * Never returns null: a null list or no match yields a ClaimType with empty code and
     * description. Every element needs a non-null code, or equals throws.
     */
    public static ClaimType getClaimTypeFromList(List<ClaimType> list, String claimCode) {
        if (list != null)
            for (ClaimType x : list) {
                if (x.getClaimCode().equals(claimCode))
                    return x;
            }
        return new ClaimType("", "");
    }
}

/*
 * Holds one enrollment form record as plain text fields: identifying keys, member and personal
 * details, a split-up address, contact numbers, consent and status flags, and signature data.
 * Callers fill it through the 40-argument constructor or the setters, and read it back through
 * getters. Most getters return an empty string in place of null, so callers can use the value
 * without a null check, but the e-statement flag, batch expiry date and resident status are
 * returned as stored. No field is validated, parsed or cross-checked here. toString reads the raw
 * fields for a readable dump.
 */
package hk.com.evvabex.ecwork.activity.enrollment;

/**
 * Package-private, so only classes in this package can create, fill or read a form.
 */
class Enrollment_Form
{
    /**
     * Key fields linking the form to its subscriber, company, user and batch; stored exactly as
     * given, including null.
     */
    private String _id;
    private String subscriberID;
    private String companyID;
    private String userID;
    private String batchID;

    /**
     * Member and personal details are all Strings, so dates such as commenceDate, dateBirth and
     * dateEmploy keep whatever text format the caller supplied and are never parsed or compared
     * here.
     */
    private String ssn;
    private String ssnBillingClassNo;
    private String memAccNo;
    private String memCat;
    private String memStatus;
    private String commenceDate;
    private String surnameEng;
    private String givennameEng;
    private String givennameEng2;
    private String givennameEng3;
    private String surnameChi;
    private String givennameChi;
    private String dateBirth;
    private String dateEmploy;
    private String sex;
    private String idNo;
    private String idType;

    /**
     * Address parts kept separately; postalCode is the only field whose getter and setter use a
     * different name (getPostal and setPostal).
     */
    private String roomFlat;
    private String floor;
    private String block;
    private String building;
    private String estate;
    private String street;
    private String district;
    private String area;
    private String city;
    private String postalCode;
    private String country;

    private String mobileNo;
    private String telNo;
    private String email;

    /**
     * Consent and choice flags are Strings rather than booleans, so their allowed values are set
     * by callers. The full constructor sets only personalDataFlag, eStatementFlag and
     * investmentChoiceFlag; declarationDataFlag, the signature fields and batchExpiryDate stay
     * null until their setters are called.
     */
    private String personalDataFlag;
    private String eStatementFlag;
    private String investmentChoiceFlag;
    private String declarationDataFlag;
    private String  eeSignaturePath;
    private String eeSignatureDate;
    private String  batchExpiryDate;

    /**
     * Processing and status fields are never set by either constructor, so they are null until set
     * explicitly, and their getters then return "".
     */
    private String eeformUpdatedFlag;
    private String rejectReason;
    private String formStatusFlag;
    private String pdfLink;
    private String lastUpdate;
    /**
     * Set by the last constructor argument or by setResidentStatus; its getter does not mask null.
     */
    private String residentStatus;



    /**
     * Returns "" when the field is null, so callers can call String methods on the result without
     * a null check. Most getters in this class follow the same pattern.
     */
    public String get_id()
    {
        return _id == null ? "" : _id;
    }

    /**
     * Stores the argument as given, null included; only the getter hides null.
     */
    public void set_id(String id)
    {
        this._id = id;
    }

    public String getSubscriberID()
    {
        return subscriberID == null ? "" : subscriberID;
    }

    public void setSubscriberID(String subscriberID)
    {
        this.subscriberID = subscriberID;
    }

    public String getCompanyID()
    {
        return companyID == null ? "" : companyID;
    }

    public void setCompanyID(String companyID)
    {
        this.companyID = companyID;
    }

    public String getUserID()
    {
        return userID == null ? "" : userID;
    }

    public void setUserID(String userID)
    {
        this.userID = userID;
    }

    public String getBatchID()
    {
        return batchID == null ? "" : batchID;
    }

    public void setBatchID(String batchID)
    {
        this.batchID = batchID;
    }




    /**
     * Same null-to-empty rule: a form built with the no-argument constructor returns "" here
     * rather than null.
     */
    public String getSsn()
    {
        return ssn == null ? "" : ssn;
    }

    public void setSsn(String ssn)
    {
        this.ssn = ssn;
    }

    public String getSsnBillingClassNo()
    {
        return ssnBillingClassNo == null ? "" : ssnBillingClassNo;
    }

    public void setSsnBillingClassNo(String ssnBillingClassNo)
    {
        this.ssnBillingClassNo = ssnBillingClassNo;
    }

    public String getMemAccNo()
    {
        return memAccNo == null ? "" : memAccNo;
    }

    public void setMemAccNo(String memAccNo)
    {
        this.memAccNo = memAccNo;
    }

    public String getMemCat()
    {
        return memCat == null ? "" : memCat;
    }

    public void setMemCat(String memCat)
    {
        this.memCat = memCat;
    }

    public String getMemStatus()
    {
        return memStatus == null ? "" : memStatus;
    }

    public void setMemStatus(String memStatus)
    {
        this.memStatus = memStatus;
    }

    public String getCommenceDate()
    {
        return commenceDate == null ? "" : commenceDate;
    }

    public void setCommenceDate(String commenceDate)
    {
        this.commenceDate = commenceDate;
    }

    /**
     * Up to four English name parts are held separately (surname plus three given names), each
     * masked to "" when unset.
     */
    public String getSurnameEng()
    {
        return surnameEng == null ? "" : surnameEng;
    }

    public void setSurnameEng(String surnameEng)
    {
        this.surnameEng = surnameEng;
    }

    public String getGivennameEng()
    {
        return givennameEng == null ? "" : givennameEng;
    }

    public void setGivennameEng(String givennameEng)
    {
        this.givennameEng = givennameEng;
    }

    public String getGivennameEng2()
    {
        return givennameEng2 == null ? "" : givennameEng2;
    }

    public void setGivennameEng2(String givennameEng2)
    {
        this.givennameEng2 = givennameEng2;
    }

    public String getGivennameEng3()
    {
        return givennameEng3 == null ? "" : givennameEng3;
    }

    public void setGivennameEng3(String givennameEng3)
    {
        this.givennameEng3 = givennameEng3;
    }

    public String getSurnameChi()
    {
        return surnameChi == null ? "" : surnameChi;
    }

    public void setSurnameChi(String surnameChi)
    {
        this.surnameChi = surnameChi;
    }

    public String getGivennameChi()
    {
        return givennameChi == null ? "" : givennameChi;
    }

    public void setGivennameChi(String givennameChi)
    {
        this.givennameChi = givennameChi;
    }

    /**
     * Returns the birth date text unchanged; no format is checked, so two forms may hold dates in
     * different formats.
     */
    public String getDateBirth()
    {
        return dateBirth == null ? "" : dateBirth;
    }

    public void setDateBirth(String dateBirth)
    {
        this.dateBirth = dateBirth;
    }

    public String getSex()
    {
        return sex == null ? "" : sex;
    }

    public void setSex(String sex)
    {
        this.sex = sex;
    }

    public String getIdNo()
    {
        return idNo == null ? "" : idNo;
    }

    public void setIdNo(String idNo)
    {
        this.idNo = idNo;
    }

    public String getIdType()
    {
        return idType == null ? "" : idType;
    }

    public void setIdType(String idType)
    {
        this.idType = idType;
    }

    public String getDateEmploy()
    {
        return dateEmploy == null ? "" : dateEmploy;
    }

    public void setDateEmploy(String dateEmploy)
    {
        this.dateEmploy = dateEmploy;
    }

    /**
     * Address getters from here to getCountry all return "" for null, so joining the parts never
     * produces the literal text "null".
     */
    public String getRoomFlat()
    {
        return roomFlat == null ? "" : roomFlat;
    }

    public void setRoomFlat(String roomFlat)
    {
        this.roomFlat = roomFlat;
    }

    public String getFloor()
    {
        return floor == null ? "" : floor;
    }

    public void setFloor(String floor)
    {
        this.floor = floor;
    }

    public String getBlock()
    {
        return block == null ? "" : block;
    }

    public void setBlock(String block)
    {
        this.block = block;
    }

    public String getBuilding()
    {
        return building == null ? "" : building;
    }

    public void setBuilding(String building)
    {
        this.building = building;
    }

    public String getEstate()
    {
        return estate == null ? "" : estate;
    }

    public void setEstate(String estate)
    {
        this.estate = estate;
    }

    public String getStreet()
    {
        return street == null ? "" : street;
    }

    public void setStreet(String street)
    {
        this.street = street;
    }

    public String getDistrict()
    {
        return district == null ? "" : district;
    }

    public void setDistrict(String district)
    {
        this.district = district;
    }

    public String getArea()
    {
        return area == null ? "" : area;
    }

    public void setArea(String area)
    {
        this.area = area;
    }

    public String getCity()
    {
        return city == null ? "" : city;
    }

    /**
     * Reads postalCode; the property is exposed as "postal", matching the constructor parameter
     * name rather than the field name.
     */
    public String getPostal()
    {
        return postalCode == null ? "" : postalCode;
    }

    public String getCountry()
    {
        return country == null ? "" : country;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    /**
     * Writes postalCode; code that looks for a setPostalCode method will not find one.
     */
    public void setPostal(String postal)
    {
        this.postalCode = postal;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }
    /**
     * Contact details, each masked to "" when null.
     */
    public String getMobileNo()
    {
        return mobileNo == null ? "" : mobileNo;
    }

    public void setMobileNo(String mobileNo)
    {
        this.mobileNo = mobileNo;
    }

    public String getTelNo()
    {
        return telNo == null ? "" : telNo;
    }

    public void setTelNo(String telNo)
    {
        this.telNo = telNo;
    }

    public String getEmail()
    {
        return email == null ? "" : email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    /**
     * Unlike the neighbouring getters, this one returns the field as stored, so it can return
     * null; for example, after new Enrollment_Form() this returns null while getPersonalDataFlag()
     * returns "". Callers should guard before calling methods on the result.
     */
    public String getEStatementFlag()
    {
        return eStatementFlag;
    }

    public void setEStatementFlag(String eStatementFlag)
    {
        this.eStatementFlag = eStatementFlag;
    }

    /**
     * Masked to "" when null, unlike getEStatementFlag just above.
     */
    public String getPersonalDataFlag()
    {
        return personalDataFlag == null ? "" : personalDataFlag;
    }

    public void setPersonalDataFlag(String personalDataFlag)
    {
        this.personalDataFlag = personalDataFlag;
    }

    public String getInvestmentChoiceFlag()
    {
        return investmentChoiceFlag == null ? "" : investmentChoiceFlag;
    }

    public void setInvestmentChoiceFlag(String investmentChoiceFlag)
    {
        this.investmentChoiceFlag = investmentChoiceFlag;
    }

    public String getDeclarationDataFlag()
    {
        return declarationDataFlag == null ? "" : declarationDataFlag;
    }

    public void setDeclarationDataFlag(String declarationDataFlag)
    {
        this.declarationDataFlag = declarationDataFlag;
    }

    /**
     * Path text is stored and returned unchanged; nothing here checks that it points to an
     * existing file.
     */
    public String getEeSignaturePath()
    {
        return eeSignaturePath == null ? "" : eeSignaturePath;
    }

    public void setEeSignaturePath(String eeSignaturePath)
    {
        this.eeSignaturePath = eeSignaturePath;
    }

    public String getEeSignatureDate()
    {
        return eeSignatureDate == null ? "" : eeSignatureDate;
    }

    public void setEeSignatureDate(String eeSignatureDate)
    {
        this.eeSignatureDate = eeSignatureDate;
    }


    public String getEeformUpdatedFlag()
    {
        return eeformUpdatedFlag == null ? "" : eeformUpdatedFlag;
    }

    public void setEeformUpdatedFlag(String eeformUpdatedFlag)
    {
        this.eeformUpdatedFlag = eeformUpdatedFlag;
    }

    /**
     * Returns "" when no reason has been set, so an empty result cannot tell apart "never set" and
     * "set to an empty string".
     */
    public String getRejectReason()
    {
        return rejectReason == null ? "" : rejectReason;
    }

    public void setRejectReason(String rejectReason)
    {
        this.rejectReason = rejectReason;
    }

    public String getFormStatusFlag()
    {
        return formStatusFlag == null ? "" : formStatusFlag;
    }

    public void setFormStatusFlag(String formStatusFlag)
    {
        this.formStatusFlag = formStatusFlag;
    }

    public String getPdfLink()
    {
        return pdfLink == null ? "" : pdfLink;
    }

    public void setPdfLink(String pdfLink)
    {
        this.pdfLink = pdfLink;
    }

    public String getLastUpdate()
    {
        return lastUpdate == null ? "" : lastUpdate;
    }

    public void setLastUpdate(String lastUpdate)
    {
        this.lastUpdate = lastUpdate;
    }
    /**
     * Returns the raw value, which may be null; neither constructor sets this field, so it is null
     * unless setBatchExpiryDate was called.
     */
    public String getBatchExpiryDate()
    {
        return batchExpiryDate;
    }

    public void setBatchExpiryDate(String batchExpiryDate)
    {
        this.batchExpiryDate = batchExpiryDate;
    }

    /**
     * Stores the value as given, like the other setters.
     */
    public void setResidentStatus(String residentStatus) { this.residentStatus = residentStatus;}

    /**
     * Returns the raw value with no null-to-empty masking, so it is null after the no-argument
     * constructor.
     */
    public String getResidentStatus() { return residentStatus;}

    /**
     * Leaves every field null; masked getters then return "" and the three unmasked ones return
     * null.
     */
    public Enrollment_Form()
    {

    }

    /**
     * Arguments are matched by position, and the order does not follow the field declarations:
     * eStatementFlag comes before personalDataFlag, and residentStatus comes last. Swapping two
     * String arguments compiles without error but silently stores the values in the wrong fields.
     * Nine fields (declarationDataFlag, eeSignaturePath, eeSignatureDate, batchExpiryDate,
     * eeformUpdatedFlag, rejectReason, formStatusFlag, pdfLink, lastUpdate) are left null.
     */
    public Enrollment_Form(String _id, String subscriberID, String companyID,  String userID, String batchID,
                           String ssn, String ssnBillingClassNo, String memAccNo, String memCat, String memStatus,
                           String commenceDate, String surnameEng, String givennameEng, String givennameEng2, String givennameEng3,
                           String surnameChi, String givennameChi, String dateBirth, String dateEmploy, String sex,
                           String idNo, String idType, String roomFlat, String floor, String block,
                           String building, String estate, String street, String district, String area,
                           String city, String postal, String country, String mobileNo, String telNo,
                           String email, String eStatementFlag, String personalDataFlag,  String investmentChoiceFlag, String residentStatus)
    {
        this._id = _id;
        this.subscriberID = subscriberID;
        this.companyID = companyID;
        this.userID = userID;
        this.batchID = batchID;
        this.ssn = ssn;
        this.ssnBillingClassNo = ssnBillingClassNo;
        this.memAccNo = memAccNo;
        this.memCat = memCat;
        this.memStatus = memStatus;
        this.commenceDate = commenceDate;
        this.surnameEng = surnameEng;
        this.givennameEng = givennameEng;
        this.givennameEng2 = givennameEng2;
        this.givennameEng3 = givennameEng3;
        this.surnameChi = surnameChi;
        this.givennameChi = givennameChi;
        this.dateBirth = dateBirth;
        this.dateEmploy = dateEmploy;
        this.sex = sex;
        this.idNo = idNo;
        this.idType = idType;
        this.roomFlat = roomFlat;
        this.floor = floor;
        this.block = block;
        this.building = building;
        this.estate = estate;
        this.street = street;
        this.district = district;
        this.area = area;
        this.city = city;
        // The postal argument is stored in postalCode, the same field that getPostal and setPostal
        // use.
        this.postalCode = postal;
        this.country = country;
        this.mobileNo= mobileNo;
        this.telNo = telNo;
        this.email = email;
        // Assignment order differs from argument order here, but each assignment names its target
        // field, so the result does not depend on the order.
        this.personalDataFlag = personalDataFlag;
        this.eStatementFlag = eStatementFlag;
        this.investmentChoiceFlag = investmentChoiceFlag;
        this.residentStatus = residentStatus;
    }

    /**
     * Concatenates the raw fields rather than the getters, so an unset field prints as 'null'
     * instead of ''. For example, a default-built form shows email='null'. batchExpiryDate and
     * residentStatus are not included in the output.
     */
    @Override
    public String toString()
    {
        return "Enrollment_Form{" +
                "_id='" + _id + '\'' +
                ", subscriberID='" + subscriberID + '\'' +
                ", companyID='" + companyID + '\'' +
                ", userID='" + userID + '\'' +
                ", batchID='" + batchID + '\'' +
                ", ssn='" + ssn + '\'' +
                ", ssnBillingClassNo='" + ssnBillingClassNo + '\'' +
                ", memAccNo='" + memAccNo + '\'' +
                ", memCat='" + memCat + '\'' +
                ", memStatus='" + memStatus + '\'' +
                ", commenceDate='" + commenceDate + '\'' +
                ", surnameEng='" + surnameEng + '\'' +
                ", givennameEng='" + givennameEng + '\'' +
                ", givennameEng2='" + givennameEng2 + '\'' +
                ", givennameEng3='" + givennameEng3 + '\'' +
                ", surnameChi='" + surnameChi + '\'' +
                ", givennameChi='" + givennameChi + '\'' +
                ", dateBirth='" + dateBirth + '\'' +
                ", dateEmploy='" + dateEmploy + '\'' +
                ", sex='" + sex + '\'' +
                ", idNo='" + idNo + '\'' +
                ", idType='" + idType + '\'' +
                ", roomFlat='" + roomFlat + '\'' +
                ", floor='" + floor + '\'' +
                ", block='" + block + '\'' +
                ", building='" + building + '\'' +
                ", estate='" + estate + '\'' +
                ", street='" + street + '\'' +
                ", district='" + district + '\'' +
                ", area='" + area + '\'' +
                ", city='" + city + '\'' +
                ", postalCode='" + postalCode + '\'' +
                ", country='" + country + '\'' +
                ", mobileNo='" + mobileNo + '\'' +
                ", telNo='" + telNo + '\'' +
                ", email='" + email + '\'' +
                ", eStatementFlag='" + eStatementFlag + '\'' +
                ", personalDataFlag='" + personalDataFlag + '\'' +
                ", investmentChoiceFlag='" + investmentChoiceFlag + '\'' +
                ", declarationDataFlag='" + declarationDataFlag + '\'' +
                ", eeSignaturePath='" + eeSignaturePath + '\'' +
                ", eeSignatureDate='" + eeSignatureDate + '\'' +
                ", eeformUpdatedFlag='" + eeformUpdatedFlag + '\'' +
                ", rejectReason='" + rejectReason + '\'' +
                ", formStatusFlag='" + formStatusFlag + '\'' +
                ", pdfLink='" + pdfLink + '\'' +
                ", lastUpdate='" + lastUpdate + '\'' +
                '}';
    }
}

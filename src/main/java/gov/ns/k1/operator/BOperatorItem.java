/*
 * Carries one operator's data between the service layer and its callers as a mutable bean with no
 * logic beyond field access. It holds identity and dates, id/name pairs for division, rank, work
 * status and job position, lists of related items, free-text skills and biography, login data, and
 * a set of per-activity tactical fields. Different queries fill different subsets: the tactical
 * short lookup sets only id, names, job position, rank and division names, so other fields keep
 * their defaults of 0 or null. Callers must therefore know which query produced an instance before
 * trusting a field.
 */
package gov.ns.k1.operator;

import com.rs.commons.beans.login.BLoginInfo;

import java.util.Date;
import java.util.List;

public class BOperatorItem {

    /**
     * Row id of the operator; 0 on a fresh instance, which is also what an empty lookup result
     * returns.
     */
    private long id;
    private String fname;
    private String lname;
    private String mname;
    /**
     * Birth date; exposed through getbDay and setbDay, the accessor names that match this field
     * name.
     */
    private Date bDay;
    /**
     * Date from which the operator serves; the service interface takes it as text and leaves the
     * conversion to this Date type to the implementation.
     */
    private Date serveFrom;

    /**
     * Each of the following id fields is paired with a display name; either half can be set
     * without the other, as the short tactical lookup does by filling only the names.
     */
    private long divisionId;
    private String divisionName;

    private long rankId;
    private String rankName;

    private long workStatusId;
    private String workStatus;

    private long jobPositionId;
    private String jobPositionName;

    /**
     * Related collections are null until set; nothing here creates an empty list, so readers must
     * check for null.
     */
    private List<BOperatorFileItem> operatorFiles;

    private List<BAddressItem> operatorAddresses;
    private List<BContactItem> operatorContacts;
    private List<BEducationItem> operatorEducation;
    private List<BLanguageItem> operatorLanguages;
    private List<BSportItem> operatorSport;

    /**
     * Free-text skills, replaced as a whole by editOperatorSkill in the service interface.
     */
    private String skills;

    /**
     * Login data of the operator, fetched separately through IBK1Operator.getLoginInfo.
     */
    private BLoginInfo loginInfo;

    private String biography;
    /**
     * Id of the photo shown as main; 0 until set.
     */
    private long mainPhotoId;

    /**
     * The fields from here to retardedQnty describe one participation in a tactical activity and
     * are filled only by the per-operator tactical query, once per participation row.
     */
    private String tacticalPsition;
    private String legend;
    private String agentMeeting;
    private String tacticalActions;
    /**
     * Read from the participant row's exterm_objects column; 0 when that column is null, because
     * the tactical query reads it with getLong.
     */
    private long killedQnty;
    /**
     * Read from the participant row's retarded_objects column with the same null-to-0 rule as
     * killedQnty.
     */
    private long retardedQnty;

    public String getTacticalPsition() {
        return tacticalPsition;
    }

    public void setTacticalPsition(String tacticalPsition) {
        this.tacticalPsition = tacticalPsition;
    }

    public String getLegend() {
        return legend;
    }

    public void setLegend(String legend) {
        this.legend = legend;
    }

    public String getAgentMeeting() {
        return agentMeeting;
    }

    public void setAgentMeeting(String agentMeeting) {
        this.agentMeeting = agentMeeting;
    }

    public String getTacticalActions() {
        return tacticalActions;
    }

    public void setTacticalActions(String tacticalActions) {
        this.tacticalActions = tacticalActions;
    }

    public long getKilledQnty() {
        return killedQnty;
    }

    public void setKilledQnty(long killedQnty) {
        this.killedQnty = killedQnty;
    }

    public long getRetardedQnty() {
        return retardedQnty;
    }

    public void setRetardedQnty(long retardedQnty) {
        this.retardedQnty = retardedQnty;
    }


    public long getMainPhotoId() {
        return mainPhotoId;
    }

    public void setMainPhotoId(long mainPhotoId) {
        this.mainPhotoId = mainPhotoId;
    }

    public String getBiography() {
        return biography;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public List<BSportItem> getOperatorSport() {
        return operatorSport;
    }

    public void setOperatorSport(List<BSportItem> operatorSport) {
        this.operatorSport = operatorSport;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this bean.
     */
    public List<BOperatorFileItem> getOperatorFiles() {
        return operatorFiles;
    }

    public void setOperatorFiles(List<BOperatorFileItem> operatorFiles) {
        this.operatorFiles = operatorFiles;
    }

    public Date getServeFrom() {
        return serveFrom;
    }

    public void setServeFrom(Date serveFrom) {
        this.serveFrom = serveFrom;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getbDay() {
        return bDay;
    }

    public void setbDay(Date bDay) {
        this.bDay = bDay;
    }

    public BLoginInfo getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(BLoginInfo loginInfo) {
        this.loginInfo = loginInfo;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public long getDivisionId() {
        return divisionId;
    }

    public void setDivisionId(long divisionId) {
        this.divisionId = divisionId;
    }

    public String getDivisionName() {
        return divisionName;
    }

    public void setDivisionName(String divisionName) {
        this.divisionName = divisionName;
    }

    public long getRankId() {
        return rankId;
    }

    public void setRankId(long rankId) {
        this.rankId = rankId;
    }

    public String getRankName() {
        return rankName;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

    public long getWorkStatusId() {
        return workStatusId;
    }

    public void setWorkStatusId(long workStatusId) {
        this.workStatusId = workStatusId;
    }

    public String getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(String workStatus) {
        this.workStatus = workStatus;
    }

    public long getJobPositionId() {
        return jobPositionId;
    }

    public void setJobPositionId(long jobPositionId) {
        this.jobPositionId = jobPositionId;
    }

    public String getJobPositionName() {
        return jobPositionName;
    }

    public void setJobPositionName(String jobPositionName) {
        this.jobPositionName = jobPositionName;
    }

    /**
     * Like every list getter here, this returns the stored reference, or null when no list was
     * set.
     */
    public List<BAddressItem> getOperatorAddresses() {
        return operatorAddresses;
    }

    public void setOperatorAddresses(List<BAddressItem> operatorAddresses) {
        this.operatorAddresses = operatorAddresses;
    }

    public List<BContactItem> getOperatorContacts() {
        return operatorContacts;
    }

    public void setOperatorContacts(List<BContactItem> operatorContacts) {
        this.operatorContacts = operatorContacts;
    }

    public List<BEducationItem> getOperatorEducation() {
        return operatorEducation;
    }

    public void setOperatorEducation(List<BEducationItem> operatorEducation) {
        this.operatorEducation = operatorEducation;
    }

    public List<BLanguageItem> getOperatorLanguages() {
        return operatorLanguages;
    }

    public void setOperatorLanguages(List<BLanguageItem> operatorLanguages) {
        this.operatorLanguages = operatorLanguages;
    }

    public String getSkills() {
        return skills;
    }

    public void setSkills(String skills) {
        this.skills = skills;
    }

}

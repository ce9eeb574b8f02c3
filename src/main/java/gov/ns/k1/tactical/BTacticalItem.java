/*
 * Describes one tactical activity as a serializable bean with a no-argument constructor and
 * get/set pairs. It holds a name, a type (id and name), start and end dates, free-text purpose,
 * mover and assignment fields, and the list of operators taking part. Nothing here checks that the
 * end date follows the start date, or that the type id and type name match.
 */
package gov.ns.k1.tactical;

import gov.ns.k1.operator.BOperatorItem;
import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A tactical activity with its participants.
 */
public class BTacticalItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private long id;
    private String name;
    private long tacticalTypeId;
    private String tacticalTypeName;
    /**
     * Both dates are mutable java.util.Date objects held by reference, so changes made through a
     * returned date reach this bean.
     */
    private Date startDate;
    private Date endDate;
    private String purpose;
    private String mover;
    private String assignment;
    /**
     * Null until set; the caller's list is kept itself rather than copied, so adding to it
     * afterwards changes the participants seen here.
     */
    private List<BOperatorItem> operatorList;

    public BTacticalItem() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTacticalTypeId() {
        return tacticalTypeId;
    }

    public void setTacticalTypeId(long tacticalTypeId) {
        this.tacticalTypeId = tacticalTypeId;
    }

    public String getTacticalTypeName() {
        return tacticalTypeName;
    }

    public void setTacticalTypeName(String tacticalTypeName) {
        this.tacticalTypeName = tacticalTypeName;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getPurpose() {
        return purpose;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public String getMover() {
        return mover;
    }

    public void setMover(String mover) {
        this.mover = mover;
    }

    public String getAssignment() {
        return assignment;
    }

    public void setAssignment(String assignment) {
        this.assignment = assignment;
    }

    public List<BOperatorItem> getOperatorList() {
        return operatorList;
    }

    public void setOperatorList(List<BOperatorItem> operatorList) {
        this.operatorList = operatorList;
    }
}

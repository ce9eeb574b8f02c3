/*
 * Declares the operator service: reading one operator, their related lists, login data and files;
 * adding and editing operators and their details; handling photos; and listing operators by
 * division or overall. Each method takes the operator's id where one applies and reports every
 * failure as BK1OperatorException. Callers can build a full BOperatorItem either with getOperator
 * or by combining the separate list readers.
 */
package gov.ns.k1.operator;

import com.rs.commons.beans.login.BLoginInfo;

import java.util.List;

public interface IBK1Operator {


    public List<BAddressItem> getOperatorAddressList(long operatorId) throws BK1OperatorException;

    public List<BContactItem> getOperatorContactList(long operatorId) throws BK1OperatorException;

    public List<BSportItem> getOperatorSportList(long operatorId) throws BK1OperatorException;

    public List<BEducationItem> getOperatorEducationList(long operatorId) throws BK1OperatorException;

    public List<BLanguageItem> getOperatorLanguageList(long operatorId) throws BK1OperatorException;

    public BOperatorItem getOperator(long operatorId) throws BK1OperatorException;

    public BLoginInfo getLoginInfo(long operatorId) throws BK1OperatorException;

    public List<BOperatorFileItem> getOperatorFiles(long operatorId) throws BK1OperatorException;

    public void addOperatorPhoto(long operatorId, long fileId) throws BK1OperatorException;

    /**
     * The id argument selects what is added, with the value given as text; the meaning of that id
     * is left to the implementation.
     */
    public void addOperatorContact(long operatorId, long id, String value) throws BK1OperatorException;

    public void addOperatorSport(long operatorId, long id, long degreeId) throws BK1OperatorException;

    /**
     * Birth date and service start are passed as strings, unlike the Date fields of BOperatorItem,
     * so implementations must parse them and report bad text through BK1OperatorException.
     */
    public void editOperatorPrimaryInfo(long operatorId, String fname, String lname, String mname, String bday, String serveFrom, long rankId, long jobPositionId, long divisionId, long workStatusId) throws BK1OperatorException;

    public void editOperatorAddress(long operatorId, long id, String value) throws BK1OperatorException;

    public void editOperatorEducation(long operatorId, long id, String value) throws BK1OperatorException;

    /**
     * Takes the whole set of language ids at once as an int array, while the other editors take
     * one id and one value.
     */
    public void editOperatorLanguage(long operatorId, int[] value) throws BK1OperatorException;

    public void editOperatorSkill(long operatorId, String value) throws BK1OperatorException;

    public void editOperatorBio(long operatorId, String value) throws BK1OperatorException;

    /**
     * Both photo methods take the operator id together with the photo id, so an implementation can
     * tie the photo to that operator.
     */
    public void makePhotoMain(long operatorId, long id) throws BK1OperatorException;

    public void deletePhoto(long operatorId, long id) throws BK1OperatorException;

    public List<BOperatorItem> getDivisionOperators(long divisionId) throws BK1OperatorException;

    /**
     * Takes the same fields as editOperatorPrimaryInfo minus the operator id, which the store
     * assigns; nothing is returned, so callers must look the new operator up again.
     */
    public void addOperator(String fname, String lname, String mname, String bday, String serveFrom, long rankId, long jobPositionId, long divisionId, long workStatusId) throws BK1OperatorException;

    public List<BOperatorItem> getAllOperators() throws BK1OperatorException;

}

/*
 * Links one row to a stored file by id, with an isMain marker, as a serializable get/set bean.
 */
package gov.ns.k1.operator;

import java.io.Serializable;

/**
 * A file of an operator; isMain is 1 for the main photo.
 */
public class BOperatorFileItem implements Serializable {

    private static final long serialVersionUID = 1L;
    private long id;
    private long fileId;
    /**
     * A long, not a boolean; nothing here stops two items from both holding 1.
     */
    private long isMain;

    public BOperatorFileItem() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public long getIsMain() {
        return isMain;
    }

    public void setIsMain(long isMain) {
        this.isMain = isMain;
    }
}

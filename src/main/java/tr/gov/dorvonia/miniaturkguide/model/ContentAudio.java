/*
 * Plain data holder for one audio entry: its file path, description, language, the id of the
 * content it belongs to, and status and creation fields. Each field has a getter and a setter that
 * store and return values with no checks.
 */
package tr.gov.dorvonia.miniaturkguide.model;

import java.util.Date;

public class ContentAudio {

    private int Id;
    private int StatusId;
    /**
     * Date is mutable and is kept by reference, so a caller that changes the object it passed also
     * changes this field.
     */
    private Date CreatedDate;
    private int CreatedUserId;
    private int LanguageId;
    private String AudioPath;
    private String Description;
    /**
     * A plain int id; nothing in this class checks that a content item with this id exists.
     */
    private int ContentId;
    private String Guid;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getGuid() {
        return Guid;
    }

    public void setGuid(String guid) {
        Guid = guid;
    }

    public int getContentId() {
        return ContentId;
    }

    public void setContentId(int contentId) {
        ContentId = contentId;
    }


    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getAudioPath() {
        return AudioPath;
    }

    public void setAudioPath(String audioPath) {
        AudioPath = audioPath;
    }

    public int getLanguageId() {
        return LanguageId;
    }

    public void setLanguageId(int languageId) {
        LanguageId = languageId;
    }

    public int getCreatedUserId() {
        return CreatedUserId;
    }

    public void setCreatedUserId(int createdUserId) {
        CreatedUserId = createdUserId;
    }

    public Date getCreatedDate() {
        return CreatedDate;
    }

    public void setCreatedDate(Date createdDate) {
        CreatedDate = createdDate;
    }

    public int getStatusId() {
        return StatusId;
    }

    public void setStatusId(int statusId) {
        StatusId = statusId;
    }
}

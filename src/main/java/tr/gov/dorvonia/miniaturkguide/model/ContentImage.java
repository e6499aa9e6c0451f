/*
 * Holds one image entry as plain data: int ids and status, three path strings and two X/Y pairs
 * kept as strings. Each field has a getter and a setter, and the class has no other logic.
 */
package tr.gov.dorvonia.miniaturkguide.model;

/**
 * Image entry linked to a content item by ContentId; the paths hold the full url once parsed.
 */
public class ContentImage {

    /**
     * An int field that is never set reads 0, which a caller cannot tell apart from a real value
     * of 0.
     */
    private int Id;
    private int ContentId;
    private int CreatedUserId;
    private int StatusId;
    /**
     * Each path is set separately and may stay null; nothing here ties the three together.
     */
    private String OriginalImagePath;
    private String BigImagePath;
    private String SmallImagePath;
    /**
     * The coordinates stay strings, so callers must parse them before doing arithmetic; nothing
     * here parses or checks them.
     */
    private String ImageX;
    private String ImageY;
    private String ImageX2;
    private String ImageY2;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getContentId() {
        return ContentId;
    }

    public void setContentId(int contentId) {
        ContentId = contentId;
    }

    public int getCreatedUserId() {
        return CreatedUserId;
    }

    public void setCreatedUserId(int createdUserId) {
        CreatedUserId = createdUserId;
    }

    public int getStatusId() {
        return StatusId;
    }

    public void setStatusId(int statusId) {
        StatusId = statusId;
    }

    public String getOriginalImagePath() {
        return OriginalImagePath;
    }

    public void setOriginalImagePath(String originalImagePath) {
        OriginalImagePath = originalImagePath;
    }

    public String getBigImagePath() {
        return BigImagePath;
    }

    public void setBigImagePath(String bigImagePath) {
        BigImagePath = bigImagePath;
    }

    public String getSmallImagePath() {
        return SmallImagePath;
    }

    public void setSmallImagePath(String smallImagePath) {
        SmallImagePath = smallImagePath;
    }

    public String getImageX() {
        return ImageX;
    }

    public void setImageX(String imageX) {
        ImageX = imageX;
    }

    public String getImageY() {
        return ImageY;
    }

    public void setImageY(String imageY) {
        ImageY = imageY;
    }

    public String getImageX2() {
        return ImageX2;
    }

    public void setImageX2(String imageX2) {
        ImageX2 = imageX2;
    }

    public String getImageY2() {
        return ImageY2;
    }

    public void setImageY2(String imageY2) {
        ImageY2 = imageY2;
    }
}

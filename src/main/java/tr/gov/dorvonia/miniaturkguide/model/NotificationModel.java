/*
 * Holds one notification as plain data, with an int id and date, description and title strings,
 * each with a getter and a setter.
 */
package tr.gov.dorvonia.miniaturkguide.model;

/**
 * One notification as the server lists it; the Id is what GottenNotifications stores.
 */
public class NotificationModel {

    private int Id;
    /**
     * Kept as text, with no parsing here, so callers handle any ordering or formatting.
     */
    private String Date;
    private String Description;
    private String Title;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }
}

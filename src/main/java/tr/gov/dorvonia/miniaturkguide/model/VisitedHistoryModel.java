/*
 * Holds a single int id with a getter and a setter and nothing else.
 */
package tr.gov.dorvonia.miniaturkguide.model;

public class VisitedHistoryModel {


    private int Id;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }
}

/*
 * Data holder for one route segment from a start point to an end point, with a road id, a sort
 * order and a length. The points and the length are Strings, so any numeric use needs parsing by
 * the caller. SortOrder is the only numeric field that can order segments here.
 */
package tr.gov.dorvonia.miniaturkguide.model;

public class RouteModel {

    private int Id;
    private String StartPoint;
    private String EndPoint;
    private String RoadId;
    private int SortOrder;
    private String Length;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getStartPoint() {
        return StartPoint;
    }

    public void setStartPoint(String startPoint) {
        StartPoint = startPoint;
    }

    public String getEndPoint() {
        return EndPoint;
    }

    public void setEndPoint(String endPoint) {
        EndPoint = endPoint;
    }

    public String getRoadId() {
        return RoadId;
    }

    public void setRoadId(String roadId) {
        RoadId = roadId;
    }

    public int getSortOrder() {
        return SortOrder;
    }

    public void setSortOrder(int sortOrder) {
        SortOrder = sortOrder;
    }

    public String getLength() {
        return Length;
    }

    public void setLength(String length) {
        Length = length;
    }
}

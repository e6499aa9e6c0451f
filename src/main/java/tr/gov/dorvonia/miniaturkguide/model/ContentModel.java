/*
 * Data holder for one content item in the guide: titles, descriptions, location name and
 * coordinates, image paths, the ids of the next and previous items, and search words. It also
 * keeps client-side state: the loaded bitmap, plus visited and image-loaded flags.
 * ListMiniatureAdapter reads the id, title, location name and bitmap for each row and matches
 * search text against ContentWords. Accessors store and return references with no checks.
 */
package tr.gov.dorvonia.miniaturkguide.model;

import android.graphics.Bitmap;

import java.util.Date;
import java.util.List;

public class ContentModel {

    private int Id;
    private int ParentContentId;
    private int ContentTypeId;
    private String Guid;
    private Date CreatedDate;
    private int CreatedUserId;
    private String ContentTitle;
    private String ShortDescription;
    private String LongDescription;
    private String ContentUrl;
    private String MainLocationName;
    private double Lattitude;
    private double Longtitude;

    /**
     * LatLng is stored separately from Lattitude and Longtitude, so setting one does not update
     * the others.
     */
    private String LatLng;
    /**
     * Image records for the detail view; the setter keeps the list reference it is given.
     */
    private List<ContentImage> DetailListImagePath;
    private String ListImagePath;
    private int StatusId;
    /**
     * Start and end dates are plain Strings, unlike CreatedDate, so no date parsing happens here.
     */
    private String StartDate;
    private String EndDate;
    /**
     * The neighbour ids are Strings while Id is an int, so comparing them with getId needs a parse
     * first.
     */
    private String NextContentId;
    private String PreviousContentId;
    /**
     * ListMiniatureAdapter.filter lowercases this with the default locale before matching, and a
     * null value makes a non-empty search throw.
     */
    private String ContentWords;

    /**
     * The bitmap shown in the list row; when it is null, the row icon stays empty.
     */
    private Bitmap Img;

    /**
     * Both flags start false and change only through their setters.
     */
    private boolean isVisited = false;
    private boolean isImgGot = false;

    /**
     * Static, so all instances share one slider image array instead of each item having its own.
     */
    public static Bitmap[] sliderImages;

    /**
     * Set and read only through its accessors; nothing in this class keeps it in step with any
     * list.
     */
    private int ListIndex;


    public int getListIndex() {
        return ListIndex;
    }

    public void setListIndex(int listIndex) {
        ListIndex = listIndex;
    }


    public int getId() {
        return Id;
    }

    public String getGuid() {
        return Guid;
    }

    public String getContentTitle() {
        return ContentTitle;
    }

    public String getShortDescription() {
        return ShortDescription;
    }

    public String getLongDescription() {
        return LongDescription;
    }

    public String getContentUrl() {
        return ContentUrl;
    }

    public String getContentWords() {
        return ContentWords;
    }

    public String getMainLocationName() {
        return MainLocationName;
    }

    public double getLattitude() {
        return Lattitude;
    }

    public double getLongtitude() {
        return Longtitude;
    }

    public String getLatLng() {
        return LatLng;
    }

    public List<ContentImage> getDetailListImagePath() {
        return DetailListImagePath;
    }

    public String getListImagePath() {
        return ListImagePath;
    }

    public int getContentTypeId() {
        return ContentTypeId;
    }

    public int getParentContentId() {
        return ParentContentId;
    }

    public int getCreatedUserId() {
        return CreatedUserId;
    }

    public Date getCreatedDate() {
        return CreatedDate;
    }

    public int getStatusId() {
        return StatusId;
    }

    public Bitmap getImg() {
        return Img;
    }

    public String getStartDate() {
        return StartDate;
    }

    public String getEndDate() {
        return EndDate;
    }

    public String getNextContentId() {
        return NextContentId;
    }

    public String getPreviousContentId() {
        return PreviousContentId;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setGuid(String guid) {
        Guid = guid;
    }

    public void setContentTitle(String contentTitle) {
        ContentTitle = contentTitle;
    }

    public void setContentWords(String contentWords) {
        ContentWords = contentWords;
    }

    public void setShortDescription(String shortDescription) {
        ShortDescription = shortDescription;
    }

    public void setLongDescription(String longDescription) {
        LongDescription = longDescription;
    }

    public void setContentUrl(String contentUrl) {
        ContentUrl = contentUrl;
    }

    public void setMainLocationName(String mainLocationName) {
        MainLocationName = mainLocationName;
    }

    public void setLattitude(double lattitude) {
        Lattitude = lattitude;
    }

    public void setLongtitude(double longtitude) {
        Longtitude = longtitude;
    }

    public void setLatLng(String latLng) {
        LatLng = latLng;
    }

    public void setDetailListImagePath(List<ContentImage> detailListImagePath) {
        DetailListImagePath = detailListImagePath;
    }

    public void setListImagePath(String listImagePath) {
        ListImagePath = listImagePath;
    }

    public void setContentTypeId(int contentTypeId) {
        ContentTypeId = contentTypeId;
    }

    public void setParentContentId(int parentContentId) {
        ParentContentId = parentContentId;
    }

    public void setCreatedUserId(int createdUserId) {
        CreatedUserId = createdUserId;
    }

    public void setCreatedDate(Date createdDate) {
        CreatedDate = createdDate;
    }

    public void setStatusId(int statusId) {
        StatusId = statusId;
    }

    public void setImg(Bitmap img) {
        Img = img;
    }

    public boolean isImgGot() {
        return isImgGot;
    }

    public void setIsImgGot(boolean isImgGot) {
        this.isImgGot = isImgGot;
    }

    public void setStartDate(String startDate) {
        StartDate = startDate;
    }

    public void setEndDate(String endDate) {
        EndDate = endDate;
    }

    public void setNextContentId(String nextContentId) {
        NextContentId = nextContentId;
    }

    public void setPreviousContentId(String previousContentId) {
        PreviousContentId = previousContentId;
    }

    public boolean getIsVisited() {
        return isVisited;
    }

    public void setIsVisited(boolean isVisited) {
        this.isVisited = isVisited;
    }
}

/*
 * Holds a user in the roles the app gives it: the signed-in account, and an entry in the cook
 * list. As the signed-in account, its id builds users/<id>.json URLs and its cook flag chooses the
 * screen after sign-in. In the cook list it carries distance, rating and avatar. Coordinates are
 * kept as strings, while rating and distance are doubles.
 */
package kz.fennelix.objects;

public class User {

    private int id;
    private String name;
    private String phone;
    private String avatar;
    private double rating;
    /**
     * The three counters default to 0 until set.
     */
    private int cntFood;
    private int cntOrder;
    private int cntReview;
    private String latitude;
    private String longitude;
    /**
     * Displayed by AdapterCooker with one decimal and "км"; nothing in this class computes it.
     */
    private double distance;
    private boolean followingThisUser;
    private boolean isCook;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public int getCntFood() {
        return cntFood;
    }

    public void setCntFood(int cntFood) {
        this.cntFood = cntFood;
    }

    public int getCntOrder() {
        return cntOrder;
    }

    public void setCntOrder(int cntOrder) {
        this.cntOrder = cntOrder;
    }

    public int getCntReview() {
        return cntReview;
    }

    public void setCntReview(int cntReview) {
        this.cntReview = cntReview;
    }

    /**
     * Writes the same field as setCntReview, so the two setters can be used interchangeably.
     */
    public void setReviewsNum(int reviewsNum) {
        this.cntReview = reviewsNum;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public boolean isFollowingThisUser() {
        return followingThisUser;
    }

    public void setFollowingThisUser(boolean followingThisUser) {
        this.followingThisUser = followingThisUser;
    }

    /**
     * ActivityAuth sends true to ActivityTabs and false to ActivityCooker.
     */
    public boolean isCook() {
        return isCook;
    }

    public void setIsCook(boolean isCook) {
        this.isCook = isCook;
    }
}

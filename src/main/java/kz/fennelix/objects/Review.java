/*
 * Holds one review for AdapterReview. Every field is a string, including rating, which
 * AdapterReview parses to a double when drawing stars.
 */
package kz.fennelix.objects;

public class Review {

    private String description;
    private String avatar;
    private String username;
    /**
     * Must hold number text such as "4" or "3.5", or AdapterReview's parse throws.
     */
    private String rating;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }
}

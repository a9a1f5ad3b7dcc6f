/*
 * Holds one dish as the app uses it: id, image path, name, preparation time as text, description,
 * two int prices and an int active flag. ActivityCook creates one with active 1 and time "00:30"
 * before filling its form. Every field starts at Java's default, 0 or null, until set.
 */
package kz.fennelix.objects;

public class Food {

    private int id;
    private String avatar;
    private String name;
    private String preTime;
    private String description;
    private int price;
    /**
     * Stays 0 when never set; ActivityCook sends a half price only when one is typed.
     */
    private int halfPrice;
    /**
     * An int, not a boolean; ActivityCook uses 1 for active and sends "1" or "0".
     */
    private int active;
    private String creationDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPreTime() {
        return preTime;
    }

    public void setPreTime(String preTime) {
        this.preTime = preTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getHalfPrice() {
        return halfPrice;
    }

    public void setHalfPrice(int halfPrice) {
        this.halfPrice = halfPrice;
    }

    /**
     * Returns the int flag, not a boolean, despite the "is" prefix.
     */
    public int isActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }
}

/*
 * Holds one order as strings only, including count and both times, so AdapterOrder can show every
 * value without converting it. Each field stays null until its setter is called.
 */
package kz.fennelix.objects;

public class Order {

    private String avatar;
    private String userName;
    /**
     * Shown in tvTime, while orderTime goes to tvOrderTime.
     */
    private String time;
    private String foodName;
    /**
     * Kept as text; AdapterOrder only puts an "x" in front of it.
     */
    private String count;
    private String phone;
    private String orderTime;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFoodName() {
        return foodName;
    }

    public void setFoodName(String foodName) {
        this.foodName = foodName;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }
}

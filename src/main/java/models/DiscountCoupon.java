package models;

import java.util.Date;

/**
 * Discount coupon offered to the user: its code, expiry time and percentage off.
 */
public class DiscountCoupon {
    private String coupon_code;
    private Date expiry;
    private int percentage;

    public String getCoupon_code() {
        return coupon_code;
    }

    public void setCoupon_code(String coupon_code) {
        this.coupon_code = coupon_code;
    }

    public Date getExpiry() {
        return expiry;
    }

    public void setExpiry(Date expiry) {
        this.expiry = expiry;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }
}

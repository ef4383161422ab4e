/*
 * Holds one purchasable course as a plain bean: identifiers, title, description, thumbnail, exam,
 * language, demo and pro flags, per-language prices and course ids, price and validity strings,
 * and two integer price figures. Each stored field has a getter and setter that pass values
 * through with no checks. getSort_number is the one exception: it works out a rank from the title
 * on every call and logs through android.util.Log.
 */
package models;

import android.util.Log;

public class OnlineCourse {
    private int id;
    private int course_id;
    private int product_id;
    private String course_title;
    private String course_description;
    private String thumb_url;
    private String exam;
    private String language;
    /**
     * Demo and pro markers are kept as ints rather than booleans, and nothing in this class reads
     * their values.
     */
    private int is_demo;
    private int is_pro;
    /**
     * Per-language prices are strings, separate from the integer c_price and c_mrp below, and
     * nothing here converts between them.
     */
    private String english_course_price;
    private String hindi_course_price;
    private int english_course_id;
    private int hindi_course_id;
    private String price;
    private String validity;
    private int sort_number;


    /**
     * Both start at 0, so a course whose price was never set reads as 0 rather than failing.
     */
    private int c_price = 0;
    private int c_mrp = 0;

    // Orders "all papers" first, then combos, then by the number after "paper-" in the title
    public int getSort_number() {
        // The title is lowercased before each test, so the matches ignore case. A null title
        // throws NullPointerException here, before the try block can catch it. A title containing
        // both "all papers" and "combo" ranks 1, because this test runs first.
        if (getCourse_title().toLowerCase().contains("all papers")) {
            return 1;
        } else if (getCourse_title().toLowerCase().contains("combo")) {
            return 2;
        } else {
            Log.d("SORTxxxxx - ", getCourse_title());
            try {
                // Example: "Paper-4: Audit" lowercases to "paper-4: audit". Splitting on "paper-"
                // leaves "4: audit", and splitting that on ":" leaves "4", so the rank is 4 + 2 =
                // 6. The +2 keeps numbered papers after ranks 1 and 2, and paper-1 gives 3, tying
                // with the fallback.
                int id = (Integer.parseInt(getCourse_title().toLowerCase().split("paper-")[1].split(":")[0])) + 2;
                Log.d("SORTxxxxxid - ", id + "");
                return id;
            } catch (Exception e) {
                e.printStackTrace();
                return 3;
            }
        }
    }

    /**
     * No-argument constructor: every field keeps its initial value, 0 or null.
     */
    public OnlineCourse() {
    }

    public int getC_price() {
        return c_price;
    }

    public void setC_price(int c_price) {
        this.c_price = c_price;
    }

    public int getC_mrp() {
        return c_mrp;
    }

    public void setC_mrp(int c_mrp) {
        this.c_mrp = c_mrp;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getEnglish_course_price() {
        return english_course_price;
    }

    public void setEnglish_course_price(String english_course_price) {
        this.english_course_price = english_course_price;
    }

    public String getHindi_course_price() {
        return hindi_course_price;
    }

    public void setHindi_course_price(String hindi_course_price) {
        this.hindi_course_price = hindi_course_price;
    }

    public int getIs_demo() {
        return is_demo;
    }

    public void setIs_demo(int is_demo) {
        this.is_demo = is_demo;
    }

    public int getEnglish_course_id() {
        return english_course_id;
    }

    public void setEnglish_course_id(int english_course_id) {
        this.english_course_id = english_course_id;
    }

    public int getHindi_course_id() {
        return hindi_course_id;
    }

    public void setHindi_course_id(int hindi_course_id) {
        this.hindi_course_id = hindi_course_id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getExam() {
        return exam;
    }

    public void setExam(String exam) {
        this.exam = exam;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public int getIs_pro() {
        return is_pro;
    }

    public void setIs_pro(int is_pro) {
        this.is_pro = is_pro;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCourse_id() {
        return course_id;
    }

    public void setCourse_id(int course_id) {
        this.course_id = course_id;
    }

    public String getCourse_title() {
        return course_title;
    }

    public void setCourse_title(String course_title) {
        this.course_title = course_title;
    }

    public String getCourse_description() {
        return course_description;
    }

    public void setCourse_description(String course_description) {
        this.course_description = course_description;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }


}

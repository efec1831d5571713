package com.jalvelia.android.newproducts.common.models;

public class ClientAdOnline extends AdOnline{

    /**
     * These are separate from the inherited photo_url and big_photo_url strings. The photo is read
     * back through getClientPhoto. They hold bitmaps, so Gson leaves them out.
     */
    private transient SimplePhoto photo;
    private transient SimplePhoto big_photo;


    public SimplePhoto getClientPhoto() {
        return photo;
    }

    public void setPhoto(SimplePhoto photo) {
        this.photo = photo;
    }

    public SimplePhoto getBig_photo() {
        return big_photo;
    }

    public void setBig_photo(SimplePhoto big_photo) {
        this.big_photo = big_photo;
    }
}

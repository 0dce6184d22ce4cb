/*
 * Mutable profile of the signed-in account's shop, holding names, images, contact details,
 * switches and share fields. Most fields have both a getter and a setter. shareId, shareUrl and
 * type have only setters, so they can be written but not read back through this class.
 */
package cn.zenredex.panocooker.entity;

/**
 * 当前登录账号的店铺信息，由首页请求的店铺数据填充。
 */
public class Shop {
    /**
     * Numeric id, kept separately from the String shopId; nothing in this class links the two.
     */
    private int id;
    private String name;
    private String address;
    private String logo;
    /**
     * Accessed through isExpe and setIsExpe rather than a get/set pair.
     */
    private boolean isExpe;
    private String image;
    private String imagePath;
    private String introduce;
    /**
     * Accessed through isNewInfo and setNewInfo; defaults to false until the setter is called.
     */
    private boolean newInfo;
    private String preview;
    /**
     * Held as an int rather than a boolean; no range is checked when it is set.
     */
    private int panoOpen;
    private String tel;
    private int shareId;
    private String shopId;
    private String title;
    private String shareUrl;
    private int type;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public boolean isExpe() {
        return isExpe;
    }

    public void setIsExpe(boolean isExpe) {
        this.isExpe = isExpe;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public boolean isNewInfo() {
        return newInfo;
    }

    public void setNewInfo(boolean newInfo) {
        this.newInfo = newInfo;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public int getPanoOpen() {
        return panoOpen;
    }

    public void setPanoOpen(int panoOpen) {
        this.panoOpen = panoOpen;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setShareId(int shareId) {
        this.shareId = shareId;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setType(int type) {
        this.type = type;
    }
}

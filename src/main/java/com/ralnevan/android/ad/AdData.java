package com.ralnevan.android.ad;

import com.ralnevan.android.ad.AdUi.FrameId;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the data associated with a single advertisement.
 */
public class AdData {

    /**
     * Represents the width and height dimensions of an image in pixels.
     */
    public class Size {
        private int width;
        private int height;

        protected Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
        
        /**
         * @return the width in pixels of the image represented by this Size object.
         */
        public int getWidth() {
            return this.width;
        };
        
        /**
         * @return the height in pixels of the image represented by this Size object.
         */
        public int getHeight() {
            return this.height;
        };
    }

    private String adId;

    private String adType;

    private String campaignId;

    private String description;

    /**
     * frameId is serialized by its enum ordinal, both here and in requests. Reordering the FrameId
     * constants changes the values sent.
     */
    private AdUi.FrameId frameId;

    private String iconUrl;

    private int iconWidth;

    private int iconHeight;

    private int index;

    private String title;
    
    /** Optional tracking ID. */
    private String trackingId;

    /**
     * Gets the icon URL
     *
     * @return the icon URL
     */
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Gets the icon size
     *
     * @return the icon size
     */
    public Size getIconSize() {
        // Each call returns a new Size built from the stored width and height. Size is an inner,
        // non-static class, so it keeps a reference to this AdData.
        return new Size(iconWidth, iconHeight);
    }
    
    /**
     * Gets the title
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Gets the description
     *
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets the index
     *
     * @return the index
     */
    public int getIndex() {
        return index;
    }

    /**
     * Gets the frame ID for the advertisement request.
     *
     * @return Frame ID where this ad should appear.
     */
    public FrameId getFrameId() {
        return frameId;
    }

    /**
     * @param adId The ID of this ad.
     * @param adType The type of ad.
     * @param campaignId The campaign ID.
     * @param description The description.
     * @param frameId The frame for the ad.
     * @param iconUrl The icon URL for this ad.
     * @param iconWidth The Width of the icon ad.
     * @param iconHeight The height of the icon ad.
     * @param index The index of this ad when multiple ads are requested.
     * @param title The title of the ad.
     * @param trackingId The tracking ID of the ad.
     */
    protected AdData(String adId, String adType, String campaignId, String description, FrameId frameId, String iconUrl, int iconWidth, int iconHeight, int index, String title, String trackingId) {
        // Values are stored as given, without validation. trackingId may be null, and the click
        // event then treats it as absent.
        this.adId = adId;
        this.adType = adType;
        this.campaignId = campaignId;
        this.description = description;
        this.frameId = frameId;
        this.iconUrl = iconUrl;
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        this.index = index;
        this.title = title;
        this.trackingId = trackingId;
    }

    /**
     * The ID, type and campaign getters are protected, so only package code such as AdClickEvent
     * reads them. Icon width and height have no setters.
     */
    protected String getAdId() {
        return adId;
    }

    protected void setAdId(String adId) {
        this.adId = adId;
    }

    protected String getAdType() {
        return adType;
    }

    protected void setAdType(String adType) {
        this.adType = adType;
    }

    protected String getCampaignId() {
        return campaignId;
    }

    protected void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    protected void setDescription(String description) {
        this.description = description;
    }

    protected void setFrameId(FrameId frameId) {
        this.frameId = frameId;
    }

    protected void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    protected void setIndex(int index) {
        this.index = index;
    }

    protected void setTitle(String title) {
        this.title = title;
    }

    protected String getTrackingId() {
        return trackingId;
    }

    protected void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // putOpt leaves out any key whose value is null, so absent string fields do not appear
            // in the output. index is an int and is always written.
            json.putOpt("title", title);
            json.putOpt("description", description);
            json.putOpt("iconUrl", iconUrl);
            json.putOpt("index", index);
            json.putOpt("frameId", frameId.ordinal());
            json.putOpt("adId", adId);
            json.putOpt("adType", adType);
            json.putOpt("campaignId", campaignId);
            json.putOpt("trackingId", trackingId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return json.toString();
    }
    
};

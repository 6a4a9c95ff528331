package me.welretor.model;

import java.io.Serializable;

/**
 * An exhibitor's offer shown to chosen attendees. It is redeemed either by mailing the collateral,
 * when the offer has one, or by requesting a meeting with the exhibitor.
 */
public class TargetedOffer implements Serializable {

    private String offerId;
    private String name;
    private String description;
    private String imageUrl;
    /**
     * exhibitorId identifies the exhibitor. exhibitorItemId is the exhibitor's entry in the
     * exhibitor list, which the meeting request screen opens.
     */
    private String exhibitorId;
    private String exhibitorItemId;
    private String exhibitorName;
    private String exhibitorLogoUrl;
    private String boothName;
    /**
     * When an offer has a collateral, it is redeemed by mailing it; when it has none, it is
     * redeemed by requesting a meeting.
     */
    private String collateralId;
    private String collateralUrl;
    /**
     * This is only read here; nothing in this class marks an offer as redeemed.
     */
    private boolean isRedeemed;

    public String getOfferId() {
        return offerId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getExhibitorId() {
        return exhibitorId;
    }

    /**
     * The exhibitor's item in the exhibitor list, which the meeting request screen opens.
     */
    public String getExhibitorItemId() {
        return exhibitorItemId;
    }

    public String getExhibitorName() {
        return exhibitorName;
    }

    public String getExhibitorLogoUrl() {
        return exhibitorLogoUrl;
    }

    public String getBoothName() {
        return boothName;
    }

    public String getCollateralId() {
        return collateralId;
    }

    public String getCollateralUrl() {
        return collateralUrl;
    }

    public boolean isRedeemed() {
        return isRedeemed;
    }
}

package me.welretor.ui.exhibitor.details;

import java.util.List;

import me.welretor.db.spec.Collateral;
import me.welretor.db.spec.Product;
import me.welretor.model.User;

import org.apache.commons.lang3.repacked.StringUtils;

/**
 * Everything the exhibitor details cards show about one exhibitor, read by ExhibitorDetailsLoader.
 */
public class ExhibitorDetailsViewModel {

    /**
     * Public fields, filled by ExhibitorDetailsLoader and read by the cards; nothing here checks
     * them.
     */
    public String itemId;
    public String listId;
    public String name;
    public String description;
    public String imageUrl;
    public String boothIdentifier;
    /**
     * The exhibitor's id in the exhibitor portal, which collateral and product requests go to.
     */
    public String exhibitorUID;

    public String website;
    public String email;
    public String phoneNumber;
    public String linkedIn;
    public String twitter;
    public String facebook;

    public boolean canRequestInformation;
    public boolean hasRequestedInformation;

    /**
     * The lists are kept as the loader made them, and the product pager pages over products in
     * this order.
     */
    public List<User> boothStaff;
    public List<Collateral> collateral;
    public List<Product> products;
    public List<Category> categoryList;

    /**
     * A null, empty or whitespace-only identifier such as "  " means no booth.
     */
    public boolean isLinkedToBooth() {
        return StringUtils.isNotBlank(boothIdentifier);
    }

    /**
     * A filter the exhibitor is listed under, shown as a colored label.
     */
    public static class Category {
        public String categoryId;
        public String name;
        /**
         * Color string as stored with the filter, e.g. "#FF8800"; may be blank.
         */
        public String color;

        public Category(String categoryId, String name, String color) {
            this.categoryId = categoryId;
            this.name = name;
            this.color = color;
        }
    }
}

/*
 * Lists the page categories, each with a lower-case category name; MAP is the default, both for
 * the no-argument constructor, which names it "map", and for fromName when nothing else fits.
 */
package com.baidu.mapframework.app.fpstack;

public enum PageCategory {
    MAP, SCENERY("scenery"), TAXI("taxi"), SIMPLE("simple");
    private String categoryName;

    public boolean isNonDefault() {
        return this != MAP;
    }

    PageCategory() {
        this.categoryName = "map";
    }

    PageCategory(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Compares against constant names ignoring case, so "Taxi" gives TAXI; null or unknown input
     * gives MAP.
     */
    public static PageCategory fromName(String category) {
        if (SCENERY.name().equalsIgnoreCase(category)) {
            return SCENERY;
        } else if (TAXI.name().equalsIgnoreCase(category)) {
            return TAXI;
        } else if (SIMPLE.name().equalsIgnoreCase(category)) {
            return SIMPLE;
        }
        return MAP;
    }

    public boolean isScenery() {
        return this == SCENERY;
    }
}

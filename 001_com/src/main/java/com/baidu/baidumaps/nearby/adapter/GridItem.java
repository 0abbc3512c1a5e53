/*
 * Holds one grid cell: a display name, an icon resource id, a mutable hot flag and an optional
 * extra label. equals and hashCode compare name, icon and hot, but not extra.
 */
package com.baidu.baidumaps.nearby.adapter;

public class GridItem {
    public final int iconRes;
    public final String name;
    public String extra;
    private boolean hot;

    public GridItem(String name, int iconRes, boolean hot) {
        this.name = name;
        this.iconRes = iconRes;
        this.hot = hot;
    }

    public boolean isHot() {
        return hot;
    }

    /**
     * hot takes part in equals and hashCode, so flipping it changes the item's hash; do not flip
     * it while the item sits in a hash-based collection.
     */
    public final void setHot(boolean hot) {
        this.hot = hot;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (hot ? 1231 : 1237);
        result = prime * result + iconRes;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GridItem other = (GridItem) obj;
        if (hot != other.hot)
            return false;
        if (iconRes != other.iconRes)
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }
}

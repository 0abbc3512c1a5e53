/*
 * Joins named adapters into one list: a head row at position 0, then the items of each visible
 * section in turn with one spacer row between consecutive sections, then a foot row at the end.
 * allAdapters holds every section in insertion order, and visibleAdapters holds the shown subset
 * in that same order. locatePosition turns a flat position into head, foot, spacer or section and
 * index, and getItem, getItemViewType and getView all read it through one shared PositionInSection
 * that each call overwrites. Head and foot rows use view type 0, spacers use type 1, and section
 * items use a range starting at 2.
 */
package com.baidu.baidumaps.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import com.baidu.BaiduMap.fute.R;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class SeparatedListAdapter extends BaseAdapter {

    public static final int TYPE_HEAD_SPACE = 0;
    public static final int TYPE_SECTION_SPACE = 1;

    public final LinkedHashMap<String, Adapter> visibleAdapters = new LinkedHashMap<String, Adapter>();
    public final LinkedHashMap<String, Adapter> allAdapters = new LinkedHashMap<String, Adapter>();

    private final PositionInSection positionCache = new PositionInSection();

    /**
     * Adding an existing name replaces its adapter but keeps its original place, since a
     * LinkedHashMap keeps insertion order on re-put; the section is then made visible.
     */
    public void addSection(final String section, final Adapter adapter) {
        allAdapters.put(section, adapter);
        setSectionVisible(section, true);
    }

    public Adapter getSection(final String section) {
        return allAdapters.get(section);
    }

    public Adapter removeSection(final String section) {
        visibleAdapters.remove(section);
        return allAdapters.remove(section);
    }

    /**
     * Showing rebuilds the visible map from allAdapters, keeping everything already visible plus
     * the named section and any null-named section. Example: with A, B and C added and only A and
     * C shown, showing B gives A, B, C. A name not in allAdapters is not added, and hiding only
     * removes the name.
     */
    public void setSectionVisible(final String section, final boolean visible) {
        if (visible) {
            final HashMap<String, Adapter> previousVisibles = new HashMap<String, Adapter>(visibleAdapters);

            visibleAdapters.clear();
            for (final String sectionExist : allAdapters.keySet()) {
                if (previousVisibles.containsKey(sectionExist) || sectionMatches(section, sectionExist)) {
                    visibleAdapters.put(sectionExist, allAdapters.get(sectionExist));
                }
            }
        } else {
            visibleAdapters.remove(section);
        }
    }

    /**
     * Head, foot and spacer rows return null.
     */
    @Override
    public Object getItem(int position) {
        final PositionInSection positionInSection = positionCache;
        locatePosition(position, positionInSection);

        Object o = null;

        if (positionInSection.section != null) {
            final Adapter adapter = visibleAdapters.get(positionInSection.section);
            o = adapter.getItem(positionInSection.index);
        }

        return o;
    }

    /**
     * Each visible section adds its items plus one row, and one more row is added overall, which
     * covers the head, the foot and one spacer between each pair of sections. Example: sections of
     * 3 and 2 items give 8 rows.
     */
    @Override
    public int getCount() {
        int total = 0;
        for (final Adapter adapter : visibleAdapters.values()) {
            total += adapter.getCount() + 1; // for section space
        }
        return total + 1; // for head/footer
    }

    /**
     * Section types start at 2 and follow each other in order. If A has 2 types and B has 1, A
     * uses 2 to 3 and B uses 4. Hidden sections count too, as a list reads this total only when
     * the adapter is set; a section added after that needs the adapter set again.
     */
    @Override
    public int getViewTypeCount() {
        int total = 2; // for section space & head/footer space
        for (final Adapter adapter : allAdapters.values()) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        final PositionInSection positionInSection = positionCache;
        locatePosition(position, positionInSection);

        int type = -1;

        if (positionInSection.isHeadSpace || positionInSection.isFootSpace) {
            type = TYPE_HEAD_SPACE;
        } else if (positionInSection.isSectionSpace) {
            type = TYPE_SECTION_SPACE;
        } else if (positionInSection.isItem) {
            // This is offset by the type counts of all sections, shown or not, before the item's
            // own section.
            int baseType = 2; // base for other types
            for (final String section : allAdapters.keySet()) {
                final Adapter adapter = visibleAdapters.get(positionInSection.section);
                if ((positionInSection.section == null || !positionInSection.section.equals(section))
                        && section != null) {
                    baseType += allAdapters.get(section).getViewTypeCount();
                    continue;
                }
                type = baseType + adapter.getItemViewType(positionInSection.index);
                break;
            }
        }

        return type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false; // because of separator views
    }

    /**
     * Head, foot and spacer rows are disabled; every item row is enabled without asking its
     * section's adapter.
     */
    @Override
    public boolean isEnabled(int position) {
        final int viewType = getItemViewType(position);
        return viewType != TYPE_SECTION_SPACE && viewType != TYPE_HEAD_SPACE;
    }

    /**
     * The list hands back only convertViews of the same view type, so head and spacer rows can
     * reuse them as they are.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PositionInSection positionInSection = positionCache;
        locatePosition(position, positionInSection);
        View view = null;

        if (positionInSection.isHeadSpace || positionInSection.isFootSpace) {
            view = getHeadSpaceView(convertView, parent);
        } else if (positionInSection.isSectionSpace) {
            view = getSectionSpaceView(convertView, parent);
        } else if (positionInSection.isItem) {
            final Adapter adapter = visibleAdapters.get(positionInSection.section);
            view = adapter.getView(positionInSection.index, convertView, parent);
        }

        return view;
    }

    /**
     * The id is the flat position, so ids shift whenever sections change.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    private View getSectionSpaceView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.separated_list_adapter_section_space_view, parent, false);
        }

        return convertView;
    }

    private View getHeadSpaceView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.separated_list_adapter_head_space_view, parent, false);

        }
        return convertView;
    }

    /**
     * Position 0 is the head and the last position is the foot. Otherwise the walk subtracts each
     * section's size, its count plus one, until the remainder is 0 (the spacer before that
     * section) or smaller than the size (the item at remainder minus 1). Example with A of 3 and B
     * of 2: positions 1 to 3 are A items 0 to 2, 4 is the spacer, 5 and 6 are B items 0 and 1, and
     * 7 is the foot. The result is reset first so flags from the previous call do not carry over.
     */
    public void locatePosition(final int position, final PositionInSection outPositionInSection) {
        outPositionInSection.reset();

        if (position == 0) {
            outPositionInSection.isHeadSpace = true;
        } else if (position == getCount() - 1) {
            outPositionInSection.isFootSpace = true;
        } else {
            int offsetPosition = position;
            for (final String section : visibleAdapters.keySet()) {
                final Adapter adapter = visibleAdapters.get(section);
                final int size = adapter.getCount() + 1;

                if (offsetPosition == 0) {
                    outPositionInSection.isSectionSpace = true;
                    outPositionInSection.isSectionStart = true;
                    break;
                }

                if (offsetPosition < size) {
                    outPositionInSection.isItem = true;
                    outPositionInSection.section = section;
                    outPositionInSection.index = offsetPosition - 1;
                    break;
                }

                offsetPosition -= size;
            }
        }
    }

    /**
     * Scratch result for locatePosition; after reset the section is null and the index is -1,
     * which is what a head, foot or spacer row leaves.
     */
    static class PositionInSection {

        public boolean isSectionSpace;
        public boolean isHeadSpace;
        public boolean isFootSpace;
        public boolean isSectionStart;
        public boolean isItem;
        public String section;
        public int index;

        public PositionInSection() {
            reset();
        }

        public void reset() {
            isSectionSpace = false;
            isHeadSpace = false;
            isFootSpace = false;
            isSectionStart = false;
            isItem = false;
            section = null;
            index = -1;
        }

    }

    /**
     * True when the names are equal, or when the existing name is null, so a null-named section is
     * shown whenever any section is shown.
     */
    private static boolean sectionMatches(final Object section, final Object sectionToMatch) {
        return (section != null && section.equals(sectionToMatch)) || sectionToMatch == null;
    }

}

/*
 * RecyclerView adapter that flattens sections into one list and keeps four parallel arrays mapping
 * each adapter position to its section, its index within the section and its row kind. The arrays
 * are built lazily on first use and rebuilt when the adapter reports a full data change; after
 * that every lookup is an array read, and onCreateViewHolder and onBindViewHolder route each row
 * to the header, item or footer method.
 */
package com.evneren.gugu.modules.club.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter of sections: each section is a header, its items and, if it has one, a
 * footer. Subclasses give the counts and create and bind the three kinds of holder.
 *
 * @param <H>  header holder
 * @param <VH> item holder
 * @param <F>  footer holder
 */
public abstract class SectionForRecyclerViewAdapter<H extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder, F extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Negative view types; the matching create method receives the same value as its viewType.
     */
    protected static final int TYPE_SECTION_HEADER = -1;
    protected static final int TYPE_SECTION_FOOTER = -2;
    protected static final int TYPE_ITEM = -3;

    /**
     * For every adapter position: its section, its place inside the section (-1 for headers and
     * footers), and whether it is a header or a footer.
     */
    private int[] sectionForPosition;
    private int[] positionWithinSection;
    private boolean[] isHeader;
    private boolean[] isFooter;
    private int count;

    public SectionForRecyclerViewAdapter() {
        // Only onChanged, sent by notifyDataSetChanged, rebuilds the arrays; the ranged notify
        // calls leave them as they were.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                setupIndices();
            }
        });
    }

    /**
     * E.g. section 0 with 2 items and a footer plus section 1 with 1 item and no footer give 6
     * rows: 0 header(0), 1 item(0,0), 2 item(0,1), 3 footer(0), 4 header(1), 5 item(1,0).
     */
    private void setupIndices() {
        // countItems and the loop below ask the subclass the same questions, so its answers must
        // not change between the two passes or index runs past the arrays.
        count = countItems();
        sectionForPosition = new int[count];
        positionWithinSection = new int[count];
        isHeader = new boolean[count];
        isFooter = new boolean[count];
        int index = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            // Every section gets a header row, even one with no items.
            setPrecomputedItem(index++, true, false, s, -1);
            for (int i = 0; i < getItemCountForSection(s); i++) {
                setPrecomputedItem(index++, false, false, s, i);
            }
            if (hasFooterInSection(s)) {
                setPrecomputedItem(index++, false, true, s, -1);
            }
        }
    }

    private int countItems() {
        int total = 0;
        for (int s = 0; s < getSectionCount(); s++) {
            total += 1 + getItemCountForSection(s) + (hasFooterInSection(s) ? 1 : 0);
        }
        return total;
    }

    private void setPrecomputedItem(int index, boolean header, boolean footer, int section, int position) {
        isHeader[index] = header;
        isFooter[index] = footer;
        sectionForPosition[index] = section;
        positionWithinSection[index] = position;
    }

    @Override
    public int getItemCount() {
        // Builds the arrays on the first call, before any change has been reported.
        if (sectionForPosition == null) {
            setupIndices();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (sectionForPosition == null) {
            setupIndices();
        }
        // position must lie in 0 to count - 1, or the array access throws.
        if (isHeader[position]) {
            return TYPE_SECTION_HEADER;
        } else if (isFooter[position]) {
            return TYPE_SECTION_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SECTION_HEADER) {
            return onCreateSectionHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_SECTION_FOOTER) {
            return onCreateSectionFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // No lazy build here; RecyclerView calls getItemCount and getItemViewType before binding,
        // so the arrays already exist.
        int section = sectionForPosition[position];
        if (isHeader[position]) {
            // The unchecked casts hold as long as each create method returns the holder type that
            // its bind method expects.
            onBindSectionHeaderViewHodler((H) holder, section);
        } else if (isFooter[position]) {
            onBindSectionFooterViewHolder((F) holder, section);
        } else {
            onBindItemViewHolder((VH) holder, section, positionWithinSection[position]);
        }
    }

    public boolean isSectionHeaderPosition(int position) {
        if (isHeader == null) {
            setupIndices();
        }
        return isHeader[position];
    }

    public boolean isSectionFooterPosition(int position) {
        if (isFooter == null) {
            setupIndices();
        }
        return isFooter[position];
    }

    /**
     * The three count methods must keep giving the same answers until the next full change notice,
     * since the arrays are not rebuilt otherwise.
     */
    protected abstract int getSectionCount();

    protected abstract int getItemCountForSection(int section);

    protected abstract boolean hasFooterInSection(int section);

    protected abstract H onCreateSectionHeaderViewHolder(ViewGroup parent, int viewType);

    protected abstract F onCreateSectionFooterViewHolder(ViewGroup parent, int viewType);

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindSectionHeaderViewHodler(H holder, int section);

    protected abstract void onBindSectionFooterViewHolder(F holder, int section);

    protected abstract void onBindItemViewHolder(VH holder, int section, int position);
}

// Stand-in for CustomLayoutManager's CenterScrollListener (rouchuan.customlayoutmanager): when scrolling stops, snaps the nearest page into the centre.
package rouchuan.customlayoutmanager;

import android.support.v7.widget.RecyclerView;

public class CenterScrollListener extends RecyclerView.OnScrollListener {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager instanceof ViewPagerLayoutManager) {
            int delta = ((ViewPagerLayoutManager) layoutManager).getOffsetToCenter();
            if (delta != 0) {
                recyclerView.smoothScrollBy(delta, 0);
            }
        }
    }
}

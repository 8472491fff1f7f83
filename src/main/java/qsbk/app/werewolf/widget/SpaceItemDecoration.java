/*
 * Gives RecyclerView items spacing, in pixels, based on their position and the layout manager. In
 * a grid, each single-span item gets side and top offsets, and an item that spans more than one
 * column gets none. In a linear list, each item gets half the space above and half below. The
 * no-argument and boolean constructors default the space to 8dp.
 */
package qsbk.app.werewolf.widget;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import qsbk.app.core.utils.ScreenUtils;

/**
 * Desc: 列表item间的space
 * Package: qsbk.app.werewolf.widget
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = SpaceItemDecoration.class.getSimpleName();
    private int mSpace;
    /**
     * Defaults to true, so only the constructors that take the flag turn the outer border off.
     */
    private boolean mHasOutsideBorder = true;

    public SpaceItemDecoration() {
        mSpace = ScreenUtils.dp2Px(8);
    }

    public SpaceItemDecoration(boolean hasOutsideBorder) {
        mHasOutsideBorder = hasOutsideBorder;
        mSpace = ScreenUtils.dp2Px(8);
    }

    /**
     * This value is used as raw pixels, unlike the no-argument form, which converts 8dp.
     */
    public SpaceItemDecoration(final int space) {
        mSpace = space;
    }

    public SpaceItemDecoration(final int space, boolean hasOutsideBorder) {
        mSpace = space;
        mHasOutsideBorder = hasOutsideBorder;
    }

    @Override
    public void getItemOffsets(final Rect outRect, final View view, final RecyclerView parent, final RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        //item 的位置
        final int itemPosition = parent.getChildAdapterPosition(view);
        //对于GridLayoutManager的情况
        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // The grid check must come first, because GridLayoutManager is a subclass of
        // LinearLayoutManager and would otherwise take the linear branch.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
            final GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            // Any span size other than 1, such as a header spanning every column, counts as
            // "single" and gets zero offsets below.
            final boolean isSingle = spanSizeLookup.getSpanSize(itemPosition) != 1;
            if (!isSingle) {
                final int spanCount = gridLayoutManager.getSpanCount();
                final int spanIndex = spanSizeLookup.getSpanIndex(itemPosition, spanCount);
                if (mHasOutsideBorder) {
                    // With mSpace 16, the column-0 item gets (16, 16, 8, 0) and any other column
                    // gets (8, 16, 16, 0). In two columns, that gives 16 at both outer edges and 8
                    // + 8 between them.
                    if (spanIndex == 0) {
                        outRect.set(mSpace, mSpace, mSpace / 2, 0);
                    } else {
                        outRect.set(mSpace / 2, mSpace, mSpace, 0);
                    }
                } else {
                    // Without outer borders, positions 0 to spanCount - 1 get no top gap, and
                    // later rows get mSpace, for example 0 for positions 0 and 1 with two columns.
                    final int top = (itemPosition < spanCount) ? 0 : mSpace;
                    outRect.set(mSpace / 2, top, mSpace / 2, 0);
                }
            } else {
                //当单独占一行时，则没有offset
                outRect.set(0, 0, 0, 0);
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            // Half the space above and below each item adds up to a full mSpace between
            // neighbours, and leaves half at the list's ends.
            outRect.set(0, mSpace / 2, 0, mSpace / 2);
        }
    }
}

/*
 * Turns ItemTouchHelper gestures on a RecyclerView into calls on an ItemMoveListener: each drag
 * step becomes moveItem with the source and target adapter positions, and a completed swipe
 * becomes removeAt. While a row is swiped it fades with distance, and clearView restores full
 * opacity. View holders that implement DragStateListener are told when a gesture picks them up and
 * when it ends.
 */
package unnamed;

import android.graphics.Canvas;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import static android.support.v7.widget.helper.ItemTouchHelper.ACTION_STATE_IDLE;
import static android.support.v7.widget.helper.ItemTouchHelper.ACTION_STATE_SWIPE;
import static android.support.v7.widget.helper.ItemTouchHelper.DOWN;
import static android.support.v7.widget.helper.ItemTouchHelper.END;
import static android.support.v7.widget.helper.ItemTouchHelper.LEFT;
import static android.support.v7.widget.helper.ItemTouchHelper.RIGHT;
import static android.support.v7.widget.helper.ItemTouchHelper.START;
import static android.support.v7.widget.helper.ItemTouchHelper.UP;

/**
 * ItemTouchHelper callback
 * <p>
 * This class is responsible for turning drags into moves and swipes into removals.
 * </p>
 * <p>
 * Changing the behaviour of a listener f.e. to listen to left/right swipe gestures is simply a
 * matter of changing the flags returned in the getMovementFlags method.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    private final ItemMoveListener listener;

    public ItemTouchCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Grid layouts get drag in all four directions and a swipe flag of 0, so items there can
        // be reordered but never swiped away; other layouts drag vertically and swipe
        // horizontally.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            return makeMovementFlags(DOWN | UP | LEFT | RIGHT, 0 /* no swipe */);
        }

        // Allow dragging up and down, and swiping towards start and end
        return makeMovementFlags(DOWN | UP, START | END);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
            RecyclerView.ViewHolder target) {
        // Moves between different view types are refused; returning false leaves the items in
        // place and moveItem is not called.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        // The listener's boolean result is ignored; returning true tells ItemTouchHelper the move
        // has been applied.
        listener.moveItem(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // direction is not read, so a swipe towards either START or END removes the item.
        listener.removeAt(viewHolder.getAdapterPosition());
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView,
            RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState,
            boolean isCurrentlyActive) {
        if (actionState == ACTION_STATE_SWIPE) {
            // Get alpha as a factor of the swipe distance and width
            float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
            // Example: a width of 400 and dX of -100 give alpha 1 - 100/400 = 0.75; a full-width
            // swipe brings alpha to 0.
            viewHolder.itemView.setAlpha(alpha);
            // The superclass is not called for swipes, so the translation has to be set here by
            // hand.
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(
                    canvas,
                    recyclerView,
                    viewHolder,
                    dX,
                    dY,
                    actionState,
                    isCurrentlyActive
            );
        }
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only the start of a drag or swipe is reported here; the end is reported from clearView.
        if (actionState != ACTION_STATE_IDLE
                && viewHolder instanceof DragStateListener) {
            DragStateListener dragStateListener = (DragStateListener) viewHolder;
            dragStateListener.onItemSelected();
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // Undoes the fading applied in onChildDraw so a row that returns or is reused is opaque
        // again.
        viewHolder.itemView.setAlpha(1.0f);
        if (viewHolder instanceof DragStateListener) {
            DragStateListener dragStateListener = (DragStateListener) viewHolder;
            dragStateListener.onItemCleared();
        }
    }
}

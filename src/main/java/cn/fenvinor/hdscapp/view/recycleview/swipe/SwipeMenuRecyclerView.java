/*
 * setAdapter wraps the given adapter in MenuAdapter when a SwipeMenuCreator is set, so the creator
 * must be set first. MenuAdapter passes counts, view types, ids and change notices through to the
 * inner adapter. It puts each inner holder's view inside a SwipeMenuLayout, together with the
 * menus built for that view type. SwipeMenuLayout takes over horizontal drags, slides the content
 * between the two menu widths, and on release opens or closes. openLayout on the outer view
 * remembers the open row, so opening another row closes it. A button tap becomes a
 * SwipeItemClickEvent carrying the row's bound position.
 */
package cn.fenvinor.hdscapp.view.recycleview.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import swipemenu.SwipeMenu;
import swipemenu.SwipeMenuCreator;
import swipemenu.SwipeMenuItem;
import swipemenu.SwipeMenuItemClickListener;

/**
 * RecyclerView whose rows can be swiped sideways to show the buttons that the SwipeMenuCreator
 * gives their view type. The adapter set on it is wrapped: each row sits in a layout that holds
 * the menus behind it and slides the row over them. A tap on a button reaches the
 * SwipeMenuItemClickListener; only one row is open at a time.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    private SwipeMenuCreator menuCreator;
    private SwipeMenuItemClickListener menuItemClickListener;
    /**
     * Set in open() and not cleared by close(). open() closes it when a different row opens.
     */
    private SwipeMenuLayout openLayout;

    public SwipeMenuRecyclerView(@NonNull Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        this.menuCreator = creator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // With no creator set, the adapter is used as is; setting a creator later does not wrap
        // the adapter already in place.
        super.setAdapter(adapter == null || menuCreator == null ? adapter : new MenuAdapter(adapter));
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private class MenuAdapter extends Adapter<MenuHolder> {

        private final Adapter inner;

        MenuAdapter(Adapter inner) {
            this.inner = inner;
            // Called here, before super.setAdapter attaches the wrapper, to copy the inner
            // adapter's stable-id setting.
            setHasStableIds(inner.hasStableIds());
            // Passes each change notice of the inner adapter on as the wrapper's own, so the list
            // updates when the inner data changes.
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(fromPosition, toPosition);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount();
        }

        @NonNull
        @Override
        public MenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The inner holder is never given to the RecyclerView itself. Its itemView becomes the
            // content of the swipe layout.
            ViewHolder innerHolder = inner.onCreateViewHolder(parent, viewType);
            SwipeMenu left = new SwipeMenu();
            SwipeMenu right = new SwipeMenu();
            // The creator fills both menus for this view type once per created holder. Recycled
            // rows keep the menus they were built with.
            menuCreator.onCreateMenu(left, right, viewType);
            SwipeMenuLayout layout = new SwipeMenuLayout(parent.getContext(), innerHolder.itemView, left, right);
            layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            MenuHolder holder = new MenuHolder(layout, innerHolder);
            // Back-reference so a menu tap can read the row's current adapter position.
            layout.holder = holder;
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull MenuHolder holder, int position) {
            ((SwipeMenuLayout) holder.itemView).reset();
            inner.onBindViewHolder(holder.inner, position);
        }
    }

    private static class MenuHolder extends ViewHolder {
        /**
         * The inner adapter's own holder, which receives every bind.
         */
        final ViewHolder inner;

        MenuHolder(View itemView, ViewHolder inner) {
            super(itemView);
            this.inner = inner;
        }
    }

    /**
     * One row: the menus laid behind, the row's own view on top, slid by a horizontal drag.
     */
    private class SwipeMenuLayout extends FrameLayout {

        private final View content;
        private final LinearLayout leftMenu;
        private final LinearLayout rightMenu;
        /**
         * The minimum finger travel before a move counts as a drag.
         */
        private final int touchSlop;
        private MenuHolder holder;
        private float downX;
        private float downY;
        /**
         * Translation at touch-down, so a drag on a row that is already open continues from where
         * it is.
         */
        private float startTranslation;
        private boolean dragging;

        SwipeMenuLayout(Context context, View content, SwipeMenu left, SwipeMenu right) {
            super(context);
            this.content = content;
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            // The left menu sits at the start edge and shows when the content slides right
            // (positive translation); the right menu shows at the end edge on a slide left.
            leftMenu = buildMenu(context, left.getMenuItems(), SwipeItemClickEvent.DIRECTION_LEFT, Gravity.START);
            rightMenu = buildMenu(context, right.getMenuItems(), SwipeItemClickEvent.DIRECTION_RIGHT, Gravity.END);
            addView(leftMenu);
            addView(rightMenu);
            ViewGroup.LayoutParams contentParams = content.getLayoutParams();
            // Keeps the content's own height if it has layout params, otherwise uses wrap_content.
            int height = contentParams == null ? LayoutParams.WRAP_CONTENT : contentParams.height;
            // Added last so the content is drawn on top of both menus.
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }

        private LinearLayout buildMenu(Context context, List<SwipeMenuItem> items, int direction, int gravity) {
            LinearLayout menu = new LinearLayout(context);
            menu.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(context);
                button.setText(item.getTitle());
                button.setTextColor(item.getTitleColor());
                button.setBackgroundColor(item.getBackground());
                button.setGravity(Gravity.CENTER);
                final int index = i;
                button.setOnClickListener(v -> onMenuClick(index, direction));
                // Each button gets the width and height that its SwipeMenuItem gives.
                menu.addView(button, new LinearLayout.LayoutParams(item.getWidth(), item.getHeight()));
            }
            // The menu takes the row's full height and sits at the given edge.
            menu.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
            return menu;
        }

        private void onMenuClick(int index, int direction) {
            // NO_POSITION, for example while the row is being removed, makes the tap do nothing.
            int position = holder.getBindingAdapterPosition();
            if (menuItemClickListener != null && position != NO_POSITION) {
                // this::close lets the listener slide this row back through the event.
                menuItemClickListener.onItemClick(new SwipeItemClickEvent(position, index, direction, this::close));
            }
        }

        void reset() {
            content.setTranslationX(0);
        }

        void close() {
            content.animate().translationX(0).setDuration(150).start();
        }

        void open(int direction) {
            if (openLayout != null && openLayout != this) {
                openLayout.close();
            }
            openLayout = this;
            // Opening right moves the content left by the right menu's width: a 240px menu gives
            // -240.
            float target = direction == SwipeItemClickEvent.DIRECTION_RIGHT ? -rightMenu.getWidth() : leftMenu.getWidth();
            content.animate().translationX(target).setDuration(150).start();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    startTranslation = content.getTranslationX();
                    dragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getX() - downX;
                    // Claims the gesture only when the horizontal travel is past the slop and
                    // larger than the vertical: with slop 16, dx 30 and dy 10 start a drag, dx 30
                    // and dy 40 do not.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                        dragging = true;
                        // Keeps the RecyclerView from scrolling while the row is being dragged.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Taking the down event makes later moves and the release reach this view when
                    // no child used it.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // When no child took the down event, intercept is not called again, so the
                    // drag is looked for here.
                    if (dragging || onInterceptTouchEvent(event)) {
                        // Clamped between the two menu widths: with a left menu of 200 and a right
                        // menu of 240, x = -300 becomes -240.
                        float x = startTranslation + event.getX() - downX;
                        content.setTranslationX(Math.max(-rightMenu.getWidth(), Math.min(leftMenu.getWidth(), x)));
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    float translation = content.getTranslationX();
                    // The row opens when it has moved past half a menu width: with a 240px right
                    // menu, -130 opens it and -100 closes it. The width check stops a side with no
                    // buttons from opening.
                    if (translation < -rightMenu.getWidth() / 2f && rightMenu.getWidth() > 0) {
                        open(SwipeItemClickEvent.DIRECTION_RIGHT);
                    } else if (translation > leftMenu.getWidth() / 2f && leftMenu.getWidth() > 0) {
                        open(SwipeItemClickEvent.DIRECTION_LEFT);
                    } else {
                        close();
                    }
                    // Reset so the next gesture has to pass the slop again before it drags.
                    dragging = false;
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }
    }
}

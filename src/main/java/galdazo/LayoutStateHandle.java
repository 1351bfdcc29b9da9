/*
 * Turns a handle's index and state into which middle flags are enabled. Each setIndex call stores
 * the index and runs updateFlags, which picks a rule by index 0 to 8 and applies the state within
 * it. Nothing is computed in the constructor, so every flag stays false until the first setIndex.
 * Only the four middle flags are touched, and indexes 2 to 8 only switch flags on, so flags from
 * an earlier index stay on after the index changes.
 */
package galdazo;

import com.galtedex.fullcolorprogram.view.widget.AreaView;

public class LayoutStateHandle extends HandleState {

    public LayoutStateHandle(AreaView view, int state) {
        super(view, state);
    }


    /**
     * Each helper checks states 0, 1 and 2 and treats every other value, negative ones included,
     * like its last branch. With state 5, this one turns on top middle only.
     */
    private void applyBottomLeftFlags(int state) {
        if (state == 0) {
            setBottomMiddleEnabled(true);
        } else if (state == 1) {
            setTopMiddleEnabled(true);
            setRightMiddleEnabled(true);
            setBottomMiddleEnabled(true);
        } else if (state == 2) {
            setLeftMiddleEnabled(true);
            setTopMiddleEnabled(true);
            setBottomMiddleEnabled(true);
        } else {
            setTopMiddleEnabled(true);
        }
    }

    /**
     * For example, index 4 with state 2 turns on left middle and nothing else.
     */
    private void applyRightMidFlags(int state) {
        if (state == 0) {
            setRightMiddleEnabled(true);
        } else if (state == 1) {
            setLeftMiddleEnabled(true);
            setRightMiddleEnabled(true);
            setBottomMiddleEnabled(true);
        } else if (state == 2) {
            setLeftMiddleEnabled(true);
        } else {
            setLeftMiddleEnabled(true);
            setRightMiddleEnabled(true);
            setTopMiddleEnabled(true);
        }
    }

    private void applyTopRightFlags(int state) {
        if (state == 0) {
            setBottomMiddleEnabled(true);
            setRightMiddleEnabled(true);
        } else if (state == 1) {
            setLeftMiddleEnabled(true);
            setRightMiddleEnabled(true);
        } else if (state == 2) {
            setLeftMiddleEnabled(true);
        } else {
            setTopMiddleEnabled(true);
            setRightMiddleEnabled(true);
        }
    }

    private void applyLeftMidFlags(int state) {
        if (state == 0) {
            setBottomMiddleEnabled(true);
        } else if (state == 1) {
            setTopMiddleEnabled(true);
            setBottomMiddleEnabled(true);
        } else if (state == 2) {
            setTopMiddleEnabled(true);
            setRightMiddleEnabled(true);
        } else {
            setLeftMiddleEnabled(true);
            setTopMiddleEnabled(true);
        }
    }

    /**
     * Matches applyTopMidFlags for states 0 and 1, but state 2 turns on top and bottom, and any
     * other state turns on top only.
     */
    private void applyBottomMidFlags(int state) {
        if (state == 0) {
            setBottomMiddleEnabled(true);
            setRightMiddleEnabled(true);
        } else if (state == 1) {
            setLeftMiddleEnabled(true);
            setBottomMiddleEnabled(true);
        } else if (state == 2) {
            setTopMiddleEnabled(true);
            setBottomMiddleEnabled(true);
        } else {
            setTopMiddleEnabled(true);
        }
    }

    private void applyBottomRightFlags(int state) {
        if (state == 0) {
            setRightMiddleEnabled(true);
        } else if (state == 1) {
            setLeftMiddleEnabled(true);
            setRightMiddleEnabled(true);
        } else if (state == 2) {
            setLeftMiddleEnabled(true);
            setBottomMiddleEnabled(true);
        } else {
            setLeftMiddleEnabled(true);
            setTopMiddleEnabled(true);
        }
    }

    private void applyTopMidFlags(int state) {
        if (state == 0) {
            setBottomMiddleEnabled(true);
            setRightMiddleEnabled(true);
        } else if (state == 1) {
            setLeftMiddleEnabled(true);
            setBottomMiddleEnabled(true);
        } else if (state == 2) {
            setTopMiddleEnabled(true);
            setRightMiddleEnabled(true);
        } else {
            setLeftMiddleEnabled(true);
            setTopMiddleEnabled(true);
        }
    }

    @Override
    public void setIndex(int index) {
        // The index is stored first because updateFlags reads it back through getIndex.
        super.setIndex(index);
        updateFlags();
    }

    protected void updateFlags() {
        int index = getIndex();
        int state = getState();

        // Indexes 0 and 1 assign both of their flags either way, so they can turn a flag off. For
        // example, index 0 with state 3 turns right middle off and left middle on. An index outside 0 to 8
        // leaves every flag as it is.
        if (index == 0) {
            // state != 3 holds for every state but 3, so index 0 with state 1 turns on both right
            // and left middle.
            setRightMiddleEnabled(state != 3);
            setLeftMiddleEnabled(state != 0);
        } else if (index == 1) {
            setTopMiddleEnabled(state != 0);
            setBottomMiddleEnabled(state != 3);
        } else if (index == 2) {
            applyTopMidFlags(state);
        } else if (index == 3) {
            applyTopRightFlags(state);
        } else if (index == 4) {
            applyRightMidFlags(state);
        } else if (index == 5) {
            applyBottomRightFlags(state);
        } else if (index == 6) {
            applyBottomMidFlags(state);
        } else if (index == 7) {
            applyBottomLeftFlags(state);
        } else if (index == 8) {
            applyLeftMidFlags(state);
        }
    }
}

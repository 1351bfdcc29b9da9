package galdazo;

import com.galtedex.fullcolorprogram.view.widget.AreaView;

/**
 * 各种版式下子分区状态规则的约束
 */
public class ModeRuleHandle extends HandleState{

    public ModeRuleHandle(AreaView view, int i) {
        super(view, i);
    }

    @Override
    public void setIndex(int index) {
        // Flags are recomputed here from the state current at this call.
        super.setIndex(index);
        this.updateEnabledFlags();
    }

    /**
     * Index is the layout mode used by GaldaZoThreeAreaHandle, and state is the sub-layout. The flags
     * gate the left, right, top and bottom middle handles there. Example: index
     * 2 with state 1 leaves only the left and bottom middle handles. An index outside 0 to 5
     * leaves the flags unchanged.
     */
    protected void updateEnabledFlags() {
        int index = this.getIndex();
        int state = this.getState();
        if(index == 0) {
            this.setRightMiddleEnabled(state != 2);
            this.setLeftMiddleEnabled(state != 0);
        } else if(index == 1) {
            this.setTopMiddleEnabled(state != 0);
            this.setBottomMiddleEnabled(state != 2);
        } else if(index == 2) {
            this.setLeftMiddleEnabled(state == 1);
            this.setRightMiddleEnabled(state == 0);
            this.setTopMiddleEnabled(state == 2);
            this.setBottomMiddleEnabled(state != 2);
        } else if(index == 3) {
            this.setLeftMiddleEnabled(state == 2);
            this.setRightMiddleEnabled(state == 1);
            this.setTopMiddleEnabled(state != 0);
            this.setBottomMiddleEnabled(state == 0);
        } else if(index == 4) {
            this.setLeftMiddleEnabled(state == 1);
            this.setRightMiddleEnabled(state != 1);
            this.setTopMiddleEnabled(state == 2);
            this.setBottomMiddleEnabled(state == 0);
        } else if(index == 5) {
            this.setLeftMiddleEnabled(state != 0);
            this.setRightMiddleEnabled(state == 0);
            this.setTopMiddleEnabled(state == 2);
            this.setBottomMiddleEnabled(state == 1);
        }
    }
}

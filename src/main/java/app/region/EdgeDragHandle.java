/*
 * Keeps an area item's four edge-handle flags in step with its layout state: setState stores the
 * state through the base class, then recomputes the flags from that state and the item's index,
 * which decide which edge-centre handles the resize handle offers.
 */
package app.region;

import cn.fenvinor.singlecolor.view.AreaView;

public class EdgeDragHandle extends HandleStateBase {

    public EdgeDragHandle(AreaView view, int realIndex) {
        super(view, realIndex);

    }

    @Override
    public void setState(int state) {
        super.setState(state);
        updateDirections();
    }


    // 更新移动方向和中心点线
    protected void updateDirections() {
        int state = getState();
        int index = getIndex();
        // States 0 and 1 set only two flags, so the other two keep whatever an earlier state left;
        // a state outside 0–5 changes none of them.
        if (state == 0) {
            setTop(index != 2);
            setSelected(index != 0);
        } else if (state == 1) {
            setBottom(index != 0);
            setCenterY(index != 2);
        } else if (state == 2) {
            setSelected(index == 1);
            setTop(index == 0);
            setBottom(index == 2);
            setCenterY(index != 2);
        } else if (state == 3) {
            setSelected(index == 2);
            setTop(index == 1);
            setBottom(index != 0);
            setCenterY(index == 0);
        } else if (state == 4) {
            setSelected(index == 1);
            setTop(index != 1);
            setBottom(index == 2);
            setCenterY(index == 0);
        } else if (state == 5) {
            setSelected(index != 0);
            setTop(index == 0);
            setBottom(index == 2);
            setCenterY(index == 1);
        }
    }
}

/*
 * Maps a layout state from 0 to 8, together with this area's index, to the selected, top, bottom
 * and centerY flags. setState stores the number and immediately recomputes the flags from it.
 */
package app.region;

import cn.fenvinor.singlecolor.view.AreaView;

public class LayoutStateHandle extends HandleStateBase {

    public LayoutStateHandle(AreaView area, int index) {
        super(area, index);
    }

    /**
     * Each mode method treats any index other than 0, 1 or 2 as the last case, and every mode
     * method only sets flags to true.
     */
    private void applyModeA(int index) {
        if (index == 0) {
            setCenterY(true);
        } else if (index == 1) {
            setCenterY(true);
            setTop(true);
            setBottom(true);
        } else if (index == 2) {
            setCenterY(true);
            setBottom(true);
            setSelected(true);
        } else {
            setBottom(true);
        }
    }

    private void applyModeB(int index){
        if (index == 0) {
            setTop(true);
        } else if (index == 1) {
            setTop(true);
            setCenterY(true);
            setSelected(true);
        } else if (index == 2) {
            setSelected(true);
        } else {
            setSelected(true);
            setTop(true);
            setBottom(true);
        }
    }

    private void applyModeC(int index) {
        if (index == 0) {
            setCenterY(true);
            setTop(true);
        } else if (index == 1) {
            setTop(true);
            setSelected(true);
        } else if (index == 2) {
            setSelected(true);
        } else {
            setBottom(true);
            setTop(true);
        }
    }

    private void applyModeD(int index) {
        if (index == 0) {
            setCenterY(true);
        } else if (index == 1) {
            setBottom(true);
            setCenterY(true);
        } else if (index == 2) {
            setBottom(true);
            setTop(true);
        } else {
            setBottom(true);
            setSelected(true);
        }
    }

    private void applyModeE(int index) {
        if (index == 0) {
            setCenterY(true);
            setTop(true);
        } else if (index == 1) {
            setCenterY(true);
            setSelected(true);
        } else if (index == 2) {
            setCenterY(true);
            setBottom(true);
        } else {
            setBottom(true);
        }
    }

    private void applyModeF(int index) {
        if (index == 0) {
            setTop(true);
        } else if (index == 1) {
            setTop(true);
            setSelected(true);
        } else if (index == 2) {
            setCenterY(true);
            setSelected(true);
        } else {
            setBottom(true);
            setSelected(true);
        }
    }


    private void applyModeG(int index) {
        if (index == 0) {
            setCenterY(true);
            setTop(true);
        } else if (index == 1) {
            setCenterY(true);
            setSelected(true);
        } else if (index == 2) {
            setBottom(true);
            setTop(true);
        } else {
            setBottom(true);
            setSelected(true);
        }
    }

    /**
     * The constructor does not call applyState, so all flags stay false until the first setState.
     */
    @Override
    public void setState(int state) {
        super.setState(state);
        applyState();
    }

    // Sets the flags for the current state, depending on this area's index.
    protected void applyState() {
        int state = getState();
        int index = getIndex();
        // States 0 and 1 set flags both true and false from the index; for example, state 0 with
        // index 3 clears top and sets selected. States 2 to 8 only add flags, so flags set by an
        // earlier state stay set. Any other value changes nothing.
        if (state == 0) {
            setTop(index != 3);
            setSelected(index != 0);
        } else if (state == 1) {
            setBottom(index != 0);
            // For state 1, index 0 clears bottom and index 3 clears centerY; every other index
            // sets both.
            setCenterY(index != 3);
        } else if (state == 2) {
            // Each state from 2 to 8 calls its own mode method: 2 uses G, 3 C, 4 B, 5 F, 6 E, 7 A
            // and 8 D.
            applyModeG(index);
        } else if(state == 3){
            applyModeC(index);
        } else if(state == 4){
            applyModeB(index);
        }else if(state == 5){
            applyModeF(index);
        }else if(state == 6){
            applyModeE(index);
        }else if(state == 7){
            applyModeA(index);
        }else if(state == 8){
            applyModeD(index);
        }
    }
}

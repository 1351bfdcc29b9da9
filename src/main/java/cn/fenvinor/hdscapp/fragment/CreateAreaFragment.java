/*
 * Shows a menu over a blurred background for adding a clock, image or text area. Each add handler
 * builds a new area, gives it a default size from the screen dimensions passed in newInstance, and
 * passes it to the host's CreateAreaDelegate. A tap on the blurred background passes null to the
 * host instead. The host activity must implement the delegate, and the reference is cleared on
 * detach.
 */
package cn.fenvinor.hdscapp.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvinor.hdscapp.R;
import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.area.ImageArea;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.widget.Clock;
import cn.fenvinor.singlecolor.model.widget.Text;

import com.fenvinor.applibs.common.util.ClickProxy;
import com.fenvinor.applibs.common.util.ClickUtils;

public class CreateAreaFragment extends Fragment {

    private View mFuzzyView;
    private View mBtnAddClock;
    private View mBtnAddImage;
    private View mBtnAddText;
    private CreateAreaDelegate mListener;
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Packs the blurred bitmap and the screen size into the arguments under the keys that initData
     * reads.
     */
    public static CreateAreaFragment newInstance(Bitmap blurBitmap, int screenWidth, int screenHeight) {
        CreateAreaFragment fragment = new CreateAreaFragment();
        Bundle args = new Bundle();
        args.putParcelable("BlurImage", blurBitmap);
        args.putInt("Width", screenWidth);
        args.putInt("Height", screenHeight);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement CreateAreaDelegate throws, so mListener
        // is non-null between onAttach and onDetach.
        if (context instanceof CreateAreaDelegate) {
            mListener = (CreateAreaDelegate) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement CreateAreaDelegate");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sc_create_area, container, false);
        initView(view);
        // initView must run before initListener and initData, because both of those use the views
        // it looks up.
        initListener();
        initData();
        return view;
    }


    private void initView(View view) {
        mFuzzyView = view.findViewById(R.id.fuzzy_view);
        mBtnAddClock = view.findViewById(R.id.btn_add_clock);
        mBtnAddImage = view.findViewById(R.id.btn_add_image);
        mBtnAddText = view.findViewById(R.id.btn_add_text);
    }

    private void initListener() {
        mFuzzyView.setOnClickListener(v -> onEmptyClick());
        mBtnAddClock.setOnClickListener(new ClickProxy(v -> onAddClock()));
        mBtnAddImage.setOnClickListener(new ClickProxy(v -> onAddImage()));
        mBtnAddText.setOnClickListener(new ClickProxy(v -> onAddText()));
    }

    private void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            Bitmap bitmap = bundle.getParcelable("BlurImage");
            mFuzzyView.setBackground(new BitmapDrawable(getResources(), bitmap));
            // Falls back to 128 by 32 when the keys are absent. Without arguments, both stay 0,
            // and new areas get a width and height of 0.
            mScreenWidth = bundle.getInt("Width", 128);
            mScreenHeight = bundle.getInt("Height", 32);
        }
    }

    private void onEmptyClick() {
        // Null tells the host that the menu was dismissed without creating an area.
        mListener.onAreaCreated(null);
    }

    private void onAddClock() {
        // Each add handler returns early when ClickUtils reports the click as not valid, on top of
        // the ClickProxy wrapper set in initListener.
        if (!ClickUtils.getInstance().checkValidClick()) {
            return;
        }
        ClockArea clockArea = new ClockArea();
        // The clock and text areas get a new Clock or Text widget before they are sized, and the
        // image area gets none.
        Clock clock = new Clock();
        clockArea.setClock(clock);
        initArea(clockArea);
        mListener.onAreaCreated(clockArea);
    }

    private void onAddImage() {
        if (!ClickUtils.getInstance().checkValidClick()) {
            return;
        }
        ImageArea imageArea = new ImageArea();
        initArea(imageArea);
        mListener.onAreaCreated(imageArea);
    }

    private void onAddText() {
        if (!ClickUtils.getInstance().checkValidClick()) {
            return;
        }
        TextArea textArea = new TextArea();
        Text text = new Text();
        textArea.setText(text);

        initArea(textArea);
        mListener.onAreaCreated(textArea);
    }

    /**
     * Each new area takes the screen size, capped at 256 on each axis. For example, a 512 by 32
     * screen gives a 256 by 32 area, and a 128 by 32 screen gives 128 by 32. The area's position
     * is left as the constructor set it.
     */
    private void initArea(Area area) {
        if (mScreenWidth > 256) {
            area.width = 256;
        } else {
            area.width = mScreenWidth;
        }

        if (mScreenHeight > 256) {
            area.height = 256;
        } else {
            area.height = mScreenHeight;
        }
    }


    public interface CreateAreaDelegate {
        void onAreaCreated(Area area);
    }
}

package cn.fenvinor.singlecolor.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.effect.Border;

import java.util.ArrayList;
import java.util.List;

import cn.fenvinor.singlecolor.view.IScreenContext;

/**
 * This class shall provide the program view, it has an
 * BorderView for handling border effect.
 */
public class ProgramView extends FrameLayout {
	
	private FrameLayout areaContainer;
	private List<AreaView> areaViews;
	private BorderView borderView;
	private AreaView frontAreaView;
	
	private IScreenContext factory;	
	private Program program;
	
	public ProgramView(Context context,
			IScreenContext factory) {
		super(context);
		this.factory = factory;
		initViews();
	}
	
	private void initViews() {		
		areaViews = new ArrayList<AreaView>();
		areaContainer = new FrameLayout(getContext());
		// The area container is added before the border view, so the border is drawn on top of
		// every area.
		addView(areaContainer); 
		borderView = new BorderView(getContext(), factory);		 
		addView(borderView);
	}
	
	private void updateAreas() {
		program.layoutAreas(); // layout all areas
		for (int i = 0; i < areaViews.size(); i++) {
			AreaView areaView = areaViews.get(i);
			areaView.onUpdateData();
		}
	}

	/**
	 * Synchronizes the area views with the areas of the program.
	 */
	private void syncAreaViews() {		
		int i;
		// remove areaview which not exists in program
		for (i = 0; i < areaContainer.getChildCount(); i++) {
			// Every child of the container is assumed to be an AreaView; any other child type
			// fails this cast.
			AreaView av = (AreaView) areaContainer.getChildAt(i);
			Area area = av.getArea();
			if (program.indexOf(area) == - 1) {
				areaContainer.removeView(av); 
				if (frontAreaView == av) frontAreaView = null;
				// Removing a child shifts the later children down by one, so the same index is
				// checked again.
				i--;
			}
		}
		// create areaview for new model
		for (i = 0; i < program.childCount(); i++) {			
			Area area = program.getChild(i);
			AreaView av = findAreaView(area);	
			if (av == null) {
				av = new AreaView(getContext(), factory);
				av.setModel(area);
				areaContainer.addView(av); 
			}			
		}
		// set areaview z-index same as area
		for (i = 0; i < program.childCount(); i++) {			
			Area area = program.getChild(i);
			for (int j = 0; j < areaContainer.getChildCount(); j++) {
				AreaView av = (AreaView)areaContainer.getChildAt(j);
				if (av.getArea() == area) {
					// Bringing each view to the front in program order leaves the container in
					// program order, with the last area on top.
					areaContainer.bringChildToFront(av);
					break;
				}
			}			
		}
		// areaViews is rebuilt to match the container's final drawing order.
		areaViews.clear();
		for (i = 0; i < areaContainer.getChildCount(); i++) {
			areaViews.add((AreaView)areaContainer.getChildAt(i));
		}
		if (frontAreaView != null) {
			// The front view is raised after the program order is applied, so it stays above all
			// other areas.
			areaContainer.bringChildToFront(frontAreaView);
		}
	}
	
	/**
	 * Dispatches an update for the given model.
	 * @param model the model to update
	 * @return indicate whether or not the model has been consumed.
	 */
	public boolean dispatchUpdate(Object model) {
		// dispatch event to child
		if (model == program) {
			onUpdateData();
			return true;
		}
		
		// A border change can alter the space left for areas, so every area is laid out and
		// refreshed again.
		if (borderView.updateIfModel(model)) {
			updateAreas();
			return true;
		}
		
		boolean consumed = false;
		
		boolean hasAreaUpdate = model instanceof Area;
		if (hasAreaUpdate) {
			// Areas are laid out before dispatch, so every view sees the new positions.
			program.layoutAreas();
		}
		for (int i = 0; i < areaViews.size(); i++) {
			AreaView areaView = areaViews.get(i);	
			if (areaView.dispatchModel(model)) {
				consumed = true;
				// A view that consumed the model has already updated itself, so it skips the extra
				// onUpdateData.
				continue;
			}
			if (hasAreaUpdate) {
				areaView.onUpdateData();
			}
		}
		
		return consumed;
	}

	
	/**
	 * Find the AreaView of an area.
	 */
	public AreaView findAreaView(Area area) {
		for (int i = 0; i < areaViews.size(); i++) {
			AreaView av = areaViews.get(i);
			if (av.getArea() == area) return av;
		}
		return null;
	}
	
	/**
	 * Find the AreaView which located on top of others from a list.
	 */
	public AreaView findTopmostAreaView(List<AreaView> areaViews) {
		
		if (areaViews.isEmpty()) return null;
		
		// The last child is drawn last, so it is topmost; the search runs from the end.
		for (int i = areaContainer.getChildCount() - 1; i >= 0; i--) {
			View childAt = areaContainer.getChildAt(i);
			
			for (int j = 0; j < areaViews.size(); j++) {
				AreaView areaView = areaViews.get(j);
				if (areaView == childAt) {
					return areaView; 
				}
			}
		}
		
		return null;
		
	}

	public void onUpdateData() {
		Log.d("ProgramView", "onUpdateData::");
		Border model = program.border;
		if (borderView.getModel() != model) {
			borderView.setModel(model);			
		}
		borderView.updateData();		
		// Views are synced before updateAreas, so newly created views also get their data.
		syncAreaViews();
		updateAreas();
	}

	public List<AreaView> getAreaViews() {
		return areaViews;
	}

	public int getBorderSize() {
		return borderView.getBorderSize();
	}

	public Program getProgram() {
		return program;
	}

	public void setModel(Program program) {
		// This does not refresh the views; onUpdateData must be called afterwards.
		this.program = program;
	}

	public Object getModel() {
		return getProgram();
	}

	public void setModel(Object model) {
		// A non-Program argument throws ClassCastException.
		setModel((Program) model);
	}
	
	/**
	 * Set the front AreaView which will be set a higher z-index compare to others
	 * @param view indicate the front AreaView(it must be a child of me)
	 */
	public void setFrontAreaView(AreaView view) {
		frontAreaView = view;
		syncAreaViews();//update z-index immediately
	}
}

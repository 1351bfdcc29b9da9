/*
 * Contract for a view holding a model of type T and handling update events.
 */
package cn.fenvinor.singlecolor.view;

public interface IModelView<T> {
	public T getModel();
	public void setModel(T model);
    public void onUpdateData();
    public boolean dispatchUpdateEvent(Object sender);
}

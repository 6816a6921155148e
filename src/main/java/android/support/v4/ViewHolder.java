/*
 * Caches the child views of an inflated item layout. obtain inflates a new layout when convertView
 * is null and otherwise returns the holder stored in its tag, so any convertView must have come
 * from obtain. findView searches for an id once and then serves it from the SparseArray.
 */
package android.support.v4;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewHolder {

	public View rootView;
	
	private SparseArray<View> views;
	
	private ViewHolder(Context context, ViewGroup root, int layoutId) {
		this.views = new SparseArray<>();
		// attachToRoot false means the parent only supplies layout params; the tag links the view
		// back to this holder for reuse.
		this.rootView = LayoutInflater.from(context).inflate(layoutId, root, false);
		this.rootView.setTag(this);
	}

	public static ViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId) {
		return convertView == null ? new ViewHolder(context, parent, layoutId) : (ViewHolder) convertView.getTag();
	}

	public final View findView(int id) {
		View view = views.get(id);
		if (view == null) {
			view = rootView.findViewById(id);
			// An id that is not found is stored as null, so later calls search the view tree
			// again.
			views.put(id, view);
		}
		return view;
	}

}

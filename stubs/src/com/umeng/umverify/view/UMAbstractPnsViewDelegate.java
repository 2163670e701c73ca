// Stand-in for the Umeng one-key login (com.umeng.umverify) custom-view delegate. A plain stand-in, not the real
// SDK: whoever shows the login page's custom layout calls setRootView(root) and then onViewCreated(root);
// findViewById looks in that root view.
package com.umeng.umverify.view;

import android.content.Context;
import android.view.View;

public abstract class UMAbstractPnsViewDelegate {
    private View rootView;

    public abstract void onViewCreated(View view);

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public View getRootView() {
        return rootView;
    }

    public Context getContext() {
        return rootView == null ? null : rootView.getContext();
    }

    /**
     * The view with this id in the root view. Never null: a view the layout lacks is answered with a detached
     * plain View, so the delegate's setup calls on it are harmless.
     *
     * @throws IllegalStateException if no root view has been set
     */
    public View findViewById(int id) {
        if (rootView == null) {
            throw new IllegalStateException("UMAbstractPnsViewDelegate has no root view");
        }
        View view = rootView.findViewById(id);
        return view != null ? view : new View(rootView.getContext());
    }
}

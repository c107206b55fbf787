package com.wx.sdk.base;

/**
 * Base of the MVP presenters. BaseDialog attaches its view after creating the presenter and
 * detaches it on dismiss, so getView() returns null once the dialog is gone.
 */
public class BasePresenter<V extends BaseView> {

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    /**
     * Callers must check for null, since a result that arrives after detachView has no view to
     * update.
     */
    public V getView() {
        return view;
    }
}

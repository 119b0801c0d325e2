package io.aida.plato.base;

public interface ScreenLifecycle {
    // called in onPostCreate, after loadData
    public void setupViews();
    public void loadData();
    /**
     * Called on every resume, after the first setupViews.
     */
    public void refresh();
}

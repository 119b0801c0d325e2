package io.aida.plato.activities.surveys;

/**
 * What the survey pager asks of each of its pages (cover or question).
 */
public interface SurveyActions {
    // The question id of the page, empty for a cover page
    String getTitle();

    // Stores the page's typed answer; true when nothing more is needed
    boolean isComplete();

    // Called when the page is left
    void submit();

    // Called when the page is shown
    void clearSelection();
}

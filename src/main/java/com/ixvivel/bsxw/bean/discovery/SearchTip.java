package com.ixvivel.bsxw.bean.discovery;

/**
 * A search word: a hot word or one of the search history.
 */
public class SearchTip {
    private String searchTip;

    /**
     * The word stays null until setSearchTip. JSON parsers that need a no-argument constructor use
     * this one.
     */
    public SearchTip() {
    }

    public SearchTip(String searchTip) {
        this.searchTip = searchTip;
    }

    public String getSearchTip() {
        return searchTip;
    }

    public void setSearchTip(String searchTip) {
        this.searchTip = searchTip;
    }
}

/*
 * Holds a search keyword and an optional search type and parcels them by hand, rebuilding
 * SearchType from its value and label.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import model.SearchType;

/**
 * A search: an empty keyword lists the newest threads.
 */
public class SearchCriteria implements Parcelable {

    private String keyword;
    private SearchType searchType;

    public SearchCriteria() {
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public SearchType getSearchType() {
        return searchType;
    }

    public void setSearchType(SearchType searchType) {
        this.searchType = searchType;
    }

    protected SearchCriteria(Parcel in) {
        keyword = in.readString();
        // A 1 flag means a type follows; Java evaluates the two readString calls left to right, so
        // the first string, the value, becomes SearchType's first argument.
        if (in.readInt() == 1) {
            searchType = new SearchType(in.readString(), in.readString());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(keyword);
        // A null searchType writes just the 0 flag and no strings, so the reader skips both string
        // reads.
        dest.writeInt(searchType != null ? 1 : 0);
        if (searchType != null) {
            dest.writeString(searchType.getValue());
            dest.writeString(searchType.getLabel());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SearchCriteria> CREATOR = new Parcelable.Creator<SearchCriteria>() {
        @Override
        public SearchCriteria createFromParcel(Parcel in) {
            return new SearchCriteria(in);
        }

        @Override
        public SearchCriteria[] newArray(int size) {
            return new SearchCriteria[size];
        }
    };
}

/*
 * Binds a summary row that names one search-result category and its result count, and the whole
 * row opens that category's full list. The entity's type code picks both the title string and the
 * presenter callback, so the two switches must map each code to the same category. Any code
 * outside 0 to 5 falls through to the club entry in both.
 */
package com.evneren.gugu.module.search.home.converts;

import android.view.View;
import android.widget.TextView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.base.adapter.AdapterConvert;
import com.evneren.lib.recyclerview.ViewHolderHelper;
import com.evneren.gugu.data.model.search.SearchEntity;
import com.evneren.gugu.module.search.home.SearchPresenter;

public class SearchOtherConvert extends AdapterConvert<SearchEntity> {
    private SearchPresenter presenter;

    public SearchOtherConvert(SearchPresenter presenter) {
        super(R.layout.recyclerview_item_search_other, SearchEntity.class);
        this.presenter = presenter;
    }

    /**
     * Unlike the header rows of the category converts, this row is always tappable, and it shows
     * the count without full-width parentheses.
     */
    @Override
    public void convert(ViewHolderHelper helper, final SearchEntity data, int position) {
        TextView tvTitle = helper.getView(R.id.tv_title);
        TextView tvNum = helper.getView(R.id.tv_num);

        // 0 comic serials, 1 movie serials, 2 comic plays serials, 3 author, 4 single, 5 channel, otherwise club
        String title;
        switch (data.getType()) {
            case 0:
                title = helper.itemView.getResources().getString(R.string.activity_search_comic_serials);
                break;
            case 1:
                title = helper.itemView.getResources().getString(R.string.comic_drama);
                break;
            case 2:
                title = helper.itemView.getResources().getString(R.string.activity_search_comic_plays_serials);
                break;
            case 3:
                title = helper.itemView.getResources().getString(R.string.comic_club_hot_author);
                break;
            case 4:
                title = helper.itemView.getResources().getString(R.string.new_comic);
                break;
            case 5:
                title = helper.itemView.getResources().getString(R.string.activity_search_type_channel);
                break;
            default:
                title = helper.itemView.getResources().getString(R.string.comic_club);
                break;
        }
        tvTitle.setText(title);

        int num = data.getNum();
        // Counts above 99 show as 99+ and anything else as the plain number, so 7 shows as 7 and 0
        // as 0.
        if (num > 99) {
            tvNum.setText("99+");
        } else {
            tvNum.setText(String.valueOf(num));
        }
        // The type is read again at tap time from the entity captured when the row was bound. With
        // a null presenter the tap is ignored.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    // Keep these cases in step with the title switch above, so that tapping a row
                    // labelled with a category opens that same category.
                    switch (data.getType()) {
                        case 0:
                            presenter.onComicSerialsMoreClick();
                            break;
                        case 1:
                            presenter.onMovieSerialsMoreClick();
                            break;
                        case 2:
                            presenter.onComicPlaysSerialsMoreClick();
                            break;
                        case 3:
                            presenter.onAuthorMoreClick();
                            break;
                        case 4:
                            presenter.onSingleMoreClick();
                            break;
                        case 5:
                            presenter.onChannelMoreClick();
                            break;
                        default:
                            presenter.onClubMoreClick();
                            break;
                    }
                }
            }
        });
    }
}

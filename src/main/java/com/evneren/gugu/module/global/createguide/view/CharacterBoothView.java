/*
 * Shows a horizontal strip of the user's characters, or a placeholder view when there are none.
 * The strip begins with an add-character tile and ends with a tile that opens the character
 * library. setData wraps each Character in a WrapCharacter, hands the list to the inner adapter
 * and switches visibility between the strip and the placeholder. Each character tile loads its
 * JSON data through its wrapper and draws the result into a CharacterDrawable built on the view's
 * shared bitmap manager. Taps on the tiles and on the placeholder go to the OnActionListener, and
 * do nothing while no listener is set.
 */
package com.evneren.gugu.module.global.createguide.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evneren.gugu.R;
import com.evneren.gugu.common.glide.GlideApp;
import com.evneren.gugu.common.utils.TPUtil;
import com.evneren.gugu.common.utils.rx.RxUtil;
import com.evneren.gugu.data.model.clothing.Character;
import com.evneren.gugu.modules.character.CharacterDrawable;
import com.evneren.gugu.modules.character.cache.GlideBitmapManager;
import com.evneren.gugu.modules.character.domain.WrapCharacter;
import com.evneren.gugu.modules.character.impl.ImagePlaceHolderPaint;
import com.evneren.gugu.modules.character.impl.MaxScenesCamera;
import com.evneren.gugu.modules.create.game.data.CharacterData;
import com.evneren.lib.core.common.CollectionUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class CharacterBoothView extends FrameLayout{

    private RecyclerView rvCharacter;
    private View tvNoCharacter;
    private CharacterAdapter characterAdapter;

    /**
     * One manager shared by every CharacterHolder's CharacterDrawable, so all tiles load bitmaps
     * through it; it is created only outside edit mode.
     */
    private GlideBitmapManager bitmapCache;
    /**
     * Receives every user action from this view; it stays null until setOnActionListener is
     * called, and taps are ignored until then.
     */
    private OnActionListener mOnActionListener;

    public CharacterBoothView(@NonNull Context context) {
        this(context, null);
    }

    public CharacterBoothView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CharacterBoothView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.v_character_booth_view, this);
        // In the layout editor only the layout is inflated; the cache, click listener, list setup
        // and adapter are all skipped, so those fields stay null.
        if(isInEditMode()) {
            return;
        }
        // The scale size is twice 132dp in pixels, e.g. at density 3.0 it is 396 * 2 = 792.
        bitmapCache = new GlideBitmapManager(GlideApp.with(context))
                .scaleWithSize(dp2px(132)*2);

        tvNoCharacter = findViewById(R.id.view_no_character);
        tvNoCharacter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns without acting when TPUtil.isFastClick() is true, so a rapid second tap
                // does not call onEnterCreateCharacter again.
                if(TPUtil.isFastClick()){
                    return;
                }
                createCharacter();
            }
        });
        rvCharacter = (RecyclerView) findViewById(R.id.rv_character);
        rvCharacter.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The first tile gets 5dp on both sides and every other tile gets 5dp on the right only,
        // which gives an even 5dp gap between tiles and at both ends of the strip.
        rvCharacter.addItemDecoration(new RecyclerView.ItemDecoration() {
            int dp5 = dp2px(5);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if(parent.getChildAdapterPosition(view)==0){
                    outRect.set(dp5, 0 , dp5, 0);
                }else {
                    outRect.set(0, 0, dp5, 0);
                }
            }
        });
        characterAdapter = new CharacterAdapter();
        rvCharacter.setAdapter(characterAdapter);
    }

    public View getNoCharacterView() {
        return tvNoCharacter;
    }

    /**
     * Counts only real characters, not the two fixed tiles that the adapter adds.
     */
    public boolean hasAtLeastOneCharacter() {
        return !CollectionUtils.isEmpty(characterAdapter.characterList);
    }

    public void setOnActionListener(OnActionListener listener){
        this.mOnActionListener = listener;
    }

    /**
     * A null list is treated as empty, so the adapter gets an empty list and the placeholder is
     * shown instead of the strip. The adapter's list is replaced on every call, never merged with
     * the old one.
     */
    public void setData(@Nullable List<Character> characterList){
        List<WrapCharacter<Character>> list = new ArrayList<>();
        if(characterList!=null){
            for (Character character:characterList) {
                list.add(new WrapCharacter<>(character));
            }
        }
        characterAdapter.setCharacterList(list);
        if(list.size()>0){
            rvCharacter.setVisibility(VISIBLE);
            tvNoCharacter.setVisibility(GONE);
        }else {
            rvCharacter.setVisibility(GONE);
            tvNoCharacter.setVisibility(VISIBLE);
        }
    }

    /**
     * Lays out characterList.size() + 2 items. Position 0 is the add tile, the last position is
     * the library tile, and each position in between shows characterList.get(position - 1). With
     * three characters there are five items and positions 1 to 3 are characters; with none there
     * are two items, the add tile and the library tile.
     */
    private class CharacterAdapter extends RecyclerView.Adapter<CharacterAdapter.AddCharacterHolder> {

        private List<WrapCharacter<Character>> characterList = new ArrayList<>();

        void setCharacterList(List<WrapCharacter<Character>> list){
            // A null list is ignored and the current list is kept; setData always passes a
            // non-null list.
            if(list==null){
                return;
            }
            this.characterList = list;
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is checked first, so with an empty list (two items) position 0 is the add
            // tile and position 1, which is also the last, is the library tile.
            if(position==0){
                return 0;
            }
            if(position==getItemCount()-1){
                return 2;
            }
            return 1;
        }

        @Override
        public AddCharacterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // All three holder kinds inflate the same item layout and differ only in their init()
            // and onClick().
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pencil_character, parent, false);
            switch (viewType){
                case 0:
                    return new AddCharacterHolder(view);
                case 1:
                    return new CharacterHolder(view);
                case 2:
                // Type 2 and any unknown type fall back to the library tile.
                default:
                    return new EnterCharacterLib(view);
            }
        }

        @Override
        public void onBindViewHolder(AddCharacterHolder holder, int position) {
            // The background is set from the position on every bind, e.g. position 2 gets blue and
            // positions 4 and up get red. The fixed tiles then return because they have no data to
            // bind.
            holder.ivBg.setImageResource(holder.getBgRes(position));
            if(position==0 || position==getItemCount()-1){
                return;
            }
            int index = position-1;
            // For positions 1 to size, index runs from 0 to size - 1, so only the instanceof check
            // can skip the bind.
            if(index<characterList.size() && holder instanceof CharacterHolder){
                WrapCharacter<Character> character = characterList.get(index);
                ((CharacterHolder) holder).setCharacter(character);
            }
        }

        @Override
        public int getItemCount() {
            return characterList.size() + 2;
        }

        class CharacterHolder extends AddCharacterHolder{
            /**
             * Field initializers run after the AddCharacterHolder constructor, so
             * characterDrawable is still null while the overridden init() runs; that init() must
             * touch only the base class views.
             */
            private CharacterDrawable characterDrawable = new CharacterDrawable(bitmapCache);
            private WrapCharacter<Character> data;
            /**
             * Subscription for the character data currently loading; it is replaced on every
             * setCharacter call.
             */
            private Disposable disposable;

            CharacterHolder(View view) {
                super(view);
                // The camera settings are applied only when the drawable's camera is a
                // MaxScenesCamera; any other camera keeps its own settings.
                if(characterDrawable.getCamera() instanceof MaxScenesCamera){
                    ((MaxScenesCamera)characterDrawable.getCamera()).setAutoScaleOffset(1, 0.31f);
                    ((MaxScenesCamera)characterDrawable.getCamera()).setContentFocus(256, 144);
                }
                characterDrawable.setPlaceHolderPaint(new ImagePlaceHolderPaint(R.drawable.default_character));
                ivCharacter.setImageDrawable(characterDrawable);
            }

            @Override
            void init() {
                ivCharacter.setScaleType(ImageView.ScaleType.FIT_XY);
                ivIcon.setVisibility(GONE);
            }

            /**
             * Disposes the previous subscription and clears the drawable first, so a recycled
             * holder neither shows nor later receives the previous character's data. A null
             * wrapper, or one with no character, leaves the cleared drawable empty.
             */
            void setCharacter(WrapCharacter<Character> character){
                this.data = character;
                if(disposable!=null && !disposable.isDisposed()){
                    disposable.dispose();
                }
                characterDrawable.clear();
                if (character == null || character.character == null) {
                    return;
                }
                // The wrapper starts loading from the character's JSON and sends the result
                // through subjectCharacterData(). The result is observed on the main thread
                // because it updates the drawable, and the subscription is bound to the booth
                // view's lifecycle.
                data.loadCharacterData(character.character.getJson_data());
                disposable = data.subjectCharacterData()
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(RxUtil.<CharacterData>bindToLifecycle(CharacterBoothView.this))
                        .subscribe(new Consumer<CharacterData>() {
                                @Override
                                public void accept(CharacterData characterData) {
                                    characterDrawable.setCharacter(characterData);
                                }
                        });
            }

            @Override
            public void onClick(View v) {
                // Ignores taps before any character is bound; otherwise it passes the character id
                // to onEnterCharacterDetail.
                if(data==null || data.character==null){
                    return;
                }
                //角色详情
                if(mOnActionListener!=null)
                    mOnActionListener.onEnterCharacterDetail(data.character.getCharacter_id());
            }
        }

        class EnterCharacterLib extends AddCharacterHolder{

            EnterCharacterLib(View view) {
                super(view);
            }

            @Override
            void init() {
                ivCharacter.setVisibility(INVISIBLE);
                ivIcon.setImageResource(R.drawable.selector_enter_character_lib);
            }

            @Override
            public void onClick(View v) {
                //角色库
                if(mOnActionListener!=null)
                    mOnActionListener.onEnterCharacterGallery();
            }
        }

        /**
         * Serves as the base holder and also as the add-character tile itself; the other two tiles
         * subclass it and override init() and onClick().
         */
        class AddCharacterHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            ImageView ivBg;
            ImageView ivCharacter;
            ImageView ivIcon;

            /**
             * init() is called after the three views are looked up, so the overriding versions can
             * use them; the click listener covers the whole item view.
             */
            AddCharacterHolder(View view) {
                super(view);
                ivBg = (ImageView) view.findViewById(R.id.iv_background);
                ivCharacter = (ImageView) view.findViewById(R.id.iv_character);
                ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
                view.setOnClickListener(this);
                init();
                // Below API 18 the character image view is drawn with a software layer.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    ivCharacter.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }

            }

            void init(){
                // Sets the position-0 green background; onBindViewHolder sets the background again
                // from the actual position.
                ivBg.setImageResource(getBgRes(0));
                ivCharacter.setScaleType(ImageView.ScaleType.CENTER);
                ivCharacter.setImageResource(R.drawable.creator_pic_renwu);
                ivIcon.setImageResource(R.drawable.jiahao_46);
            }
            @Override
            public void onClick(View v) {
                createCharacter();
            }
            /**
             * Picks the tile colour from the adapter position: 0 green, 1 yellow, 2 blue, 3
             * purple, and 4 or more red.
             */
            int getBgRes(int position) {
                switch (position) {
                    case 0:
                        return R.drawable.green;
                    case 1:
                        return R.drawable.yellow;
                    case 2:
                        return R.drawable.blue;
                    case 3:
                        return R.drawable.purple;
                    default:
                        return R.drawable.red;
                }
            }
        }



    }

    /**
     * Shared by the placeholder view and the add tile; it does nothing when no listener is set.
     */
    private void createCharacter() {
        if(mOnActionListener!=null){
            mOnActionListener.onEnterCreateCharacter();
        }
    }

    /**
     * Converts dp to whole pixels by truncation, e.g. 5dp at density 2.625 is 13.125, which
     * becomes 13.
     */
    private int dp2px(int dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Callbacks for three actions: open a character's detail by id, open the character library,
     * and start creating a character.
     */
    public interface OnActionListener{
        void onEnterCharacterDetail(String id);
        void onEnterCharacterGallery();
        void onEnterCreateCharacter();
    }
}

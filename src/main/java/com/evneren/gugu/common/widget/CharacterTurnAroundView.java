/*
 * A five-image picker for a character's facing direction, laid out as left back, left front,
 * front, right front and right back. Images can come from XML attributes. Clicking an image
 * selects it, stores its direction code and notifies the listener with that code.
 * setCurrentDirection can also be called directly: it clears every image's selected state and
 * selects the one matching the code, without calling the listener.
 */
package com.evneren.gugu.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evneren.gugu.R;

/**
 * 角色 转身
 */
public class CharacterTurnAroundView extends LinearLayout implements View.OnClickListener {

    private OnCharacterDirectionListener onCharacterDirectionListener;
    private ImageView ivLeftBack, ivLeftFront, ivFront, ivRightFront, ivRightBack;
    /**
     * Direction code as in the mapping at setCurrentDirection. It is 0, with no image selected,
     * until a direction is set.
     */
    private int currentDirection;

    public CharacterTurnAroundView(Context context) {
        super(context);
        init(context, null);
    }


    public CharacterTurnAroundView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CharacterTurnAroundView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        setHorizontalGravity(Gravity.NO_GRAVITY);
        setClickable(true);
        setFocusable(true);
        // setGravity replaces the NO_GRAVITY set just before, so the content ends up centered.
        setGravity(Gravity.CENTER);
        View contentView = inflate(context, R.layout.v_character_turn_around, this);

        ivLeftBack = (ImageView) contentView.findViewById(R.id.iv_left_background);
        ivLeftFront = (ImageView) contentView.findViewById(R.id.iv_left_front);
        ivFront = (ImageView) contentView.findViewById(R.id.iv_front);
        ivRightFront = (ImageView) contentView.findViewById(R.id.iv_right_front);
        ivRightBack = (ImageView) contentView.findViewById(R.id.iv_right_background);

        ivLeftBack.setOnClickListener(this);
        ivLeftFront.setOnClickListener(this);
        ivFront.setOnClickListener(this);
        ivRightFront.setOnClickListener(this);
        ivRightBack.setOnClickListener(this);

        // The indices are positions in the CharacterTurnAroundView styleable and do not follow the
        // view order: 0 is front, 1 left back, 2 left front, 3 right back and 4 right front.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CharacterTurnAroundView);
        setDrawableFromTypeArray(ivLeftBack, arr, 1);
        setDrawableFromTypeArray(ivLeftFront, arr, 2);
        setDrawableFromTypeArray(ivFront, arr, 0);
        setDrawableFromTypeArray(ivRightFront, arr, 4);
        setDrawableFromTypeArray(ivRightBack, arr, 3);
        // Recycled once all five lookups are done; the array must not be read after this.
        arr.recycle();
    }

    private void setDrawableFromTypeArray(ImageView imageView, TypedArray arr, int index) {
        int res = arr.getResourceId(index, 0);
        // A missing attribute gives 0, which leaves the image from the layout in place.
        if (res != 0) {
            imageView.setImageResource(res);
        }
    }

    @Override
    public void onClick(View v) {
        // Each image maps to its code: left back 5, left front 4, front 1, right front 2, right
        // back 3. The listener fires on every click, even when that direction is already chosen.
        switch (v.getId()) {
            case R.id.iv_left_background:
                setCurrentDirection(5);
                if (onCharacterDirectionListener != null) {
                    onCharacterDirectionListener.onCharacterDirectionChanged(currentDirection);
                }
                break;
            case R.id.iv_left_front:
                setCurrentDirection(4);
                if (onCharacterDirectionListener != null) {
                    onCharacterDirectionListener.onCharacterDirectionChanged(currentDirection);
                }
                break;
            case R.id.iv_front:
                setCurrentDirection(1);
                if (onCharacterDirectionListener != null) {
                    onCharacterDirectionListener.onCharacterDirectionChanged(currentDirection);
                }
                break;
            case R.id.iv_right_front:
                setCurrentDirection(2);
                if (onCharacterDirectionListener != null) {
                    onCharacterDirectionListener.onCharacterDirectionChanged(currentDirection);
                }
                break;
            case R.id.iv_right_background:
                setCurrentDirection(3);
                if (onCharacterDirectionListener != null) {
                    onCharacterDirectionListener.onCharacterDirectionChanged(currentDirection);
                }
                break;
        }
    }

    // 1 front, 2 right front, 3 right back, 4 left front, 5 left back
    public void setCurrentDirection(int drection) {
        this.currentDirection = drection;
        ivLeftBack.setSelected(false);
        ivLeftFront.setSelected(false);
        ivFront.setSelected(false);
        ivRightFront.setSelected(false);
        ivRightBack.setSelected(false);
        switch (drection) {
            case 5:
                ivLeftBack.setSelected(true);
                break;
            case 4:
                ivLeftFront.setSelected(true);
                break;
            case 1:
                ivFront.setSelected(true);
                break;
            case 2:
                ivRightFront.setSelected(true);
                break;
            case 3:
                ivRightBack.setSelected(true);
                break;
        }
    }

    public interface OnCharacterDirectionListener {
        void onCharacterDirectionChanged(int currentDrection);
    }

    /**
     * Only one listener is kept. A new one replaces the old, and null stops notifications.
     */
    public void setOnCharacterDirectionListener(OnCharacterDirectionListener onCharacterDirectionListener) {
        this.onCharacterDirectionListener = onCharacterDirectionListener;
    }
}

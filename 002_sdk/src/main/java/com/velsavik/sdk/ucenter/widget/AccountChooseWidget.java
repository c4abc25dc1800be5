/*
 * Shows the current account name with an arrow and, when tapped, drops a list of accounts below
 * itself in an AccountMorePopWindow. The whole widget is the tap target. Its click listener is
 * removed while the popup is open and restored by the popup's dismiss listener, so repeated taps
 * cannot reopen it. Opening and dismissing rotate the arrow by 180 degrees. Item taps go to the
 * caller's listener before the popup closes, and deletions are wrapped so the popup can resize or
 * close when few or no accounts remain. setData must supply a non-empty list before the popup can
 * open.
 */
package com.velsavik.sdk.ucenter.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velsavik.sdk.base.R;

import java.util.List;

public class AccountChooseWidget extends FrameLayout {

    private TextView mTvCurrentAccount;
    private ImageView mIvMore;
    /**
     * inflate with this as root attaches the layout and returns this widget. So this field is the
     * widget itself, and a tap anywhere on it opens the list.
     */
    private View mInflate;//根View
    private AccountMorePopWindow mAccountMorePopWindow;

    private AdapterView.OnItemClickListener mOnItemClickListener;

    public AccountChooseWidget(Context context) {
        this(context, null);
    }

    public AccountChooseWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccountChooseWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mInflate = LayoutInflater.from(context).inflate(R.layout.goat_widget_account_choose, this);
        mTvCurrentAccount = findViewById(R.id.tv_acw_current);
        mIvMore = findViewById(R.id.iv_acw_more);

        mTvCurrentAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable.toString().trim())) {
                    mIvMore.setVisibility(GONE);
                }
            }
        });
        mAccountMorePopWindow = new AccountMorePopWindow(context);
        mAccountMorePopWindow.setAnimationStyle(R.style.sty_anim_popup);
        mAccountMorePopWindow.setOutsideTouchable(true);
        final OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("VelsaVik","onClick");
                if (!mAccountMorePopWindow.isShowing()) {
                    mAccountMorePopWindow.show(mInflate);
                    if (mAccountMorePopWindow.isShowing()) {
                        toggleIconAnimation(true);
                        // Detached while the popup is showing; onDismiss below reattaches the same
                        // listener.
                        mInflate.setOnClickListener(null);
                    }
                }
            }
        };
        mInflate.setOnClickListener(onClickListener);
        final PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.d("VelsaVik","onDismiss");
                toggleIconAnimation(false);
                mInflate.setOnClickListener(onClickListener);
            }
        };
        mAccountMorePopWindow.setOnDismissListener(onDismissListener);
        final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(adapterView, view, i, l);
                }
                mAccountMorePopWindow.dismiss();
            }
        };
        mAccountMorePopWindow.setItemClickListener(itemClickListener);
    }


    /**
     * Rotates the arrow about its centre over 400 ms, from 0 to 180 degrees when opening and back
     * when closing. Fill-after keeps the final angle, and the widget is not clickable while the
     * rotation runs.
     */
    private void toggleIconAnimation(boolean show) {
        RotateAnimation rotateAnimation;
        rotateAnimation = new RotateAnimation(show ? 0F : 180F, show ? 180F : 0F, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mInflate.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mInflate.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rotateAnimation.setDuration(400);
        rotateAnimation.setFillAfter(true);
        mIvMore.startAnimation(rotateAnimation);
    }

    public String getContent() {
        // Returns an empty string rather than null when the text view is missing.
        return getTvCurrentAccount() == null ? "" : getTvCurrentAccount().getText().toString();
    }

    public ImageView getIvMore() {
        return mIvMore;
    }

    public TextView getTvCurrentAccount() {
        return mTvCurrentAccount;
    }

    public void setCurrentAccountText(String text) {
        getTvCurrentAccount().setText(text);
    }

    public void setData(List<String> data) {
        // A null or empty list hides the arrow. The list is passed to the popup either way.
        if (data == null || data.isEmpty()) {
            mIvMore.setVisibility(GONE);
        } else {
            mIvMore.setVisibility(VISIBLE);
        }
        mAccountMorePopWindow.setData(data);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setOnItemDeleteListener(final AccountMorePopWindow.OnItemDeleteListener onItemDeleteListener) {
        mAccountMorePopWindow.setItemDeleteListener(new AccountMorePopWindow.OnItemDeleteListener() {
            @Override
            public void onDeleteItem(int position, int leftSize) {
                // show sizes the popup for at most MIN_SIZE rows, so once fewer remain it is
                // dismissed and shown again to recompute its height. Going from 4 accounts to 2
                // shrinks it from 3 rows to 2.
                if (leftSize < AccountMorePopWindow.MIN_SIZE) {
                    mAccountMorePopWindow.dismiss();
                    mAccountMorePopWindow.show(mInflate);
                    if (mAccountMorePopWindow.isShowing()) {
                        toggleIconAnimation(true);
                    }
                }
                if (onItemDeleteListener != null) {
                    onItemDeleteListener.onDeleteItem(position, leftSize);
                }
                // With no accounts left, the current text is cleared, which also hides the arrow
                // through the text watcher, and the popup closes.
                if (leftSize == 0) {
                    mTvCurrentAccount.setText("");
                    mAccountMorePopWindow.dismiss();
                    toggleIconAnimation(false);
                }
            }
        });
    }

}

/*
 * Shows a row of code cells driven by one hidden EditText whose text is the only real input. After
 * every change a text watcher rewrites all cells, highlights the next empty one and tells the
 * listener whether the code is complete. The constructor inflates the layout and reads attributes
 * before initView builds the cells, adds them to the container and attaches listeners; setEtNumber
 * repeats that build for a new length. In password mode each filled cell also gets drawPwd with
 * the configured radius.
 */
package com.velsavik.sdk.ucenter.widget.captcha;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.velsavik.sdk.base.R;
import com.velsavik.sdk.ucenter.utils.UiUtils;

public class CaptchaView extends RelativeLayout {

    private Drawable mCodeDividerDrawable;
    private Drawable mCodeBackgroundDrawableOnFocused;
    private Drawable mCodeBackgroundDrawableUnfocused;
    private LinearLayout mTvContainer;
    private CaptchaEditText mPwdEditText;
    private InputStateListener mInputStateListener;
    /**
     * One cell per code position, rebuilt by each initView; its length equals mCodeLength, which
     * the watcher relies on when it indexes it.
     */
    private CaptchaTextView[] mPwdTextViews;
    private boolean mPwdMode;
    private int mCodeLength;
    /**
     * 输入内容的TextView宽度
     */
    private int mCodeViewWidth;
    private int mCodeTextColor;
    /**
     * Pixel radius passed to drawPwd, 0 when the attribute is absent.
     */
    private float codePwdRadius;
    private float mCodeTextSize;
    /**
     * Kept as one instance so setEtNumber can remove it before initView adds it again; a new
     * instance each time would leave the old watcher attached, and both would fire.
     */
    private final InputTextWatcher mInputTextWatcher = new InputTextWatcher();
    /**
     * Height used only when the parent gives an AT_MOST height limit, see onMeasure.
     */
    private static final int DEFAULT_HEIGHT_DP = 30;

    public CaptchaView(Context context) {
        this(context, null);
    }

    public CaptchaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CaptchaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * 将输入的验证码区域添加到容器中
     */
    private void addCodeViewToContainer(TextView[] pwdTextViews) {
        if (null != mCodeDividerDrawable) {
            mCodeDividerDrawable.setBounds(0, 0, mCodeDividerDrawable.getMinimumWidth(), mCodeDividerDrawable.getMinimumHeight());
            mTvContainer.setDividerDrawable(mCodeDividerDrawable);
        }
        for (TextView pwdTextView : pwdTextViews) {
            mTvContainer.addView(pwdTextView);
        }
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflates into this view first, so the container and the hidden edit text exist before
        // initView uses them.
        LayoutInflater.from(context).inflate(R.layout.goat_widget_captcha_code, this);
        mTvContainer = findViewById(R.id.llt_container);
        mPwdEditText = findViewById(R.id.et_psw);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CaptchaView, defStyleAttr, 0);
        // Defaults are one cell, 42 raw pixels wide (the fallback is pixels, not dp), 16 sp text
        // converted to pixels, and opaque black text.
        mCodeLength = typedArray.getInteger(R.styleable.CaptchaView_code_length, 1);
        mCodeViewWidth = typedArray.getDimensionPixelSize(R.styleable.CaptchaView_code_view_width, 42);
        mCodeDividerDrawable = typedArray.getDrawable(R.styleable.CaptchaView_code_divider_drawable);

        mCodeTextSize = typedArray.getDimensionPixelSize(R.styleable.CaptchaView_code_text_size, (int) sp2px(16, context));
        mCodeTextColor = typedArray.getColor(R.styleable.CaptchaView_code_text_color, 0xFF000000);

        mCodeBackgroundDrawableOnFocused = typedArray.getDrawable(R.styleable.CaptchaView_code_bg_focus);
        mCodeBackgroundDrawableUnfocused = typedArray.getDrawable(R.styleable.CaptchaView_code_bg_normal);
        mPwdMode = typedArray.getBoolean(R.styleable.CaptchaView_pwd_mode, false);
        codePwdRadius = typedArray.getDimensionPixelSize(R.styleable.CaptchaView_code_pwd_radius, 0);
        typedArray.recycle();
        // Drawables missing from the attributes fall back to the bundled divider and background
        // shapes.
        if (null == mCodeDividerDrawable) {
            mCodeDividerDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.goat_shape_divider_captcha, null);
        }
        if (null == mCodeBackgroundDrawableOnFocused) {
            mCodeBackgroundDrawableOnFocused = ResourcesCompat.getDrawable(context.getResources(), R.drawable.goat_shape_captcha_bg_focus, null);
        }
        if (null == mCodeBackgroundDrawableUnfocused) {
            mCodeBackgroundDrawableUnfocused = ResourcesCompat.getDrawable(context.getResources(), R.drawable.goat_shape_captcha_bg_normal, null);
        }
    }

    /**
     * 初始化验证码编辑区域
     */
    private void initCodeViews(Context context, int codeLength, int codeViewWidth, float codeTextSize, int codeTextColor) {
        // Allocates a fresh array on every call; a length of 0 gives no cells, and a negative
        // length fails here.
        mPwdTextViews = new CaptchaTextView[codeLength];
        for (int index = 0; index < mPwdTextViews.length; index++) {
            CaptchaTextView pwdTextView = new CaptchaTextView(context);
            pwdTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, codeTextSize);
            pwdTextView.setTextColor(codeTextColor);
            pwdTextView.setWidth(codeViewWidth);
            pwdTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // Height is set to the width, so cells are square, 42 by 42 px with the default.
            pwdTextView.setHeight(codeViewWidth);
            // 初始化背景
            pwdTextView.setBackgroundDrawable(index == 0 ? mCodeBackgroundDrawableOnFocused : mCodeBackgroundDrawableUnfocused);
            pwdTextView.setGravity(Gravity.CENTER);
            // Cells never take focus, so taps and keys stay with the hidden edit text.
            pwdTextView.setFocusable(false);
            mPwdTextViews[index] = pwdTextView;
        }
    }

    private void initView() {
        // The edit text is kept invisible with no cursor and transparent text, and its length
        // filter limits it to mCodeLength characters, one per cell.
        mPwdEditText.setCursorVisible(false);
        mPwdEditText.setTextColor(Color.TRANSPARENT);
        mPwdEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mCodeLength)});
        mPwdEditText.requestFocus();
        initCodeViews(getContext(), mCodeLength, mCodeViewWidth, mCodeTextSize, mCodeTextColor);
        addCodeViewToContainer(mPwdTextViews);
        setViewListener();
    }

    private boolean isCodeViewEmpty(CaptchaTextView codeView) {
        return TextUtils.isEmpty(codeView.getText().toString().trim());
    }

    /**
     * dp2px
     */
    public float dp2px(final float dpVal, Context context) {
        return UiUtils.dp2px(context, dpVal);
    }

    public void clearInputContent() {
        getInputContent();
        mPwdEditText.setText("");
        // Gives every cell its starting look with the first one highlighted; the hidden edit
        // text's content is emptied as well.
        for (int index = 0; index < mPwdTextViews.length; index++) {
            mPwdTextViews[index].setBackgroundDrawable(index == 0 ? mCodeBackgroundDrawableOnFocused : mCodeBackgroundDrawableUnfocused);
            if (mPwdMode) {
                mPwdTextViews[index].clearPwd();
            }
            mPwdTextViews[index].setText("");
        }
    }

    public EditText getEditText() {
        return mPwdEditText;
    }

    /**
     * 获取能输入的密码位数
     */
    public int getEtNumber() {
        return mCodeLength;
    }

    /**
     * Joins the trimmed text of the cells in order, and empty cells add nothing, so with 4 cells
     * and "12" typed the result is "12".
     */
    public String getInputContent() {
        StringBuilder inputContent = new StringBuilder();
        for (CaptchaTextView tv : mPwdTextViews) {
            inputContent.append(tv.getText().toString().trim());
        }
        return inputContent.toString();
    }

    /**
     * sp2px
     */
    public float sp2px(float spVal, Context context) {
        return UiUtils.sp2px(context, spVal);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST height, as with wrap_content, becomes exactly 30 dp; EXACTLY and UNSPECIFIED
        // specs pass through unchanged.
        heightMeasureSpec = MeasureSpec.AT_MOST == MeasureSpec.getMode(heightMeasureSpec) ? MeasureSpec.makeMeasureSpec((int) dp2px(DEFAULT_HEIGHT_DP, getContext()), MeasureSpec.EXACTLY) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 设置能输入的密码位数
     */
    public void setEtNumber(int etNumber) {
        // With 0 cells the filter blocks all typing, and any text change reports an empty,
        // complete code.
        mCodeLength = etNumber;

        // The container is emptied and the watcher removed because initView appends new cells and
        // adds the watcher again; the key listener is replaced by its setter, so it does not
        // stack.
        mPwdEditText.removeTextChangedListener(mInputTextWatcher);
        // 先清除之前的所有验证码显示区域
        mTvContainer.removeAllViews();

        // 生成新的验证码显示区域
        initView();
    }

    public void setPwdMode(boolean pwdMode) {
        // Affects only cells written or cleared after this call; cells already showing are not
        // redrawn.
        this.mPwdMode = pwdMode;
    }

    private void setViewListener() {
        mPwdEditText.addTextChangedListener(mInputTextWatcher);
        // Returns false for every key, delete included, so the edit text still handles the key
        // itself and the deletion reaches the cells through the text watcher.
        OnKeyListener onKeyListener = new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 监听删除键位
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    switch (event.getAction()) {
                        case KeyEvent.ACTION_DOWN:
                            break;
                        case KeyEvent.ACTION_UP:
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        };
        mPwdEditText.setOnKeyListener(onKeyListener);
    }

    public void setInputStateListener(InputStateListener inputStateListener) {
        this.mInputStateListener = inputStateListener;
    }

    private void setTextContent(int index, String text) {
        CaptchaTextView curTv = mPwdTextViews[index];
        if (mPwdMode) {
            // drawPwd runs before the character is set, with the pixel radius from the attributes.
            curTv.drawPwd(codePwdRadius);
        }
        curTv.setText(text);
    }

    private class InputTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            String content = s.toString();
            Log.d("VelsaVik", "receive input length：" + content.length());
            int etCurrentSize = content.length();
            // Without this return, the highlight step below would use etCurrentSize as an index
            // one or more past the end of the cell array.
            if (etCurrentSize > mCodeLength) {
                return;
            }
            // 逐位更新验证码显示区域
            for (int index = 0; index < mCodeLength; index++) {
                String singleNumber = index < content.length() ? String.valueOf(content.charAt(index)) : "";
                if (TextUtils.isEmpty(singleNumber)) {
                    mPwdTextViews[index].resetContent();
                }
                else {
                    setTextContent(index, singleNumber);
                }
                // All backgrounds are set to unfocused first, so that afterwards only the single
                // next empty cell is highlighted.
                mPwdTextViews[index].setBackgroundDrawable(mCodeBackgroundDrawableUnfocused);
            }
            // When every cell is filled none is highlighted; with "12" in 4 cells, cell 2 gets the
            // focused background.
            if (etCurrentSize != mCodeLength) {
                mPwdTextViews[etCurrentSize].setBackgroundDrawable(mCodeBackgroundDrawableOnFocused);
            }
            if (null != mInputStateListener) {
                // The listener gets the joined cell text once the code is complete, and inputting
                // on every other change, including deletions back to empty.
                if (etCurrentSize == mCodeLength) {
                    mInputStateListener.inputComplete(getInputContent());
                } else {
                    mInputStateListener.inputting();
                }
            }
        }
    }

    /**
     * Callbacks made from the text watcher; only one listener is held, and setInputStateListener
     * replaces it.
     */
    public interface InputStateListener {

        void inputComplete(String inputResult);

        void inputting();
    }
}

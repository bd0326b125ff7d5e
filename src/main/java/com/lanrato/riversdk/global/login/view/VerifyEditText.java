/*
 * A composite input field set up from the Global37VerifyEditText XML attributes: a hint resource,
 * an inputType string and an icon resource. The attributes are read in the two-argument
 * constructor and stored in fields. The child layout is inflated only later, in onFinishInflate,
 * which then applies the stored values to the inner EditText and icon. The Activity-only
 * constructor keeps the defaults (-1 and null), so no hint, icon or password mode is applied.
 * getText gives callers the trimmed input.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.core.view.IView;

/**
 * 类说明：带校验功能的输入框 {用户名、密码等}
 */
public class VerifyEditText extends IView {

    public static final String TAG = "VerifyEditText";

    /**
     * Only INPUTTYPE_PASSWORD changes anything; "account", any other value or a missing attribute
     * leaves the field's default input type.
     */
    public static final String INPUTTYPE_ACCOUNT = "account";
    public static final String INPUTTYPE_PASSWORD = "password";

    //输入框引用
    private EditText etInputText;
    //输入错误提示控件
    private TextView tvError;
    private ImageView ivPass;
    //输入框左边的图标
    private ImageView ivInputIcon;

    //输入框提示文字
    private int hintTextResId = -1;
    //输入框类型
    private String inputType = null;
    //输入框图标
    private int iconResId = -1;

    /**
     * Reads no attributes, so every setting stays at its default.
     */
    public VerifyEditText(Activity activity) {
        super(activity);
    }

    public VerifyEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The styleable array and its indices are looked up by name at runtime. recycle comes
        // after all three reads, because the TypedArray cannot be used once it is released.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, ResourceUtils.getStyleableArray(getContext(), "Global37VerifyEditText"));
        // -1 stands for "attribute not given" and is checked by setHintText and setIcon before
        // anything is applied.
        hintTextResId = typedArray.getResourceId(ResourceUtils.getStyleableId(getContext(), "Global37VerifyEditText_hintText"), -1);
        inputType = typedArray.getString(ResourceUtils.getStyleableId(getContext(), "Global37VerifyEditText_inputType"));
        iconResId = typedArray.getResourceId(ResourceUtils.getStyleableId(getContext(), "Global37VerifyEditText_icon"), -1);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        inflate(getContext(), ResourceUtils.getLayoutId(getContext(), "g1_sdk_login_verify_edittext_layout"), this);
        etInputText = (EditText) findViewById(ResourceUtils.getResourceId(getContext(), "et_input_text"));
        ivPass = (ImageView) findViewById(ResourceUtils.getResourceId(getContext(), "iv_pass_icon"));
        ivInputIcon = (ImageView) findViewById(ResourceUtils.getResourceId(getContext(), "iv_input_icon"));
        tvError = (TextView) findViewById(ResourceUtils.getResourceId(getContext(), "tv_error"));
        // This view is registered as the TextWatcher of the inner field, so its watcher methods
        // see every edit.
        etInputText.addTextChangedListener(this);
        setTag(TAG);
        // These three calls must come after the findViewById lookups above, since each one writes
        // to the found children.
        setInputType();
        setHintText();
        setIcon();
    }

    /**
     * Leading and trailing whitespace is removed, so input made only of spaces comes back as an
     * empty string.
     */
    public String getText(){
        return etInputText.getText().toString().trim();
    }


    private void setInputType(){
        // Password mode is applied through setEditTextPwdInputType only when the attribute is
        // exactly "password".
        if(StringVerifyUtil.isNotEmpty(inputType) && INPUTTYPE_PASSWORD.equals(inputType)){
            setEditTextPwdInputType(etInputText);
        }
    }

    private void setIcon(){
        if(iconResId != -1){
            ivInputIcon.setImageResource(iconResId);
        }
    }

    private void setHintText(){
        if(hintTextResId != -1){
            etInputText.setHint(hintTextResId);
        }
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }
}
